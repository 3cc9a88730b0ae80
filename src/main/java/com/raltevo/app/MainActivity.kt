/*
 * Hosts two tabs, home and settings, in one container: a tab click hides every known fragment,
 * then shows the chosen one or creates and adds it, all in one transaction, and restyles the tab
 * bar. The two fragment fields and the selected flag of each tab layout are the shared state that
 * the click handlers, preInit and resetTabs read and change. preInit must run first, because it
 * recovers fragments that the fragment manager restored or else adds a new home fragment. Exiting
 * by back press takes two presses within 2000 ms.
 */
package com.raltevo.app

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction

import com.bc.translate.wanneng.R
import com.gyf.immersionbar.ImmersionBar
import com.weldaro.ajwenmsg.wasgs.BaseActivity
import com.weldaro.ajwenmsg.ui.SettingsFragment

import app.ui.common.more.MoreFragment as HomeFragment

class MainActivity : BaseActivity() {
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    var lastBackPressTime: Long = 0

    var mineFragment: SettingsFragment? = null

    var homeFragment: HomeFragment? = null
    var lastPosition: Int = 0

    fun onHomeTabClick(view: View) {
        // The selected flag guards the handler: tapping the tab that is already active does
        // nothing.
        if (findViewById<LinearLayout>(R.id.aehkf_wnlv).isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        // Both fragments are hidden and the target is then shown in the same transaction, so after
        // the commit only the target stays visible.
        detachFragments(transaction)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // The fragment is created and added to the container only while the field is null, so each
        // tab's fragment is added once and reused after that.
        homeFragment?.let {
            transaction.show(it)
        } ?: run {
            HomeFragment().also {
                homeFragment = it
                transaction.add(R.id.bfbis_woyev, it)
            }
        }
        findViewById<TextView>(R.id.cxkvjm).setTextColor(resources.getColor(R.color.text_selected))
        findViewById<ImageView>(R.id.kfnjrnh).setImageResource(R.mipmap.ic_tab_home_selected)
        findViewById<LinearLayout>(R.id.aehkf_wnlv).setSelected(true)
        transaction.commit()
    }

    fun onMineTabClick(view: View) {
        // Same guard as the home tab, using the settings tab layout's selected flag.
        if (findViewById<LinearLayout>(R.id.yrmku_pcds).isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        detachFragments(transaction)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Lazy creation as for home: the first tap creates the settings fragment and later taps
        // only show it.
        mineFragment?.let {
            transaction.show(it)
        } ?: run {
            SettingsFragment().also {
                mineFragment = it
                transaction.add(R.id.bfbis_woyev, it)
            }
        }
        findViewById<TextView>(R.id.ebxwpz_ocfx).setTextColor(resources.getColor(R.color.text_selected))
        findViewById<ImageView>(R.id.fmcvm_qobufef).setImageResource(R.mipmap.ic_tab_mine_selected)
        findViewById<LinearLayout>(R.id.yrmku_pcds).setSelected(true)
        transaction.commit()
    }

    override fun preInit(savedInstanceState: Bundle?) {
        val currentTimeMillis = System.currentTimeMillis()

        // After the activity is recreated the fragment manager has restored the tabs' fragments:
        // they are taken back and the tab that was showing is selected again, so none is added twice.
        val restored = supportFragmentManager.fragments
        mineFragment = restored.filterIsInstance<SettingsFragment>().firstOrNull()
        homeFragment = restored.filterIsInstance<HomeFragment>().firstOrNull()
        // If no home fragment was restored, this is a fresh start, and the home fragment is added
        // directly without any hide step.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
            initHomeTab()
        } else if (mineFragment?.isHidden == false) {
            onMineTabClick(findViewById(R.id.yrmku_pcds))
        } else {
            onHomeTabClick(findViewById(R.id.aehkf_wnlv))
        }
        findViewById<LinearLayout>(R.id.aehkf_wnlv).setOnClickListener({ this.onHomeTabClick(it) })
        findViewById<LinearLayout>(R.id.yrmku_pcds).setOnClickListener({ this.onMineTabClick(it) })
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Requires homeFragment to be non-null, because of the !! operator; preInit assigns it just
     * before the call.
     */
    fun initHomeTab() {
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.init()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.bfbis_woyev, homeFragment!!)
        transaction.commit()
        findViewById<TextView>(R.id.cxkvjm).setTextColor(resources.getColor(R.color.text_selected))
        findViewById<ImageView>(R.id.kfnjrnh).setImageResource(R.mipmap.ic_tab_home_selected)
        findViewById<LinearLayout>(R.id.aehkf_wnlv).setSelected(true)
    }

    override fun onBackPressed() {
        // A second press within two seconds exits
        val currentTimeMillis = System.currentTimeMillis()
        // The comparison is strict. Example: last press at 10000 and now 11500 gives 1500, so the
        // activity finishes; now 12500 gives 2500, so the toast shows again and the time is reset.
        if (currentTimeMillis - this.lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            this.lastBackPressTime = currentTimeMillis
            return
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is missing.
        this.lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", this.lastPosition)
    }


    /**
     * Hides, not detaches: the fragments stay added and keep their state, which lets the click
     * handlers show them again.
     */
    fun detachFragments(transaction: FragmentTransaction) {
        homeFragment?.let { transaction.hide(it) }
        mineFragment?.let { transaction.hide(it) }
    }

    /**
     * Clears both selected flags, so the click guards let either tab through, and puts both tabs
     * back to their unselected colour and normal icon.
     */
    fun resetTabs() {
        findViewById<LinearLayout>(R.id.aehkf_wnlv).setSelected(false)
        findViewById<LinearLayout>(R.id.yrmku_pcds).setSelected(false)
        findViewById<TextView>(R.id.cxkvjm).setTextColor(resources.getColor(R.color.text_unselected))
        findViewById<TextView>(R.id.ebxwpz_ocfx).setTextColor(resources.getColor(R.color.text_unselected))
        findViewById<ImageView>(R.id.kfnjrnh).setImageResource(R.mipmap.ic_tab_home_normal)
        findViewById<ImageView>(R.id.fmcvm_qobufef).setImageResource(R.mipmap.ic_tab_mine_normal)
    }
}
