/*
 * Top-level helpers for runtime permissions, files, bitmaps, views and input checks. The
 * permission path starts in FragmentActivity.requestPermissions. It either runs the callback at
 * once, sends the user to the all-files-access settings screen on Android 11 and later, or shows
 * PermissionInfoDialog while PermissionRequest asks the system. The result handler dismisses that
 * dialog. It then runs the callback, or, when any permission is refused, shows
 * PermissionDeniedDialog leading to app settings. Grant checks use the context from
 * KJFKSEM.getContext(). The file helpers report I/O failure through an empty path, -1 or false
 * instead of throwing.
 */
package app.util.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.kjekg.awmnamsg.KJFKSEM
import com.umeng.umzid.R

import app.permission.core.PermissionRequest
import app.permission.core.PermissionResult
import app.settings.core.PermissionSettings
import app.ui.dialog.PermissionDeniedDialog
import app.ui.dialog.PermissionInfoDialog
import app.ui.dialog.PermissionTipDialog as TipDialog

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

private val handler1: Handler = Handler(Looper.getMainLooper())
val cameraPermissions: Array<out String> = arrayOf(Manifest.permission.CAMERA)

private val handler2: Handler = Handler(Looper.getMainLooper())
private val handler3: Handler = Handler(Looper.getMainLooper())
val storagePermissions: Array<out String> = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Requires every entry to be granted. An empty argument list returns true, and a null entry throws
 * from the !! before it is checked.
 */
fun hasPermissions(vararg permissions: String?): Boolean {
    for (permission in permissions) {
        if (!isPermissionGranted(permission!!)) {
            return false
        }
    }
    return true
}

// 关闭权限说明框, 全部授权则回调, 否则提示去设置
fun onPermissionResult(
    topPermissionDialog: PermissionInfoDialog,
    onGranted: (() -> Unit)?,
    host: FragmentActivity,
    type: Int,
    result: PermissionResult
) {
    topPermissionDialog.dismiss()
    when {
        result.allGranted -> onGranted?.invoke()
        else -> host.showPermissionDialog(type)
    }
}

/**
 * The unchecked cast holds because the clicked view is the receiver itself. Every click reaches
 * block and none are filtered.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnSafeClickListener(block: T.() -> Unit) =
    setOnClickListener { block(it as T) }

/**
 * Does the same steps as onPermissionResult. requestPermissionsInternal uses this one, and the
 * fromSettings path uses the other.
 */
internal fun handlePermissionResult(topPermissionDialog: PermissionInfoDialog, onGranted: (() -> Unit)?, host: FragmentActivity, type: Int, result: PermissionResult) {
    topPermissionDialog.dismiss()
    when {
        result.allGranted -> onGranted?.invoke()
        else -> host.showPermissionDialog(type)
    }
}

/**
 * type is passed to each dialog. Type 2, the default, also selects the all-files-access branch on
 * Android 11 and later.
 */
fun FragmentActivity.requestPermissions(permissions: Array<out String>, type: Int = 2, fromSettings: Boolean = false, onGranted: (() -> Unit)? = null) {

    // Skips all dialogs when everything is already granted. Otherwise the info dialog stays on
    // screen until the system result comes back.
    fun requestPermissionsInternal() {
        when {
            hasPermissions(*permissions) -> onGranted?.invoke()
            else -> {
                val topPermissionDialog = PermissionInfoDialog(this, type)
                topPermissionDialog.show()
                PermissionRequest(this)
                    .requestPermissions(*permissions)
                    .onResult { result ->
                        handlePermissionResult(topPermissionDialog, onGranted, this, type, result)
                    }
            }
        }
    }

    // Differs from requestPermissionsInternal only in routing the result through
    // onPermissionResult.
    fun requestPermissionsInternalV31() {
        when {
            hasPermissions(*permissions) -> onGranted?.invoke()
            else -> {
                var topPermissionDialog = PermissionInfoDialog(this, type)
                topPermissionDialog.show()
                PermissionRequest(this)
                    .requestPermissions(*permissions)
                    .onResult { result ->
                        onPermissionResult(topPermissionDialog, onGranted, this, type, result)
                    }
            }
        }
    }

    // 提示后跳转到所有文件访问权限设置页
    fun tipRequestPermissions() {

        var tipDialog = TipDialog(this)
        tipDialog.setListener(object : TipDialog.ConfirmListener {
            override fun onConfirm() {
                // The settings screen result returns to this activity under request code 1001, and
                // onGranted is not run from here.
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivityForResult(intent, 1001)
            }
        })
        tipDialog.show()
        tipDialog.showPermissionTip(2)
    }

    when {
        // Example: type 2 on API 30 without all-files access and with fromSettings false shows the
        // tip dialog and returns. With fromSettings true it makes the runtime request for
        // permissions instead.
        type == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            if (fromSettings) {
                requestPermissionsInternalV31()
                return
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && !Environment.isExternalStorageManager()) {
                tipRequestPermissions()
                return
            }
            // Reached only when the app already manages external storage, so no runtime request is
            // made.
            onGranted?.invoke()
        }
        else -> requestPermissionsInternal()
    }
}

fun Activity.runCallbackIfNotNull(onGranted: (() -> Unit)?) {
    onGranted?.invoke()
}

fun Activity.invokeIfNotNull(callback: (() -> Unit)?) {
    callback?.invoke()
}

/**
 * 获取扩展存储卡路径
 * @return   sd卡可写时为sd卡的路径, 否则为数据目录
 */
fun getExternalStorageDir(): File? {
    return if (isExternalStorageWritable()) {
        Environment.getExternalStorageDirectory()
    } else {
        Environment.getDataDirectory()
    }
}

fun isExternalStorageWritable(): Boolean {
    var state: String = Environment.getExternalStorageState()

    // Writability is checked by File.canWrite on the storage root, and only while the state is
    // MEDIA_MOUNTED.
    return if (Environment.MEDIA_MOUNTED.equals(state)) {
        var file = File(Environment.getExternalStorageDirectory().path)
        file.canWrite()
    } else {
        false
    }
}

/**
 * Saves into <storage>/<app name>/<millis>.png, so a timestamp of 1234 gives 1234.png. Returns the
 * absolute path, or an empty string on any exception.
 */
fun saveBitmapAndGetPath(bitmap: Bitmap, ct: Context): String {
    val savePath = "/" + ct.getString(R.string.app_name)
    val fileName = "${System.currentTimeMillis()}.png"
    val dir = File(getExternalStorageDir()?.path + savePath)

    if (!File(getExternalStorageDir()?.path + savePath).exists()) {
        dir.mkdirs()
    }

    val targetExternalFile = File(getExternalStorageDir()?.path + savePath, fileName)
    try {
        // Written as PNG, as the name says; use closes the stream on failure too.
        FileOutputStream(targetExternalFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }

        return targetExternalFile.absolutePath
    } catch (e: Exception) {
    }
    return ""
}

fun View.getColorFromView(@ColorRes colorResId: Int) = context.getColorCompat(colorResId)

/**
 * Rotates with filtering. When createBitmap yields a new object the input is recycled, so callers
 * must not use it afterwards. A null bitmap throws from the !!.
 */
fun rotateBitmap(degrees: Int, bitmap: Bitmap?): Bitmap {
    val m = Matrix()
    m.postRotate(degrees.toFloat())
    val bmp = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, m, true)
    if (bmp !== bitmap) {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
    return bmp
}

/**
 * 判断是否有某项权限
 */
fun isPermissionGranted(permission: String): Boolean {
    // Below Android 6.0 permissions are granted at install time, so this returns true without
    // asking.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat
        .checkSelfPermission(
            KJFKSEM.getContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED
}

fun isValidPhone(phone: String?): Boolean {
    var flag = false
    try {
        // Eleven digits: 1, then 3 to 9, then nine more. For example, 13812345678 passes and
        // 12812345678 fails at the second digit. Any exception leaves the result false.
        val regex = "^1[3-9]\\d{9}$"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(phone)
        flag = matcher.matches()
    } catch (e: Exception) {
    }
    return flag
}

/**
 * 取资源的方法
 */
fun TypedValue.resolveThemeAttr(@AttrRes attrRes: Int, theme: Resources.Theme): Int {
    // Resolves references into this TypedValue. The Boolean result of resolveAttribute is ignored.
    theme.resolveAttribute(attrRes, this, true)
    return resourceId
}

fun Context.getColorCompat(@ColorRes colorResId: Int) =
    ContextCompat.getColor(this, colorResId)

fun copyFile(src: String?, newPath: String?): Int {
    var result: Int = 0
    try {
        // use closes each stream that was opened, also when the copy fails.
        FileInputStream(src).use { inStream ->
            FileOutputStream(newPath).use { fs ->

                val buffer = ByteArray(1024)
                var byteRead = 0
                // The lambda assigns byteRead and yields it, standing in for assignment inside a
                // condition. read returns -1 at the end, so a 2500-byte file copies as 1024, 1024
                // and 452 bytes.
                while ({ byteRead = inStream.read(buffer);byteRead }() > 0) {
                    fs.write(buffer, 0, byteRead)
                }
            }
        }
    } catch (e: Exception) {
        // Returns 0 on success and -1 on any failure.
        result = -1
    }
    return result
}

/**
 * description: bitmap存成文件保存到本地
 */
fun saveBitmapToFile(bm: Bitmap, file: File?): Boolean {
    try {
        // use closes the stream on failure too.
        FileOutputStream(file).use { bos ->
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
        }
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}

/**
 * 隐藏键盘
 */
fun View.hideKeyboard() {
    var manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(windowToken, 0)
}

fun Activity.initViewGroup(viewGroup: ViewGroup, paddingTop: Int = 0) {
}

/**
 * 显示权限说明对话框
 */
fun FragmentActivity.showPermissionDialog(type: Int) {
    // Shown when any permission is refused. Confirming opens app settings through
    // PermissionSettings for this activity.
    val confirmDialog = PermissionDeniedDialog(this, type)
    confirmDialog.setOnConfirmListener(object : PermissionDeniedDialog.OnConfirmListener {
        override fun onConfirm() {
            PermissionSettings.goSetActivity(this@showPermissionDialog)
        }
    })
    confirmDialog.show()
}
