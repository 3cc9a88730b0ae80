package app.network.core

import StubServer
import com.data.bean.ConfigRequest
import com.data.bean.FeedbackRequest
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The stand-in server answers the app's own requests (AppConfig, KeyInfro) from what they send. */
@RunWith(RobolectricTestRunner::class)
class StandInServerTest {
    private lateinit var server: StubServer
    private lateinit var data: File

    @Before
    fun start() {
        data = kotlin.io.path.createTempDirectory().toFile()
        File("stubs/server/data").copyRecursively(data, true)
        server = StubServer.start(0, data.toPath())
        for (key in listOf("net.host.1", "net.host.4", "net.host.key")) System.setProperty(key, "http://127.0.0.1:${server.port()}/")
    }

    @After
    fun stop() {
        server.close()
        data.deleteRecursively()
        for (key in listOf("net.host.1", "net.host.4", "net.host.key")) System.clearProperty(key)
    }

    @Test
    fun backendAnswersProtocolsFeedbackAndConfig() = runBlocking {
        val api = ConfigHolder(1).getConfig()
        val protocols = api.getProtocolList().data!!.associate { it!!.protocolType to it.protocolUrl }
        assertEquals(setOf(1, 2, 7, 8), protocols.keys)
        assertTrue(protocols[1]!!.endsWith("/h5/privacy.html"))

        val request = FeedbackRequest().apply {
            appSource = "wnfyj"; content = "测试反馈"; contactInformation = "13812345678"; feedbackType = 2
        }
        assertEquals(200, api.requestFeedback(request).code)
        assertTrue(File(data, "feedback.jsonl").readText().contains("测试反馈"))
        request.contactInformation = "12345"
        assertEquals(400, api.requestFeedback(request).code)

        val config = ConfigRequest().apply { setAppSource("wnfyj"); setConfigKey("version_message_info") }
        val answer = api.updateStatu(config).data
        assertEquals(1, answer.status)
        assertTrue(answer.configValue!!.contains("\"versionId\":\"9.9.9\""))
        config.setConfigKey("no_such_key")
        assertEquals(0, api.updateStatu(config).data.status)
    }

    @Test
    fun tokensOnlyForIssuedAccountsAndRecognitionReadsThePicture() = runBlocking {
        val account = CompletableFuture<Pair<String?, String?>>()
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_KEY", object : AccountCallBack {
            override fun baiduInfro(appId: String?, appSecret: String?) { account.complete(appId to appSecret) }
            override fun error() { account.completeExceptionally(AssertionError("no account")) }
        })
        val (ak, sk) = account.get(10, TimeUnit.SECONDS)
        val api = ConfigHolder(4).createService()
        val token = api.getAccessToken(hashMapOf("grant_type" to "client_credentials", "client_id" to ak!!, "client_secret" to sk!!))
            .get("access_token").asString
        try {
            api.getAccessToken(hashMapOf("grant_type" to "client_credentials", "client_id" to ak, "client_secret" to "wrong"))
            throw AssertionError("a token for a wrong secret")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }

        val text = picture("Hello world")
        val lines = api.generalBasic(token, Base64.getEncoder().encodeToString(text)).execute().body()!!.string()
        assertTrue(lines, lines.contains("Hello world"))

        val parts = hashMapOf<String, RequestBody>("from" to "en".toRequestBody(), "to" to "zh".toRequestBody())
        val file = MultipartBody.Part.createFormData("image", "a.png", text.toRequestBody("image/png".toMediaType()))
        val translated = api.translateImage(token, parts, file)
        assertEquals(0, translated.code)
        val shown = ImageIO.read(Base64.getDecoder().decode(translated.data!!.pasteImg).inputStream())
        assertTrue(shown.height > ImageIO.read(text.inputStream()).height)
        assertEquals("", api.translateImage(token, parts, MultipartBody.Part.createFormData("image", "b.png",
            picture("").toRequestBody("image/png".toMediaType()))).data!!.pasteImg)

        val host1 = ConfigHolder(1).getConfig()
        val licence = host1.businessLicense(token, hashMapOf("image" to b64(picture("单位名称：星河科技有限公司", "法人：张三"))))
        assertEquals("星河科技有限公司", licence.words_result!!.get单位名称()!!.words)
        assertEquals("张三", licence.words_result!!.get法人()!!.words)
        assertEquals("Eiffel Tower", host1.locationIdenty(token, hashMapOf("image" to b64(picture("Eiffel Tower")))).result!!.landmark)
        assertNull(host1.businessLicense("bad-token", hashMapOf("image" to b64(text))).words_result)
    }

    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun picture(vararg lines: String): ByteArray {
        val image = BufferedImage(900, 80 + 70 * lines.size, BufferedImage.TYPE_INT_RGB)
        with(image.createGraphics()) {
            color = Color.WHITE; fillRect(0, 0, image.width, image.height)
            color = Color.BLACK; font = Font("WenQuanYi Micro Hei", Font.PLAIN, 44)
            lines.forEachIndexed { i, line -> drawString(line, 30, 80 + 70 * i) }
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
