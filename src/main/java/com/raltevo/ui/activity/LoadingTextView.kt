package com.raltevo.ui.activity

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that shows it is busy: while it is on screen it ends in 0 to 3 dots, one more every
 * 500 ms. It stops when hidden or detached.
 */
class LoadingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var dots = 0

    private val ticker = object : Runnable {
        override fun run() {
            dots = (dots + 1) % 4
            text = text.toString().trimEnd('.') + ".".repeat(dots)
            postDelayed(this, 500)
        }
    }

    private fun restart() {
        removeCallbacks(ticker)
        if (isAttachedToWindow && visibility == View.VISIBLE) {
            dots = 0
            postDelayed(ticker, 500)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        restart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }
}
