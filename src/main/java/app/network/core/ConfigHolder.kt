/*
 * getConfig and createService return one lazily built AppConfig, and configure adds
 * RequestInterceptor.getInstance() to the OkHttp client builder.
 */
package app.network.core

import okhttp3.OkHttpClient

/**
 * 延迟创建 AppConfig 对象, hostType 传给 createInstance
 */
class ConfigHolder(hostType: Int) : BaseServiceClient() {
    override fun configure(builder: OkHttpClient.Builder) {
        builder.addInterceptor(RequestInterceptor.getInstance())
    }

    // 首次访问时创建
    val lazyConfig: AppConfig by lazy {
        createInstance(AppConfig::class.java, hostType)
    }
    fun getConfig(): AppConfig = lazyConfig
    fun createService(): AppConfig = lazyConfig
}
