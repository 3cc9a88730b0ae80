package app.network.core

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services. The base URL of host type N is the system property net.host.N,
 * read each time a service is built; no remote host is fixed here.
 */
abstract class BaseServiceClient {
    abstract fun configure(builder: OkHttpClient.Builder)

    fun <T> createInstance(cls: Class<T>, hostType: Int): T {
        // A fresh OkHttpClient is built for each service, so configure runs once per created
        // service.
        val builder = OkHttpClient.Builder()
        configure(builder)
        // Without the property the service points at DEFAULT_HOST; Retrofit requires the base URL
        // to end with a slash.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("net.host.$hostType", DEFAULT_HOST))
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(cls)
    }

    companion object {
        const val DEFAULT_HOST = "http://127.0.0.1:18765/"
    }
}
