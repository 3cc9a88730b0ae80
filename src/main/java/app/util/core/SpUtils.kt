package app.util.core

import android.content.Context
import android.content.SharedPreferences
import com.kjekg.awmnamsg.KJFKSEM

/**
 * The app's one key-value store, on SharedPreferences. The companion reads and writes the default
 * file "app_config", the same file AgreementStore uses, so every key lives in one place.
 */
class SpUtils private constructor(private val prefs: SharedPreferences) {

    fun putBoolean(key: String, value: Boolean) {
        // apply writes to disk in the background; the new value can be read at once.
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    // Booleans and numbers keep their type, anything else is stored as text; null removes the key.
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Other types go in through toString and read back only as text.
        when (value) {
            // A removed key later reads as "" through getString.
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    // An absent key reads as "".
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    companion object {
        /**
         * Looks up the preferences on every call; the system returns the same instance for a given
         * name.
         */
        fun sp(name: String = "app_config"): SpUtils =
            SpUtils(KJFKSEM.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

        fun put(key: String, value: Any?) = sp().put(key, value)

        fun get(key: String): String = sp().getString(key)

        /**
         * A null value removes the key.
         */
        fun putString(key: String, value: String?) = sp().put(key, value)

        fun getString(key: String): String = sp().getString(key)
    }
}
