package app.ocr.engine.client.remote.request.tools

/**
 * Holds the recognition service's access token, set by the token helper before recognition starts.
 */
object OcrClient {
    /**
     * Volatile so a token written on one thread is seen by the recognition thread.
     */
    @Volatile
    var accessToken: String? = null

    interface Callback {
        fun onResult(img: String?)

        fun onError(s: String?)
    }
}
