/*
 * Shows a full-width panel anchored to the top of the screen that explains why a permission is
 * requested. Its title, description and icon are chosen by type: 1 camera, 2 storage, 3 location.
 * It extends Dialog directly. onCreate sets the layout and configures the window, and show fills
 * the views afterwards.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bc.translate.wanneng.R

class PermissionInfoDialog(mContext: Context,  type: Int) : Dialog(mContext) {
    var type = 0
    init {
        this.type = type
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_info)
        // This semi-transparent background is replaced by the transparent one set below, so only
        // the last setBackgroundDrawable call takes effect.
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))

        // The width matches the parent and the height wraps the content. Together with the TOP
        // gravity below, this pins the panel to the top edge.
        this.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window!!.setGravity(Gravity.TOP)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show() {
        // Views are looked up after super.show() because onCreate, and so setContentView, runs
        // during the first show. Before that the layout's views are not attached.
        super.show()
        // The texts and icon are set again on every show. Any type other than 1, 2 or 3 leaves the
        // layout's own defaults.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.gexc).text = "相机权限使用说明"
                findViewById<TextView>(R.id.sovnydc_didp).text = "用于拍摄图片和视频，请开启权限，方便您继续使用功能"
                findViewById<ImageView>(R.id.tkhq_hfss).setImageResource(R.mipmap.ic_permission_camera)
            }
            2 -> {
                findViewById<TextView>(R.id.gexc).text = "存储权限使用说明"
                findViewById<TextView>(R.id.sovnydc_didp).text = "用于读取和写入相册内容，请开启权限"
                findViewById<ImageView>(R.id.tkhq_hfss).setImageResource(R.mipmap.ic_permission_storage)
            }
            3 -> {
                findViewById<TextView>(R.id.gexc).text = "位置权限使用说明"
                findViewById<TextView>(R.id.sovnydc_didp).text = "用于提供精确的定位导航类服务，请开启权限"
                findViewById<ImageView>(R.id.tkhq_hfss).setImageResource(R.mipmap.ic_permission_location)
            }
        }
    }
}
