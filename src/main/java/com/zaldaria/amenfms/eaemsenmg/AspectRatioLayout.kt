/*
 * A ConstraintLayout whose shape handling is delegated to a ShapeHelper built from the same
 * attributes. After each layout pass, it either sets the helper's radius to half the current
 * height or calls updateLayout on the helper. For example, a 300×120 view gets a radius of 60.
 */
package com.zaldaria.amenfms.eaemsenmg

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import common.widget.shape.helper.ShapeHelper

class AspectRatioLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    val delegate: ShapeHelper = ShapeHelper(this, context, attrs)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (delegate.isHalfHeightRadius()) {
            val halfHeight = height / 2
            delegate.setRadius(halfHeight)
        } else delegate.updateLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Once laid out, a square layout measures both sides with the same exact size
        if (delegate.isSquare() && width > 0 && height > 0) {
            val result = Math.min(width, height)
            val mewMeasureSpec = MeasureSpec.makeMeasureSpec(result, MeasureSpec.EXACTLY)
            super.onMeasure(mewMeasureSpec, mewMeasureSpec)
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
