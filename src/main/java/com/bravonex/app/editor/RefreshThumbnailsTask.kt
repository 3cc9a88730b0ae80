/*
 * Copies the result pages back into the originals when they exist, and otherwise into photos. It
 * then shows the first two copied pages in the thumbnail views and switches the activity to its
 * preview.
 */
package com.bravonex.app.editor

import android.view.View
import android.widget.ImageView
import com.bc.translate.wanneng.R
import com.bumptech.glide.Glide

class RefreshThumbnailsTask(private val editActivity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        refreshThumbnails()
    }

    fun refreshThumbnails() {
        // The copy is a new list, so later changes to the result list do not alter the one
        // assigned here.
        if (editActivity.originalPhotos != null) {
            val list : MutableList<String> = ArrayList()
            list.addAll(editActivity.resultPhotos!!.paths!!)
            editActivity.originalPhotos!!.paths = list
            // Index 0 is read without a check, so resultPhotos must hold at least one path at this
            // point.
            Glide.with(editActivity).load(editActivity.originalPhotos!!.paths!![0]).into(editActivity.findViewById<ImageView>(R.id.kfnjrnh))
            if (editActivity.originalPhotos!!.paths!!.size >= 2) {
                Glide.with(editActivity)
                    .load(editActivity.originalPhotos!!.paths!![1]).into(editActivity.findViewById<ImageView>(R.id.slqvj_nmeqb))
            } else {
                // With a single page the second thumbnail is hidden, and nothing in this method
                // makes it visible again.
                editActivity.findViewById<ImageView>(R.id.slqvj_nmeqb).setVisibility(View.GONE)
            }
        } else {
            val list : MutableList<String> = ArrayList()
            list.addAll(editActivity.resultPhotos!!.paths!!)
            editActivity.photos!!.paths = list
            Glide.with(editActivity).load(editActivity.photos!!.paths!![0]).into(editActivity.findViewById<ImageView>(R.id.kfnjrnh))
            if (editActivity.photos!!.paths!!.size >= 2) {
                Glide.with(editActivity).load(editActivity.photos!!.paths!![1])
                    .into(editActivity.findViewById<ImageView>(R.id.slqvj_nmeqb))
            } else {
                editActivity.findViewById<ImageView>(R.id.slqvj_nmeqb).setVisibility(View.GONE)
            }
        }
        editActivity.showPreview()
    }
}
