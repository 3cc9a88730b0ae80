// Stand-in for CameraX (a device): the error a capture reports.
package androidx.camera.core

class ImageCaptureException(message: String?, cause: Throwable?) : Exception(message, cause)
