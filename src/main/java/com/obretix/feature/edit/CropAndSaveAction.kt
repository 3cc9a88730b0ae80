/*
 * Crops the current page to the frame drawn over it, writes the crop to a new PNG file and points
 * the page's entries in the editor's shared photo lists at that file. Each list is indexed by the
 * pager's current item, so the pager must still show the page being cropped.
 */
package com.obretix.feature.edit

import androidx.viewpager2.widget.ViewPager2

import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bc.translate.wanneng.R
import com.bravonex.app.editor.*

import app.util.core.saveBitmapToFile
import app.util.core.FileHelper

class CropAndSaveAction(private val photoEdit: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        cropAndSave()
    }

    // Saves the area inside the crop frame as a new file, points the current page at it and leaves crop mode.
    private fun cropAndSave() {
        val frameRect = photoEdit.findViewById<FrameOverlayView>(R.id.frame_overlay).getFrameRect()
        val croppedBitmap = photoEdit.findViewById<CropView>(R.id.axpnzpf_brdf).crop(frameRect)
        val tempFile = FileHelper.createFile(photoEdit, System.currentTimeMillis().toString() + ".png")
        // Only a successful save recycles the bitmap and replaces paths; otherwise the page keeps
        // its old file.
        if (saveBitmapToFile(croppedBitmap, tempFile)) {
            croppedBitmap.recycle()
            // The original photo list may be absent, and then only the working list is updated.
            if (PhotoEditActivity.getOriginalPhotos(photoEdit) != null) {
                PhotoEditActivity.getOriginalPhotos(photoEdit)!!.paths!![photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem] = tempFile.absolutePath
            }
            PhotoEditActivity.getPhotos(photoEdit)!!.paths!![photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem] = tempFile.absolutePath
            val adapter = PhotoEditActivity.getPagerAdapterFor(photoEdit)
            // Only this one page is rebound, so the pager shows the new file.
            adapter!!.notifyItemChanged(photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem)
        }
        // Crop mode is switched off even when the save failed.
        PhotoEditActivity.setCropModeFor(photoEdit, false)
    }
}
