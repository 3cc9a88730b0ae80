/*
 * Drives the main activity under Robolectric and checks its tab switching, the back-key exit rule,
 * the intents sent by home and settings entries, and the two logout flows. The private helpers
 * wrap the common steps. main() builds a fresh activity, and click() taps a view, drains the main
 * looper and returns the next started intent. back() sends one full back press. loggedIn() and
 * assertLoggedOutAfter3s() bracket both logout tests. The first seeds agreement and login state
 * and opens a second activity. The second checks the toast, the delayed finish of every open
 * activity, the cleared stores and the consent dialog on the next launch.
 */
package com.bc.translate.wanneng

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.config.core.AgreementStore
import app.feature.core.core.core.agreement.PrivacyDialog
import app.ui.common.more.MoreFragment
import app.ui.dialog.AccountCancelDialog
import app.ui.dialog.PrivacyRevokeDialog
import app.util.core.SpUtils
import com.bc.translate.wanneng.ui.splash.SplashActivity
import com.raltevo.app.MainActivity
import com.weldaro.ajwenmsg.ui.AboutActivity
import com.weldaro.ajwenmsg.ui.SettingsFragment
import com.weldaro.ajwenmsg.wamfesg.AgreementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen: tabs, back key, home entries, settings entries and the two ways out. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Advances the paused main looper's clock by ms and runs every task due by then. With the
     * default 0 it runs only tasks already due. That is enough after a tap, but it leaves delayed
     * posts such as the three-second logout pending.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() drives create, start and resume, so fragments and their views exist before the test
     * reads them.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * root defaults to the whole window, so ids inside attached fragments are found. Passing a
     * fragment's root limits the lookup to that tree. Returns null when the tap started nothing.
     * nextStartedActivity also consumes the intent it returns, so each call sees only intents
     * started since the previous one.
     */
    private fun click(a: Activity, id: Int, root: View = a.window.decorView): Intent? {
        root.findViewById<View>(id).performClick()
        idle()
        return shadowOf(a).nextStartedActivity
    }

    /**
     * Both key actions are sent so one call counts as one complete press, whichever action the
     * activity reacts to.
     */
    private fun back(a: Activity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun tabsSwitchAndReuseTheirFragments() {
        val main = main()
        // single() fails on zero or several matches, so this also proves setup adds exactly one
        // home fragment.
        val home = main.supportFragmentManager.fragments.filterIsInstance<MoreFragment>().single()
        click(main, R.id.yrmku_pcds)
        val settings = main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        // isVisible is true only for an added, unhidden fragment with an attached view, so this
        // also proves the settings view was inflated.
        assertTrue(home.isHidden && settings.isVisible && main.findViewById<View>(R.id.yrmku_pcds).isSelected)
        assertEquals("个性设置", settings.requireView().findViewById<TextView>(R.id.gexc).text.toString())
        // Tapping the already selected tab again must change nothing. The home tap after it hides
        // settings without removing it, which lets the last tap reuse the same instance.
        click(main, R.id.yrmku_pcds)
        click(main, R.id.aehkf_wnlv)
        assertTrue(settings.isHidden && home.isVisible && !main.findViewById<View>(R.id.yrmku_pcds).isSelected)
        click(main, R.id.yrmku_pcds)
        // The list keeps the order of adding: home, then settings, and no third fragment in the
        // container after four tab taps.
        assertEquals(listOf(home, settings), main.supportFragmentManager.fragments.filter { it.id == R.id.bfbis_woyev })
        assertSame(settings, main.mineFragment)

        // Recreated on the settings tab: the restored fragments are taken back, none is added again.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A separate controller is kept because recreate() needs it; the settings tab is selected
        // before the activity is rebuilt.
        click(controller.get(), R.id.yrmku_pcds)
        // recreate() saves state, destroys the activity and builds a new one. The fields must
        // point at the restored instances, and the hidden/visible split must match the tab that
        // was selected.
        controller.recreate()
        val again = controller.get()
        val restored = again.supportFragmentManager.fragments.filter { it.id == R.id.bfbis_woyev }
        assertEquals(listOf(again.homeFragment, again.mineFragment), restored)
        assertTrue(again.homeFragment!!.isHidden && again.mineFragment!!.isVisible)
    }

    @Test
    fun homeEntriesOpenTheRightCamera() {
        val main = main()
        val translate = "com.raltevo.ui.activity.ComicCameraActivity"
        val scan = "com.bravonex.app.editor.ComicCameraActivity"
        // Each pair is a home entry id and the translation_type it must send. All four go to the
        // first camera class. The 0 default makes a missing extra fail the check.
        for ((id, target) in listOf(R.id.vazvg to 1, R.id.ydftw_wvchpv to 2, R.id.ngkwf to 3, R.id.sgvss to 4)) {
            val intent = click(main, id)!!
            assertEquals(translate, intent.component!!.className)
            assertEquals(target, intent.getIntExtra("translation_type", 0))
        }
        // These three entries open the second camera class and put their code under contentType
        // instead of translation_type.
        for ((id, target) in listOf(R.id.mdmqp to 7, R.id.crrgb_wgwt to 12, R.id.hbvk to 8)) {
            val intent = click(main, id)!!
            assertEquals(scan, intent.component!!.className)
            assertEquals(target, intent.getIntExtra("contentType", 0))
        }
        // The record entry on the home page opens the agreement page with a web address and type
        // 1.
        val icp = click(main, R.id.streb)!!
        assertEquals(AgreementActivity::class.java.name, icp.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", icp.getStringExtra("url"))
        assertEquals(1, icp.getIntExtra("type", 0))
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = main()
        back(main)
        // The first press only shows the toast; the activity stays alive.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        Thread.sleep(2010) // the rule reads the wall clock
        back(main)
        // A press more than two seconds after the last one counts as a new first press: a second
        // toast, still no finish.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        // Only a press within two seconds of the previous one finishes the activity.
        back(main)
        assertTrue(main.isFinishing)
    }

    @Test
    fun settingsEntriesOpenTheirPagesAndToggleKeepsItsState() {
        // The agreement is stored before launch, so the toggle must start selected from the stored
        // value.
        AgreementStore.setAgreed(true)
        val main = main()
        click(main, R.id.yrmku_pcds)
        val root = main.mineFragment!!.requireView()
        // The settings page shows the version with a space; the about page checked below shows it
        // without one.
        assertEquals("V 1.0", root.findViewById<TextView>(R.id.vkgq).text.toString())
        val toggle = root.findViewById<View>(R.id.yaobofq_zlttw)
        assertTrue(toggle.isSelected)
        // Each toggle tap flips the view state and the stored agreement together.
        click(main, R.id.yaobofq_zlttw)
        assertFalse(toggle.isSelected || AgreementStore.isAgreed())
        click(main, R.id.yaobofq_zlttw)
        assertTrue(toggle.isSelected && AgreementStore.isAgreed())

        // The returned intent is fed to a real AboutActivity, so the opened page is checked, not
        // only its class name.
        val about = click(main, R.id.ooucrz_naecwey)!!
        val aboutPage = Robolectric.buildActivity(AboutActivity::class.java, about).setup().get()
        assertEquals("V1.0", aboutPage.findViewById<TextView>(R.id.yywr_usjtqod).text.toString())
        assertEquals("关于我们", aboutPage.findViewById<TextView>(R.id.gexc).text.toString())

        val pages = listOf(R.id.hpnxfu_athg to "privacy_agreement", R.id.mqlt_ximgstk to "user_agreement",
            R.id.zjnu_iebkmgk to "sdk_list_agreement", R.id.jqdozg to "detailed_list_agreement", R.id.streb to "https://beian.miit.gov.cn/#/Integrated/recordQuery")
        // The lookup is limited to the settings view because R.id.streb is also a home entry id.
        // Only the settings copy is meant here.
        for ((id, key) in pages) {
            val intent = click(main, id, root)!!
            assertEquals(AgreementActivity::class.java.name, intent.component!!.className)
            assertEquals(key, intent.getStringExtra("url"))
            // Only the record entry carries type 1. The -1 default makes a missing extra fail.
            assertEquals(if (id == R.id.streb) 1 else 0, intent.getIntExtra("type", -1))
        }
    }

    /**
     * Seeds the agreement, a token and the login flag before launch, then switches to the settings
     * tab where both logout entries are. It also opens an AboutActivity so the check covers every
     * open activity, not just the main one.
     */
    private fun loggedIn(): List<Activity> {
        AgreementStore.setAgreed(true)
        SpUtils.put("login_token", "t")
        SpUtils.put("is_login", true)
        val main = main()
        click(main, R.id.yrmku_pcds)
        return listOf(main, Robolectric.buildActivity(AboutActivity::class.java).setup().get())
    }

    /**
     * idle(2999) followed by idle(1) pins the finish to exactly 3000 ms after the confirm: at 2999
     * ms nothing is finishing, and one millisecond later everything is. The login flag must be
     * stored as false, because a removed key would read as the default true.
     */
    private fun assertLoggedOutAfter3s(open: List<Activity>, toast: String) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        idle(2999)
        assertFalse(open.any { it.isFinishing })
        idle(1)
        assertTrue(open.all { it.isFinishing })
        assertFalse(AgreementStore.isAgreed() || SpUtils.sp().getBoolean("is_login", true))
        assertEquals("", SpUtils.get("login_token"))
        // The next launch asks for consent again.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash shows the privacy dialog because the stored agreement was cleared.
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyDialog)
    }

    @Test
    fun accountCancellationNeedsTwoConfirmationsThenLogsOut() {
        val open = loggedIn()
        // open[0] is the main activity, already on the settings tab.
        click(open[0], R.id.dviael)
        val first = ShadowDialog.getLatestDialog() as AccountCancelDialog
        assertEquals("注销提示", first.findViewById<TextView>(R.id.gexc).text.toString())
        first.findViewById<View>(R.id.qifj_iedy).performClick() // cancel: nothing follows
        // The latest dialog is still the first one, so cancelling opened nothing new.
        assertSame(first, ShadowDialog.getLatestDialog())
        click(open[0], R.id.dviael)
        // Confirming the first dialog opens a second one with its own title. Only the second
        // confirm starts the logout.
        first.findViewById<View>(R.id.uaatb_edicp).performClick()
        val second = ShadowDialog.getLatestDialog() as AccountCancelDialog
        assertEquals("确认注销", second.findViewById<TextView>(R.id.gexc).text.toString())
        second.findViewById<View>(R.id.uaatb_edicp).performClick()
        assertLoggedOutAfter3s(open, "已注销，3s后将自动退出应用")
    }

    @Test
    fun privacyRevocationLogsOut() {
        val open = loggedIn()
        click(open[0], R.id.onmqpw_otal)
        val dialog = ShadowDialog.getLatestDialog() as PrivacyRevokeDialog
        // startsWith is used because the message continues past its lead sentence.
        assertTrue(dialog.findViewById<TextView>(R.id.sovnydc_didp).text.startsWith("撤销同意隐私政策"))
        dialog.findViewById<View>(R.id.uaatb_edicp).performClick()
        assertLoggedOutAfter3s(open, "已撤销协议，3s后将自动退出应用")
    }
}
