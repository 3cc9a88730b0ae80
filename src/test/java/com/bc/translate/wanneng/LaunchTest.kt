package com.bc.translate.wanneng

import StubServer
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.config.core.AgreementStore
import app.feature.core.core.core.agreement.PrivacyDialog
import app.util.core.SpUtils
import com.bc.translate.wanneng.ui.splash.SplashActivity
import com.raltevo.app.MainActivity
import com.sdk.manager.SdkManager
import com.weldaro.ajwenmsg.wamfesg.AgreementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The start: the launcher as a user meets it, with the stand-in server behind it. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: StubServer
    /**
     * Each test works on its own copy of the server data, so whatever the server writes during a
     * test never reaches the files under stubs/server/data.
     */
    private val data = kotlin.io.path.createTempDirectory().toFile()
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    @Before
    fun startServer() {
        // The second argument overwrites files, so the copy succeeds even though the temporary
        // directory already exists.
        File("stubs/server/data").copyRecursively(data, true)
        // Port 0 lets the system choose a free port. The real port is read back through port() for
        // the host properties.
        server = StubServer.start(0, data.toPath())
        // All three host properties point at the same local server. They are set before any
        // activity is built, so the app reads the local address from its first request on.
        for (key in listOf("net.host.1", "net.host.4", "net.host.key")) {
            System.setProperty(key, "http://127.0.0.1:${server.port()}/")
        }
    }

    @After
    fun stopServer() {
        server.close()
        data.deleteRecursively()
        // The properties are cleared so that a later test in the same JVM never reaches a server
        // that is already closed.
        for (key in listOf("net.host.1", "net.host.4", "net.host.key")) System.clearProperty(key)
    }

    @Test
    fun firstLaunchShowsPrivacyDialogAndAgreeOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The cast fails the test if the latest dialog is of some other type, so this also checks
        // which dialog the first launch shows.
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        println("== First screen: ${splash.javaClass.simpleName} with a dialog ==")
        printTexts(dialog.window!!.decorView)

        dialog.findViewById<View>(R.id.itnbl_hfhqtzi).performClick()
        assertTrue(AgreementStore.isAgreed())
        assertTrue(SdkManager.getInstance().initialized)
        assertFalse(dialog.isShowing)
        // The splash waits 4 s before it moves on. Idling the looper for that long releases the
        // delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The protocol list from the server (types 1, 2, 7, 8) was stored where the agreement page reads it.
        waitFor { keys.all { SpUtils.get(it).isNotEmpty() } }
        assertTrue(SpUtils.get("privacy_agreement").endsWith("/h5/privacy.html"))
        assertTrue(SpUtils.get("detailed_list_agreement").endsWith("/h5/detailed_list.html"))

        // A second launch skips the dialog and opens the main screen after 4 s.
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The count of shown dialogs is still 1, the one from the first launch, so the second
        // launch added none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Nothing is started until the 4 s delay has been idled.
        assertEquals(null, shadowOf(second).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeOrBackClosesSplashWithoutConsent() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qifj_iedy).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())

        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        again.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The splash swallows back, but the dialog does not: back on the dialog closes the splash
        // without consent and starts nothing.
        assertFalse(again.isFinishing) // the splash itself swallows back
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
        assertFalse(AgreementStore.isAgreed())
        assertEquals(null, shadowOf(again).nextStartedActivity)
    }

    @Test
    fun baiduChannelUsesPresetUrlsInTheAgreementPage() {
        val app = RuntimeEnvironment.getApplication()
        // The channel is read from the application meta-data, so it has to be set before the
        // splash is built.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("UMENG_CHANNEL", "baidu") }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals("https://h5.protocol-host.example/protocol-config/app/sdk_list.html", SpUtils.get("sdk_list_agreement"))

        // The privacy link opens the agreement page, which loads the preset without a fetch.
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.kqzr_gsqsfy)
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        // The first clickable span in the dialog text is the privacy link. It starts the agreement
        // page with the key "privacy_agreement" rather than a URL.
        spans[0].onClick(text)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("privacy_agreement", intent.getStringExtra("url"))
        val page = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
        assertEquals("https://h5.protocol-host.example/protocol-config/app/privacy.html",
            shadowOf(page.findViewById<WebView>(R.id.eqrebi_tdfe)).lastLoadedUrl)
        // Following a link from the dialog also sets the click flag in preferences.
        assertTrue(SpUtils.sp().getBoolean("agreementDialogIsClick", false))
    }

    private fun waitFor(cond: () -> Boolean) {
        // The loop runs up to 500 rounds of 10 ms, about 5 s in all. The looper is idled each
        // round so that callbacks posted from the network threads run before the condition is
        // read.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    private fun printTexts(view: View) {
        // Only visible, non-empty texts are printed, and clickable ones are marked as buttons.
        if (view is TextView && view.text.isNotEmpty() && view.visibility == View.VISIBLE) {
            println((if (view.hasOnClickListeners()) "[button] " else "") + view.text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
