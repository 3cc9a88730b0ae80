/*
 * Builds the dialog window in onCreate from a subclass's layout, wrapped with optional header and
 * footer views. It then makes the window background transparent, dims and sizes the window, and
 * calls initViews last. onStart plays the optional enter animator on the content view. dismiss
 * plays the exit animator before the real dismissal. Subclasses override only the open getters
 * they need; the defaults give a 0.5 dim, no animation and a width of 80% of the screen.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

/**
 * Base of the plain (non-fragment) dialogs: the subclass gives the layout and wires its views in
 * initViews; width is getDialogWidth() or a ratio of the screen width, height wraps by default.
 */
abstract class BaseDialog(private val activityContext: Context) : Dialog(activityContext) {

    /**
     * This is the view actually set as content, which is the column when a header or footer
     * exists; both animators target it.
     */
    private var contentView: View? = null

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun getDimAmount(): Float = 0.5f

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    /**
     * Null means the width comes from getWidthRatio, and the height getter's null means the height
     * wraps.
     */
    open fun getDialogWidth(): Int? = null

    open fun getDialogHeight(): Int? = null

    open fun getWidthRatio(): Float = 0.8f

    open fun getHeaderView(): View? = null

    open fun getFooterView(): View? = null

    fun getActivityContext(): Context = activityContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because a window feature can no longer be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated without a parent, so the root's own layout width and height are dropped and the
        // window size set below decides instead.
        var root = LayoutInflater.from(activityContext).inflate(getLayoutId(), null)
        val header = getHeaderView()
        val footer = getFooterView()
        // A header or footer stacks above or below the layout in one vertical column.
        if (header != null || footer != null) {
            val column = LinearLayout(activityContext)
            column.orientation = LinearLayout.VERTICAL
            header?.let { column.addView(it) }
            column.addView(root)
            footer?.let { column.addView(it) }
            root = column
        }
        contentView = root
        setContentView(root)
        window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(getDimAmount())
            val screenWidth = activityContext.resources.displayMetrics.widthPixels
            // Example: on a 1080-pixel-wide screen with the default ratio 0.8 and no fixed width,
            // the dialog is 864 pixels wide.
            window.setLayout(
                getDialogWidth() ?: (screenWidth * getWidthRatio()).toInt(),
                getDialogHeight() ?: WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        // Called last so that subclasses can find their views in the content set above.
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a dialog that is shown again animates again.
        getEnterAnimator()?.let { animator ->
            contentView?.let { animator.setTarget(it) }
            animator.start()
        }
    }

    /**
     * With an exit animator the dialog closes when the animation ends.
     */
    override fun dismiss() {
        val animator = getExitAnimator()
        if (animator == null) {
            super.dismiss()
            return
        }
        contentView?.let { animator.setTarget(it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calls the outer class's super, so the dismissal does not re-enter this override
                // and start the animator again.
                super@BaseDialog.dismiss()
            }
        })
        animator.start()
    }
}
