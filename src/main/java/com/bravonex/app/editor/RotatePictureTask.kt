/*
 * Turns the page currently shown in the pager a quarter turn counter-clockwise and points that
 * page at a newly saved PNG. The file is decoded, corrected by its reported degree, rotated, and
 * written out. Only after a successful save is the photos entry replaced and the adapter told that
 * this one item changed. A null bitmap, an empty list or null photos stops the work with nothing
 * changed.
 */
package com.bravonex.app.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.bc.translate.wanneng.R
import app.util.core.FileHelper as BitmapUtils
import app.util.core.createImageFile
import java.io.File

class RotatePictureTask(private val editActivity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        rotatePicture()
    }

    fun rotatePicture() {
        if (editActivity.photos != null) {
            val photos = editActivity.photos!!
            if (photos.paths!!.size > 0) {
                val opts = BitmapFactory.Options()
                var bitmap: Bitmap? = BitmapFactory.decodeFile(
                    photos.paths!![editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem],
                    opts
                )
                // A non-zero degree from CropView.readPictureDegree is applied first, so the extra
                // turn starts from that corrected bitmap.
                val degree =
                    CropView.readPictureDegree(photos.paths!![editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem])
                if (degree != 0) {
                    bitmap = CropView.rotateBitmap(bitmap, degree)
                }
                if (bitmap != null) {

                    // Rotate the bitmap a further 90 degrees counter-clockwise
                    val rotateBitmap =
                        BitmapUtils.rotateBitmap(-90, bitmap)
                    if (rotateBitmap != null) {
                        // Save the rotated bitmap to a file
                        val outputFile: File =
                            createImageFile(
                                editActivity,
                                System.currentTimeMillis().toString() + ".png"
                            )
                        val isSaved = BitmapUtils.saveBitmapToFile(rotateBitmap, outputFile)
                        // When saving fails, the path list and the pager stay unchanged.
                        if (isSaved) {
                            // Saved: release the bitmap and point the current page at the new file
                            rotateBitmap.recycle()
                            photos.paths!![editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem] =
                                outputFile.absolutePath
                            // Only the current item is refreshed, since only its path changed.
                            editActivity.pagerAdapterFor.notifyItemChanged(editActivity.findViewById<ViewPager2>(
                                R.id.iczkj
                            ).currentItem)
                        }
                    }
                }
            }
        }
    }
}
