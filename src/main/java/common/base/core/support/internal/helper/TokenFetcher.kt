package common.base.core.support.internal.helper

import android.app.Activity
import app.network.core.ConfigHolder
import app.ocr.engine.client.remote.request.tools.OcrClient
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Gets the recognition service's access token: the account from the key service, then the OAuth
 * token. The callback is answered once, on the main thread.
 */
object TokenFetcher {
    interface TokenCallback : OcrClient.Callback {
        fun onSuccess(path: String?)

        override fun onResult(img: String?) = onSuccess(img)
    }

    @JvmStatic
    fun fetchToken(activity: Activity, extra: Any?, type: Int, callback: OcrClient.Callback) {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_KEY", object : AccountCallBack {
            override fun baiduInfro(appId: String?, appSecret: String?) {
                CoroutineScope(Dispatchers.Main).launch {
                    val token = try {
                        val map = HashMap<String, Any>()
                        map["grant_type"] = "client_credentials"
                        map["client_id"] = appId ?: ""
                        map["client_secret"] = appSecret ?: ""
                        ConfigHolder(4).createService().getAccessToken(map).get("access_token").asString
                    } catch (e: Exception) {
                        callback.onError(e.message)
                        return@launch
                    }
                    OcrClient.accessToken = token
                    callback.onResult(token)
                }
            }

            override fun error() {
                activity.runOnUiThread { callback.onError("no account") }
            }
        })
    }
}
