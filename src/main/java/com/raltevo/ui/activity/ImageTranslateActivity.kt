/*
 * Translates a photographed page into a picture of the translated text and lets the user compare
 * the two, save the result or retake. A translation run starts in startTranslationFlow: it fetches
 * account keys through KeyInfro if none are stored, compresses the photo with Luban, trades the
 * keys for an access token, then uploads the photo with the chosen languages in
 * requestTranslation. A successful response carries the translated picture as Base64, which is
 * decoded into bitmap and shown, and applyDisplayMode shows a short hint. pasteImage, bitmap and
 * displayMode are shared by the save, toggle and language handlers, and a new language choice
 * reruns the whole run and replaces them.
 */
package com.raltevo.ui.activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bc.translate.wanneng.R
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.weldaro.ajwenmsg.wasgs.BaseActivity

import app.util.core.getStoragePermissions
import app.util.core.runCallbackIfNotNull
import app.util.core.saveBitmapAndGetPath
import app.util.core.requestPermissions
import app.network.core.ConfigHolder as RetrofitClient
import app.util.core.FileHelper as ImageFileHelper
import app.ui.feature.dialog.LanguagePickerDialog
import app.ui.feature.camera.ProgressDialog as LoadingDialog
import app.ui.core.dialog.ConfirmDialog
import app.util.core.SpUtils
import app.util.core.StatusBarHelper as StatusBarUtil
import app.util.core.StringUtils
import app.util.core.ToastUtils as ToastUtil
import app.util.core.ViewClicker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * A finished translation means pasteImage is non-empty and bitmap is set; the save and toggle
 * handlers check both before acting, and a failed run clears both.
 */
class ImageTranslateActivity : BaseActivity() {
    /**
     * Read from the "photos" extra; when it is absent, nothing is loaded or translated when the
     * screen opens.
     */
    private var photoPath: String? = null
    /**
     * Base64 text of the translated picture from the last response, or "" after a failed run.
     */
    private var pasteImage: String? = null
    private var bitmap: Bitmap? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Timer that hides the display-mode hint; it is replaced on every new hint and disposed in
     * onDestroy.
     */
    private var pollDisposable: Disposable? = null
    // Shared by the back-confirmation and the retake confirmation; title and tips are reset on every show.
    private var exitDialog: ConfirmDialog? = null
    private var noTextDialog: ConfirmDialog? = null
    private var languageDialog: LanguagePickerDialog? = null
    private var resetDialogShown = false
    private var fromLang = "auto"
    private var toLang = "en"
    private var fromText = "自动检测"
    private var toText = "英语"
    /**
     * 1 while the translated picture is shown and 0 while the original photo is shown; the hint
     * text is chosen from it.
     */
    private var displayMode = 1
    // Cancelled in onDestroy, so a request still running no longer touches this screen.
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun getLayoutId(): Int = R.layout.activity_image_translate

    override fun preInit(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.qssu))
        findViewById<ImageView>(R.id.oaxdkhr_eutbe).setOnClickListener { showExitConfirmDialog() }
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener { showExitConfirmDialog() }
        findViewById<ImageView>(R.id.oaxdkhr_eutbe).setOnClickListener { showExitConfirmDialog() }
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        // An extra that is absent becomes the text "null" through toString(), not the defaults
        // above.
        intent?.let { data ->
            photoPath = data.getStringExtra("photos")
            fromLang = data.getStringExtra("from").toString()
            toLang = data.getStringExtra("to").toString()
            fromText = data.getStringExtra("fromTxt").toString()
            toText = data.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.iejg_swwibs).text = fromText
            findViewById<TextView>(R.id.tpvzuc_ngxu).text = toText
        }
        // The original photo is shown at once, and a translation run starts without waiting for
        // user input.
        photoPath?.let { path ->
            Glide.with(this).load(path).into(findViewById<ImageView>(R.id.wwycf_lgfqozo))
            startTranslationFlow()
        }
        // Save first asks for storage permissions (request code 2); with no finished translation
        // it shows the no-text dialog, whose confirm closes the screen.
        ViewClicker.bind(findViewById<TextView>(R.id.cynhh), object : ViewClicker.Callback {
            override fun onClick() {
                requestPermissions(this@ImageTranslateActivity, getStoragePermissions(), 2, false) {
                    runCallbackIfNotNull(this@ImageTranslateActivity) {
                        if (pasteImage.isNullOrEmpty() || bitmap == null) {
                            showNoTextDialog()
                            return@runCallbackIfNotNull
                        }
                        if (!resetDialogShown) saveResultImage()
                    }
                }
            }
        })
        // Retake reuses exitDialog, so it may already hold the back-confirmation text; setting the
        // title and tips after show keeps the retake wording. Confirming only finishes the screen.
        ViewClicker.bind(findViewById<TextView>(R.id.uvjhzx_exrpq), object : ViewClicker.Callback {
            override fun onClick() {
                runCallbackIfNotNull(this@ImageTranslateActivity) {
                    exitDialog = exitDialog ?: ConfirmDialog(
                        this@ImageTranslateActivity,
                        "重拍替换",
                        "重拍替换将删除当前图片，确定重拍吗？"
                    )
                    exitDialog?.listener(object : ConfirmDialog.OnConfirmListener {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                    exitDialog?.show()
                    exitDialog?.setTitleText("重拍替换")
                    exitDialog?.setTipsText("重拍替换将删除当前图片，确定重拍吗？")
                }
            }
        })
        // Tapping the picture swaps the two images. For example, in mode 1 the original photo is
        // loaded, the mode becomes 0, and the hint then offers a switch back to the translated
        // picture.
        ViewClicker.bind(findViewById<ImageView>(R.id.wwycf_lgfqozo), object : ViewClicker.Callback {
            override fun onClick() {
                if (pasteImage.isNullOrEmpty() || bitmap == null) return
                if (displayMode == 1) {
                    photoPath?.let { Glide.with(this@ImageTranslateActivity).load(it).into(findViewById<ImageView>(R.id.wwycf_lgfqozo)) }
                    displayMode = 0
                } else {
                    findViewById<ImageView>(R.id.wwycf_lgfqozo).setImageBitmap(bitmap)
                    displayMode = 1
                }
                pollDisposable?.dispose()
                applyDisplayMode(displayMode)
            }
        })
        // The picker instance is reused, and its listener is set again on each tap; a selection
        // stores the new languages and labels and starts a full new run.
        ViewClicker.bind(findViewById<RelativeLayout>(R.id.yopbc), object : ViewClicker.Callback {
            override fun onClick() {
                val dialog = languageDialog
                    ?: LanguagePickerDialog(this@ImageTranslateActivity).also { languageDialog = it }
                dialog.showDialog(supportFragmentManager)
                languageDialog?.setOnLanguageSelectedListener(object : LanguagePickerDialog.OnLanguageSelectedListener {
                    override fun onLanguageSelected(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        fromLang = mfrom; toLang = mto; fromText = mfromTxt; toText = mtoTxt
                        findViewById<TextView>(R.id.iejg_swwibs).text = mfromTxt
                        findViewById<TextView>(R.id.tpvzuc_ngxu).text = mtoTxt
                        startTranslationFlow()
                    }
                })
            }
        })
    }

    override fun initData() {}

    /**
     * Stores the received keys so later runs skip this fetch, then moves to the UI thread before
     * compressAndTranslate, because that method changes views.
     */
    fun fetchBaiduAccount() {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_KEY", object : AccountCallBack {
            override fun baiduInfro(appId: String?, appSecret: String?) {
                SpUtils.putString("baidu_ak", appId); SpUtils.putString("baidu_sk", appSecret)
                runOnUiThread { compressAndTranslate() }
            }
            // On failure no translation starts; the loading text goes and the user is told.
            override fun error() {
                runOnUiThread { showTranslateFailed() }
            }
        })
    }

    /**
     * Puts the screen into a loading state: the back icon is shown, retake and save are hidden,
     * and the loading text appears. With ignoreBy(100), Luban leaves files under 100 KB
     * uncompressed.
     */
    private fun compressAndTranslate() {
        findViewById<ImageView>(R.id.oaxdkhr_eutbe).visibility = View.VISIBLE
        findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
        findViewById<TextView>(R.id.cynhh).visibility = View.GONE
        findViewById<LoadingTextView>(R.id.yzper_ipvo).setText("")
        findViewById<LoadingTextView>(R.id.yzper_ipvo).visibility = View.VISIBLE
        val builder = Luban.with(this)
        builder.load(photoPath!!)
        builder.ignoreBy(100)
        builder.setCompressListener(object : OnCompressListener {
            override fun onSuccess(file: File) {
                // Runs in the Main scope, so it is cancelled together with the screen in
                // onDestroy.
                scope.launch {
                    try {
                        val map = HashMap<String, Any>()
                        map["grant_type"] = "client_credentials"
                        map["client_id"] = SpUtils.getString("baidu_ak")
                        map["client_secret"] = SpUtils.getString("baidu_sk")
                        // The token request uses the client_credentials grant with the stored
                        // keys; the response is turned back into JSON through Gson so that
                        // access_token can be read by name.
                        val tk = RetrofitClient(4).createService().getAccessToken(map)
                        val json = JSONObject(Gson().toJson(tk))
                        val token = json.getString("access_token")
                        // getString throws when access_token is absent, so a missing token ends in
                        // the catch and no translation request is made.
                        if (token.isNotEmpty()) {
                            val params = HashMap<String, RequestBody>()
                            // Text form parts of the upload: the source and target language codes,
                            // plus fixed values for "v" and "paste".
                            params["from"] = toRequestBody(fromLang)
                            params["to"] = toRequestBody(toLang)
                            params["v"] = toRequestBody("3")
                            params["paste"] = toRequestBody("1")
                            requestTranslation(token, params, buildFilePart(file, "image"))
                            return@launch
                        }
                    } catch (e: Exception) {
                        // If the scope was cancelled, ensureActive throws, so no failure message
                        // is shown after the screen is gone.
                        ensureActive()
                    }
                    // No token: the loading text goes and the user is told.
                    showTranslateFailed()
                }
            }
            override fun onStart() { }
            // A picture that cannot be compressed ends the loading the same way.
            override fun onError(e: Throwable) = showTranslateFailed()
        })
        // Compression runs asynchronously; the listener above continues the flow.
        builder.launch()
    }

    // Ends the loading when no translation can be asked for: no account, no token or no picture.
    private fun showTranslateFailed() {
        findViewById<LoadingTextView>(R.id.yzper_ipvo).visibility = View.GONE
        ToastUtil.show("翻译失败，请重试")
    }

    /**
     * Wraps a plain string as a form field body for the multipart upload.
     */
    fun toRequestBody(s: String): RequestBody =
        RequestBody.create("multipart/form-data".toMediaTypeOrNull(), s)

    /**
     * Builds the file part under the field name param, with the compressed file's own name as its
     * filename.
     */
    fun buildFilePart(file: File, param: String): MultipartBody.Part {
        val requestFile: RequestBody = RequestBody.create("File".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(param, file.name, requestFile)
    }

    /**
     * Success requires code 0, non-null data and a non-empty pasteImg. Only then are retake and
     * save shown, the Base64 text decoded into bitmap and displayed, and mode 1 set. Any other
     * outcome, including an exception, falls through to the clearing steps below.
     */
    private fun requestTranslation(token: String, params: HashMap<String, RequestBody>, filePart: MultipartBody.Part) {
        scope.launch {
            try {
                val response = RetrofitClient(4).createService().translateImage(token, params, filePart)
                val data = response.data
                if (response.code == 0 && data != null) {
                    pasteImage = data.pasteImg
                    if (!pasteImage.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.cynhh).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.oaxdkhr_eutbe).visibility = View.GONE
                        findViewById<LoadingTextView>(R.id.yzper_ipvo).visibility = View.GONE
                        ToastUtil.show("翻译成功")
                        val bytes = Base64.decode(pasteImage, Base64.DEFAULT)
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        findViewById<ImageView>(R.id.wwycf_lgfqozo).setImageBitmap(bitmap)
                        applyDisplayMode(1)
                        return@launch
                    }
                }
            } catch (e: Exception) {
                ensureActive()
            }
            // The result is cleared so that save and toggle treat the screen as having no
            // translation; the no-text dialog then closes the screen on confirm.
            bitmap = null; pasteImage = ""
            findViewById<TextView>(R.id.uvjhzx_exrpq).visibility = View.GONE
            findViewById<TextView>(R.id.cynhh).visibility = View.GONE
            findViewById<ImageView>(R.id.oaxdkhr_eutbe).visibility = View.VISIBLE
            showNoTextDialog()
        }
    }

    /**
     * intervalRange(0, 4, 0, 1 s) emits 0 to 3 at 0, 1, 2 and 3 seconds and completes after the
     * last one, so the hint stays visible for about three seconds.
     */
    private fun applyDisplayMode(mode: Int) {
        displayMode = mode
        findViewById<TextView>(R.id.qcse_uzksxm).visibility = View.VISIBLE
        findViewById<TextView>(R.id.qcse_uzksxm).text = if (displayMode == 1) "点击图片切换原图" else "点击图片切换译图"
        // Shows the hint for a few seconds, then hides it; a timer still running from an earlier
        // hint is stopped first, so it cannot hide this one early.
        pollDisposable?.dispose()
        pollDisposable = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { }
            .doOnComplete { findViewById<TextView>(R.id.qcse_uzksxm).visibility = View.GONE }
            .subscribe()
    }

    /**
     * Shows the loading dialog, writes bitmap to storage through saveBitmapAndGetPath, and
     * broadcasts a media scan for that file path so that gallery apps can find it.
     */
    private fun saveResultImage() {
        loadingDialog = loadingDialog ?: LoadingDialog(this, 1)
        loadingDialog?.showDialog(supportFragmentManager)
        val fileName = "${System.currentTimeMillis()}.png"
        ImageFileHelper.createFile(this, fileName)
        bitmap?.let { bmp ->
            val path = saveBitmapAndGetPath(bmp, this)
            val values = ContentValues()
            values.put(MediaStore.Images.ImageColumns.DATA, path)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/commic")
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            ToastUtil.show("保存完成")
        }
        // Result code 996 tells the caller that a save finished; the screen closes whether or not
        // bitmap was present.
        setResult(996, Intent())
        finish()
    }

    /**
     * The dialog is created once with an empty title and reused; its confirm listener is set again
     * on every show.
     */
    private fun showNoTextDialog() {
        noTextDialog = noTextDialog ?: ConfirmDialog(this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", false)
        noTextDialog?.show()
        noTextDialog?.listener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
    }

    /**
     * Shared with retake, so the title and tips are restored after show in case retake changed
     * them last.
     */
    fun showExitConfirmDialog() {
        exitDialog = exitDialog ?: ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        exitDialog?.listener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog?.show()
        exitDialog?.setTitleText("提示")
        exitDialog?.setTipsText("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Back press does not leave directly; leaving needs confirmation in the dialog.
     */
    override fun onBackPressed() {
        showExitConfirmDialog()
    }

    /**
     * Cancelling the scope stops running requests before their results touch views; disposing the
     * timer stops a pending hint hide.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        pollDisposable?.dispose()
    }

    /**
     * Entry point of a run: with either stored key empty, the keys are fetched first and
     * compressAndTranslate follows from that callback; otherwise compression starts directly.
     */
    private fun startTranslationFlow() {
        val ak = SpUtils.getString("baidu_ak")
        val sk = SpUtils.getString("baidu_sk")
        if (StringUtils.isEmpty(ak) || StringUtils.isEmpty(sk)) {
            fetchBaiduAccount(); return
        }
        compressAndTranslate()
    }
}
