/*
 * Shows a static about screen. preInit makes the back icon finish the activity. initData fits the
 * title bar below the status bar, sets a dark status-bar font, and fills in the title and the
 * version label.
 */
package com.weldaro.ajwenmsg.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bc.translate.wanneng.R
import com.weldaro.ajwenmsg.wasgs.BaseActivity

import app.util.core.StatusBarHelper as BarUtils
import app.util.core.AppInfo as VersionUtils

class AboutActivity : BaseActivity() {

    public fun onBackClick(view: View?) {
        finish()
    }

    public override fun preInit(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener({
            onBackClick(
                it
            )
        })
    }

    public override fun initData() {
        BarUtils.fitTitleBar(this, findViewById<RelativeLayout>(R.id.qssu))
        BarUtils.setStatusBarDarkFont(this, true)
        findViewById<TextView>(R.id.gexc).setText("关于我们")
        // The label is the version name with a V prefix. For example, a version name of 1.2.0 is
        // shown as V1.2.0.
        findViewById<TextView>(R.id.yywr_usjtqod).setText("V" + VersionUtils.getVersionName())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }
}
