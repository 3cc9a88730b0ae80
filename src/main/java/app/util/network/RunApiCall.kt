package app.util.network

import com.client.model.result.ApiResult

/**
 * Runs the call and turns any exception it throws into ApiResult.Error.
 */
suspend fun <T> runApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        call()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
