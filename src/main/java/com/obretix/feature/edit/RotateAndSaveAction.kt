/*
 * Turns the image of the current pager page by a quarter turn, saves it as a new PNG and swaps the
 * new path into the result photo list. The file's stored orientation is applied before the turn,
 * so the turn is made from the image as it is displayed.
 */
package com.obretix.feature.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.viewpager2.widget.ViewPager2

import com.baidu.ocr.ui.crop.CropView
import com.bc.translate.wanneng.R
import com.bravonex.app.editor.*

import app.util.core.rotateBitmap
import app.util.core.saveBitmapToFile
import app.util.core.FileHelper

class RotateAndSaveAction(private val photoEdit: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        rotateAndSaveImage()
    }

    // Turns the current page by -90 degrees, saves it as a new file and points the page at that file.
    private fun rotateAndSaveImage() {
        // The result list must hold at least one path before the current item is looked up.
        if (PhotoEditActivity.getResultPhotos(photoEdit) != null && PhotoEditActivity.getResultPhotos(photoEdit)!!.paths!!.size > 0) {
            // Default options decode the full-size image.
            val options = BitmapFactory.Options()
            var bitmap: Bitmap? = BitmapFactory.decodeFile(PhotoEditActivity.getResultPhotos(photoEdit)!!.paths!![photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem], options)
            val photoPath = PhotoEditActivity.getResultPhotos(photoEdit)!!.paths!![photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem]
            val degree = CropView.readPictureDegree(photoPath)
            if (degree != 0) {
                // Apply the orientation stored in the image file first
                bitmap = CropView.rotateBitmap(bitmap, degree)
            }
            // A failed decode leaves the page unchanged.
            if (bitmap != null) {
                val rotateBitmap = rotateBitmap(-90, bitmap)
                if (rotateBitmap != null) {
                    // The file name is the current time in milliseconds plus ".png".
                    val tempFile = FileHelper.createFile(photoEdit, System.currentTimeMillis().toString() + ".png")
                    if (saveBitmapToFile(rotateBitmap, tempFile)) {
                        rotateBitmap.recycle()
                        // Only the result list gets the new path; the crop action updates the
                        // working and original lists instead.
                        PhotoEditActivity.getResultPhotos(photoEdit)!!.paths!![photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem] = tempFile.absolutePath
                        // Every page is rebound here, not just the current one.
                        PhotoEditActivity.getPagerAdapterFor(photoEdit)!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
