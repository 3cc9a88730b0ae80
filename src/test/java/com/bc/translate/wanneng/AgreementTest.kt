package com.bc.translate.wanneng

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.util.core.SpUtils
import com.weldaro.ajwenmsg.wamfesg.AgreementActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The agreement page: which address it loads for a key, a literal address, or after fetching the list. */
@RunWith(RobolectricTestRunner::class)
class AgreementTest {
    private val server = MockWebServer()
    private val list = """{"code":200,"data":[{"protocolType":1,"protocolUrl":"https://h5/p.html"},
        {"protocolType":2,"protocolUrl":"https://h5/u.html"},{"protocolType":3,"protocolUrl":"https://h5/x.html"},
        {"protocolType":7,"protocolUrl":"https://h5/s.html"},{"protocolType":8,"protocolUrl":"https://h5/d.html"}]}"""

    @Before
    fun start() {
        server.start()
        System.setProperty("net.host.1", server.url("/").toString())
    }

    @After
    fun stop() {
        System.clearProperty("net.host.1")
        server.shutdown()
    }

    private fun open(url: String, type: Int): AgreementActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AgreementActivity::class.java)
            .putExtra("url", url).putExtra("title", "T").putExtra("type", type)
        return Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
    }

    private fun loaded(page: AgreementActivity): String? {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(page.findViewById<WebView>(R.id.eqrebi_tdfe)).lastLoadedUrl?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun knownKeyUsesCachedUrlOrFetchesTheList() {
        SpUtils.put("privacy_agreement", "https://h5/cached.html")
        val cached = open("privacy_agreement", 1)
        assertEquals("https://h5/cached.html", loaded(cached))
        assertEquals("T", cached.findViewById<TextView>(R.id.gexc).text.toString())
        assertEquals(0, server.requestCount)

        // No cached URL: the list is fetched, types 1, 2, 7, 8 are stored and the page shows its own.
        server.enqueue(MockResponse().setBody(list))
        assertEquals("https://h5/s.html", loaded(open("sdk_list_agreement", 1)))
        assertEquals("/app/protocol/list", server.takeRequest().path)
        assertEquals("https://h5/p.html", SpUtils.get("privacy_agreement"))
        assertEquals("https://h5/u.html", SpUtils.get("user_agreement"))
        assertEquals("https://h5/d.html", SpUtils.get("detailed_list_agreement"))
    }

    @Test
    fun typeZeroRefetchesAndFallsBackToCacheOrErrorPage() {
        SpUtils.put("user_agreement", "https://h5/old.html")
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("https://h5/old.html", loaded(open("user_agreement", 0)))
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals("https://error/", loaded(open("sdk_list_agreement", 0)))
        // A good answer replaces the cached address even though one was there.
        server.enqueue(MockResponse().setBody(list))
        assertEquals("https://h5/u.html", loaded(open("user_agreement", 0)))
        assertEquals(3, server.requestCount)
    }

    @Test
    fun unknownKeyLoadsLiterallyAndCloseOrBackFinishes() {
        val page = open("https://beian.example/record", 1)
        assertEquals("https://beian.example/record", loaded(page))
        assertEquals("https://error/", loaded(open("", 1)))
        assertEquals(0, server.requestCount)

        page.findViewById<View>(R.id.hfqloo).performClick()
        assertTrue(page.isFinishing)
        val other = open("https://beian.example/record", 1)
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(other.isFinishing)
    }
}
