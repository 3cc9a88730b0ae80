/*
 * Reads the saved theme style ID from MMKV key "theme", defaulting to AppThemeRed.
 */
package app.util.core

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.umeng.umzid.R

class ThemeStore {
    companion object {
        private val mGson by lazy { Gson() }

        fun getThemeResId(): Int = MMKV.defaultMMKV().getInt("theme",R.style.AppThemeRed)
    }
}
