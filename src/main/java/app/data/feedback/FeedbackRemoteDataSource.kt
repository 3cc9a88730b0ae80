package app.data.feedback

import app.data.repository.feedback.FeedbackRepository as FeedbackApi
import com.client.model.result.ApiResult
import com.data.bean.ConfigRequest
import com.data.bean.ConfigResponse
import com.data.bean.FeedbackRequest

/**
 * Remote data source of the feedback and update repositories; both calls go to the shared FeedbackApi.
 */
class FeedbackRemoteDataSource(private val api: FeedbackApi) {
    /**
     * Hands the request straight to the API and returns its ApiResult as it comes back.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> = api.feedback(request)

    /**
     * Asks the backend for the update config; the result is passed on unchanged.
     */
    suspend fun getUpdateStatu(body: ConfigRequest): ApiResult<ConfigResponse> = api.getUpdateStatu(body)
}
