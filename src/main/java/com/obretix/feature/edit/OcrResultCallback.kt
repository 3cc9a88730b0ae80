/*
 * Handles the first OCR client answer. A non-empty answer resets the editor's shared words list
 * and sends every page path to recognition; an error or empty answer only closes the progress
 * dialog. Each page's answer is parsed into one list entry, and then a counting step runs on the
 * UI thread. That step advances the Ref.IntRef shared by all page callbacks and, once the count
 * equals the page count, closes the dialog and shows the picker.
 */
package com.obretix.feature.edit

import com.scanmodel.bean.SupScanBean
import com.bdjahjeg.amndamg.WordsResultBean
import com.google.gson.Gson
import com.bravonex.app.editor.*
import com.google.gson.reflect.TypeToken

import app.ocr.engine.client.remote.request.tools.OcrClient
import app.ocr.engine.client.remote.request.tools.OcrRecognizer
import app.util.core.ToastUtils as ToastUtil

import java.lang.reflect.Type

import kotlin.jvm.internal.Ref

class OcrResultCallback(
    private val photoEdit: PhotoEditActivity,
    private val index: Ref.IntRef
) : OcrClient.Callback {
    /**
     * The error text is not used and the words list is left untouched.
     */
    override fun onError(s: String?) {
        if (PhotoEditActivity.getProgressDialog(photoEdit) != null) {
            PhotoEditActivity.getProgressDialog(photoEdit)!!.dismiss()
        }
    }

    override fun onResult(img: String?) {
        // The list is cleared before any page is sent, so entries from an earlier run do not mix
        // in.
        PhotoEditActivity.setWordsResults(photoEdit, ArrayList())
        // Only the presence of this string is checked; its content is not passed on.
        if (img != null && img.isNotEmpty()) {
            // Send every page to recognition; each answer is handled in parseOcrResult
            for (index1 in PhotoEditActivity.getPhotos(photoEdit)!!.paths!!.indices) {
                OcrRecognizer.recognize(photoEdit, PhotoEditActivity.getPhotos(photoEdit)!!.paths!![index1]
                ) { json: String? -> parseOcrResult(photoEdit, index, json) }
            }
        } else {
            if (PhotoEditActivity.getProgressDialog(photoEdit) != null) {
                PhotoEditActivity.getProgressDialog(photoEdit)!!.dismiss()
            }
        }
    }

    private companion object {
        // Joins all recognized lines of one page into a single entry; an empty entry stands for a failed page.
        fun parseOcrResult(photoEdit: PhotoEditActivity, index: Ref.IntRef, json: String?) {
            try {
                val type: Type = object : TypeToken<SupScanBean?>() {}.type
                // Null JSON gives a null bean; the access on the next line then throws and the
                // catch below adds an empty entry.
                val supScanBean = Gson().fromJson<SupScanBean>(json, type)
                if (supScanBean.getWords_result() != null && supScanBean.getWords_result()!!.isNotEmpty()) {
                    val sb = StringBuffer()
                    // Lines are joined without a separator, so "Hello" and "World" become
                    // "HelloWorld".
                    for (index1 in supScanBean.getWords_result()!!.indices) {
                        sb.append(supScanBean.getWords_result()!![index1].getWords())
                    }
                    // Entries are appended in the order answers arrive, not in page order.
                    PhotoEditActivity.getWordsResults(photoEdit)!!.add(WordsResultBean(sb.toString()))
                } else {
                    PhotoEditActivity.getWordsResults(photoEdit)!!.add(WordsResultBean(""))
                }
            } catch (e: Exception) {
                PhotoEditActivity.getWordsResults(photoEdit)!!.add(WordsResultBean(""))
            }
            // This runs for failed pages too, so every page counts toward completion.
            photoEdit.runOnUiThread { checkAllPagesDone(index, photoEdit) }
        }

        // Counts finished pages and shows the results once the last page is back.
        fun checkAllPagesDone(index: Ref.IntRef, photoEdit: PhotoEditActivity) {
            // The pre-increment passes 1 after the first answer, 2 after the second, and so on.
            PhotoEditActivity.applyProgress(photoEdit, ++index.element)
            // With 3 pages, the third answer makes the count 3 and ends the run; this assumes the
            // count started at 0.
            if (index.element == PhotoEditActivity.getPhotos(photoEdit)!!.paths!!.size) {
                if (PhotoEditActivity.getProgressDialog(photoEdit) != null) {
                    PhotoEditActivity.getProgressDialog(photoEdit)!!.dismiss()
                }
                // Failed pages add an empty entry, so this tests the entry count, not whether any
                // text was found.
                if (PhotoEditActivity.getWordsResults(photoEdit) != null && PhotoEditActivity.getWordsResults(photoEdit)!!.size > 0) {
                    PhotoEditActivity.showPickerFor(photoEdit, PhotoEditActivity.getContentType(photoEdit))
                } else {
                    // Tells the user that nothing was recognized.
                    ToastUtil.show("无识别结果")
                }
            }
        }
    }
}
