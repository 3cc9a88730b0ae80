package com.kjekg.awmnamsg

import android.app.Application
import android.content.Context
import app.config.core.AgreementStore
import app.di.modules.modules
import app.di.modules.updateModule
import com.sdk.manager.SdkManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class KJFKSEM : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        startKoin {
            androidContext(this@KJFKSEM)
            modules(modules + updateModule)
        }
        // Consent given on an earlier launch starts the SDKs here; the first launch starts them
        // from the privacy dialog.
        if (AgreementStore.isAgreed()) {
            SdkManager.getInstance().initSdk()
        }
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getContext(): Context = appContext
    }
}
