package core.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.bc.translate.wanneng.R

/**
 * Offers a newer version: the confirm button opens downloadUrl. A mustUpdate of 1 is a forced
 * update, so the dialog has no cancel button and cannot be dismissed otherwise.
 */
class VersionDialog(
    context: Context,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Int
) : BaseDialog(context) {

    // The confirm dialog's layout: title, text, cancel and confirm.
    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.gexc).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.sovnydc_didp).text = versionBody
        findViewById<TextView>(R.id.pmsgl_bnivtih).text = "立即更新"
        findViewById<TextView>(R.id.pmsgl_bnivtih).setOnClickListener {
            getActivityContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (mustUpdate != 1) dismiss()
        }
        findViewById<TextView>(R.id.qifj_iedy).setOnClickListener { dismiss() }
        if (mustUpdate == 1) {
            findViewById<TextView>(R.id.qifj_iedy).visibility = View.GONE
            setCancelable(false)
        }
    }

    override fun getDimAmount(): Float = 0.8f
}
