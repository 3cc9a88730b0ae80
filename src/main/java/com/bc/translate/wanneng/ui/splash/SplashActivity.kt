package com.bc.translate.wanneng.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import com.bc.translate.wanneng.R
import com.sdk.manager.SdkManager
import com.raltevo.app.MainActivity
import com.weldaro.ajwenmsg.wasgs.BaseActivity
import app.util.core.SpUtils
import app.util.core.AppInfo as ChannelUtils
import app.network.core.ConfigHolder as RetrofitClient
import app.config.core.AgreementStore
import app.feature.core.core.core.agreement.PrivacyDialog as PrivacyAgreementDialog
import kotlinx.android.synthetic.main.activity_splash.lottieView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Splash screen that gates startup on the privacy agreement, plays an animation and then hands
 * over to MainActivity.
 */
class SplashActivity : BaseActivity() {

    val handler = Handler()
    val hideSplashRunnable = Runnable { navigateToMain() }
    /**
     * True means navigation has not happened yet; navigateToMain sets it to false, so any later
     * call returns early.
     */
    var hasNavigated = true

    /**
     * The agreement-address lookup starts first, but for most channels it only launches background
     * work, so the agreement check runs without waiting for it.
     */
    override fun preInit(savedInstanceState: Bundle?) {
        getAgreementList()
        checkAgreementThenStart()
    }

    fun playSplash() {
        lottieView.visibility = View.VISIBLE
        lottieView.playAnimation()
        // MainActivity opens 4000 ms after the animation starts; there is no other exit from the
        // splash.
        handler.postDelayed(hideSplashRunnable, 4000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending runnable stops a delayed navigateToMain from starting MainActivity
        // after this screen is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed, so the user cannot leave during the splash or the dialog.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun checkAgreementThenStart() {
        // Users who agreed before skip the dialog; in this method the SDK is only initialised in
        // the agree callback.
        if (AgreementStore.isAgreed()) {
            playSplash()
        } else {
            PrivacyAgreementDialog.showDialog(this, object : PrivacyAgreementDialog.PrivacyListener {
                override fun onDisagree() {
                    finish()
                }

                override fun onAgree() {
                    // The agreement is saved before SDK start, so the next launch takes the direct
                    // branch above.
                    AgreementStore.setAgreed(true)
                    SdkManager.getInstance().initSdk()
                    playSplash()
                }
            })
        }
    }

    fun getAgreementList() {
        // 检查是否为百度渠道
        if (ChannelUtils.getChannel(this) == "baidu") {
            SpUtils.putString("privacy_agreement", "https://h5.protocol-host.example/protocol-config/app/privacy.html")
            SpUtils.putString("user_agreement", "https://h5.protocol-host.example/protocol-config/app/user.html")
            SpUtils.putString("sdk_list_agreement", "https://h5.protocol-host.example/protocol-config/app/sdk_list.html")
            SpUtils.putString("detailed_list_agreement", "https://h5.protocol-host.example/protocol-config/app/detailed_list.html")
            return
        }

        // 其他渠道从服务端获取协议地址
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient(1).getConfig().getProtocolList()
                if (response.code == 200 && response.data != null) {
                    // Type 1 maps to privacy, 2 to user, 7 to the SDK list and 8 to the detailed
                    // list; null items and other types are skipped, and for a repeated type the
                    // last one wins.
                    for (item in response.data) {
                        if (item?.protocolType == 1) {
                            SpUtils.putString("privacy_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 2) {
                            SpUtils.putString("user_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 7) {
                            SpUtils.putString("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 8) {
                            SpUtils.putString("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {}
        }
    }

    fun navigateToMain() {
        if (!hasNavigated) return
        hasNavigated = false
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP reuses a MainActivity already in the back stack and clears any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initData() {
    }

}
