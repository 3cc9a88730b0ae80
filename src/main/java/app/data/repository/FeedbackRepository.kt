/*
 * Passes a feedback request to the remote data source and returns that result unchanged.
 */
package app.data.repository

import app.data.feedback.FeedbackRemoteDataSource as RemoteDataSource
import com.data.bean.FeedbackRequest
import com.client.model.result.ApiResult

class FeedbackRepository(
    private val feedbackRemoteDataSource: RemoteDataSource
) {
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        // Suspends until the remote call finishes, and the outcome comes back as an ApiResult
        // value.
        val result = feedbackRemoteDataSource.feedback(request)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
