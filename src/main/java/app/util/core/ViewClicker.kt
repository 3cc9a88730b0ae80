/*
 * Adapts several listener interfaces, and a plain lambda, to the one setOnSafeClickListener
 * extension, so every form here ends in the same binding.
 */
package app.util.core

import android.app.Activity
import android.view.View

/**
 * Click binding under the listener forms the screens use; each one goes through
 * setOnSafeClickListener.
 */
object ViewClicker {
    interface OnClickListener {
        fun onClick()
    }

    /**
     * Callback and ClickListener only extend OnClickListener, so either one can go wherever an
     * OnClickListener is taken.
     */
    interface Callback : OnClickListener

    interface ClickListener : OnClickListener

    interface OnSafeClickListener {
        fun onSafeClick()
    }

    /**
     * Lets a listener extend a class instead; onSafeClick is still left to implement.
     */
    abstract class OnSafeClick : OnSafeClickListener

    interface OnSingleClickListener {
        fun onSingleClick()
    }

    fun ensureClick(view: View, listener: OnClickListener) = view.setOnSafeClickListener { listener.onClick() }

    fun click(view: View, listener: OnClickListener) = ensureClick(view, listener)

    fun bind(view: View, listener: OnClickListener) = ensureClick(view, listener)

    fun click(view: View, block: () -> Unit) = view.setOnSafeClickListener { block() }

    fun setOnSafeClickListener(view: View, listener: OnSafeClickListener) =
        view.setOnSafeClickListener { listener.onSafeClick() }

    fun setOnSingleClickListener(view: View, listener: OnSingleClickListener) =
        view.setOnSafeClickListener { listener.onSingleClick() }

    /**
     * Not a click binding: it hands the block to the activity's runCallbackIfNotNull.
     */
    fun openPage(activity: Activity, block: () -> Unit) = activity.runCallbackIfNotNull(block)
}
