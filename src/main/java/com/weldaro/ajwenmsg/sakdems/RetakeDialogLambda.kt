/*
 * Shows a confirm dialog asking whether to retake and replace the current image. On confirm, it
 * records the pager's current page as the selected index and starts ComicCameraActivity for result
 * with request code 600. It passes the content type, card type and two flag extras set to 1. The
 * dialog is kept on the activity and created only once.
 */
package com.weldaro.ajwenmsg.sakdems

import com.bc.translate.wanneng.R

import android.content.Intent

import androidx.viewpager2.widget.ViewPager2

import app.ui.core.dialog.ConfirmDialog
import com.bravonex.app.editor.*

/**
 * 重拍确认Lambda - 显示重拍确认对话框
 */
internal class RetakeDialogLambda(private val activity: PhotoEditActivity) : () -> Unit {
    
    override fun invoke() {
        if (activity.getExitDialog() == null) {
            activity.setExitDialog(ConfirmDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？"))
        }
        // The listener is replaced on every invoke, so only the latest one runs, and it is set
        // before the dialog is shown.
        activity.getExitDialog()!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                // The selected index is updated only when photos is non-null; otherwise the
                // previous index stays.
                if (activity.getPhotos() != null) {
                    activity.setSelectedIndex(activity.findViewById<ViewPager2>(R.id.iczkj).currentItem)
                }
                val intent = Intent(activity, ComicCameraActivity::class.java)
                intent.putExtra("contentType", activity.getContentType()).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1).putExtra("cardType", activity.getCardType())
                activity.startActivityForResult(intent, 600)
            }
        })
        activity.getExitDialog()!!.show()
        // Title and message are set on every call, not only at creation, so a dialog already held
        // in this slot also shows the retake text.
        activity.getExitDialog()!!.setTitleText("重拍替换")
        activity.getExitDialog()!!.setMessageText("重拍替换将删除当前图片，确定重拍吗？")
    }
}
