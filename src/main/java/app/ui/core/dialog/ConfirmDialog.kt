/*
 * Shows a confirm or cancel dialog on BaseDialog. initViews wires both buttons, fills the title
 * and message, hides cancel when showCancel is false and relabels confirm when confirmText is
 * given. Each button calls its optional listener and then dismisses.
 */
package app.ui.core.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bc.translate.wanneng.R
import app.ui.dialog.BaseDialog
import app.util.core.initViewGroup

class ConfirmDialog(
    context: Context,
    title: String,
    content: String,
    private val showCancel: Boolean = true,
    private val confirmText: String? = null
) : BaseDialog(context) {

    private var confirmListener: OnConfirmListener? = null
    /**
     * Unlike the confirm listener, this one is assigned directly; with no listener set, cancel
     * only dismisses.
     */
    var cancelListener: OnCancelListener? = null
    private val layoutId = R.layout.dialog_confirm
    private val hostContext: Context? = context
    private val titleText: String? = title
    private val contentText: String? = content

    fun setOnConfirmListener(onClickListen: OnConfirmListener) {
        confirmListener = onClickListen
    }

    override fun getLayoutId(): Int = layoutId

    override fun initViews() {
        findViewById<TextView>(R.id.qifj_iedy).setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.pmsgl_bnivtih).setOnClickListener { onConfirmClick(it) }
        // An empty title such as "" hides the title view entirely instead of showing a blank line.
        if (titleText.isNullOrEmpty()) {
            findViewById<TextView>(R.id.gexc).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.gexc).text = titleText
        }
        contentText?.let { findViewById<TextView>(R.id.sovnydc_didp).text = it }
        if (!showCancel) {
            findViewById<TextView>(R.id.qifj_iedy).visibility = View.GONE
        }
        if (confirmText != null) {
            findViewById<TextView>(R.id.pmsgl_bnivtih).text = confirmText
        }
        // The cast requires the dialog to be built with an Activity context; any other Context
        // throws here.
        initViewGroup(hostContext as Activity, findViewById<FrameLayout>(R.id.xoertj), 1)
    }

    override fun getHeaderView(): Nothing? = null

    override fun getFooterView(): Nothing? = null

    override fun getDimAmount(): Float = 0.8f

    /**
     * Only valid after the view is inflated; calling it before initViews finds no view.
     */
    fun setTip(tip: String) {
        findViewById<TextView>(R.id.sovnydc_didp).text = tip
    }

    fun listener(l: OnConfirmListener) = setOnConfirmListener(l)

    fun setTipsText(tip: String) = setTip(tip)

    fun setMessageText(tip: String) = setTip(tip)

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.gexc).text = title
    }

    private fun onCancelClick(view: View) {
        cancelListener?.onCancel()
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        // The listener runs before dismiss; with none set, the button just closes the dialog.
        confirmListener?.onConfirm()
        dismiss()
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

    interface OnCancelListener {
        fun onCancel()
    }
}
