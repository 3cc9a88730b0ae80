/*
 * Base for the app's activities that fixes the startup order. The theme is set, the layout from
 * getLayoutId is inflated and portrait orientation is requested. Then the activity registers with
 * AppManager, bar styling is applied, and preInit and initData run. The registration is undone in
 * onDestroy.
 */
package com.weldaro.ajwenmsg.wasgs

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bc.translate.wanneng.R
import com.gyf.immersionbar.ImmersionBar

import app.util.core.ThemeStore as ThemeHelper

import app.util.core.AppManager

abstract class BaseActivity : AppCompatActivity() {
    protected abstract fun preInit(bundle: Bundle?)

    protected abstract fun initData()

    abstract fun getLayoutId(): Int

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.nav_bar).init()
    }

    override fun onCreate(bundle: Bundle?) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout uses
        // it.
        setTheme(ThemeHelper.getThemeResId())
        super.onCreate(bundle)
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        AppManager.instance.register(this)
        initImmersionBar()
        // Runs last, so subclass hooks can already find views in the content view.
        performInit(bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.unregister(this)
    }

    open fun performInit(bundle: Bundle?) {
        preInit(bundle)
        initData()
    }
}
