package app.ui.view.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.bc.translate.wanneng.R

/**
 * Tells the user that recognition found nothing. It has a single button; closing reports to the
 * listener before the dialog goes away.
 */
class RecognitionFailDialog(context: Context) : BaseDialog(context) {

    private var closeListener: OnCloseListener? = null

    fun setListener(l: OnCloseListener?) {
        closeListener = l
    }

    // The confirm dialog's layout: title, text, cancel and confirm.
    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.gexc).text = "识别失败"
        findViewById<TextView>(R.id.sovnydc_didp).text = "未能识别出结果，请重新拍摄"
        // Hiding this view leaves the dialog with a single button.
        findViewById<TextView>(R.id.qifj_iedy).visibility = View.GONE
        findViewById<TextView>(R.id.pmsgl_bnivtih).setOnClickListener {
            // The listener is told before the dialog starts closing.
            closeListener?.onClose()
            dismiss()
        }
    }

    /**
     * Darker dim than the 0.5 default.
     */
    override fun getDimAmount(): Float = 0.8f

    interface OnCloseListener {
        fun onClose()
    }
}
