/*
 * Shows a dialog that explains why a permission is needed. The caller picks the message with
 * showPermissionTip and may register a listener. The confirm button runs that listener and then
 * closes the dialog, while the other button only closes it. BaseDialog gets a width ratio of 0.8
 * and no fixed width or height.
 */
package app.ui.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.bc.translate.wanneng.R
import app.util.core.initViewGroup

/**
 * Description：权限提示弹窗
 */
class PermissionTipDialog(val activity: Activity) : BaseDialog(activity) {

    // layout resource id
    override fun getLayoutId(): Int = R.layout.dialog_permission_tip
    /**
     * Null until setListener is called, and while it is null, confirm only dismisses.
     */
    private var listener: ConfirmListener? = null

    override fun initViews() {
        findViewById<TextView>(R.id.pzlkv).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.rpyqtwv).setOnClickListener {
            dismiss()
        }
        initViewGroup(activity, findViewById<FrameLayout>(R.id.othggr), 1)

    }

    fun setListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    // 0: location, 1: camera, 2: storage
    fun showPermissionTip(type: Int) {
        // Any type other than 0, 1 or 2 leaves the current text unchanged.
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.smomd_fygsfls)?.text =
                    "该功能需要获取定位权限才可正常使用"
            }

            1 -> {
                findViewById<TextView>(R.id.smomd_fygsfls)?.text =
                    "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
            }

            2 -> {
                findViewById<TextView>(R.id.smomd_fygsfls)?.text =
                    "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"
            }
        }
    }

    override fun getDialogHeight(): Nothing? = null

    override fun getWidthRatio(): Float = 0.8f

    override fun getDialogWidth(): Nothing? = null

    interface ConfirmListener {
        fun onConfirm()
    }
}
