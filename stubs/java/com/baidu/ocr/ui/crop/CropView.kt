// Stand-in for the Baidu OCR UI crop view (com.baidu.ocr.ui.crop, not served): shows a picture
// (turned upright by its EXIF orientation) fitted to the view, and cuts out the part under a
// frame given in view coordinates.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var bitmap: Bitmap? = null

    fun setFilePath(path: String?) {
        bitmap = if (path == null) null else rotateBitmap(BitmapFactory.decodeFile(path), readPictureDegree(path))
        invalidate()
    }

    /**
     * The part of the picture under frame (view coordinates).
     */
    fun crop(frame: Rect): Bitmap {
        val source = bitmap ?: throw IllegalStateException("No picture to crop")
        val inverse = Matrix()
        displayMatrix(source).invert(inverse)
        val area = RectF(frame)
        inverse.mapRect(area)
        val left = area.left.toInt().coerceIn(0, source.width - 1)
        val top = area.top.toInt().coerceIn(0, source.height - 1)
        val right = area.right.toInt().coerceIn(left + 1, source.width)
        val bottom = area.bottom.toInt().coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let { canvas.drawBitmap(it, displayMatrix(it), null) }
    }

    // Fits the picture inside the view, centred.
    private fun displayMatrix(source: Bitmap): Matrix {
        val matrix = Matrix()
        matrix.setRectToRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        return matrix
    }

    companion object {
        @JvmStatic
        fun readPictureDegree(path: String): Int {
            return try {
                when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: IOException) {
                0
            }
        }

        @JvmStatic
        fun rotateBitmap(bitmap: Bitmap?, degree: Int): Bitmap? {
            if (bitmap == null || degree == 0) return bitmap
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
