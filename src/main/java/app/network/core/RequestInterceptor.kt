package app.network.core

import okhttp3.Interceptor
import okhttp3.Response

/**
 * One shared interceptor for every client; requests pass through unchanged.
 */
class RequestInterceptor private constructor() : Interceptor {
    /**
     * Hands the request on untouched and returns the response as it is.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())

    companion object {
        // Created with the companion; the private constructor keeps it the only instance.
        private val instance = RequestInterceptor()

        @JvmStatic
        fun getInstance(): RequestInterceptor = instance
    }
}
