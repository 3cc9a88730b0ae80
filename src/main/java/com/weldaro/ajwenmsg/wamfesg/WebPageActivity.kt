/*
 * Shows one web page in a WebView. The URL and header text come from the launching intent's "url"
 * and "title" extras. BaseActivity's startup calls initData, which reads the extras, configures
 * the WebView, loads the page and sets the header. Once the page reports its own title, the chrome
 * client writes that title over the header. Cache, form data, history and cookies are cleared
 * before each load, and the WebView is destroyed in onDestroy.
 */
package com.weldaro.ajwenmsg.wamfesg

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bc.translate.wanneng.R
import com.weldaro.ajwenmsg.wasgs.BaseActivity

import app.util.core.StatusBarHelper

class WebPageActivity : BaseActivity() {
    private var url: String? = null
    private var title: String? = null

    /**
     * Replaces the header text set from the "title" extra as soon as the loaded page reports a
     * title, so the extra is shown only until then.
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, s: String?) {
            super.onReceivedTitle(view, s)
            findViewById<TextView>(R.id.gexc).text = s
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            sslErrorHandler: SslErrorHandler,
            sslError: SslError?
        ) {
            // Pages with an invalid certificate are not loaded
            sslErrorHandler.cancel()
        }

        // Returning false lets this WebView load each link the page navigates to, instead of
        // handing it to another app.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {}
    }

    override fun preInit(bundle: Bundle?) {
    }

    /**
     * Runs from BaseActivity.performInit after setContentView, so the view lookups find the
     * inflated layout. With no extras, url and title stay null, and setupViews skips both the load
     * and the header text.
     */
    override fun initData() {
        val extras = intent.extras
        if (extras != null) {
            readExtras(extras)
        }
        setupViews()
    }

    fun readExtras(extras: Bundle) {
        // A missing key gives the empty default, and the TextUtils.isEmpty checks in setupViews
        // treat that the same as null.
        url = extras.getString("url", "")
        title = extras.getString("title", "")
    }

    fun setupViews() {
        StatusBarHelper.fitTitleBar(
            this,
            findViewById<RelativeLayout>(R.id.qssu)
        )
        StatusBarHelper.setDarkMode(this, false)

        // Settings and clients are applied before loadUrl, so the first page is already loaded
        // under them.
        configureWebView()

        if (!TextUtils.isEmpty(url)) {
            findViewById<WebView>(R.id.eqrebi_tdfe).loadUrl(url!!)
        }

        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.gexc).text = title
        }

        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Child views are removed before destroy. Exceptions from either call are caught and
            // dropped, so teardown errors never propagate.
            findViewById<WebView>(R.id.eqrebi_tdfe).removeAllViews()
            findViewById<WebView>(R.id.eqrebi_tdfe).destroy()
        } catch (e: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on JavaScript timers for every WebView in the process, not only this
        // one.
        findViewById<WebView>(R.id.eqrebi_tdfe).resumeTimers()
        findViewById<WebView>(R.id.eqrebi_tdfe).onResume()
    }

    override fun getLayoutId(): Int = R.layout.activity_web_page

    @SuppressLint("JavascriptInterface")
    fun configureWebView() {
        val settings = findViewById<WebView>(R.id.eqrebi_tdfe).settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        findViewById<WebView>(R.id.eqrebi_tdfe).webViewClient = webViewClient
        findViewById<WebView>(R.id.eqrebi_tdfe).webChromeClient = chromeClient
        settings.javaScriptCanOpenWindowsAutomatically = true
        // LOAD_NO_CACHE, together with the clears below, means each opening of this activity
        // starts without cached pages, form data or history from an earlier visit.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.eqrebi_tdfe).clearCache(true)
        findViewById<WebView>(R.id.eqrebi_tdfe).clearFormData()
        findViewById<WebView>(R.id.eqrebi_tdfe).clearHistory()
        // CookieManager is shared, so this removes cookies for all WebViews in the app, not just
        // this page. Passing null means no callback reports when removal completes, and flush
        // writes the result to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings.displayZoomControls = true
        settings.defaultFontSize = 12
        // Pages can be inspected from a debugger only in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    fun bindClickListeners() {
        // The header image closes the activity, the same as the back key.
        findViewById<ImageView>(R.id.hfqloo).setOnClickListener { finish() }
    }
}
