/*
 * Tests the feedback page and the update check from the settings tab against a MockWebServer. Its
 * answers are queued with enqueue and served one per request in order, and only net.host.1 points
 * at it. Each test queues the answer, triggers the screen, and then takes the request to check the
 * JSON body. Results are applied from the view model's coroutines, so awaitIdle must run before
 * toasts, dialogs or finishing are checked. openSettings builds the main activity and switches to
 * the settings tab, and json, config and version build the response bodies.
 */
package com.weldaro.ajwenmsg.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bc.translate.wanneng.R
import com.raltevo.app.MainActivity
import core.widget.dialog.VersionDialog
import kotlinx.coroutines.Job
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS

/** Feedback and the update check, started from the settings tab, with a scripted backend. */
@RunWith(RobolectricTestRunner::class)
class FeedbackAndUpdateTest {
    /**
     * FIFO queue of scripted answers; requestCount tallies every request that arrived.
     */
    private val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        System.setProperty("net.host.1", server.url("/").toString())
    }

    @After
    fun stopServer() {
        System.clearProperty("net.host.1")
        server.shutdown()
    }

    @Test
    fun feedbackFromSettingsIsSentAndThePageClosesWithTheServerMessage() {
        // Queued before the click so that the submission's single request receives it.
        server.enqueue(json("""{"code":200,"data":"提交成功"}"""))
        val (main, settings) = openSettings()
        settings.findViewById<View>(R.id.brnba).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        // aydsk selects feedback type 2, which the body must carry.
        page.findViewById<View>(R.id.aydsk).performClick()
        // The surrounding spaces must be trimmed before sending, leaving "测试".
        page.findViewById<EditText>(R.id.ljtzumj).setText(" 测试 ")
        page.findViewById<EditText>(R.id.oedcrra_cung).setText("13812345678")
        page.findViewById<View>(R.id.wocibj_ldsg).performClick()

        // Waits up to 5 seconds; a null result fails the test through `!!`.
        val request = server.takeRequest(5, SECONDS)!!
        assertEquals("/app/feedback", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("wnfyj", body.getString("appSource"))
        assertEquals("1.0", body.getString("appVersion"))
        assertEquals("测试", body.getString("content"))
        assertEquals("13812345678", body.getString("contactInformation"))
        assertEquals(2, body.getInt("feedbackType"))
        // The answer is handled in viewModelScope, so the toast and finish only appear after its
        // coroutines end.
        awaitIdle(page.viewModel)
        // The toast shows the answer's `data` text.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun typeChoiceLengthNoticeAndRejectedSubmissionsKeepThePageOpen() {
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // linkedMapOf keeps the clicking order. Each click must set the mapped type and give only
        // that view the selected colour.
        val types = linkedMapOf(R.id.efnj_vtpbs to 99, R.id.gebag_cbimk to 3, R.id.aydsk to 2, R.id.vdjweu_eqskik to 1)
        val selected = page.getColor(R.color.feedback_type_selected)
        for ((id, type) in types) {
            page.findViewById<View>(id).performClick()
            assertEquals(type, page.feedbackType)
            for (other in types.keys) {
                // The check runs both ways: the clicked view must carry the selected colour, and
                // every other view must not.
                assertEquals(other == id, (page.findViewById<View>(other).background as ColorDrawable).color == selected)
            }
        }

        val content = page.findViewById<EditText>(R.id.ljtzumj)
        // At 299 characters there is no notice; the 300th character triggers the limit toast.
        content.setText("字".repeat(299))
        assertNull(ShadowToast.getTextOfLatestToast())
        content.append("字")
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())

        // Fills both fields, submits, and returns the newest toast, which may be left over from an
        // earlier call.
        fun submit(text: String, phone: String): CharSequence? {
            content.setText(text)
            page.findViewById<EditText>(R.id.oedcrra_cung).setText(phone)
            page.findViewById<View>(R.id.wocibj_ldsg).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // Ten digits, and eleven digits starting with "12", are both refused as phone numbers.
        assertEquals("请输入正确的手机号码", submit("测试", "1381234567"))
        assertEquals("请输入正确的手机号码", submit("测试", "12345678901"))
        // Content of spaces alone counts as empty.
        assertEquals("反馈内容或者联系人不能为空", submit("  ", "13812345678"))
        // No refused submission may reach the server.
        assertEquals(0, server.requestCount)

        // The backend refuses: nothing is shown and the page stays.
        server.enqueue(json("""{"code":500,"message":"busy","data":null}"""))
        // A refusal (code 500) must add no toast and must leave the page open, so the toast count
        // is compared before and after.
        val toasts = ShadowToast.shownToastCount()
        submit("测试", "13812345678")
        server.takeRequest(5, SECONDS)!!
        awaitIdle(page.viewModel)
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertFalse(page.isFinishing)
    }

    @Test
    fun updateCheckFromSettingsOffersTheNewerVersion() {
        // Status 1 with version 9.9.9 and mustUpdate 0 is an optional update newer than the app's
        // "1.0".
        server.enqueue(config(1, version("9.9.9", 0)))
        val (main, settings) = openSettings()
        settings.findViewById<View>(R.id.qosx).performClick()

        val request = server.takeRequest(5, SECONDS)!!
        assertEquals("/app/config", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("wnfyj", body.getString("appSource"))
        assertEquals("official", body.getString("channelName"))
        assertEquals("version_message_info", body.getString("configKey"))
        awaitIdle(main.mineFragment!!.viewModel)
        val dialog = ShadowDialog.getLatestDialog() as VersionDialog
        assertTrue(dialog.isShowing)
        assertEquals("发现新版本 V9.9.9", dialog.findViewById<TextView>(R.id.gexc).text.toString())
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.sovnydc_didp).text.toString())
        // The cancel button stays visible for an optional update, unlike the forced case.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.qifj_iedy).visibility)
        // Confirming opens the downloadUrl with ACTION_VIEW and closes the dialog.
        dialog.findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        val download = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://127.0.0.1/app.apk", download.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forcedUpdateStaysAndSameOrBadAnswersSayUpToDate() {
        val (main, settings) = openSettings()
        // Queues one answer, taps the check button, waits for the request, and then waits for its
        // result to be applied.
        fun check(answer: MockResponse) {
            server.enqueue(answer)
            settings.findViewById<View>(R.id.qosx).performClick()
            server.takeRequest(5, SECONDS)!!
            awaitIdle(main.mineFragment!!.viewModel)
        }
        // 1.0.1 is newer than "1.0", and mustUpdate 1 makes the dialog forced: there is no cancel
        // button, it cannot be cancelled, and confirming leaves it showing.
        check(config(1, version("1.0.1", 1)))
        val forced = ShadowDialog.getLatestDialog() as VersionDialog
        assertEquals(View.GONE, forced.findViewById<View>(R.id.qifj_iedy).visibility)
        assertFalse(shadowOf(forced).isCancelable)
        forced.findViewById<View>(R.id.pmsgl_bnivtih).performClick()
        assertTrue(forced.isShowing)
        // Dismissed by hand so the loop below starts with no dialog showing.
        forced.dismiss()

        // Compared at the end to prove that none of the four answers opened a dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        // Same version, status not 1, a refusal, and a malformed body (data is not a config object).
        for (answer in listOf(config(1, version("1.0", 0)), config(0, ""), json("""{"code":500,"message":"x"}"""),
            json("""{"code":200,"data":"oops"}"""))) {
            val toasts = ShadowToast.shownToastCount()
            check(answer)
            // Each answer must add exactly one toast, the up-to-date message.
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    private fun openSettings(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switches to the settings tab; idling lets the fragment transaction finish before its
        // view is read.
        main.findViewById<View>(R.id.yrmku_pcds).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.mineFragment!!.requireView()
    }

    /** Waits (bounded) until the view model's requests have finished and their results were applied. */
    private fun awaitIdle(vm: ViewModel) {
        // About 5 seconds at most (200 rounds of 25 ms); on timeout it returns without failing,
        // leaving the caller's assertions to catch it.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Coroutines launched in viewModelScope are children of its Job, so having no children
            // means every request has finished.
            if (vm.viewModelScope.coroutineContext[Job]!!.children.none()) return
            Thread.sleep(25)
        }
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /**
     * configValue is itself a JSON string nested inside a code-200 answer, matching what version()
     * returns.
     */
    private fun config(status: Int, value: String) =
        json(JSONObject().put("code", 200).put("data", JSONObject().put("status", status).put("configValue", value)).toString())

    /**
     * Serialized to a string because the config answer carries the version as text.
     */
    private fun version(id: String, mustUpdate: Int) = JSONObject().put("versionId", id).put("versionBody", "修复已知问题")
        .put("downloadUrl", "http://127.0.0.1/app.apk").put("mustUpdate", mustUpdate).toString()
}
