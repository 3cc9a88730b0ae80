package com.sdk.manager

/**
 * Starts the third-party SDKs once the user has agreed to the privacy policy. The only SDK the app
 * calls is Umeng analytics (MobclickAgent.onEvent), which is a stand-in in this build, so there is
 * nothing further to start: initSdk runs once and records that it did.
 */
class SdkManager private constructor() {

    var initialized = false
        private set

    fun initSdk() {
        if (initialized) {
            return
        }
        initialized = true
    }

    companion object {
        private val sdkManager by lazy { SdkManager() }

        @JvmStatic
        fun getInstance(): SdkManager = sdkManager
    }
}
