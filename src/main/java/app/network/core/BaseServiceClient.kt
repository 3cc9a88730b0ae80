package app.network.core

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ubc88uc5edl.gllgubc88u3093ubc88u3093

/**
 * Builds Retrofit services. The base URL of host type N is the system property net.host.N,
 * read each time a service is built; no remote host is fixed here.
 */
abstract class BaseServiceClient {
    abstract fun configure(builder: gllgubc88u3093ubc88u3093.uac00ubc88uac00luac00)

    fun <T> createInstance(cls: Class<T>, hostType: Int): T {
        val builder = gllgubc88u3093ubc88u3093.uac00ubc88uac00luac00()
        configure(builder)
        return Retrofit.Builder()
            .baseUrl(System.getProperty("net.host.$hostType", DEFAULT_HOST))
            .client(builder.okHttp.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(cls)
    }

    companion object {
        const val DEFAULT_HOST = "http://127.0.0.1:18765/"
    }
}
