package com.bc.translate.wanneng

import StubServer
import android.app.Dialog
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import app.config.core.AgreementStore
import app.feature.core.core.core.agreement.PrivacyDialog
import app.util.core.SpUtils
import com.bc.translate.wanneng.ui.splash.SplashActivity
import com.raltevo.app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The start: the launcher as a user meets it, with the stand-in server behind it. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        val data = kotlin.io.path.createTempDirectory().toFile()
        File("stubs/server/data").copyRecursively(data, true)
        server = StubServer.start(0, data.toPath())
        for (key in listOf("net.host.1", "net.host.4", "net.host.key")) {
            System.setProperty(key, "http://127.0.0.1:${server.port()}/")
        }
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun firstLaunchShowsPrivacyDialogAndAgreeOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        println("== First screen: ${splash.javaClass.simpleName} with a dialog ==")
        printTexts(dialog.window!!.decorView)

        dialog.findViewById<android.view.View>(R.id.itnbl_hfhqtzi).performClick()
        assertTrue(AgreementStore.isAgreed())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The protocol list from the server was stored where the agreement page reads it.
        assertTrue(SpUtils.get("privacy_agreement").endsWith("/h5/privacy.html"))
    }

    private fun printTexts(view: android.view.View) {
        if (view is TextView && view.text.isNotEmpty() && view.visibility == android.view.View.VISIBLE) {
            println((if (view.hasOnClickListeners()) "[button] " else "") + view.text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
