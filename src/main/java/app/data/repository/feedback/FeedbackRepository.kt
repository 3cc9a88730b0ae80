package app.data.repository.feedback

import app.network.core.ConfigHolder as ApiClient
import app.util.network.runApiCall
import com.bdjahjeg.amndamg.BusinessLicenseResponse
import com.data.bean.FeedbackRequest
import com.bdjahjeg.amndamg.LocationIdentyResponse
import com.data.bean.ConfigRequest as UpdateStatusRequest
import com.data.bean.ConfigResponse as UpdateStatusResponse
import com.client.model.result.ApiResult
import java.io.IOException
import java.util.HashMap

/**
 * Each call builds a fresh ApiClient(1) config, so no client state is shared between requests.
 */
class FeedbackRepository {
    /**
     * 피드백 요청 API 호출
     */
    suspend fun requestFeedback(
        feedbackRequest: FeedbackRequest
    ): ApiResult<String> {

        // API 설정 준비
        val api = ApiClient(1).getConfig()

        // API 호출 및 응답 받기
        val response = api.requestFeedback(feedbackRequest)

        // Only code 200 counts as success; any other code, including other 2xx codes, becomes an
        // Error.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // The server message is appended with no separator, so it runs straight on after
            // "feedback".
            ApiResult.Error(IOException("Failed to get feedback${response.message}"))
        }
    }

    /**
     * 위치 확인 요청 API 호출
     */
    suspend fun locationIdenty(accessToken: String, data: HashMap<String, String>): ApiResult<LocationIdentyResponse> {
        // API 설정 준비
        val api = ApiClient(1).getConfig()

        // API 호출 및 응답 받기
        val response = api.locationIdenty(accessToken, data)

        // The response is wrapped as Success with no status check, and exceptions from the call
        // are not caught here.
        return ApiResult.Success(response)
    }

    /**
     * Wraps requestFeedback in runApiCall; requestFeedback itself catches nothing.
     */
    suspend fun feedback(
        bean: FeedbackRequest
    ): ApiResult<String> = runApiCall {
        requestFeedback(bean)
    }

    suspend fun businessLicense(
        accessToken: String,
        hashMap: HashMap<String, String>
    ): ApiResult<BusinessLicenseResponse> {
        // API 설정 준비
        val api = ApiClient(1).getConfig()

        // API 호출 및 응답 받기
        val response = api.businessLicense(
            accessToken,
            hashMap
        )

        // As with locationIdenty, any returned body counts as Success.
        return ApiResult.Success(response)
    }


    /**
     * 상태 업데이트 요청 API 호출
     */
    suspend fun updateStatu(body: UpdateStatusRequest): ApiResult<UpdateStatusResponse> {
        // API 설정 준비
        val api = ApiClient(1).getConfig()

        // API 호출 및 응답 받기
        val response = api.updateStatu(body)

        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // Only the server message follows "Failed to", so the text depends on that message.
            ApiResult.Error(IOException("Failed to ${response.message}"))
        }
    }

    suspend fun getUpdateStatu(
        body: UpdateStatusRequest
    ): ApiResult<UpdateStatusResponse> = runApiCall {
        updateStatu(body)
    }
}
