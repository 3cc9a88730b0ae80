/*
 * Shows a non-cancelable privacy consent dialog whose body text links to the privacy policy and
 * user agreement pages, and hands the agree or disagree choice to a PrivacyListener. The factory
 * sets the listener and owner activity before show, and onCreate builds the window and then fills
 * the text. Agree calls the listener and then dismisses. Disagree only calls the listener, and the
 * back key finishes the owner activity, so leaving without agreeing happens outside the dialog.
 */
package app.feature.core.core.core.agreement

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bc.translate.wanneng.R
import com.helper.span.TextSectionBuilder
import com.umeng.analytics.MobclickAgent
import app.util.core.SpUtils as SpStore
import com.weldaro.ajwenmsg.wamfesg.AgreementActivity as AgreementPage

class PrivacyDialog(context: Context) : Dialog(context) {

    private var privacyListener: PrivacyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_privacy)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own shape show, and MATCH_PARENT width
        // stretches the dialog across the screen.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        setupContent()
    }

    /**
     * Returns true for every key, so back never closes the dialog through the default handling; it
     * finishes ownerActivity instead, which is null unless set, as showDialog does.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    interface PrivacyListener {
        fun onDisagree()
        fun onAgree()
    }

    companion object PrivacyDialogFactory {
        fun showDialog(activity: Activity?, listener: PrivacyListener?) {
            // A null activity returns before any dialog is created, so nothing is shown.
            PrivacyDialog(activity ?: return).apply {
                setPrivacyListener(listener)
                // Needed by onKeyDown so the back key can finish this activity.
                ownerActivity = activity
                show()
            }
        }
    }

    fun setPrivacyListener(listener: PrivacyListener?) {
        privacyListener = listener
    }

    fun setupContent() {
        findViewById<TextView>(R.id.axbx).text =
            "欢迎使用${context.getString(R.string.app_name)}"
        findViewById<TextView>(R.id.kqzr_gsqsfy).run {
            // A transparent highlight keeps tapped link text from flashing a background color.
            highlightColor = Color.TRANSPARENT
        }
        with(TextSectionBuilder.of(findViewById(R.id.kqzr_gsqsfy))) {
            append(
                "根据《常见类型移动互联网应用程序必要个人信息范围规定》，"
                        + context.getString(R.string.app_name)
                        + "为实用工具类，基本功能服务为“文本、文档多国语言在线翻译”。"
            )
            append("\n\n在您使用我们产品前，请仔细阅读")
            append("《隐私政策》")
            setColor(Color.parseColor("#3257FF"))
            // The span makes the policy title tappable; updateDrawState paints it in a different
            // blue with an underline when it is drawn.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The analytics event is sent before the agreement page opens.
                    MobclickAgent.onEvent(context, "privacy")
                    AgreementLinks.openPrivacy(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#298EE7")
                    ds.isUnderlineText = true
                }
            })
            append("和")
            append("《用户服务协议》")
            setColor(Color.parseColor("#3257FF"))
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "user_agreement")
                    AgreementLinks.openUser(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#298EE7")
                    ds.isUnderlineText = true
                }
            })
            append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
            build()
        }

        findViewById<TextView>(R.id.qifj_iedy).setOnClickListener { onDisagreeClick(it) }
        findViewById<LottieAnimationView>(R.id.itnbl_hfhqtzi).setOnClickListener { onAgreeClick(it) }
    }

    private fun onDisagreeClick(view: View) {
        // Requires a listener to have been set; a null one throws here. The dialog stays open, so
        // the listener decides what follows.
        privacyListener!!.onDisagree()
    }

    private fun onAgreeClick(view: View) {
        // The listener runs before dismiss, so it sees the dialog still showing.
        privacyListener!!.onAgree()
        dismiss()
    }

    object AgreementLinks {
        fun openPrivacy(context: Context) {
            // Records under "agreementDialogIsClick" that a document link was opened from the
            // dialog before the page starts.
            SpStore.put("agreementDialogIsClick", true)
            AgreementPage.start(context, "privacy_agreement", "隐私协议", 1)
        }

        fun openUser(context: Context) {
            SpStore.put("agreementDialogIsClick", true)
            AgreementPage.start(context, "user_agreement", "用户协议", 1)
        }
    }
}
