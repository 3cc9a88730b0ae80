package common.widget.shape.helper

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.bc.translate.wanneng.R

/**
 * Gives a layout rounded corners (clipping it to a round rect) and the square and half-height
 * radius flags, read from the ShapeHelper attributes.
 */
class ShapeHelper(private val view: View, context: Context, attrs: AttributeSet?) {

    private var radius = 0
    private val halfHeightRadius: Boolean
    private val square: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShapeHelper)
        radius = a.getDimensionPixelSize(R.styleable.ShapeHelper_shape_radius, 0)
        halfHeightRadius = a.getBoolean(R.styleable.ShapeHelper_shape_halfHeightRadius, false)
        square = a.getBoolean(R.styleable.ShapeHelper_shape_square, false)
        a.recycle()
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
            }
        }
        updateLayout()
    }

    fun isHalfHeightRadius(): Boolean = halfHeightRadius

    fun isSquare(): Boolean = square

    fun setRadius(radius: Int) {
        this.radius = radius
        updateLayout()
    }

    fun updateLayout() {
        view.clipToOutline = radius > 0
        view.invalidateOutline()
    }
}
