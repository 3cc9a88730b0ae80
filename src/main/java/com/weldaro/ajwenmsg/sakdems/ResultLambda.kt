/*
 * Types 0, 1 and 4 return the photos to the caller. Each puts "photos" into an Intent, preferring
 * the original photos when present, sets result 1009 in edit mode or 999 otherwise, and finishes
 * the activity. Type 12 shows the shared progress dialog and starts a token fetch with argument 2,
 * handing an OcrResultCallback an integer holder for counting finished pages. Any other type does
 * nothing.
 */
package com.weldaro.ajwenmsg.sakdems

import android.content.Intent

import app.ui.feature.camera.ProgressDialog as LoadingDialog
import com.bravonex.app.editor.*
import com.obretix.feature.edit.OcrResultCallback
import common.base.core.support.internal.helper.TokenFetcher;
import kotlin.jvm.internal.Ref

/**
 * 结果处理Lambda - 按内容类型返回图片结果，或显示加载框并发起请求
 */
internal class ResultLambda(private val activity: PhotoEditActivity) : () -> Unit {
    
    override fun invoke() {
        val contentType = activity.getContentType()
        when (contentType) {
            0 -> {
                val intent = Intent()
                // Original photos take precedence whenever they are non-null; the current photos
                // are sent only when no original list exists.
                if (activity.getOriginalPhotos() != null) {
                    intent.putExtra("photos", activity.getOriginalPhotos())
                } else {
                    intent.putExtra("photos", activity.getPhotos())
                }
                // 1009 is returned when isEditMode is true, otherwise 999; branches 0, 1 and 4
                // behave identically.
                if (activity.isEditMode()) activity.setResult(1009, intent)
                else activity.setResult(999, intent)
                // setResult comes before finish so the result is attached when the activity
                // closes.
                activity.finish()
            }
            1 -> {
                val intent = Intent()
                if (activity.getOriginalPhotos() != null) {
                    intent.putExtra("photos", activity.getOriginalPhotos())
                } else {
                    intent.putExtra("photos", activity.getPhotos())
                }
                if (activity.isEditMode()) activity.setResult(1009, intent)
                else activity.setResult(999, intent)
                activity.finish()
            }
            4 -> {
                val intent = Intent()
                if (activity.getOriginalPhotos() != null) {
                    intent.putExtra("photos", activity.getOriginalPhotos())
                } else {
                    intent.putExtra("photos", activity.getPhotos())
                }
                if (activity.isEditMode()) activity.setResult(1009, intent)
                else activity.setResult(999, intent)
                activity.finish()
            }
            12 -> {
                // As in OcrLambda, the dialog is created lazily and stored on the activity for
                // reuse.
                if (activity.getProgressDialog() == null) {
                    activity.setProgressDialog(LoadingDialog(activity))
                }
                activity.getProgressDialog()!!.showSafely(activity.supportFragmentManager)
                // applyProgress shows the holder's starting count; the holder itself goes to the
                // callback, which counts the finished pages in it.
                val ref = Ref.IntRef()
                // A new IntRef holds 0, so the progress shown first is 0.
                activity.applyProgress(ref.element)

                val callback = OcrResultCallback(activity, ref)
                // Progress updates and closing the dialog are left to the callback once the token
                // arrives.
                TokenFetcher.fetchToken(activity, null, 2, callback)
            }
        }
    }
}
