/*
 * Copies the QR text held by the activity's photos to the system clipboard as plain text and shows
 * a short toast; nothing happens when photos or its qrtext is null.
 */
package com.bravonex.app.editor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

class CopyTextTask(private val editActivity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        copyToClipboard()
    }

    fun copyToClipboard() {
        // Both null checks come first so the later !! reads cannot fail.
        if (editActivity.photos != null && editActivity.photos!!.qrtext != null) {
            val clipboard = editActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", editActivity.photos!!.qrtext)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(editActivity.getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
}
