package app.util.core

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.ui.core.dialog.ConfirmDialog
import app.ui.dialog.PermissionDeniedDialog
import app.ui.dialog.PermissionInfoDialog
import app.ui.dialog.PermissionTipDialog
import com.bc.translate.wanneng.R
import com.bravonex.app.editor.ImagePickerActivity
import com.raltevo.ui.activity.ComicCameraActivity
import com.raltevo.ui.activity.ImageTranslateActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Permissions: the explanation dialog during a request, the denial dialog to settings, the all-files tip. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private fun camera() = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /** The user answers the system prompt that the last request opened. */
    private fun answer(act: Activity, granted: Boolean) {
        val req = shadowOf(act).lastRequestedPermission
        if (granted) shadowOf(act.application).grantPermissions(*req.requestedPermissions)
        val r = if (granted) PERMISSION_GRANTED else PERMISSION_DENIED
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { r })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun shutterWithoutCameraExplainsAsksAndDenialLeadsToAppSettings() {
        val act = camera()
        act.findViewById<View>(R.id.lkpn).performClick()
        val info = ShadowDialog.getLatestDialog() as PermissionInfoDialog
        assertTrue(info.isShowing)
        assertEquals("相机权限使用说明", text(info, R.id.gexc))
        assertArrayEquals(arrayOf(CAMERA), shadowOf(act).lastRequestedPermission.requestedPermissions)

        answer(act, false)
        assertFalse(info.isShowing)
        val denied = ShadowDialog.getLatestDialog() as PermissionDeniedDialog
        assertTrue(denied.isShowing)
        assertEquals("无法使用相机", text(denied, R.id.xztuthv))
        denied.findViewById<View>(R.id.pzlkv).performClick()
        assertFalse(denied.isShowing)
        val settings = shadowOf(act).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${act.packageName}", settings.dataString)
    }

    @Test
    fun albumGrantedRunsOnGrantedWithoutDenialDialog() {
        val act = camera()
        act.findViewById<View>(R.id.vscko_vapu).performClick()
        val info = ShadowDialog.getLatestDialog() as PermissionInfoDialog
        assertEquals("存储权限使用说明", text(info, R.id.gexc))
        answer(act, true)
        assertFalse(info.isShowing)
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals(listOf(info), ShadowDialog.getShownDialogs())
    }

    @Test
    fun alreadyGrantedRunsAtOnceWithoutDialogOrRequest() {
        val act = camera()
        shadowOf(act.application).grantPermissions(*storagePermissions)
        act.findViewById<View>(R.id.vscko_vapu).performClick()
        assertEquals(ImagePickerActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertNull(shadowOf(act).lastRequestedPermission)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    /** All-files access as the system settings page sets it (a device starts with MODE_DEFAULT). */
    private fun allFilesAccess(act: Activity, mode: Int) = shadowOf(act.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, act.applicationInfo.uid, act.packageName, mode)

    @Test
    fun saveOnAndroid11TipsAllFilesAccessUnlessStorageManager() {
        // The translate screen as the camera opens it, before any translation (no "photos").
        val start = Intent(RuntimeEnvironment.getApplication(), ImageTranslateActivity::class.java)
        for (k in listOf("from", "to", "fromTxt", "toTxt")) start.putExtra(k, k)
        val act = Robolectric.buildActivity(ImageTranslateActivity::class.java, start).setup().get()
        ShadowEnvironment.addExternalDir("sdcard") // a device's primary external storage
        allFilesAccess(act, AppOpsManager.MODE_DEFAULT)
        act.findViewById<View>(R.id.cynhh).performClick()
        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertEquals("需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限", text(tip, R.id.smomd_fygsfls))
        assertNull(shadowOf(act).lastRequestedPermission)
        tip.findViewById<View>(R.id.pzlkv).performClick()
        assertFalse(tip.isShowing)
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, started.intent.action)
        assertEquals(1001, started.requestCode)

        // With all-files access granted, saving goes on at once (here: nothing translated yet).
        allFilesAccess(act, AppOpsManager.MODE_ALLOWED)
        act.findViewById<View>(R.id.cynhh).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ConfirmDialog)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }
}
