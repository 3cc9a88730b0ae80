// Stand-in for CameraX (a device): a camera frame and its info, as the analyzers read them.
package androidx.camera.core

interface ImageProxy {
    val image: android.media.Image?
    val imageInfo: ImageInfo

    fun close()
}

interface ImageInfo {
    val rotationDegrees: Int
}
