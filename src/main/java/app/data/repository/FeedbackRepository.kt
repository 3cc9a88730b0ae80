package app.data.repository

import app.data.repository.remote.RemoteDataSource
import com.api.model.FeedbackRequest
import com.api.model.response.ApiResult

class FeedbackRepository(
    private val feedbackRemoteDataSource: RemoteDataSource
) {
    /**
     * Returns the remote result unchanged; the success branch does nothing, so failures pass
     * straight to the caller.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        val result = feedbackRemoteDataSource.feedback(request)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
