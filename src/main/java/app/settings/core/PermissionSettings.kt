package app.settings.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionSettings {
    // Opens this app's page in the system settings, where the user can grant a denied permission.
    fun goSetActivity(context: Context) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null)
        )
        // The context should be an activity, since the intent carries no new-task flag.
        context.startActivity(intent)
    }
}
