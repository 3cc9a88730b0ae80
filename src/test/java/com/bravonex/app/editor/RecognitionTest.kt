/*
 * Covers the recognition camera, the album picker, licence and landmark recognition in the editor,
 * and the result screen, all against one MockWebServer. The dispatcher records each path in seen
 * and each body in bodies, keyed by the path without its query. It answers from answers, a map
 * from path fragment to body that tests extend or shrink; unmatched paths get 404. Flows are
 * chained by hand. A started-for-result intent is taken from one activity's shadow and used to
 * build the next activity, and that activity's result is handed back with receiveResult. The
 * companion's waitFor polls for work finished asynchronously, and EditorTest reuses it along with
 * HOSTS and PNG.
 */
package com.bravonex.app.editor

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.view.widget.RecognitionFailDialog
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.PhotoBatch
import com.bumptech.glide.R as GlideR
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
import java.net.URLDecoder
import java.time.Duration
import java.util.Collections

/** The recognition camera and picker, licence and landmark recognition, the result screen. */
@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Synchronized because the dispatcher runs on the server's thread while the test reads and
     * clears it on the main thread.
     */
    private val seen: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val bodies: MutableMap<String, String> = Collections.synchronizedMap(HashMap())
    /**
     * Starts with only the credential answers. Tests add service bodies and remove the key answer
     * to steer each case.
     */
    private val answers = mutableMapOf("key/account" to """{"appId":"a","appSecret":"s"}""", "oauth/2.0/token" to """{"access_token":"tok"}""")

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                seen += request.path!!
                bodies[request.path!!.substringBefore('?')] = request.body.readUtf8()
                // The first entry whose key occurs anywhere in the path wins. No match gives a
                // 404, which the no-account case relies on.
                val body = answers.entries.firstOrNull { request.path!!.contains(it.key) }?.value
                return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
            }
        }
        server.start()
        for (key in HOSTS) System.setProperty(key, server.url("/").toString())
        // The storage grants let the picker query and read the MediaStore entries.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        HOSTS.forEach { System.clearProperty(it) }
        server.shutdown()
    }

    @Test
    fun licenceCheckFromCaptureToSavedResult() {
        answers["business_license"] = """{"words_result":{"单位名称":{"words":"X公司"},"法人":{"words":"张三"}}}"""
        // A tap before the camera is bound takes no picture.
        val early = Robolectric.buildActivity(ComicCameraActivity::class.java, Intent().putExtra("contentType", 7)).create().get()
        early.findViewById<View>(R.id.lkpn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // peek leaves the queue untouched, unlike the consuming next call used later.
        assertNull(shadowOf(early).peekNextStartedActivityForResult())

        val camera = camera(Intent().putExtra("contentType", 7))
        camera.findViewById<View>(R.id.lkpn).performClick()
        waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val toEditor = shadowOf(camera).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(PhotoEditActivity::class.java, toEditor.intent).setup().get()
        // Content type 7 sets the editor's title and the action button text.
        assertEquals("营业执照核验", edit.text(R.id.gexc))
        assertEquals("立即核验", edit.text(R.id.qljiuzw_jbdnts))

        edit.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        waitFor { shadowOf(edit).peekNextStartedActivityForResult() != null }
        // The licence request went to its path with the token taken from the token response.
        assertTrue(seen.any { it.startsWith("/rest/2.0/ocr/v1/business_license?access_token=tok") })
        val toResult = shadowOf(edit).nextStartedActivityForResult
        assertEquals(777, toResult.requestCode)
        val result = Robolectric.buildActivity(RecognitionResultActivity::class.java, toResult.intent).setup().get()
        assertEquals("营业执照核验结果", result.text(R.id.gexc))
        // The result lists the two fields in the reverse of the order they appear in the JSON.
        assertEquals("法人：张三\n单位名称：X公司\n", result.text(R.id.gcxa))

        result.findViewById<View>(R.id.vaodbn).performClick()
        // vaodbn ends the result screen with 778. The editor answers with 999 and finishes, and
        // the camera finishes on 999 too, so the whole chain closes.
        assertEquals(778, shadowOf(result).resultCode)
        shadowOf(edit).receiveResult(toResult.intent, 778, null)
        assertEquals(999, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
        shadowOf(camera).receiveResult(toEditor.intent, 999, null)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun landmarkResultShowsItsPictureAndCloseReturns() {
        answers["landmark"] = """{"result":{"landmark":"故宫"}}"""
        // Larger than 100 KB, so it is compressed before it is sent.
        val first = File(app.filesDir, "a.png").apply { writeBytes(PNG + ByteArray(200_000)) }
        // Content type 8 with two pages; only the first page is recognised.
        val edit = editor(8, first, image("b.png"))
        assertEquals("立即识别", edit.text(R.id.qljiuzw_jbdnts))
        edit.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        waitFor { shadowOf(edit).peekNextStartedActivityForResult() != null }
        assertTrue(seen.any { it.startsWith("/rest/2.0/image-classify/v1/landmark?access_token=tok") })
        // The body is form-encoded: after "image=" comes a URL-encoded base64 string, decoded here
        // back to bytes.
        val sent = URLDecoder.decode(bodies["/rest/2.0/image-classify/v1/landmark"]!!.substringAfter("image="), "UTF-8")
        // single() shows exactly one picture was compressed, and its bytes must equal what was
        // sent.
        val compressed = File(app.cacheDir, "luban_disk_cache").listFiles()!!.single()
        assertTrue(java.util.Base64.getDecoder().decode(sent).contentEquals(compressed.readBytes()))
        val toResult = shadowOf(edit).nextStartedActivityForResult
        // The result intent carries the first page's original path, not the compressed copy.
        assertEquals(first.path, toResult.intent.getStringExtra("image"))
        val result = Robolectric.buildActivity(RecognitionResultActivity::class.java, toResult.intent).setup().get()
        assertEquals("地标识别结果", result.text(R.id.gexc))
        assertEquals("地点名称：故宫", result.text(R.id.gcxa))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.idgfbup).visibility)

        result.findViewById<View>(R.id.hfqloo).performClick()
        // hfqloo ends the result screen with 779, and the editor again answers with 999.
        assertEquals(779, shadowOf(result).resultCode)
        shadowOf(edit).receiveResult(toResult.intent, 779, null)
        assertEquals(999, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun nothingRecognisedShowsTheFailDialogOrAToast() {
        // An empty licence answer shows the fail dialog, and its confirm button finishes the
        // editor.
        answers["business_license"] = "{}"
        val licence = editor(7, image("a.png"))
        licence.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        waitFor { ShadowDialog.getLatestDialog() is RecognitionFailDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        assertTrue(licence.isFinishing)

        // An empty landmark name counts as no result. It shows a toast, opens no result screen and
        // keeps the editor open.
        answers["landmark"] = """{"result":{"landmark":""}}"""
        val landmark = editor(8, image("b.png"))
        landmark.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "无识别结果" }
        assertFalse(landmark.isFinishing)
        assertNull(shadowOf(landmark).peekNextStartedActivityForResult())

        // Type 3 has no service, and a picture that is gone cannot be compressed: the spinner closes either way.
        val noService = editor(3, image("d.png"))
        noService.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        // Type 3 still fetches a token before its spinner, tagged KJFKSHI, closes.
        waitFor { seen.any { it.contains("oauth") } && noService.supportFragmentManager.findFragmentByTag("KJFKSHI") == null }
        seen.clear()
        // The file is deleted before the tap, so compression fails and no request is sent at all.
        val gone = editor(8, image("e.png").apply { delete() })
        gone.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        waitFor { gone.supportFragmentManager.findFragmentByTag("KJFKSHI") == null }
        assertTrue(seen.isEmpty())

        // No account from the key service: the spinner closes and nothing is sent.
        answers.remove("key/account")
        // The list is cleared after the key answer is removed, so only requests from this editor
        // are counted.
        seen.clear()
        val noToken = editor(7, image("c.png"))
        noToken.findViewById<View>(R.id.qljiuzw_jbdnts).performClick()
        waitFor { seen.isNotEmpty() && noToken.supportFragmentManager.findFragmentByTag("KJFKSHI") == null }
        // Exactly one request, the 404 account lookup, with no token or recognition call after it.
        assertEquals(1, seen.size)
    }

    @Test
    fun albumPickIsSingleChoiceForLicenceAndOpensTheEditor() {
        // Five entries: three pictures, one GIF and one PNG whose text is null, so no file is
        // written for it.
        val files = media("p1.png" to "one", "p2.jpg" to "two", "p3.JPEG" to "three", "p4.gif" to "gif", "p5.png" to null)
        val camera = camera(Intent().putExtra("contentType", 7))
        camera.findViewById<View>(R.id.vscko_vapu).performClick()
        val toPicker = shadowOf(camera).nextStartedActivityForResult
        assertEquals(700, toPicker.requestCode)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, toPicker.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.ihafyi)
        // Three rows: the GIF and the entry without a file are left out, and the upper-case JPEG
        // extension is kept.
        assertEquals(3, list.adapter!!.itemCount)
        // Each thumbnail loads its own picture.
        val thumb = list.getChildAt(2).findViewById<View>(R.id.fkib_lxxlmqbkq).getTag(GlideR.id.glide_custom_view_target_tag)
        assertTrue(thumb.toString().contains("[model=${files[2].path}"))

        tap(list, 0)
        tap(list, 1)
        // In licence mode the second tap replaces the first, so one picture stays chosen.
        assertEquals("已选择图片1张", picker.text(R.id.dcyed))
        picker.findViewById<View>(R.id.czgn_krewf).performClick()
        assertEquals(701, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent.getParcelableExtra<PhotoBatch>("photos")!!
        // Only "two" is returned, confirming the later tap won.
        assertEquals(listOf("two"), picked.paths!!.map { File(it).readText() })

        // On 701 the camera opens the editor with content type 7 and the same paths.
        shadowOf(camera).receiveResult(toPicker.intent, 701, shadowOf(picker).resultIntent)
        val toEditor = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(PhotoEditActivity::class.java.name, toEditor.component!!.className)
        assertEquals(7, toEditor.getIntExtra("contentType", 0))
        assertEquals(picked.paths, toEditor.getParcelableExtra<PhotoBatch>("photos")!!.paths)
    }

    @Test
    fun pickModeCapsTheChoiceAndReturnsThePickTo601() {
        media("p1.png" to "one", "p2.png" to "two")
        // isagin and isSelectorqNumber set to 1 put the camera in pick mode with a cap of one
        // picture.
        val camera = camera(Intent().putExtra("contentType", 2).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1))
        camera.findViewById<View>(R.id.vscko_vapu).performClick()
        val toPicker = shadowOf(camera).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, toPicker.intent).setup().get()
        // Confirming with nothing chosen only shows a toast.
        picker.findViewById<View>(R.id.czgn_krewf).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())

        val list = picker.findViewById<RecyclerView>(R.id.ihafyi)
        tap(list, 0)
        tap(list, 1)
        // Here the second tap is refused with a toast and the first pick stays, unlike licence
        // mode.
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择图片1张", picker.text(R.id.dcyed))
        picker.findViewById<View>(R.id.czgn_krewf).performClick()
        assertEquals(701, shadowOf(picker).resultCode)

        shadowOf(camera).receiveResult(toPicker.intent, 701, shadowOf(picker).resultIntent)
        // In this mode the camera forwards the pick as its own 601 result and finishes instead of
        // opening the editor.
        assertEquals(601, shadowOf(camera).resultCode)
        assertTrue(camera.isFinishing)
        val back = shadowOf(camera).resultIntent.getParcelableExtra<PhotoBatch>("photos")!!
        assertEquals(listOf("one"), back.paths!!.map { File(it).readText() })
    }

    /**
     * Builds a camera and runs it through resume, so the camera can bind.
     */
    private fun camera(intent: Intent) = Robolectric.buildActivity(ComicCameraActivity::class.java, intent).setup().get()

    /**
     * Each file's path goes into the batch in argument order.
     */
    private fun editor(type: Int, vararg files: File): PhotoEditActivity {
        val photos = PhotoBatch(files.map { it.path }.toMutableList())
        val intent = Intent().putExtra("photos", photos).putExtra("contentType", type)
        return Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
    }

    /**
     * Writes the PNG fixture under the given name in the files directory.
     */
    private fun image(name: String) = File(app.filesDir, name).apply { writeBytes(PNG) }

    /** Pictures in the MediaStore, each written as a real file unless its text is null. */
    private fun media(vararg files: Pair<String, String?>) = files.map { (name, text) ->
        val values = ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, name) }
        // Reading DATA back gives the file path that Robolectric's MediaStore assigned to the
        // entry.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
            it.moveToFirst()
            File(it.getString(0)).apply { if (text != null) { parentFile!!.mkdirs(); writeText(text) } }
        }
    }

    // A tap on a picture, then the next frame is laid out.
    private fun tap(list: RecyclerView, item: Int) {
        // The 100 ms idle runs the posted layout and selection updates after the tap.
        list.getChildAt(item).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    companion object {
        // System property names the tests point at the mock server.
        val HOSTS = listOf("net.host.1", "net.host.4", "net.host.key")
        // Picture bytes written by image() and by EditorTest's batch().
        val PNG: ByteArray = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

        // Idles the main looper until done() holds, for at most about 10 s.
        fun waitFor(done: () -> Boolean) {
            // Up to 1000 rounds with 10 ms sleeps, about 10 s plus idle time. done() is checked
            // after each idle, so a condition that already holds returns after one idle.
            repeat(1000) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            fail("timed out")
        }
    }
}
