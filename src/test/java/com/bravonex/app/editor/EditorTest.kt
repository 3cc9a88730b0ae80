/*
 * Exercises the photo editor activity with a MockWebServer standing in for every network host.
 * setUp points each HOSTS property at the server and grants the camera permission, and tearDown
 * undoes both. The server answers the key and token paths with fixed credentials and answers other
 * requests by their body. Each test builds an editor through editor(). It packs a PhotoBatch of
 * files written by batch(), a content type and an optional card type into the intent. The test
 * then taps views through click(), which drains the main looper after each tap. Assertions read
 * the page counter text, view visibility, the batch's paths, the dialogs shown and the result
 * codes the activities set.
 */
package com.bravonex.app.editor

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ui.core.dialog.ConfirmDialog
import app.ui.feature.camera.ProgressDialog
import app.ui.feature.camera.WordsPagerFragment
import app.ui.feature.dialog.TranslateStatusDialog
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.PhotoBatch
import com.bravonex.app.editor.RecognitionTest.Companion.HOSTS
import com.bravonex.app.editor.RecognitionTest.Companion.PNG
import com.bravonex.app.editor.RecognitionTest.Companion.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The photo editor's tools and the exam analysis. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * Robolectric's application, used for the files directory, permission grants and the
     * clipboard.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Running counter for file names, so each batch() call in a test writes new files and never
     * overwrites an earlier page.
     */
    private var pages = 0

    @Before
    fun setUp() {
        // The response is chosen by path first. Only requests to neither credential path are
        // judged by their body.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                when {
                    // Each call to a when branch reads request.body once; readUtf8 consumes the
                    // buffer, so the body check stays last.
                    request.path!!.contains("key/account") -> """{"appId":"a","appSecret":"s"}"""
                    request.path!!.contains("oauth/2.0/token") -> """{"access_token":"tok"}"""
                    // A picture page is read as two lines; the text page gives no words.
                    request.body.readUtf8().contains("iVBOR") -> """{"words_result":[{"words":"1+1="},{"words":"2"}]}"""
                    else -> "{}"
                }
            )
        }
        // The server must be started before server.url() is called, since the URL needs the bound
        // port.
        server.start()
        // Every host key gets the same base URL, so all clients reach this one server. The keys
        // are shared with RecognitionTest through its companion.
        for (key in HOSTS) System.setProperty(key, server.url("/").toString())
        // The camera permission is granted up front so permission checks pass in every test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // Clearing the properties keeps the mock URL from leaking into other test classes run in
        // the same JVM.
        HOSTS.forEach { System.clearProperty(it) }
        server.shutdown()
    }

    @Test
    fun examAnalysisRecognisesEveryPageAndPagesThroughTheResults() {
        // Content type 12 with one picture page and one text page. The text page's body does not
        // match the picture branch, so it gets "{}" and no words.
        val edit = editor(12, batch(PNG, "text".toByteArray()))
        edit.click(R.id.xhmwill)
        waitFor { edit.supportFragmentManager.fragments.any { it is WordsPagerFragment } }
        // Four requests means one account lookup, one token fetch, then one recognition request
        // per page. A second token fetch would make it five.
        assertEquals(4, server.requestCount) // account, token and both pages
        // The progress dialog is gone by the time the words pager is shown.
        assertTrue(edit.supportFragmentManager.fragments.none { it is ProgressDialog })
        val words = edit.supportFragmentManager.fragments.first { it is WordsPagerFragment }.requireView()
        val first = words.text(R.id.words_text)
        words.findViewById<View>(R.id.words_next).performClick()
        // A set is compared because the test does not fix which page comes first. The two lines of
        // the picture page are joined with no separator into "1+1=2", and the text page shows "".
        assertEquals(setOf("1+1=2", ""), setOf(first, words.text(R.id.words_text)))
        // The pager's next and previous buttons also move the activity's own page counter.
        assertEquals("2/2", edit.text(R.id.jonjip_wicii))
        words.findViewById<View>(R.id.words_prev).performClick()
        assertEquals("1/2", edit.text(R.id.jonjip_wicii))
        words.findViewById<View>(R.id.words_done).performClick()
        // The done button finishes the editor with result code 999.
        assertEquals(999, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun pageButtonsStepAndDisableAtTheEnds() {
        val edit = editor(0, batch(PNG, PNG, PNG))
        // Three pages start on 1/3 with the backward button disabled.
        assertEquals("1/3", edit.text(R.id.jonjip_wicii))
        assertFalse(edit.findViewById<View>(R.id.loboan).isEnabled)
        edit.click(R.id.ilkroz_ejfadvi)
        assertEquals("2/3", edit.text(R.id.jonjip_wicii))
        assertTrue(edit.findViewById<View>(R.id.loboan).isEnabled && edit.findViewById<View>(R.id.ilkroz_ejfadvi).isEnabled)
        edit.click(R.id.ilkroz_ejfadvi)
        assertEquals("3/3", edit.text(R.id.jonjip_wicii))
        // On the last page the forward button is disabled; the backward button then steps back to
        // 2/3.
        assertFalse(edit.findViewById<View>(R.id.ilkroz_ejfadvi).isEnabled)
        edit.click(R.id.loboan)
        assertEquals("2/3", edit.text(R.id.jonjip_wicii))

        val single = editor(0, batch(PNG))
        // With a single page both buttons are disabled.
        assertFalse(single.findViewById<View>(R.id.ilkroz_ejfadvi).isEnabled || single.findViewById<View>(R.id.loboan).isEnabled)
    }

    @Test
    fun cropSavesTheFramedPictureAsTheCurrentPage() {
        val edit = editor(12, batch(PNG))
        // The path is read before cropping so the test can tell whether the page was replaced.
        val before = edit.photos!!.paths!![0]
        edit.click(R.id.ogag)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.bgcy).visibility)
        // Leaving the crop view this way keeps the original path.
        edit.click(R.id.wjrugr_zxjdi)
        assertEquals(listOf(before), edit.photos!!.paths)

        edit.click(R.id.ogag)
        // Confirming writes the framed picture to a new existing file in slot 0, hides the crop
        // view and shows pppvgjc.
        edit.click(R.id.vkqpzl)
        val cropped = edit.photos!!.paths!![0]
        assertNotEquals(before, cropped)
        assertTrue(File(cropped).exists())
        assertEquals(View.GONE, edit.findViewById<View>(R.id.bgcy).visibility)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.pppvgjc).visibility)
    }

    @Test
    fun rotateWritesTheCurrentPageToANewFile() {
        val edit = editor(12, batch(PNG, PNG))
        // toList() copies the paths, because the editor replaces entries in the batch's mutable
        // list.
        val before = edit.photos!!.paths!!.toList()
        // The test moves to page 2 first so the rotation applies to index 1. Index 0 must keep its
        // path.
        edit.click(R.id.ilkroz_ejfadvi)
        edit.click(R.id.yhodcgl)
        val after = edit.photos!!.paths!!
        assertEquals(before[0], after[0])
        assertNotEquals(before[1], after[1])
        assertTrue(after[1].endsWith(".png") && File(after[1]).exists())
    }

    @Test
    fun retakeReplacesOnlyTheCurrentPageWithTheNewShot() {
        // Content type 7, two pages, with the retake done on page 2.
        val edit = editor(7, batch(PNG, PNG))
        val before = edit.photos!!.paths!!.toList()
        edit.click(R.id.ilkroz_ejfadvi)
        edit.click(R.id.xeai_iwsz)
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals("重拍替换", dialog.findViewById<TextView>(R.id.gexc).text.toString())
        // Confirming starts the camera for a result with request code 600 and isSelectorqNumber 1.
        dialog.findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        val toCamera = shadowOf(edit).nextStartedActivityForResult
        assertEquals(600, toCamera.requestCode)
        assertEquals(1, toCamera.intent.getIntExtra("isSelectorqNumber", 0))

        // The camera is built from that exact intent. Its shutter tap finishes it with 601 and a
        // batch holding one new shot.
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java, toCamera.intent).setup().get()
        camera.click(R.id.lkpn)
        waitFor { camera.isFinishing }
        assertEquals(601, shadowOf(camera).resultCode)
        // receiveResult delivers the camera's result to the editor. The shot replaces index 1
        // only, and the counter stays on page 2.
        shadowOf(edit).receiveResult(toCamera.intent, 601, shadowOf(camera).resultIntent)
        val shot = shadowOf(camera).resultIntent.getParcelableExtra<PhotoBatch>("photos")!!.paths!!.single()
        assertEquals(listOf(before[0], shot), edit.photos!!.paths)
        assertEquals("2/2", edit.text(R.id.jonjip_wicii))
    }

    @Test
    fun leavingAsksFirstAndRetakeGoesBackToTheCamera() {
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java, Intent().putExtra("contentType", 7)).setup().get()
        // Two shutter taps on one camera yield two editor intents, one for each scenario below.
        // waitFor is needed because the capture completes asynchronously.
        val edits = (1..2).map {
            camera.click(R.id.lkpn)
            waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
            shadowOf(camera).nextStartedActivityForResult.intent
        }
        val edit = Robolectric.buildActivity(PhotoEditActivity::class.java, edits[0]).setup().get()
        // Back first asks for confirmation. Cancelling keeps the editor open, while hfqloo
        // followed by the confirm button finishes it.
        edit.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", dialog.findViewById<TextView>(R.id.sovnydc_didp).text.toString())
        dialog.findViewById<View>(R.id.qifj_iedy).performClick()
        assertFalse(edit.isFinishing)
        edit.click(R.id.hfqloo)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        assertTrue(edit.isFinishing)

        // 重拍 returns to the camera to shoot again, for the licence check too.
        val retake = Robolectric.buildActivity(PhotoEditActivity::class.java, edits[1]).setup().get()
        assertEquals("重拍", retake.text(R.id.vaodbn))
        retake.click(R.id.vaodbn)
        assertTrue(retake.isFinishing)
        // Handing the retake's result code back keeps the camera open for another shot.
        shadowOf(camera).receiveResult(edits[1], shadowOf(retake).resultCode, null)
        assertFalse(camera.isFinishing)
    }

    @Test
    fun deletingPagesUpdatesTheCounterAndTheLastOneCloses() {
        val edit = editor(0, batch(PNG, PNG))
        // Each delete removes the current page. Two pages become 1/1, and deleting the last one
        // empties the batch and finishes the editor.
        edit.click(R.id.uqtwmw_ozrzrm)
        assertEquals("1/1", edit.text(R.id.jonjip_wicii))
        assertFalse(edit.isFinishing)
        edit.click(R.id.uqtwmw_ozrzrm)
        assertEquals(0, edit.photos!!.paths!!.size)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun cardStitchMergesAndPreviewsThePages() {
        // Content type 1 with this card type shows the stitch button zours next to ssfeu_bgmd.
        val edit = editor(1, batch(PNG, PNG), "身份证")
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.zours).visibility)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.ssfeu_bgmd).visibility)
        edit.click(R.id.zours)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.pppvgjc).visibility)
        assertEquals(View.GONE, edit.findViewById<View>(R.id.ssfeu_bgmd).visibility)
        // fpfdyl_duoc leaves the merged preview. slqvj_nmeqb is shown for two pages and hidden for
        // one.
        edit.click(R.id.fpfdyl_duoc)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.ssfeu_bgmd).visibility)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.slqvj_nmeqb).visibility)

        val one = editor(1, batch(PNG), "身份证")
        one.click(R.id.zours)
        one.click(R.id.fpfdyl_duoc)
        assertEquals(View.GONE, one.findViewById<View>(R.id.slqvj_nmeqb).visibility)
    }

    @Test
    fun copyTextPutsTheRecognisedTextOnTheClipboard() {
        // qrtext is set before the batch is put into the intent, so the editor reads it from the
        // parcel.
        val edit = editor(2, batch(PNG).apply { qrtext = "abc" })
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.uocmy).visibility)
        edit.click(R.id.uocmy)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("abc", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dialogsAreRebuiltWithTheirTypeWhenTheActivityIsRecreated() {
        val controller = Robolectric.buildActivity(PhotoEditActivity::class.java,
            Intent().putExtra("photos", batch(PNG)).putExtra("contentType", 0)).setup()
        // Fragments are re-instantiated on restore without their original constructor arguments.
        // The type given here must therefore come back through saved state.
        TranslateStatusDialog(controller.get(), 2).show(controller.get().supportFragmentManager)
        ProgressDialog(controller.get(), 1).show(controller.get().supportFragmentManager)
        // Idling commits both show() transactions before recreate(); otherwise there would be
        // nothing to restore.
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        val restored = controller.get().supportFragmentManager.fragments
        assertEquals(2, restored.filterIsInstance<TranslateStatusDialog>().single().type)
        assertEquals(1, restored.filterIsInstance<ProgressDialog>().single().type)
    }

    /**
     * Writes each byte array to a new page<n>.png in the files directory. The paths go into a
     * mutable list so the editor can replace or delete entries.
     */
    private fun batch(vararg contents: ByteArray) =
        PhotoBatch(contents.map { bytes -> File(app.filesDir, "page${pages++}.png").apply { writeBytes(bytes) }.path }.toMutableList())

    /**
     * A null cardType still adds the extra, with a null value.
     */
    private fun editor(type: Int, photos: PhotoBatch, cardType: String? = null): PhotoEditActivity {
        val intent = Intent().putExtra("photos", photos).putExtra("contentType", type).putExtra("cardType", cardType)
        return Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
    }

    /**
     * Each tap is followed by draining the main looper, so posted UI updates land before the next
     * assertion.
     */
    private fun android.app.Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads a TextView's current text by id, for activities.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The same text read, for views such as a fragment's root.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
