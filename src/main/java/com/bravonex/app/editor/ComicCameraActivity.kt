/*
 * Shows a back-camera preview with CameraX, saves each shot to a file and hands the collected
 * paths on, either back to the caller or into PhotoEditActivity. setupCamera reads the intent
 * extras and creates cameraExecutor. startCamera then waits for ProcessCameraProvider, and
 * bindCameraUseCases binds preview, capture and analysis use cases. Saved paths gather in
 * capturedPaths until onCaptureFinished wraps them in a PhotoBatch and routes them by pickMode;
 * gallery picks from ImagePickerActivity come back through onActivityResult along the same two
 * routes. onPause unbinds the camera and onResume rebinds it through resumeNeedsCamera, while the
 * display and orientation listeners keep the capture rotation current.
 */
package com.bravonex.app.editor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bc.translate.wanneng.R
import com.bdjahjeg.amndamg.PhotoBatch
import com.weldaro.ajwenmsg.wasgs.BaseViewModelActivity
import app.util.core.getCameraPermissions
import app.util.core.getStoragePermissions
import app.util.core.requestPermissions
import app.util.core.runCallbackIfNotNull
import app.util.core.FileHelper as PhotoFileHelper
import app.util.core.StringUtils as DateUtils
import app.util.core.SpUtils
import app.util.core.StatusBarHelper as StatusBarUtils
import app.util.core.ViewClicker
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * LicenseViewModel is only created here; observeViewModel and initData are empty, so all screen
 * state lives in this class's own fields.
 */
class ComicCameraActivity : BaseViewModelActivity<LicenseViewModel>() {

    /**
     * Read from the "cardType" extra and passed unchanged to PhotoEditActivity; a PhotoBatch built
     * in onCaptureFinished gets an empty string when it is null.
     */
    private var cardType: String? = null

    /**
     * A single thread that runs the frame analyzer and the takePicture callbacks, which is why
     * those callbacks hop back with runOnUiThread; setupCamera must create it before any capture,
     * and onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Set in onPause only when a provider exists, so onResume rebinds just after a real unbind;
     * onResume clears it whether or not camera permission lets it rebind.
     */
    private var resumeNeedsCamera: Boolean = false

    /**
     * Specifies the content type to be processed by the subsequent content editing model.
     *
     * Typical values:
     * 7 means the captured image should open in
     * business license verification mode.
     * 8 means the captured image should open in
     * landmark recognition mode.
     */
    private var contentType: Int = 0

    /**
     * Non-zero when the photos are returned to the caller instead of opening the editor.
     */
    private var pickMode: Int = 0

    /**
     * Taken from the "isSelectorqNumber" extra and only forwarded to ImagePickerActivity under the
     * same key.
     */
    private var selectorNumber: Int = 0

    /**
     * Null until the future in startCamera completes; bindCameraUseCases throws through error() if
     * it is still null.
     */
    private var cameraProvider: ProcessCameraProvider? = null

    /**
     * Rebuilt on every bind so it picks up the current rotation.
     */
    private var preview: Preview? = null

    /**
     * Replaced on every bind; the flash toggle, both rotation listeners and captureImage all read
     * it with a null check, so they do nothing before the first bind.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Each successful save appends one absolute path; resetCapturedPaths swaps in a new list
     * instead of clearing, so this class never empties a list already handed to a PhotoBatch.
     */
    private var capturedPaths: MutableList<String> = ArrayList()

    private val displayManager: DisplayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Stays 0 until the post in setupCamera runs, because PreviewView.display is null before the
     * view is attached.
     */
    private var displayId: Int = 0

    /**
     * Each assignment, including the FLASH_MODE_OFF set in setupCamera, swaps the flash button
     * icon: one drawable for FLASH_MODE_ON and another for any other value. It only changes the
     * icon; FlashToggleAction applies the mode to the current imageCapture, and bindCameraUseCases
     * reads it when building, so a rebind keeps the chosen mode.
     */
    private var flashMode: Int by object : ObservableProperty<Int>(ImageCapture.FLASH_MODE_OFF) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            findViewById<ImageView>(R.id.xbeax).setImageResource(
                if (newValue == ImageCapture.FLASH_MODE_ON) {
                    R.drawable.kalimba3
                } else {
                    R.drawable.flashlight720
                },
            )
        }
    }

    /**
     * Registered in setupCamera with a null handler and removed in onDestroy; on a display change
     * it copies the PreviewView's current rotation to imageCapture, returning early when the view
     * is missing.
     */
    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<PreviewView?>(R.id.bnpb) ?: return
            if (displayId == displayId && view.display != null) {
                @Suppress("DEPRECATION")
                imageCapture?.targetRotation = view.display.rotation
            }
        }

        override fun onDisplayRemoved(displayId: Int) = Unit
    }

    /**
     * Lazy, so it is built on the first enable in onStart; disable in onDestroy works on the same
     * instance.
     */
    private val orientationListener by lazy { RotationOrientationListener(this) }

    /**
     * Given to requestPermissions as the action for the gallery button; it goes on through
     * runCallbackIfNotNull to SelectorLaunchAction, whose picker result returns to
     * onActivityResult under REQUEST_CODE_PICK_IMAGE (700).
     */
    private inner class StoragePermissionAction : () -> Unit {
        override fun invoke() {
            runCallbackIfNotNull(SelectorLaunchAction())
        }

        private inner class SelectorLaunchAction : () -> Unit {
            override fun invoke() {
                val intent = Intent(
                    this@ComicCameraActivity,
                    ImagePickerActivity::class.java,
                ).putExtra("isagin", pickMode)
                    .putExtra("isSelectorqNumber", selectorNumber)
                    .putExtra("contentType", contentType)

                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
            }
        }
    }

    /**
     * The toggle button's isSelected flag holds the panel state, where selected means shown. A
     * click while selected hides the panel and sets one icon; otherwise it shows the panel with
     * the other icon. The flag is flipped last, so the check reads the state from before the
     * click.
     */
    private inner class PanelToggleAction : () -> Unit {
        override fun invoke() {
            val capturedPanel = findViewById<View>(R.id.ngcfp_gjfc)
            if (findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected) {
                findViewById<ImageView>(R.id.ctgdbq_amusd).setImageResource(R.drawable.jingshibbb)
                capturedPanel.visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ctgdbq_amusd).setImageResource(R.drawable.jingshiaaa)
                capturedPanel.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected =
                !findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected
        }
    }

    /**
     * Any mode other than OFF turns to OFF, so clicks alternate OFF to ON to OFF. The property is
     * set first so the icon changes even when no capture use case is bound yet.
     */
    private inner class FlashToggleAction : () -> Unit {
        override fun invoke() {
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                ImageCapture.FLASH_MODE_ON
            } else {
                ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.flashMode = flashMode
        }
    }

    override fun observeViewModel() {
    }

    override fun initData() {
    }

    override fun createViewModel(): LicenseViewModel {
        return getViewModel()
    }

    override fun getLayoutId(): Int = R.layout.aucbg_jotosta_wdgi

    /**
     * setupCamera has to run before the click listeners, because it creates cameraExecutor and
     * reads the extras that the shutter and gallery paths use.
     */
    override fun preInit(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst1", true)
        StatusBarUtils.fitTitleBar(this, findViewById<View>(R.id.jmgye_llhqsxj))
        setupCamera()

        findViewById<ImageView>(R.id.hfqloo).setOnClickListener {
            onBackClick(it)
        }

        // Starts unselected, which PanelToggleAction treats as hidden, so the first click shows
        // the panel.
        findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected = false

        findViewById<ImageView>(R.id.ctgdbq_amusd).setOnClickListener {
            onPanelToggleClick(it)
        }
        findViewById<ImageView>(R.id.xbeax).setOnClickListener {
            onFlashClick(it)
        }

        // The gallery button asks for storage permissions with request code 2 and passes
        // StoragePermissionAction to open the picker.
        ViewClicker.setOnSafeClickListener(findViewById<TextView>(R.id.vscko_vapu), object : ViewClicker.OnSafeClick() {
            override fun onSafeClick() {
                requestPermissions(
                    getStoragePermissions(),
                    REQUEST_CODE_STORAGE_PERMISSION,
                    true,
                    StoragePermissionAction()
                )

            }
        })

        // With camera permission held, a press takes a picture. Without it, the press asks for
        // permission and only starts the camera, so the first shot needs a second press.
        ViewClicker.setOnSafeClickListener(findViewById<ImageView>(R.id.lkpn), object : ViewClicker.OnSafeClick() {
            override fun onSafeClick() {
                if (ContextCompat.checkSelfPermission(
                        this@ComicCameraActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    onShutterClick()
                } else {
                    requestPermissions(
                        getCameraPermissions(),
                        REQUEST_CODE_CAMERA_PERMISSION,
                    ) {
                        startCamera()
                    }
                }
            }
        })
    }

    /**
     * Intent extras default to 0 or null when absent, which selects the editor route (pickMode 0)
     * and an empty label in onCaptureFinished.
     */
    private fun setupCamera() {
        intent?.run {
            contentType = getIntExtra("contentType", 0)
            pickMode = getIntExtra("isagin", 0)
            selectorNumber = getIntExtra("isSelectorqNumber", 0)
            cardType = getStringExtra("cardType")
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Deferred with post so it reads the display once the PreviewView is attached.
        findViewById<PreviewView>(R.id.bnpb).post {
            displayId = findViewById<PreviewView>(R.id.bnpb).display.displayId
        }
        // Without permission nothing is bound here; the shutter button or a later resume starts
        // the camera instead.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    /**
     * Any exception thrown while handling a result is caught and dropped, leaving the screen as it
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // A return from JUMP_REQUEST_PHOTO_CODE (799) asks for camera permission under request
            // code 1 + 1 = 2 and restarts the camera; this check sits outside the when, so the
            // when below still runs.
            if (requestCode == JUMP_REQUEST_PHOTO_CODE) {
                requestPermissions(
                    getCameraPermissions(),
                    REQUEST_CODE_CAMERA_PERMISSION + 1,
                ) {
                    startCamera()
                }
            }
            when {
                // A picker result counts only with request 700 and result 701 together; null data
                // is ignored. With pickMode set, the photos go back to the caller with 601 and the
                // screen closes. Otherwise they open in the editor and the in-progress captures
                // are discarded.
                requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_CODE_PICK_IMAGE -> {
                    if (data != null) {
                        val photos: PhotoBatch? =
                            data.getParcelableExtra("photos")
                        if (pickMode != 0) {
                            val intent = Intent()
                            intent.putExtra("photos", photos)
                            setResult(RESULT_CODE_CAMERA, intent)
                            finish()
                        } else {
                            val intent =
                                Intent(this, PhotoEditActivity::class.java)
                                    .putExtra("photos", photos)
                                    .putExtra("contentType", contentType)
                                    .putExtra("cardType", cardType)
                            startActivityForResult(intent, REQUEST_CODE_EDIT)
                            resetCapturedPaths()
                        }
                    }
                }

                // Matched on the result code alone: editor success 999 closes the camera only for
                // content types 7 and 8, and other types stay here for more shots.
                resultCode == RESULT_CODE_EDIT_SUCCESS -> {
                    if (contentType == 7 || contentType == 8) {
                        finish()
                    }
                }

                // Result 599 from any request closes the screen.
                resultCode == RESULT_LOGIN_SUCCESS -> {
                    finish()
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Back goes through closeScreen, which just finishes without setting a result.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() = closeScreen(4)

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    /**
     * Releasing the camera while another screen, such as the picker or editor, is on top;
     * resumeNeedsCamera records that a rebind is due.
     */
    override fun onPause() {
        super.onPause()
        if (cameraProvider != null) {
            resumeNeedsCamera = true
            cameraProvider!!.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (resumeNeedsCamera) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
            resumeNeedsCamera = false
        }
    }

    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The listener runs on the main executor, so view lookups and binding happen on the UI thread.
     * If the provider cannot be obtained, a toast is shown and nothing is bound. Rotation falls
     * back to ROTATION_0 while the PreviewView has no display.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(
            {
                try {
                    cameraProvider = cameraProviderFuture.get()
                } catch (_: InterruptedException) {
                    Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                    return@addListener
                } catch (_: ExecutionException) {
                    Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                    return@addListener
                }
                @Suppress("DEPRECATION")
                val rotation =
                    if (findViewById<PreviewView>(R.id.bnpb).display != null) findViewById<PreviewView>(
                        R.id.bnpb
                    ).display.rotation else Surface.ROTATION_0

                bindCameraUseCases(rotation)
            },
            ContextCompat.getMainExecutor(this),
        )
    }

    /**
     * All three use cases are rebuilt with the same 1080x1920 target and the given rotation;
     * unbindAll first clears any earlier binding, so repeated calls from onResume or a permission
     * grant can bind again. The analyzer only closes each frame, which CameraX needs before it
     * delivers the next one. Bind errors are logged and not rethrown.
     */
    private fun bindCameraUseCases(rotation: Int) {
        val localCameraProvider = cameraProvider ?: error("Camera initialization failed.")

        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        val localImageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()
            .also {
                imageCapture = it
            }

        val localImageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
            .apply {
                setAnalyzer(cameraExecutor) { image ->
                    image.close()
                }
            }

        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        localCameraProvider.unbindAll()

        try {
            localCameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                localImageCapture,
                localImageAnalyzer,
            )
            // The surface provider is attached only after a successful bind.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.bnpb).surfaceProvider)
        } catch (e: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", e)
        }
    }

    /**
     * Called only after camera permission has been checked.
     */
    private fun onShutterClick() {
        captureImage()
    }

    private fun captureImage() {
        // A press before bindCameraUseCases has run, for example while the provider future is
        // still pending, takes no picture.
        val localImageCapture = imageCapture ?: return

        val metadata = ImageCapture.Metadata().apply {
            // The captured image is never mirrored
            isReversedHorizontal = false
        }

        // Create output file to hold the image
        val photoFile = PhotoFileHelper.createFile(
            this,
            System.currentTimeMillis().toString() + ".png"
        )


        // Setup image capture metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // Callbacks arrive on cameraExecutor; onImageSaved moves to the UI thread, so
        // capturedPaths is only touched on the main thread.
        localImageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture adds nothing to capturedPaths and no screen change follows; the
                // user is told.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "KJFKSFD capture failed: ${exc.message}")
                    exc.printStackTrace()
                    runOnUiThread { Toast.makeText(this@ComicCameraActivity, "拍照失败", Toast.LENGTH_SHORT).show() }
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    runOnUiThread {
                        capturedPaths.add(photoFile.absolutePath)
                        onCaptureFinished()
                    }
                }
            }
        )
    }

    /**
     * With pickMode set, the batch goes back to the caller with 601 and the screen finishes,
     * keeping capturedPaths as it is. Otherwise the batch is labelled by contentType (7 and 8 have
     * fixed labels, all others an empty one) and opened in the editor.
     */
    private fun onCaptureFinished(absolutePath: String? = null) {
        if (pickMode != 0) {
            val photoBatch = PhotoBatch(capturedPaths)
            Intent().also { intent ->
                intent.putExtra("photos", photoBatch)
                setResult(RESULT_CODE_CAMERA, intent)
                finish()
            }
        } else {
            // One timestamp feeds both the formatted title suffix and the last PhotoBatch
            // argument, so the two always agree.
            val nickname = System.currentTimeMillis()
            val commonName = when (contentType) {
                7 -> {
                    "营业执照核验"
                }
                8 -> {
                    "地标识别"
                }
                else -> ""
            }
            val photos = PhotoBatch(
                capturedPaths,
                commonName,
                commonName + DateUtils.formatDate(nickname),
                cardType ?: "",
                0,
                nickname,
            )
            // Cleared before the editor opens, so a return to this screen starts a fresh set of
            // captures.
            resetCapturedPaths()
            val intent =
                Intent(
                    this,
                    PhotoEditActivity::class.java
                ).putExtra("photos", photos)
                    .putExtra("contentType", contentType)
                    .putExtra("cardType", cardType)
            startActivityForResult(intent, REQUEST_CODE_EDIT)
        }
    }

    private fun onBackClick(view: View) {
        closeScreen(4)
    }

    private fun onFlashClick(view: View) {
        runCallbackIfNotNull(FlashToggleAction())
    }

    private fun onPanelToggleClick(view: View) {
        runCallbackIfNotNull(PanelToggleAction())
    }

    /**
     * Finishes whatever arguments are passed; no result is set, so a caller gets the platform's
     * cancelled result.
     */
    private fun closeScreen(type: Int, extra: Int = 0) {
        finish()
    }

    /**
     * INVISIBLE hides the frame but keeps its layout space.
     */
    private fun resetCapturedPaths(fromRetakeAction: Boolean = false) {
        capturedPaths = ArrayList()
        findViewById<FrameLayout>(R.id.xlzroq).visibility = View.INVISIBLE
    }

    /**
     * Maps device tilt to a capture rotation. For example, 100 degrees falls in 45..134 and gives
     * ROTATION_270, while 30 or 330 gives ROTATION_0. ORIENTATION_UNKNOWN, reported when the
     * device lies flat, leaves the rotation unchanged.
     */
    private class RotationOrientationListener(
        private val activity: ComicCameraActivity,
    ) : OrientationEventListener(activity) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return

            val rotation = when (orientation) {
                in 45..134 -> Surface.ROTATION_270
                in 135..224 -> Surface.ROTATION_180
                in 225..314 -> Surface.ROTATION_90
                else -> Surface.ROTATION_0
            }
            activity.imageCapture?.targetRotation = rotation
        }
    }

    /**
     * 1, 2, 700 and 998 are request codes this screen sends; 701, 999 and 599 are result codes it
     * checks; 601 is the result it sets for the caller; 799 is only compared.
     */
    companion object {

        private const val REQUEST_CODE_CAMERA_PERMISSION = 1

        private const val REQUEST_CODE_STORAGE_PERMISSION = 2

        private const val REQUEST_CODE_PICK_IMAGE = 700

        private const val RESULT_CODE_PICK_IMAGE = 701

        private const val JUMP_REQUEST_PHOTO_CODE = 799

        private const val REQUEST_CODE_EDIT = 998

        private const val RESULT_CODE_EDIT_SUCCESS = 999

        private const val RESULT_CODE_CAMERA = 601

        private const val RESULT_LOGIN_SUCCESS = 599
    }

}
