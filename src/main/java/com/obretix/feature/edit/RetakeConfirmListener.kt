/*
 * On confirmation, records which page is being replaced and opens the camera screen for a retake,
 * passing the content and card types along. The result comes back to the editor's onActivityResult
 * under request code 600.
 */
package com.obretix.feature.edit

import android.content.Intent

import androidx.viewpager2.widget.ViewPager2

import com.bc.translate.wanneng.R
import com.bravonex.app.editor.*

import app.ui.core.dialog.ConfirmDialog

class RetakeConfirmListener(private val photoEdit: PhotoEditActivity) : ConfirmDialog.OnConfirmListener {
    override fun onConfirm() {
        // Without a photo list, no index is stored and any earlier selected index stays.
        if (PhotoEditActivity.getPhotos(photoEdit) != null) {
            // Remember the page that the retaken photo replaces
            PhotoEditActivity.setSelectedIndex(photoEdit, photoEdit.findViewById<ViewPager2>(R.id.iczkj).currentItem)
        }
        val intent = Intent(photoEdit, ComicCameraActivity::class.java)
        intent.putExtra("contentType", PhotoEditActivity.getContentType(photoEdit)).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1).putExtra("cardType", PhotoEditActivity.getCardType(photoEdit))
        photoEdit.startActivityForResult(intent, 600)
    }
}
