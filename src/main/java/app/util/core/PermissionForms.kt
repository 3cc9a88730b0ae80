package app.util.core

import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

// The call forms other screens use for the helpers in PermissionUtils.kt; each one delegates.

fun getCameraPermissions(): Array<out String> = cameraPermissions

fun getStoragePermissions(): Array<out String> = storagePermissions

/**
 * Same call as the extension form, for callers holding a plain Activity.
 */
fun runCallbackIfNotNull(activity: Activity, onGranted: (() -> Unit)?) = activity.runCallbackIfNotNull(onGranted)

fun initViewGroup(activity: Activity, viewGroup: ViewGroup, paddingTop: Int = 0) =
    activity.initViewGroup(viewGroup, paddingTop)

/**
 * The defaults here are what callers get when they leave out type, fromSettings or onGranted.
 */
fun requestPermissions(
    activity: FragmentActivity,
    permissions: Array<out String>,
    type: Int = 2,
    fromSettings: Boolean = false,
    onGranted: (() -> Unit)? = null
) = activity.requestPermissions(permissions, type, fromSettings, onGranted)

// The storage request with type 0, as ImagePickerActivity's own request in preInit.
fun FragmentActivity.checkStoragePermission(onGranted: () -> Unit) =
    requestPermissions(storagePermissions, 0, false, onGranted)
