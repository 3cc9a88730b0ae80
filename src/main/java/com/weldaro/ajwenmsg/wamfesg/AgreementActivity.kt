/*
 * Shows one agreement page in a WebView in portrait, with a title and a close button. onCreate
 * sets two first-run flags, registers with the activity stack, styles the bars and calls initData,
 * which reads the url, title and type extras before loadWebContent chooses a source. With type 0
 * the protocol list is always fetched from the server, its URLs are cached in SpUtils under four
 * agreement keys, and the requested one is loaded. Other types use the cached URL for a known key,
 * fetch when it is missing, or load the url extra itself. onDestroy cancels the coroutine scope
 * and destroys the WebView.
 */
package com.weldaro.ajwenmsg.wamfesg

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bc.translate.wanneng.R
import com.gyf.immersionbar.ImmersionBar
import app.util.core.AppManager as ActivityStack
import app.network.core.ConfigHolder as RetrofitClient
import app.util.core.SpUtils
import app.util.core.StatusBarHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class AgreementActivity : AppCompatActivity() {
    /**
     * Either one of the four agreement keys, resolved through SpUtils, or, for a nonzero type, an
     * address loaded as given.
     */
    private var url = ""
    /**
     * 0 forces a server fetch even when a cached URL exists; any other value tries the cache
     * first.
     */
    private var type = 0
    private var title = ""
    // Cancelled in onDestroy, so a late protocol list no longer reaches a destroyed WebView.
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Looked up on every access rather than stored, so it is null until setContentView has run.
     */
    private val webView: WebView?
        get() = findViewById(R.id.eqrebi_tdfe)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirstAlarm", true)

        // Unbound again in onDestroy.
        ActivityStack.getInstance().bind(this)

        setupStatusBar()
        initData()
    }

    private val webViewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, sslErrorHandler: SslErrorHandler, error: SslError?) {
            // Any certificate error stops the load instead of proceeding.
            sslErrorHandler.cancel()
        }
    }
    private val chromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
        }
    }

    override fun finish() {
        super.finish()
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebView() {
        // The `!!` calls throw if the layout has no such view, so this must run after
        // setContentView.
        webView!!.getSettings().setJavaScriptEnabled(true)
        webView!!.setWebViewClient(webViewClient)
        webView!!.setWebChromeClient(chromeClient)
        // Caching is off and cache, form data, history and all cookies are wiped, so each open
        // fetches fresh content; the same wipe runs again after the zoom settings.
        webView!!.getSettings().setAppCacheEnabled(false)
        webView!!.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView!!.clearCache(true)
        webView!!.clearFormData()
        webView!!.clearHistory()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        webView!!.getSettings().setSupportZoom(true)
        webView!!.getSettings().setUseWideViewPort(true)
        webView!!.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webView!!.getSettings().setDisplayZoomControls(true)
        webView!!.clearCache(true)
        webView!!.clearFormData()
        webView!!.clearHistory()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    private fun setupStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true)
            .navigationBarColor(R.color.agreement_nav_bar).init()
    }


    private fun loadAgreementUrl() {
        // Reached only from getList, after the fetch. The four keys match the SpUtils entries
        // getList writes. Any other url value, or a key still empty after the fetch, loads the
        // fixed fallback address.
        when (url) {
            "user_agreement", "detailed_list_agreement", "privacy_agreement", "sdk_list_agreement" -> {
                val savedUrl = SpUtils.get(url)
                if (!savedUrl.isNullOrEmpty()) {
                    webView?.loadUrl(savedUrl)
                } else {
                    webView?.loadUrl("https://error/")
                }
            }

            else -> {
                webView?.loadUrl("https://error/")
            }
        }
    }

    private fun setupCloseButton() {
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener {
            finish()
        }
    }

    private fun initData() {
        intent.extras?.let {
            parseExtras(it)
        }
        // Must follow parseExtras, since loadWebContent branches on type and url.
        loadWebContent()
        findViewById<TextView>(R.id.gexc).text = title
    }

    fun parseExtras(extras: Bundle) {
        url = extras.getString("url", "")
        title = extras.getString("title", "")
        type = extras.getInt("type", 0)
    }

    private fun loadWebContent() {
        val rootLayout = findViewById<RelativeLayout>(R.id.qssu)
        StatusBarHelper.apply(this, rootLayout)
        StatusBarHelper.setLightMode(this, true)
        setupWebView()
        // Example: type 0 with "privacy_agreement" goes to getList even if that key is cached.
        // Type 1 with the same key loads the cached URL and fetches only when it is empty. Type 1
        // with a full address loads it unchanged.
        if (type == 0) {
            getList()
        } else {
            when (url) {
                "user_agreement", "detailed_list_agreement", "privacy_agreement", "sdk_list_agreement" -> {
                    val savedUrl = SpUtils.get(url)
                    if (!savedUrl.isNullOrEmpty()) {
                        webView?.loadUrl(savedUrl)
                    } else {
                        getList()
                    }
                }

                else -> {
                    if (url.isEmpty()) {
                        webView?.loadUrl("https://error/")
                    } else {
                        webView?.loadUrl(url)
                    }
                }
            }
        }
        // The close button is wired on every path, including while a fetch is still running.
        setupCloseButton()
    }

    // Fetches the agreement URLs from the server, caches them by key and then shows the requested one.
    private fun getList() {
        scope.launch {
            try {
                // protocolType 1 maps to the privacy key, 2 to the user key, 7 to the SDK list key
                // and 8 to the detailed list key. Null items and other types are ignored. On a
                // non-200 code nothing is cached, but loadAgreementUrl still runs on values saved
                // earlier.
                val apiResponse = RetrofitClient(1).getConfig().getProtocols()
                if (apiResponse.code == 200) {
                    apiResponse.data?.let { list ->
                        for (item in list) {
                            if (item?.protocolType == 1) {
                                SpUtils.put(
                                    "privacy_agreement",
                                    item.protocolUrl
                                )
                            }
                            if (item?.protocolType == 2) {
                                SpUtils.put(
                                    "user_agreement",
                                    item.protocolUrl
                                )
                            }
                            if (item?.protocolType == 7) {
                                SpUtils.put(
                                    "sdk_list_agreement",
                                    item.protocolUrl
                                )
                            }
                            if (item?.protocolType == 8) {
                                SpUtils.put(
                                    "detailed_list_agreement",
                                    item.protocolUrl
                                )
                            }
                        }
                    }
                }
                loadAgreementUrl()
            } catch (e: Exception) {
                // Cancelled at destroy: nothing is loaded.
                ensureActive()
                // Any other failure, such as a network error, still falls back to whatever URLs
                // were cached before.
                loadAgreementUrl()
            }
        }
    }

    private fun getLayoutId(): Int {
        return R.layout.activity_agreement
    }

    @JavascriptInterface
    fun goMain() {
        // Sends RESULT_OK with an empty Intent to the caller before closing.
        setResult(RESULT_OK, Intent())
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the scope is cancelled, a pending getList cannot call loadUrl on the WebView
        // destroyed just below.
        scope.cancel()
        try {
            webView!!.removeAllViews()
            webView!!.destroy()
            ActivityStack.getInstance().unbind(this)
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen directly instead of stepping back through the page history;
            // super is still called afterwards.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onResume() {
        super.onResume()
        // resumeTimers affects every WebView in the process, not only this one.
        webView!!.resumeTimers()
        webView!!.onResume()
    }

    /**
     * Puts the extras under the keys parseExtras reads. type defaults to 0, so a caller that omits
     * it always triggers the server fetch.
     */
    companion object { fun start(context: android.content.Context, url: String, title: String, type: Int = 0) { context.startActivity(Intent(context, AgreementActivity::class.java).putExtra("url", url).putExtra("title", title).putExtra("type", type)) } }
}
