/*
 * Asks the user to confirm withdrawing consent to the privacy policy and user agreement. The
 * message is assembled piece by piece with TextSectionBuilder, and the app name is inserted three
 * times. Confirm calls the optional listener and then dismisses, and the other button only
 * dismisses. The layout, dim amount and null animators come from BaseDialog overrides.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.bc.translate.wanneng.R
import com.helper.span.TextSectionBuilder
import app.util.core.initViewGroup
import app.util.core.setOnSafeClickListener

class PrivacyRevokeDialog(context: Context) : BaseDialog(context) {

    private var confirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        confirmListener = onClickListen
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy_revoke
    }

    override fun initViews() {
        // Casts the activity context to Activity, so this throws ClassCastException if
        // getActivityContext returns a context that is not an Activity.
        initViewGroup(getActivityContext() as Activity, findViewById<FrameLayout>(R.id.vsyfcik_nsyxk), 1)
        // The listener is read through getOnConfirmListener when the click happens. If none was
        // set, the click just dismisses.
        findViewById<TextView>(R.id.uaatb_edicp).setOnSafeClickListener {
            getOnConfirmListener()?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.qifj_iedy).setOnSafeClickListener {
            dismiss()
        }

        // The builder is bound to the message view. The pieces are appended in reading order, and
        // build is called only after the last append.
        val textBuilder = TextSectionBuilder.create(findViewById<TextView>(R.id.sovnydc_didp))
        textBuilder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        // The app name comes from com.umeng.umzid's R class and is fetched again for each of its
        // three occurrences.
        textBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        textBuilder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        textBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        textBuilder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        textBuilder.append(context.getString(com.umeng.umzid.R.string.app_name))
        textBuilder.append("的服务。确定撤销?")
        textBuilder.build()

    }

    fun getOnConfirmListener(): OnConfirmListener? {
        return confirmListener
    }

    /*
         * 确定返回的监听事件
         * */
    interface OnConfirmListener {
        fun onConfirm()
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

}
