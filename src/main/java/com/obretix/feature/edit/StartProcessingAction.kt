/*
 * Turns on crop mode in the editor; CropAndSaveAction turns it off after cropping.
 */
package com.obretix.feature.edit

import com.bravonex.app.editor.*

class StartProcessingAction(private val photoEdit: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        startProcessing()
    }

    private fun startProcessing() {
        PhotoEditActivity.setCropModeFor(photoEdit, true)
    }
}
