package com.bravonex.app.editor

class MergePathsTask(private val editActivity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        mergePaths()
    }

    // The result pages start as a copy of the original pages, or of the current pages when there are no originals
    fun mergePaths() {
        // A fresh list is built so later edits to the result pages leave the source list
        // untouched, and the reverse.
        if (editActivity.originalPhotos != null) {
            val list: MutableList<String> = ArrayList()
            list.addAll(editActivity.originalPhotos!!.paths!!)
            editActivity.resultPhotos!!.paths = list
        } else {
            val list: MutableList<String> = ArrayList()
            list.addAll(editActivity.photos!!.paths!!)
            editActivity.resultPhotos!!.paths = list
        }
        // The pager is pointed at the result list itself, so later edits to that list show in the
        // pager.
        editActivity.pagerAdapterFor.setPaths(editActivity.resultPhotos!!.paths)
        editActivity.showLoading()
    }
}
