/*
 * Sealed result: Success holds data; Failure holds a throwable and optional HttpsErrorCodes.
 */
package com.lorvinor.customer.network

import com.lorvinor.customer.model.HttpsErrorCodes

sealed class ApiResult<out T> {
    data class Success<out T>(val data : T) : ApiResult<T>()
    data class Failure(val throwable : Throwable, val errorResponse: HttpsErrorCodes?) : ApiResult<Nothing>()
}
