package app.util.core

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.kjekg.awmnamsg.KJFKSEM

object AppInfo {
    fun getVersionName(): String {
        val context = KJFKSEM.getContext()
        // A version without a versionName reads as "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun getAppVersion(): String = getVersionName()

    // Dotted versions are compared part by part as numbers ("1.10" is newer than "1.9"); a missing
    // or non-numeric part counts as 0. True only when remote is newer than current.
    fun hasNewVersion(current: String?, remote: String?): Boolean {
        val cur = versionParts(current)
        val rem = versionParts(remote)
        // Example: "2.0" against "2.0.1" pads the shorter one with 0, so 2.0.1 is newer; "1.2a"
        // reads as 1.2.
        for (i in 0 until maxOf(cur.size, rem.size)) {
            val c = cur.getOrElse(i) { 0L }
            val r = rem.getOrElse(i) { 0L }
            if (r != c) {
                return r > c
            }
        }
        return false
    }

    /**
     * A run of digits too long for a Long fails toLongOrNull and counts as 0.
     */
    private fun versionParts(version: String?): List<Long> =
        version.orEmpty().trim().split(".").map { part ->
            part.trim().takeWhile { it.isDigit() }.toLongOrNull() ?: 0L
        }

    /**
     * Returns "" when the system gives no ANDROID_ID.
     */
    fun getDeviceId(): String =
        Settings.Secure.getString(KJFKSEM.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    // The channel is the manifest meta-data UMENG_CHANNEL, "" when it is absent.
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }
}
