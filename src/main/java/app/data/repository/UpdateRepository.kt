/*
 * Fetches update information by sending a config request through the feedback remote data source
 * and returning its ApiResult as is.
 */
package app.data.repository

import app.data.feedback.FeedbackRemoteDataSource as RemoteDataSource
import com.data.bean.ConfigRequest as UpdateRequest
import com.data.bean.ConfigResponse as UpdateInfo
import com.client.model.result.ApiResult

/**
 * 更新弹窗Repository
 */
class UpdateRepository(
    private val mainDatasource: RemoteDataSource
) {

    suspend fun getUpdate(request: UpdateRequest): ApiResult<UpdateInfo> {
        // Success and failure results both pass straight through to the caller.
        val result = mainDatasource.getUpdateStatu(request)
        if (result is ApiResult.Success) {
        }
        return result
    }

}
