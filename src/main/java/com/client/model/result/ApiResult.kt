package com.client.model.result

/**
 * Result of a request: the data on success, the exception on failure.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
