// Stand-in for the key-service client com.ny.key (no registry serves it): asks the key service at
// the system property net.host.key (default http://127.0.0.1:18765/) for the recognition
// service's account and hands it to the callback on a background thread.
package com.ny.key

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

interface AccountCallBack {
    fun baiduInfro(appId: String?, appSecret: String?)

    fun error()
}

object KeyInfro {
    @JvmStatic
    fun getAcccount(appId: String, flag: Boolean, appKey: String, callBack: AccountCallBack) {
        Thread {
            val account = try {
                val base = System.getProperty("net.host.key", "http://127.0.0.1:18765/")
                val url = URL(base + "key/account?appId=" + URLEncoder.encode(appId, "UTF-8") +
                        "&appKey=" + URLEncoder.encode(appKey, "UTF-8") + "&flag=" + flag)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode == 200) {
                        JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    } else null
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            if (account != null && account.has("appId") && account.has("appSecret")) {
                callBack.baiduInfro(account.getString("appId"), account.getString("appSecret"))
            } else {
                callBack.error()
            }
        }.start()
    }
}
