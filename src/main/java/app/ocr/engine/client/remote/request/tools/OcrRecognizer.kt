package app.ocr.engine.client.remote.request.tools

import android.content.Context
import android.util.Base64
import app.network.core.ConfigHolder
import java.io.File

/**
 * General text recognition of one picture. The listener gets the service's JSON answer (or the
 * error text) exactly once, on a background thread.
 */
object OcrRecognizer {
    fun recognize(context: Context, path: String, listener: (String?) -> Unit) {
        Thread {
            val json = try {
                // NO_WRAP keeps the Base64 text on one line for the form field.
                val image = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
                val response = ConfigHolder(4).createService().generalBasic(OcrClient.accessToken, image).execute()
                // A failed HTTP answer still passes its error body; null only when neither body
                // exists.
                response.body()?.string() ?: response.errorBody()?.string()
            } catch (e: Exception) {
                // Any failure, such as a missing file, reaches the listener as its message instead
                // of throwing.
                e.message
            }
            listener(json)
        }.start()
    }
}
