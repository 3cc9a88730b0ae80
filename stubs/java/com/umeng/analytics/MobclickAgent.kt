// Stand-in for Umeng analytics (com.umeng.analytics, not served): events are not sent anywhere.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String?) {
    }
}
