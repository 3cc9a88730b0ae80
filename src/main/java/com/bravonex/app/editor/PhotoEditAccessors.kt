/*
 * Extension functions that expose PhotoEditActivity's state and actions to code outside the class,
 * each a direct read, write or call with no logic of its own. Extensions can only reach members
 * that are not private, so those members must stay visible to this file. The instance forms need
 * only an activity. The companion forms take it as pe and need PhotoEditActivity to declare a
 * companion object.
 */
package com.bravonex.app.editor

import app.ui.core.dialog.ConfirmDialog
import app.ui.feature.camera.ProgressDialog
import com.bdjahjeg.amndamg.WordsResultBean

// The forms in which the editor's tasks, lambdas and actions read PhotoEditActivity: the instance form
// (activity.getPhotos(), editActivity.pagerAdapterFor) and the companion form (PhotoEditActivity.getPhotos(pe)).
fun PhotoEditActivity.getContentType() = contentType
fun PhotoEditActivity.getPhotos() = photos
fun PhotoEditActivity.getOriginalPhotos() = originalPhotos
fun PhotoEditActivity.getCardType() = cardType
fun PhotoEditActivity.isEditMode() = isEdit
fun PhotoEditActivity.getProgressDialog() = progressDialog
/**
 * The setter takes null, which clears the stored dialog.
 */
fun PhotoEditActivity.setProgressDialog(dialog: ProgressDialog?) { progressDialog = dialog }
fun PhotoEditActivity.getExitDialog() = exitDialog
fun PhotoEditActivity.setExitDialog(dialog: ConfirmDialog?) { exitDialog = dialog }
fun PhotoEditActivity.setSelectedIndex(index: Int) { selectedIndex = index }
/**
 * Passes complete straight to updateProgress.
 */
fun PhotoEditActivity.applyProgress(complete: Int) = updateProgress(complete)
fun PhotoEditActivity.showPreview() = showPreviewMode()
/**
 * A property read as editActivity.pagerAdapterFor that returns the activity's pager adapter.
 */
val PhotoEditActivity.pagerAdapterFor get() = pagerAdapter

/**
 * These do the same reads as the instance forms, but they are called on the companion with the
 * activity passed in as pe.
 */
fun PhotoEditActivity.Companion.getContentType(pe: PhotoEditActivity) = pe.contentType
fun PhotoEditActivity.Companion.getPhotos(pe: PhotoEditActivity) = pe.photos
fun PhotoEditActivity.Companion.getOriginalPhotos(pe: PhotoEditActivity) = pe.originalPhotos
/**
 * Result photos, word results, the picker and crop mode are reachable only through the companion
 * form.
 */
fun PhotoEditActivity.Companion.getResultPhotos(pe: PhotoEditActivity) = pe.resultPhotos
fun PhotoEditActivity.Companion.getCardType(pe: PhotoEditActivity) = pe.cardType
fun PhotoEditActivity.Companion.getProgressDialog(pe: PhotoEditActivity) = pe.progressDialog
fun PhotoEditActivity.Companion.getExitDialog(pe: PhotoEditActivity) = pe.exitDialog
fun PhotoEditActivity.Companion.setExitDialog(pe: PhotoEditActivity, dialog: ConfirmDialog?) { pe.exitDialog = dialog }
fun PhotoEditActivity.Companion.setSelectedIndex(pe: PhotoEditActivity, index: Int) { pe.selectedIndex = index }
fun PhotoEditActivity.Companion.getWordsResults(pe: PhotoEditActivity) = pe.wordsResults
fun PhotoEditActivity.Companion.setWordsResults(pe: PhotoEditActivity, list: MutableList<WordsResultBean>) { pe.wordsResults = list }
fun PhotoEditActivity.Companion.applyProgress(pe: PhotoEditActivity, complete: Int) = pe.updateProgress(complete)
fun PhotoEditActivity.Companion.showPickerFor(pe: PhotoEditActivity, contentType: Int) = pe.showPickerDialog(contentType)
fun PhotoEditActivity.Companion.setCropModeFor(pe: PhotoEditActivity, isCrop: Boolean) = pe.setCropMode(isCrop)
fun PhotoEditActivity.Companion.getPagerAdapterFor(pe: PhotoEditActivity) = pe.pagerAdapter
