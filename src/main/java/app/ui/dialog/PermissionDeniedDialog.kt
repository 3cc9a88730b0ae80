/*
 * Tells the user that a permission was refused and how to enable it in system settings. The title
 * and settings path are chosen by type: 1 camera, 2 storage, 3 location. The path embeds the app
 * name, read from resources through the stored context. The confirm button notifies the optional
 * listener and then dismisses, and the cancel button only dismisses. The layout, dim amount and
 * null animators come from BaseDialog overrides.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.bc.translate.wanneng.R
import app.util.core.initViewGroup

class PermissionDeniedDialog(context: Context,  type: Int) : BaseDialog(context) {

    // 1 相机权限 2 存储权限 3 位置权限
    var type = 1

    init {
        this.type = type
    }

    private val layoutId = R.layout.dialog_permission_denied
    /**
     * Held as nullable, so the text and the Activity cast below use safe calls. If it is null, the
     * string template inserts the text "null" where the app name belongs.
     */
    private var context : Context? = context      // 全局变量

    private var confirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(onClickListen: OnConfirmListener?) {
        confirmListener = onClickListen
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // Any type other than 1, 2 or 3 leaves the title and message as the layout defines them,
        // but the buttons are still wired.
        if (type == 1) {
            findViewById<TextView>(R.id.xztuthv).text = "无法使用相机"
            // The app name is read from com.umeng.umzid's R class, not from the app's own R.
            findViewById<TextView>(R.id.smomd_fygsfls).text = "在【设置】>【应用程序】>【${context?.resources?.getString(com.umeng.umzid.R.string.app_name)
            }】>【权限】>【相机】中启用照相机"
        } else if (type == 2) {
            findViewById<TextView>(R.id.xztuthv).text = "无法使用存储权限"
            findViewById<TextView>(R.id.smomd_fygsfls).text = "在【设置】>【应用程序】>【${context?.resources?.getString(com.umeng.umzid.R.string.app_name)
            }】>【权限】>【存储】中启用照片存储权限"
        } else if (type == 3) {
            findViewById<TextView>(R.id.xztuthv).text = "无法使用位置权限"
            findViewById<TextView>(R.id.smomd_fygsfls).text = "在【设置】>【应用程序】>【${context?.resources?.getString(com.umeng.umzid.R.string.app_name)}】>【权限】>【位置】中启用位置权限"
        }
        findViewById<TextView>(R.id.pzlkv).setOnClickListener {
            // The listener may be null or cleared through the setter. The click then only
            // dismisses.
            confirmListener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.rpyqtwv).setOnClickListener {
            dismiss()
        }
        (context as Activity?)?.let {
            // The cast is `as Activity?`: a null context skips this call, but a non-null context
            // that is not an Activity throws ClassCastException.
            initViewGroup(
                    it, findViewById<FrameLayout>(R.id.edwijet_ybgns), 1)
        }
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

    /**
     * A return type of Nothing? means these overrides can only ever return null.
     */
    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

}
