/*
 * Asks for confirmation before a retake. The dialog is created on first use and kept in the editor
 * so later calls reuse it, and each call attaches a new RetakeConfirmListener.
 */
package com.obretix.feature.edit

import app.ui.core.dialog.ConfirmDialog
import com.bravonex.app.editor.*

class ShowRetakeDialogAction(private val photoEdit: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        showRetakeDialog()
    }

    private fun showRetakeDialog() {
        if (PhotoEditActivity.getExitDialog(photoEdit) == null) {
            PhotoEditActivity.setExitDialog(photoEdit, ConfirmDialog(
                photoEdit, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？"
            ))
        }
        PhotoEditActivity.getExitDialog(photoEdit)!!.setOnConfirmListener(RetakeConfirmListener(photoEdit))
        PhotoEditActivity.getExitDialog(photoEdit)!!.show()
        // Title and message are set again after show, so a dialog already stored in that slot with
        // other text still shows the retake wording.
        PhotoEditActivity.getExitDialog(photoEdit)!!.setTitleText("重拍替换")
        PhotoEditActivity.getExitDialog(photoEdit)!!.setMessageText("重拍替换将删除当前图片，确定重拍吗？")
    }
}
