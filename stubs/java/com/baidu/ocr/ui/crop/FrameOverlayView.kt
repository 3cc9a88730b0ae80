// Stand-in for the Baidu OCR UI frame overlay (com.baidu.ocr.ui.crop, not served): draws the crop
// frame, inset by a tenth of the view on each side, and dims what lies outside it.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class FrameOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val shade = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    fun getFrameRect(): Rect = Rect(width / 10, height / 10, width - width / 10, height - height / 10)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = getFrameRect()
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, frame.top.toFloat(), shade)
        canvas.drawRect(0f, frame.bottom.toFloat(), w, h, shade)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), shade)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), w, frame.bottom.toFloat(), shade)
        canvas.drawRect(frame, border)
    }
}
