/*
 * Drives the photo-translation flow under Robolectric, from the camera or album screen to the
 * translate screen, against one MockWebServer. The dispatcher routes by path without the query.
 * The account-key path gets `account`, the token path gets `token`, and any other path gets a
 * translation body carrying `pasteImg`. That last answer can first block on `hold`, so a test can
 * see the screen before the translation lands. Setup points every HOSTS property at the server and
 * grants the permissions, and teardown clears them. JUnit builds a new instance for each test, so
 * a test may reassign the response fields without affecting the others. Helpers open a screen and
 * wait for its translation, turn the language wheels, read multipart fields and poll the main
 * looper.
 */
package com.raltevo.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.core.dialog.ConfirmDialog
import app.util.core.SpUtils
import com.bc.translate.wanneng.R
import com.bravonex.app.editor.ImagePickerActivity
import com.widget.wheel.view.WheelPickerView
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Photo translation: camera or album, then the translate screen. */
@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    /**
     * Serves all three host properties at once, so only the request path tells the key, token and
     * translation calls apart.
     */
    private val server = MockWebServer()
    /**
     * The dispatcher adds from the server's threads while the test thread reads, hence a
     * copy-on-write list; entries keep arrival order, so last() is the newest request.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Put into the translation answer as pasteImg; a test that sets it to "" gets an answer with
     * an empty picture.
     */
    private var pasteImg = PNG
    /**
     * Setting this or `token` to "{}" gives an answer that lacks the fields.
     */
    private var account = """{"appId":"ak","appSecret":"sk"}"""
    private var token = """{"access_token":"tk"}"""
    @Volatile private var hold: CountDownLatch? = null

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // Cutting at '?' makes "/file/2.0/mt/pictrans/v1?access_token=tk" route as
                // "/file/2.0/mt/pictrans/v1", which falls to the translation branch.
                return MockResponse().setBody(when (request.path!!.substringBefore('?')) {
                    "/key/account" -> account
                    "/oauth/2.0/token" -> token
                    else -> { hold?.await(5, TimeUnit.SECONDS); """{"error_code":0,"data":{"pasteImg":"$pasteImg"}}""" }
                })
            }
        }
        server.start()
        // Every key gets the same base URL, which ends in "/".
        for (key in HOSTS) System.setProperty(key, server.url("/").toString())
        // Granted before any activity is built, so the camera and album screens find these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() {
        // Cleared so that later test classes in the same JVM do not pick up this server's URL.
        for (key in HOSTS) System.clearProperty(key)
        server.shutdown()
    }

    @Test
    fun shutterTranslatesPhotoAndShowsTranslatedPicture() {
        // A tap before the camera is bound takes no picture.
        val early = Robolectric.buildActivity(ComicCameraActivity::class.java).create().get()
        // The activity is only created, not set up, so the shutter is tapped before the camera is
        // bound.
        early.findViewById<View>(R.id.lkpn).performClick()
        idle()
        assertNull(shadowOf(early).nextStartedActivity)

        // Extra translation_type 2 is expected to preselect the target label checked on the next
        // line.
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java,
            Intent().putExtra("translation_type", 2)).setup().get()
        assertEquals("日语", camera.findViewById<TextView>(R.id.tpvzuc_ngxu).text)
        camera.findViewById<View>(R.id.lkpn).performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // `started`; a second call would give null.
        waitFor { shadowOf(camera).nextStartedActivity?.also { started = it } != null }
        assertEquals(ImageTranslateActivity::class.java.name, started!!.component!!.className)

        // Set before the screen is built, so the translation answer waits and the original photo
        // can be seen first.
        hold = CountDownLatch(1)
        val screen = Robolectric.buildActivity(ImageTranslateActivity::class.java, started).setup().get()
        assertEquals("日语", screen.findViewById<TextView>(R.id.tpvzuc_ngxu).text)
        // The photo shows first; the translation answers after it.
        waitFor { screen.findViewById<ImageView>(R.id.wwycf_lgfqozo).drawable is BitmapDrawable }
        hold!!.countDown()
        // cynhh turning visible is taken as "translation finished" here and in translated().
        waitFor { screen.findViewById<View>(R.id.cynhh).visibility == View.VISIBLE }
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        // A width of 1 differs from the 1080-wide white photo that the capture stub writes, so
        // this checks that the returned picture replaced the photo.
        assertEquals(1, (screen.findViewById<ImageView>(R.id.wwycf_lgfqozo).drawable as BitmapDrawable).bitmap.width)
        assertEquals("点击图片切换原图", screen.findViewById<TextView>(R.id.qcse_uzksxm).text)
        // No account was cached: it came from the key service and was kept; the picture went out with the token.
        assertEquals("ak", SpUtils.getString("baidu_ak"))
        // The last request is the translation, with the token "tk" sent as a query parameter.
        assertEquals("/file/2.0/mt/pictrans/v1?access_token=tk", requests.last().path)
        val body = requests.last().body.readUtf8()
        // The multipart form carries language codes: zh for the source and jp for the Japanese
        // target picked by translation_type 2.
        assertEquals("zh", part(body, "from"))
        assertEquals("jp", part(body, "to"))
    }

    @Test
    fun albumPickOpensTranslateScreenWithFirstPicture() {
        // One picture in the gallery.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Adds one gallery row, then reads back the `_data` path Robolectric assigned, and writes
        // 64 bytes (0..63) there so the file really exists.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") })!!
        val picture = resolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); File(it.getString(it.getColumnIndex("_data"))) }
        picture.parentFile!!.mkdirs(); picture.writeBytes(ByteArray(64) { it.toByte() })
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        // Opens the picker for result; the request code 700 and the result code 701 below are the
        // values the screens agree on.
        camera.findViewById<View>(R.id.vscko_vapu).performClick()
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(700, pick.requestCode)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get()
        idle()
        // Selects the first grid item and confirms, which should finish the picker with 701 and a
        // result intent.
        picker.findViewById<RecyclerView>(R.id.ihafyi).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        picker.findViewById<View>(R.id.czgn_krewf).performClick()
        idle()
        assertEquals(701, shadowOf(picker).resultCode)
        // Hands the picker's result back to the camera screen by hand, because Robolectric does
        // not deliver it between separately built activities.
        shadowOf(camera).receiveResult(pick.intent, 701, shadowOf(picker).resultIntent)
        val started = shadowOf(camera).nextStartedActivity
        assertEquals(ImageTranslateActivity::class.java.name, started.component!!.className)
        // The "photos" extra must name a file whose bytes equal the gallery picture's bytes.
        assertEquals(picture.readBytes().toList(), File(started.getStringExtra("photos")!!).readBytes().toList())
    }

    @Test
    fun cameraFlashGuideAndLanguagePicker() {
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        val flash = camera.findViewById<ImageView>(R.id.xbeax)
        // Each tap flips the flash icon, so two taps return it to off; the guide button likewise
        // toggles ngcfp_gjfc between VISIBLE and GONE.
        flash.performClick()
        assertEquals(R.mipmap.ic_flash_on, shadowOf(flash.drawable).createdFromResId)
        flash.performClick()
        assertEquals(R.mipmap.ic_flash_off, shadowOf(flash.drawable).createdFromResId)
        camera.findViewById<View>(R.id.ctgdbq_amusd).performClick()
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.ngcfp_gjfc).visibility)
        camera.findViewById<View>(R.id.ctgdbq_amusd).performClick()
        assertEquals(View.GONE, camera.findViewById<View>(R.id.ngcfp_gjfc).visibility)
        // Rows 3 and 4 on the source and target wheels are expected to read as the two labels
        // asserted below.
        pickLanguages(camera, 3, 4)
        assertEquals("中文", camera.findViewById<TextView>(R.id.iejg_swwibs).text)
        assertEquals("韩语", camera.findViewById<TextView>(R.id.tpvzuc_ngxu).text)
    }

    @Test
    fun otherLanguagePairTranslatesAgain() {
        val screen = translated()
        // The source wheel at row 4 should show Japanese, so the new request is expected to carry
        // jp→en instead of open()'s zh→en.
        pickLanguages(screen, 4, 1)
        assertEquals("日语", screen.findViewById<TextView>(R.id.iejg_swwibs).text)
        // The count covers every request since setup, and the new pair is read from the newest
        // one.
        waitFor { requests.size == 5 }
        val body = requests.last().body.readUtf8()
        assertEquals("jp", part(body, "from"))
        assertEquals("en", part(body, "to"))
    }

    @Test
    fun cachedAccountAndEmptyTranslationShowNoTextDialog() {
        // Cached keys should skip the key service entirely, as the next assertions check.
        SpUtils.putString("baidu_ak", "ak"); SpUtils.putString("baidu_sk", "sk")
        // An empty picture in the answer should lead to the no-text dialog, not the save button.
        pasteImg = ""
        val screen = open()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(requests.any { it.path!!.startsWith("/key/") })
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", dialog.findViewById<TextView>(R.id.sovnydc_didp).text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cynhh).visibility)
        // Nothing to toggle without a translated picture.
        screen.findViewById<View>(R.id.wwycf_lgfqozo).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.qcse_uzksxm).visibility)
        // Confirming the no-text dialog is expected to close the translate screen.
        dialog.findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun missingAccountOrTokenEndsTheLoadingWithAMessage() {
        // An account answer without keys, and then a token answer without a token, must each end
        // the loading view with the failure toast.
        account = "{}"
        val noAccount = open()
        waitFor { ShadowToast.getTextOfLatestToast() == "翻译失败，请重试" }
        assertEquals(View.GONE, noAccount.findViewById<View>(R.id.yzper_ipvo).visibility)
        // Resetting prevents the second wait from matching the first screen's toast.
        ShadowToast.reset()
        account = """{"appId":"ak","appSecret":"sk"}"""
        token = "{}"
        val screen = open()
        waitFor { ShadowToast.getTextOfLatestToast() == "翻译失败，请重试" }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.yzper_ipvo).visibility)
        // Neither failure may reach the translation path.
        assertFalse(requests.any { it.path!!.startsWith("/file/") })
    }

    @Test
    fun tappingPictureTogglesOriginalAndTranslated() {
        val screen = translated()
        val hint = screen.findViewById<TextView>(R.id.qcse_uzksxm)
        // Each tap swaps the shown picture and flips the hint between "switch to translated" and
        // "switch to original".
        screen.findViewById<View>(R.id.wwycf_lgfqozo).performClick()
        assertEquals("点击图片切换译图", hint.text)
        screen.findViewById<View>(R.id.wwycf_lgfqozo).performClick()
        assertEquals("点击图片切换原图", hint.text)
    }

    @Test
    fun leavingAndRetakingAskFirst() {
        val screen = translated()
        screen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", dialog.findViewById<TextView>(R.id.sovnydc_didp).text)
        // qifj_iedy dismisses the prompt without leaving.
        dialog.findViewById<View>(R.id.qifj_iedy).performClick()
        assertFalse(screen.isFinishing)
        // The test keeps reading the same `dialog` object, so the retake prompt is expected to
        // reuse it with a new title.
        screen.findViewById<View>(R.id.uvjhzx_exrpq).performClick()
        assertEquals("重拍替换", dialog.findViewById<TextView>(R.id.gexc).text)
        dialog.findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun saveStoresPictureAndReturns996() {
        // Sets up a mounted external directory and the all-files permission so the save path can
        // write.
        ShadowEnvironment.addExternalDir("ext")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val screen = translated()
        screen.findViewById<View>(R.id.cynhh).performClick()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // A successful save finishes the screen with result 996 and asks the media scanner to
        // index a non-empty file.
        assertEquals(996, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        val scan = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertTrue(File(scan.data!!.path!!).length() > 0)
    }

    /**
     * A 64-byte temp file (bytes 0..63), deleted when the JVM exits.
     */
    private fun photo() = File.createTempFile("photo", ".jpg").apply { deleteOnExit(); writeBytes(ByteArray(64) { it.toByte() }) }

    /**
     * Opens the translate screen directly with a zh→en pair and no hold, so the translation
     * answers at once.
     */
    private fun open() = Robolectric.buildActivity(ImageTranslateActivity::class.java,
        Intent().putExtra("photos", photo().path).putExtra("from", "zh").putExtra("to", "en")
            .putExtra("fromTxt", "中文").putExtra("toTxt", "英语")).setup().get()

    private fun translated() = open().also { s -> waitFor { s.findViewById<View>(R.id.cynhh).visibility == View.VISIBLE } }

    // Opens the language picker, turns both wheels to the given rows and confirms.
    private fun pickLanguages(activity: AppCompatActivity, from: Int, to: Int) {
        activity.findViewById<View>(R.id.yopbc).performClick()
        idle()
        // The picker was shown last, so it is the last DialogFragment in the fragment manager.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        for ((id, row) in listOf(R.id.rlbzzok_qlqzsi to from, R.id.iekahpo_yzbbd to to)) {
            val wheel = dialog.findViewById<WheelPickerView>(id)
            // Treats a third of the wheel's height as one row, so row 1 is offset 0; on a
            // 300-pixel wheel, row 4 scrolls to 300.
            wheel.scrollTo(0, (row - 1) * wheel.height / 3)
        }
        // Advances the main looper's clock so the wheels settle on their rows before the confirm
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        dialog.findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        idle()
    }

    /**
     * Takes the value between the part's blank line and the next CRLF, so
     * `name="from"\r\n\r\nzh\r\n--…` gives "zh". If the name is absent, substringAfter keeps the
     * whole body.
     */
    private fun part(body: String, name: String) =
        body.substringAfter("name=\"$name\"").substringAfter("\r\n\r\n").substringBefore("\r\n")

    /**
     * Runs every task already queued on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Up to 500 rounds of idling and checking, with 10 ms sleeps between them so server and
     * background threads can progress, which is about 5 seconds before the test fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    companion object {
        /**
         * The system properties that are pointed at the mock server for each test.
         */
        val HOSTS = listOf("net.host.1", "net.host.4", "net.host.key")
        /**
         * The default pasteImg value; the shutter test expects the picture made from it to be 1
         * pixel wide.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
