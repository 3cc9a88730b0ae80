// Stand-in for CameraX (a device): the analysis use case. The analyzer is kept but never fed,
// because there is no camera to deliver frames.
package androidx.camera.core

import android.util.Size
import java.util.concurrent.Executor

class ImageAnalysis private constructor() : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = analyzer
    }

    class Builder {
        fun setTargetResolution(size: Size): Builder = this

        fun setTargetRotation(rotation: Int): Builder = this

        fun build(): ImageAnalysis = ImageAnalysis()
    }
}
