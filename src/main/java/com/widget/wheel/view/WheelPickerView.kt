package com.widget.wheel.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.common.bean.LanguageBean

/**
 * A wheel three rows high: the middle row is the selected one. The caller pads its list with a
 * blank first and last entry, so every real entry can reach the middle. Indexes are list indexes.
 */
class WheelPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    private val column = LinearLayout(context)
    private val itemHeight = (40 * context.resources.displayMetrics.density).toInt()
    private var items: List<LanguageBean> = emptyList()
    private var selectedIndex = 1
    private var selectedTextColor = Color.BLACK
    private var wheelListener: ((Int, String) -> Unit)? = null
    private var lastScrollY = -1

    // Runs until the scroll position stops changing, then snaps to the nearest row and reports it.
    private val settleCheck = object : Runnable {
        override fun run() {
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY
                postDelayed(this, 50)
                return
            }
            val index = (scrollY + itemHeight / 2) / itemHeight + 1
            val target = (index - 1) * itemHeight
            if (scrollY != target) {
                smoothScrollTo(0, target)
                lastScrollY = -1
                postDelayed(this, 50)
                return
            }
            select(index)
            items.getOrNull(index)?.let { wheelListener?.invoke(index, it.content) }
        }
    }

    init {
        column.orientation = LinearLayout.VERTICAL
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        removeCallbacks(settleCheck)
        lastScrollY = -1
        postDelayed(settleCheck, 50)
    }

    fun setItems(list: List<LanguageBean>) {
        items = list
        column.removeAllViews()
        for (bean in list) {
            val row = TextView(context)
            row.text = bean.content
            row.gravity = Gravity.CENTER
            row.textSize = 16f
            column.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        select(1)
        scrollTo(0, 0)
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        select(selectedIndex)
    }

    fun setOnWheelViewListener(listener: (Int, String) -> Unit) {
        wheelListener = listener
    }

    /**
     * Moves list[index] to the middle row; the listener hears of it once the wheel settles.
     */
    fun setSeletion(index: Int) {
        select(index)
        post { scrollTo(0, (index - 1) * itemHeight) }
    }

    private fun select(index: Int) {
        selectedIndex = index
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i == index) selectedTextColor else Color.GRAY)
        }
    }
}
