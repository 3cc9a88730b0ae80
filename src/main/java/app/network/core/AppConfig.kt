/*
 * Declares, as a Retrofit interface, the backend and recognition endpoints that
 * BaseServiceClient.createInstance turns into a service. The suspend methods hand back the
 * Gson-decoded body directly, and Retrofit throws when such a call fails, so callers wrap them,
 * for example with runApiCall. generalBasic instead returns a Call that the caller executes
 * itself. BaseResponse wraps the backend's answers, and TranslateResponse is the picture
 * translation answer, whose error_code key becomes code.
 */
package app.network.core

import com.bdjahjeg.amndamg.BusinessLicenseResponse
import com.bdjahjeg.amndamg.LocationIdentyResponse
import com.data.bean.ConfigRequest
import com.data.bean.ConfigResponse
import com.data.bean.FeedbackRequest
import com.data.protocol.ProtocolInfo
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The endpoints of the app backend (host 1) and of the recognition and translation service (host 4).
 */
interface AppConfig {
    /**
     * Both protocol methods request the same path and decode the same type; the list and each
     * entry may be null.
     */
    @GET("app/protocol/list")
    suspend fun getProtocols(): BaseResponse<List<ProtocolInfo?>?>

    @GET("app/protocol/list")
    suspend fun getProtocolList(): BaseResponse<List<ProtocolInfo?>?>

    /**
     * The request body is serialised to JSON by the Gson converter that the client adds.
     */
    @POST("app/feedback")
    suspend fun requestFeedback(@Body request: FeedbackRequest): BaseResponse<String>

    @POST("app/config")
    suspend fun updateStatu(@Body body: ConfigRequest): BaseResponse<ConfigResponse>

    /**
     * Each map entry is sent as one form field, while the token travels in the query string.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/landmark")
    suspend fun locationIdenty(
        @Query("access_token") accessToken: String,
        @FieldMap data: HashMap<String, String>
    ): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(
        @Query("access_token") accessToken: String,
        @FieldMap data: HashMap<String, String>
    ): BusinessLicenseResponse

    /**
     * Each map entry becomes a query parameter; the raw JsonObject comes back, so the caller picks
     * the token field out itself.
     */
    @POST("oauth/2.0/token")
    suspend fun getAccessToken(@QueryMap map: HashMap<String, Any>): JsonObject

    /**
     * Each PartMap entry goes out as a named part beside the file part.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun translateImage(
        @Query("access_token") accessToken: String,
        @PartMap params: HashMap<String, RequestBody>,
        @Part file: MultipartBody.Part
    ): TranslateResponse

    /**
     * Not suspend: OcrRecognizer executes this Call synchronously on its own thread, with the
     * picture as a Base64 form field.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    fun generalBasic(@Query("access_token") accessToken: String?, @Field("image") image: String): Call<ResponseBody>
}

/**
 * code and message fall back to 0 and null when the JSON omits them; data has no default.
 */
class BaseResponse<T>(val code: Int = 0, val message: String? = null, val data: T)

class TranslateResponse(
    @SerializedName("error_code") val code: Int = 0,
    val data: Data? = null
) {
    class Data(val pasteImg: String? = null)
}
