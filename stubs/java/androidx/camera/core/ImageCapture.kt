// Stand-in for CameraX (a device): the still-capture use case. takePicture "takes" a plain white
// 1080×1920 JPEG and writes it to the output file, so the capture flow runs without a camera.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int) : UseCase() {

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File, val metadata: Metadata) {
        class Builder(private val file: File) {
            private var metadata = Metadata()

            fun setMetadata(metadata: Metadata): Builder {
                this.metadata = metadata
                return this
            }

            fun build(): OutputFileOptions = OutputFileOptions(file, metadata)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            try {
                val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
                picture.eraseColor(Color.WHITE)
                FileOutputStream(options.file).use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                picture.recycle()
                callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
            } catch (e: IOException) {
                callback.onError(ImageCaptureException("Cannot save the picture", e))
            }
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var targetRotation = 0

        /**
         * The mode is ignored in this stub, whereas the CameraX builder sets the capture mode that
         * trades quality against latency.
         */
        fun setCaptureMode(mode: Int): Builder = this

        fun setFlashMode(mode: Int): Builder {
            flashMode = mode
            return this
        }

        fun setTargetRotation(rotation: Int): Builder {
            targetRotation = rotation
            return this
        }

        /**
         * The size is ignored in this stub, while CameraX uses it as the target resolution;
         * pictures here are always 1080×1920.
         */
        fun setTargetResolution(size: Size): Builder = this

        fun build(): ImageCapture = ImageCapture(flashMode, targetRotation)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}
