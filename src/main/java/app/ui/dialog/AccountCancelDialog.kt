/*
 * Shows an account-cancellation dialog whose texts depend on the type passed in. Type 1 uses the
 * final-confirmation wording with a red-highlighted warning, and any other value uses the
 * first-warning wording. The layout, dim amount and null animators come from BaseDialog overrides,
 * and initViews fills the views and wires the buttons. The confirm button calls the registered
 * OnConfirmListener, if there is one, and then dismisses. The other button only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import com.bc.translate.wanneng.R
import app.util.core.initViewGroup
import app.util.core.setOnSafeClickListener

class AccountCancelDialog(context: Context, type: Int) : BaseDialog(context) {

    /**
     * Copied from the constructor argument. Only 1 is treated specially, and every other value
     * falls to the else branch in initViews.
     */
    var type = 0

    init {
        this.type = type
    }

    private var confirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        confirmListener = onClickListen
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_account_cancel
    }

    override fun initViews() {
        // Casts the activity context to Activity, so this throws ClassCastException if
        // getActivityContext returns a context that is not an Activity.
        initViewGroup(getActivityContext() as Activity, findViewById<FrameLayout>(R.id.waqecdz), 1)
        if (type == 1) {
            findViewById<TextView>(R.id.uaatb_edicp).setText("确定")
            findViewById<TextView>(R.id.gexc).setText("确认注销")
            // Html.fromHtml renders the font tag, so only the middle phrase appears in red
            // (#FF3E3E) while the rest keeps the view's colour.
            findViewById<TextView>(R.id.sovnydc_didp).setText(Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销"))
        } else {
            findViewById<TextView>(R.id.uaatb_edicp).setText("注销")
            findViewById<TextView>(R.id.gexc).setText("注销提示")
            findViewById<TextView>(R.id.sovnydc_didp).setText(Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理"))
        }
        // The listener is looked up at click time, so it may be set at any point before the click.
        // With none set, the click only dismisses.
        findViewById<TextView>(R.id.uaatb_edicp).setOnSafeClickListener {
            getOnConfirmListener()?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.qifj_iedy).setOnSafeClickListener {
            dismiss()
        }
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
