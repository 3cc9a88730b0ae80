// Stand-in for CameraX (a device): the preview use case. There is no camera, so no frames reach
// the surface provider.
package androidx.camera.core

import android.util.Size

class Preview private constructor() : UseCase() {

    interface SurfaceProvider

    private var provider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        this.provider = provider
    }

    class Builder {
        fun setTargetRotation(rotation: Int): Builder = this

        fun setTargetResolution(size: Size): Builder = this

        fun build(): Preview = Preview()
    }
}
