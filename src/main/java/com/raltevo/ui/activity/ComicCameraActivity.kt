/*
 * Shows a live back-camera preview with CameraX and sends either a captured photo or an album
 * image, with the chosen language pair, on to PhotoTranslateActivity. preInit reads the caller's
 * translation type, presets the languages, starts the camera and wires every button. startCamera
 * builds and binds the preview, capture and analysis use cases once the provider is ready. onPause
 * unbinds them and onResume binds them again. The flashMode field is shared by the flash button,
 * the live ImageCapture and each rebuild in startCamera, and photo callbacks run on cameraExecutor
 * before hopping back to the UI thread.
 */
package com.raltevo.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.weldaro.ajwenmsg.wasgs.BaseActivity

import app.util.core.SpUtils as SpHelper
import app.util.core.FileHelper
import app.ui.feature.dialog.LanguagePickerDialog as LanguageDialog
import com.bravonex.app.editor.ImagePickerActivity as AlbumActivity
import com.bdjahjeg.amndamg.PhotoBatch
import com.raltevo.ui.activity.ImageTranslateActivity as PhotoTranslateActivity
import app.util.core.getCameraPermissions as cameraPermissions
import app.util.core.hasPermissions
import app.util.core.requestPermissions as requestAppPermissions
import app.util.core.runCallbackIfNotNull
import app.util.core.getStoragePermissions as storagePermissions
import app.util.core.ViewClicker as ClickHelper
import app.util.core.StatusBarHelper

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.properties.Delegates

class ComicCameraActivity : BaseActivity() {
    // Set in onPause when the camera was unbound, so onResume binds it again
    private var needRestartCamera = false
    /**
     * Stays null until the first startCamera listener runs, so onPause uses non-null to mean the
     * use cases were bound at least once.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Created in initCamera and shut down in onDestroy, so onDestroy needs preInit to have run.
     * Both the capture callbacks and the frame analyzer run on this single thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var preview: Preview? = null
    /**
     * Replaced on every startCamera run, and takePhoto does nothing while it is still null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Filled from the "translation_type" extra. Values 1 to 4 pick a preset in initLanguage, and
     * any other value keeps the auto/en defaults.
     */
    private var translationType = 0
    private var languageDialog: LanguageDialog? = null
    /**
     * Language codes passed as extras to the translate screen and replaced by the language
     * dialog's selection.
     */
    private var from = "auto"
    private var to = "en"
    /**
     * Display labels that travel with the codes. The dialog and initLanguage overwrite them.
     */
    private var fromTxt = "\u81ea\u52a8\u68c0\u6d4b"
    private var toTxt = "\u82f1\u8bed"

    // Flash icon follows the current flash mode
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        findViewById<ImageView>(R.id.xbeax)
            .setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_flash_on else R.mipmap.ic_flash_off)
    }

    override fun preInit(savedInstanceState: Bundle?) {
        SpHelper.put("isFirst", true)
        SpHelper.put("isFirst1", true)
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener { finish() }
        val startIntent = intent
        if (startIntent != null) {
            translationType = startIntent.getIntExtra("translation_type", 0)
            // Runs only with a start intent; otherwise the default pair is kept and the target
            // label is left as the layout sets it.
            initLanguage()
        }
        StatusBarHelper.fitStatusBar(this, findViewById<View>(R.id.jmgye_llhqsxj))
        // initCamera assigns flashMode, whose observer looks up the flash icon, so the layout must
        // already be inflated here.
        initCamera()
        // A selected state means the guide is shown. Starting unselected makes the first tap show
        // the guide and swap in the shown icon.
        findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected = false
        findViewById<ImageView>(R.id.ctgdbq_amusd).setOnClickListener {
            runCallbackIfNotNull {
                if (findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected) {
                    findViewById<ImageView>(R.id.ctgdbq_amusd).setImageResource(R.mipmap.ic_guide_hidden)
                    findViewById<GuideView>(R.id.ngcfp_gjfc).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ctgdbq_amusd).setImageResource(R.mipmap.ic_guide_shown)
                    findViewById<GuideView>(R.id.ngcfp_gjfc).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected =
                    !findViewById<ImageView>(R.id.ctgdbq_amusd).isSelected
            }
        }
        findViewById<ImageView>(R.id.xbeax).setOnClickListener {
            runCallbackIfNotNull {
                // Two-state toggle: OFF goes to ON and any other mode goes to OFF. Each assignment
                // also runs the observer that swaps the icon.
                if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    flashMode = ImageCapture.FLASH_MODE_ON
                } else {
                    flashMode = ImageCapture.FLASH_MODE_OFF
                }
                // Updates the bound use case at once. The field value is also what startCamera
                // applies when it rebuilds ImageCapture after a resume.
                imageCapture?.flashMode = flashMode
            }
        }
        ClickHelper.setOnSingleClickListener(findViewById<TextView>(R.id.vscko_vapu), object : ClickHelper.OnSingleClickListener {
            override fun onSingleClick() {
                // Opens the album only after storage permission is granted, using request code
                // 700, which onActivityResult listens for.
                this@ComicCameraActivity.requestAppPermissions(storagePermissions(), 2, true) {
                    this@ComicCameraActivity.runCallbackIfNotNull {
                        startActivityForResult(Intent(this@ComicCameraActivity, AlbumActivity::class.java), 700)
                    }
                }
            }
        })
        ClickHelper.setOnSingleClickListener(findViewById<ImageView>(R.id.lkpn), object : ClickHelper.OnSingleClickListener {
            override fun onSingleClick() {
                val permissions = cameraPermissions()
                // With permission already held, one press takes the photo. Otherwise the grant
                // callback only starts the camera, so the user must press again to capture.
                if (hasPermissions(*permissions)) {
                    capture()
                } else {
                    this@ComicCameraActivity.requestAppPermissions(cameraPermissions(), 1) {
                        startCamera()
                    }
                }
            }
        })
        ClickHelper.setOnSingleClickListener(findViewById<RelativeLayout>(R.id.yopbc), object : ClickHelper.OnSingleClickListener {
            override fun onSingleClick() {
                // The dialog is created once and reused. Its listener is set again on each open
                // and replaces the previous one.
                if (languageDialog == null) {
                    languageDialog = LanguageDialog(this@ComicCameraActivity)
                }
                languageDialog!!.showDialog(supportFragmentManager)
                languageDialog!!.setOnLanguageSelectedListener(object : LanguageDialog.OnLanguageSelectedListener {
                    // Stores the picked pair for the next openTranslate call and updates both
                    // on-screen labels.
                    override fun onLanguageSelected(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        findViewById<TextView>(R.id.iejg_swwibs).text = mfromTxt
                        findViewById<TextView>(R.id.tpvzuc_ngxu).text = mtoTxt
                    }
                })
                // Passes the current target code so the dialog can start from it.
                languageDialog?.selectLanguage(to)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the album's 701 result is handled, and only the first returned path is used. A null
        // or empty path is dropped in openTranslate.
        if (requestCode == 700 && resultCode == 701 && data != null) {
            openTranslate(data.getParcelableExtra<PhotoBatch>("photos")?.paths?.firstOrNull())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onPause() {
        super.onPause()
        // Local copy so the nullable field can be smart-cast.
        val provider = cameraProvider
        if (provider != null) {
            // Set only once a provider exists. On the first resume after creation the flag is
            // still false, so the camera is not started twice.
            needRestartCamera = true
            provider.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needRestartCamera) {
            startCamera()
            // Cleared after startCamera is called, even though binding finishes later on the main
            // executor.
            needRestartCamera = false
        }
    }

    override fun onStop() {
        super.onStop()
    }

    private fun capture() {
        takePhoto()
    }

    private fun initCamera() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Resets to OFF on every creation, which also sets the icon through the observer.
        flashMode = ImageCapture.FLASH_MODE_OFF
        startCamera()
    }

    private fun takePhoto() {
        // A press before startCamera has finished binding takes no picture, since imageCapture is
        // set only inside the provider listener.
        val imageCapture = imageCapture ?: return
        val metadata = ImageCapture.Metadata().apply { isReversedHorizontal = false }
        // Named by the current millisecond time, so two captures within the same millisecond would
        // target the same name.
        val file = FileHelper.createFile(this, "${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        // Both callbacks run on cameraExecutor, which is why the Toast and the screen launch are
        // posted to the UI thread.
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                exception.printStackTrace()
                runOnUiThread { Toast.makeText(this@ComicCameraActivity, "拍照失败", Toast.LENGTH_SHORT).show() }
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                runOnUiThread {
                    if (!file.absolutePath.isNullOrEmpty()) {
                        openTranslate(file.absolutePath)
                    }
                }
            }
        })
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor, so it can
        // touch views and show a Toast directly.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "\u542f\u52a8\u76f8\u673a\u5931\u8d25", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "\u542f\u52a8\u76f8\u673a\u5931\u8d25", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // A PreviewView not yet attached to a window has no display, so rotation falls back to
            // ROTATION_0.
            val rotation = if (findViewById<PreviewView>(R.id.bnpb).display != null) {
                findViewById<PreviewView>(R.id.bnpb).display.rotation
            } else {
                Surface.ROTATION_0
            }
            val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            // Portrait 1080x1920 is only a target, and CameraX chooses the nearest size the device
            // supports. All three use cases ask for the same size and rotation.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
            // Each frame is closed once read, so CameraX goes on delivering frames.
            imageAnalyzer.setAnalyzer(cameraExecutor) { image ->
                image.imageInfo.rotationDegrees
                image.close()
            }
            // Clears any earlier binding first, so calling startCamera again on resume replaces
            // the use cases instead of adding to them.
            provider.unbindAll()
            try {
                // Tied to this activity's lifecycle. A bind failure is only logged and leaves the
                // preview blank.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer)
                // Attached after binding so frames go to the on-screen PreviewView.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.bnpb).surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun openTranslate(photos: String?) {
        // Null or empty paths, from a failed album pick or an empty result, open nothing.
        if (photos.isNullOrEmpty()) {
            return
        }
        // Sends the path plus both codes and both labels under request code 998.
        startActivityForResult(
            Intent(this, PhotoTranslateActivity::class.java).putExtra("photos", photos)
                .putExtra("from", from).putExtra("to", to)
                .putExtra("fromTxt", fromTxt).putExtra("toTxt", toTxt), 998
        )
    }

    // Preset language pair for the translation type passed by the caller
    private fun initLanguage() {
        // Every preset uses "zh" as the source and differs only in the target code and label.
        when (translationType) {
            1 -> {
                from = "zh"
                to = "en"
                fromTxt = "\u4e2d\u6587"
                toTxt = "\u82f1\u8bed"
            }
            2 -> {
                from = "zh"
                to = "jp"
                fromTxt = "\u4e2d\u6587"
                toTxt = "\u65e5\u8bed"
            }
            3 -> {
                from = "zh"
                to = "kor"
                fromTxt = "\u4e2d\u6587"
                toTxt = "\u97e9\u8bed"
            }
            4 -> {
                from = "zh"
                to = "fra"
                fromTxt = "\u4e2d\u6587"
                toTxt = "\u6cd5\u8bed"
            }
        }
        // Only the target label is written here, so the source label keeps whatever text the
        // layout gives it.
        findViewById<TextView>(R.id.tpvzuc_ngxu).text = toTxt
    }

    override fun initData() {}

    override fun getLayoutId(): Int {
        // Supplies the layout that preInit's findViewById calls depend on.
        return R.layout.activity_translate_camera
    }
}
