/*
 * For content types 3, 7, 8, 9 and 10, shows the activity's progress dialog, compresses the first
 * photo with Luban, fetches a token with TokenFetcher, then Base64-encodes the compressed bytes
 * into an "image" map entry for the view model request that matches type 7 or 8. The failure paths
 * shown here (compression error, token error, exception, empty path, unmatched type) each close
 * that same dialog. Other content types do nothing. The dialog is stored on the activity and
 * created only once, so later invocations reuse it.
 */
package com.weldaro.ajwenmsg.sakdems

import android.util.Base64

import app.ui.feature.camera.ProgressDialog as LoadingDialog
import com.bravonex.app.editor.*
import common.base.core.support.internal.helper.TokenFetcher;
import app.util.core.FileHelper as FileUtil;

import java.io.File;
import java.util.HashMap;

import top.zibin.luban.OnCompressListener;
import top.zibin.luban.Luban;

/**
 * 压缩第一张图片，编码为Base64后按内容类型提交请求
 */
internal class OcrLambda(private val activity: PhotoEditActivity) : () -> Unit {
    
    override fun invoke() {
        val contentType = activity.getContentType()
        when (contentType) {
            3, 7, 8, 9, 10 -> {
                // The dialog is created only when the activity holds none; the non-null assertion
                // on the next line depends on this.
                if (activity.getProgressDialog() == null) {
                    activity.setProgressDialog(LoadingDialog(activity))
                }
                activity.getProgressDialog()!!.showSafely(activity.supportFragmentManager)
                
                val builder = Luban.with(activity)
                // Only the first path is compressed; a null photos or paths value, or an empty
                // list, throws at this line.
                builder.load(activity.getPhotos()!!.paths!![0])
                // Luban skips compression for files of 100 KB or less and passes them through
                // unchanged.
                builder.ignoreBy(100)
                val callback = object : OnCompressListener {
                    override fun onSuccess(file: File) {
                        // The token is fetched only after compression succeeds; this call passes
                        // 1, while ResultLambda passes 2.
                        TokenFetcher.fetchToken(activity, null, 1, object : TokenFetcher.TokenCallback {
                            override fun onSuccess(path: String?) {
                                try {
                                    // The compressed file is what is sent.
                                    val buffer = FileUtil.readBytes(file.absolutePath)
                                    // NO_WRAP keeps the Base64 text free of line breaks, so the
                                    // map value is one unbroken string.
                                    val base64Content = Base64.encode(buffer, Base64.NO_WRAP)
                                    val imageBase64 = String(base64Content, Charsets.UTF_8)
                                    val map = HashMap<String, String>()
                                    map["image"] = imageBase64
                                    // An empty or null token path sends nothing. Types 3, 9 and 10
                                    // also send nothing here, since only 7 and 8 are matched; the
                                    // loading dialog then closes.
                                    if (!path.isNullOrEmpty()) {
                                        // The content type is read again at callback time rather
                                        // than reusing the value read when invoke started.
                                        when (activity.getContentType()) {
                                            7 -> activity.viewModel.requestBusinessLicense(path, map)
                                            8 -> activity.viewModel.requestLocationIdenty(path, map)
                                            else -> activity.getProgressDialog()?.dismiss()
                                        }
                                    } else {
                                        activity.getProgressDialog()?.dismiss()
                                    }
                                } catch (e: Exception) {
                                    // Any exception while reading or encoding is printed and the
                                    // dialog closed, so no request is sent.
                                    e.printStackTrace()
                                    activity.getProgressDialog()?.dismiss()
                                }
                            }

                            // The error text is not used; a failed token fetch only closes the
                            // dialog.
                            override fun onError(error: String?) {
                                activity.getProgressDialog()?.dismiss()
                            }
                        })
                    }

                    // A failed compression sends nothing and closes the loading dialog.
                    override fun onError(e: Throwable) {
                        activity.getProgressDialog()?.dismiss()
                    }

                    override fun onStart() {
                    }
                }
                builder.setCompressListener(callback)
                // Compression runs asynchronously, so invoke returns before any token fetch or
                // request happens.
                builder.launch()
            }
        }
    }
}
