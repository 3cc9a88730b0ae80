package ubc88uc5edl

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * HTTP client settings handed to BaseServiceClient.configure before the client is built.
 */
class gllgubc88u3093ubc88u3093 {
    class uac00ubc88uac00luac00 {
        val okHttp = OkHttpClient.Builder()

        // Adds the interceptor to every request of the client built from this builder.
        fun 능가능가능가g능(interceptor: Interceptor): uac00ubc88uac00luac00 {
            okHttp.addInterceptor(interceptor)
            return this
        }
    }
}
