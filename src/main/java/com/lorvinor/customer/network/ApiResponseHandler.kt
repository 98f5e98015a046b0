package com.lorvinor.customer.network

import com.lorvinor.annotations.Validatable
import retrofit2.HttpException
import retrofit2.Response

object ApiResponseHandler {
   /**
    * Error bodies are not mapped yet; always returns null.
    */
   private fun <R, E> toErrorResponse(responseBody: R): E? {
      return null
   }

   /**
    * Its a callback based interface with methods onSuccess & onFailure to return the Generic Response Success or Error
    */
   interface Callback2{
      fun <R> onSuccess(response : R)
      fun <E> onFailure(t : Throwable, errorResponse : E?)
   }

   /**
    * Passes a HTTP response to [callback]: onSuccess with a valid body, onFailure otherwise.
    */
   fun handleResponse(response: Response<*>, callback: Callback2){
      when {
         response.isSuccessful -> {
            val responseBody = response.body()
            // Only Validatable bodies are checked; any other body, including null, is passed to
            // onSuccess.
            if (responseBody is Validatable) {
                if (responseBody.isValid()) {
                    callback.onSuccess(responseBody)
                } else {
                    // A 2xx status can still fail here, with InvalidResponse as the cause.
                    callback.onFailure<Any>(InvalidResponse(response), toErrorResponse<Any?, Any>(response.body()))
                }
            } else {
                callback.onSuccess(responseBody)
            }
         }
         else -> callback.onFailure(HttpException(response), null)
      }
   }


    /**
     * Maps a HTTP response to a sealed [ApiResult], either an [ApiResult.Failure] or [ApiResult.Success]
     */
    fun toResult(response: Response<*>): ApiResult<*> {
        // This branching mirrors handleResponse, so a change to one should be made in both.
        return when {
            response.isSuccessful -> {
                val responseBody = response.body()

                if (responseBody is Validatable) {
                    if (responseBody.isValid()) {
                        ApiResult.Success(responseBody)
                    } else {
                        ApiResult.Failure(InvalidResponse(response), toErrorResponse(response.body()))
                    }
                } else {
                    ApiResult.Success(responseBody)
                }
            }
            else -> ApiResult.Failure(HttpException(response), null)
        }
    }
}
