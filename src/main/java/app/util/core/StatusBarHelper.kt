package app.util.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * The fit calls pad the title bar by the status-bar height; the font calls set the status-bar
 * text colour (dark text on a light bar, or light text).
 */
object StatusBarHelper {
    /**
     * Every fit alias below makes this same call.
     */
    fun fitTitleBar(activity: Activity, view: View) = ImmersionBar.setTitleBar(activity, view)

    fun adjustTitleBar(activity: Activity, view: View) = fitTitleBar(activity, view)

    fun setStatusBarPadding(activity: Activity, view: View) = fitTitleBar(activity, view)

    fun setTitleBar(activity: Activity, view: View) = fitTitleBar(activity, view)

    fun fitStatusBar(activity: Activity, view: View) = fitTitleBar(activity, view)

    fun apply(activity: Activity, view: View) = fitTitleBar(activity, view)

    fun setupLayout(activity: Activity, view: View) = fitTitleBar(activity, view)

    fun setStatusBarDarkFont(activity: Activity, dark: Boolean) =
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()

    /**
     * light true means dark text, suited to a light bar.
     */
    fun setLightMode(activity: Activity, light: Boolean) = setStatusBarDarkFont(activity, light)

    /**
     * dark true means light text: the flag passed on is inverted.
     */
    fun setDarkMode(activity: Activity, dark: Boolean) = setStatusBarDarkFont(activity, !dark)

    /**
     * The default style: dark text.
     */
    fun applyStyle(activity: Activity) = setStatusBarDarkFont(activity, true)
}
