/*
 * Base class for endpoint classes that run Retrofit calls and turn the responses, plus common
 * network failures, into a NetworkStatus tagged with the caller's request id. Subclasses pass a
 * block that performs the call. The apiCall wrappers run it, convert caught exceptions into
 * NetworkStatus.Error, and hand the Response to mapResponse or mapFileResponse, which choose
 * Success or Error from the HTTP status. The client, api service, gson and header helper come from
 * singletons read once when the instance is built, while header maps are rebuilt on each read.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.util.Log
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.io.Reader
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

open class EndpointKt {

    companion object {
        private val TAG = EndpointKt::class.java.simpleName
    }

    protected val sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
    private val apiProvider: NetworkClient = NetworkClient.getInstance()
    /**
     * Taken from the client's sessionStore property at construction, so it stays the same object
     * for this instance's lifetime.
     */
    protected val apiService: OlaMoneyApi = apiProvider.sessionStore
    private val gson = apiProvider.gson
    private val headerHelper = apiProvider.headerHelper

    /**
     * A getter rather than a stored map, so each access calls headerHelper.authHeaders() again
     * instead of reusing an earlier result.
     */
    protected val headers: MutableMap<String, String>
        get() = headerHelper.authHeaders()

    protected val defaultHeaders: MutableMap<String, String>
        get() = headerHelper.getRequestHeaders()

    /**
     * Uses the client's shared gson instance; in this class only mapResponse calls it, to read 4xx
     * error bodies.
     */
    private fun <T> Reader.parseJson(clazz: Class<T>): T {
        return gson.fromJson(this, clazz)
    }

    /**
     * Runs block and passes its Response to mapResponse, which parses 4xx error bodies into clazz.
     * Timeouts, unknown hosts and refused connections become Error values with fixed messages. Any
     * other exception becomes a generic Error, except cancellation.
     */
    protected suspend fun <T, R : ErrorResponse> apiCallAndMap(
        which: Int,
        clazz: Class<R>,
        block: suspend () -> Response<T>
    ): NetworkStatus<T> {
        return try {
            block().mapResponse(which, clazz)
        } catch (timeout: SocketTimeoutException) {
            OlaLog.logWarning("test", "Request TimeOut Exception")
            NetworkStatus.Error(which, ErrorResponse("Connection Timeout"))
        } catch (unableToConnect: UnknownHostException) {
            OlaLog.logWarning("test", "Unable to connect to server")
            NetworkStatus.Error(which, ErrorResponse("No Connection"))
        } catch (e: java.net.ConnectException) {
            Log.i("test", e.toString())
            NetworkStatus.Error(which, ErrorResponse("No Connection"))
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation still reaches the caller instead of being turned
            // into an Error result.
            if (e is CancellationException) throw e
            Log.w(TAG, "Request failed", e)
            NetworkStatus.Error(which, ErrorResponse("unknown error"))
        }
    }

    /**
     * Same as apiCallAndMap, with 4xx error bodies parsed as plain ErrorResponse.
     */
    protected suspend fun <T> apiCallAndMapWithDefaultError(
        which: Int,
        block: suspend () -> Response<T>
    ): NetworkStatus<T> {
        return apiCallAndMap(which, ErrorResponse::class.java, block)
    }

    /**
     * Variant whose failures use the three-argument ErrorResponse form. A retrofit HttpException
     * is caught on its own before the generic catch.
     */
    protected suspend fun <T, R : ErrorResponse> apiCallAndMap2fa(
        which: Int,
        clazz: Class<R>,
        block: suspend () -> Response<T>
    ): NetworkStatus<T> {
        return try {
            block().mapResponse(which, clazz)
        } catch (timeout: SocketTimeoutException) {
            OlaLog.logWarning("test", "Request TimeOut Exception")
            return NetworkStatus.Error(which, ErrorResponse("fail", "Connection Timeout", "1"))
        } catch (unableToConnect: UnknownHostException) {
            OlaLog.logWarning("test", "Unable to connect to server")
            return NetworkStatus.Error(which, ErrorResponse("fail", "Connection Timeout", "1"))
        } catch (e: java.net.ConnectException) {
            Log.i("test", e.toString())
            NetworkStatus.Error(which, ErrorResponse("", "Connection Timeout", "1"))
        } catch (e: HttpException) {
            NetworkStatus.Error(which, ErrorResponse("Connection Timeout"))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "Request failed", e)

            if (block is ErrorResponse)
                NetworkStatus.Error(
                    which,
                    ErrorResponse(
                        (block as ErrorResponse).status,
                        "Connection Timeout",
                        block.errorCode
                    )
                )
            else
                NetworkStatus.Error(which, ErrorResponse("fail", "Connection Timeout", ""))
        }
    }

    /**
     * Same as apiCallAndMap2fa, with 4xx error bodies parsed as plain ErrorResponse.
     */
    protected suspend fun <T> apiCallAndMap2faDefault(
        which: Int,
        block: suspend () -> Response<T>
    ): NetworkStatus<T> {
        return apiCallAndMap2fa(which, ErrorResponse::class.java, block)
    }

    /**
     * Any exception other than cancellation, including network failures and IOException from
     * reading the body, yields the same fixed error message.
     */
    protected suspend fun apiCallForFileData(
        which: Int,
        block: suspend () -> Response<ResponseBody>
    ): NetworkStatus<ByteArray?> {
        return try {
            val response = block()
            response.mapFileResponse(which)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            OlaLog.logInfo(TAG, e.stackTraceToString())
            NetworkStatus.Error(which, ErrorResponse("could not download at the moment"))
        }
    }

    /**
     * Blocking, non-suspend form that parses error bodies as plain ErrorResponse. Only timeouts
     * and unknown hosts are caught here, so other exceptions propagate to the caller.
     */
    protected fun <T> apiCall(which: Int, block: () -> Response<T>): NetworkStatus<T> {
        return try {
            block().mapResponse(which, ErrorResponse::class.java)
        } catch (timeout: SocketTimeoutException) {
            OlaLog.logWarning("test", "Request TimeOut Exception")
            NetworkStatus.Error(which, ErrorResponse("Connection Timeout"))
        } catch (unableToConnect: UnknownHostException) {
            OlaLog.logWarning("test", "Unable to connect to server")
            NetworkStatus.Error(which, ErrorResponse("No Connection"))
        }
    }

    protected fun <T, R : ErrorResponse> Response<T>.mapResponse(
        which: Int,
        clazz: Class<R>
    ): NetworkStatus<T> {
        val networkStatus = if (this.isSuccessful) {
            // For a successful response with no body, such as a 204, body() is null and is wrapped
            // as it is.
            NetworkStatus.Success(which, body() as T)
        } else {
            when {
                // Example: a 404 with an error body is parsed into clazz. A 503 or 504 gets its
                // fixed message only when an error body exists. A 500, or a 503 with no error
                // body, falls through to the generic message.
                this.code() in 400..499 && this.errorBody() != null -> {
                    NetworkStatus.Error(which, errorBody()!!.charStream().parseJson(clazz))
                }
                this.code() == 503 && this.errorBody() != null -> {
                    NetworkStatus.Error(
                        which,
                        ErrorResponse("Oops! The requested service is temporarily unavailable due to maintenance.")
                    )
                }
                this.code() == 504 && this.errorBody() != null -> {
                    NetworkStatus.Error(which, ErrorResponse("Oops! It seems that the request took too long to complete."))
                }
                else -> {
                    NetworkStatus.Error(which, ErrorResponse("Something went wrong"))
                }
            }
        }
        return networkStatus
    }

    @Throws(IOException::class)
    protected fun Response<ResponseBody>.mapFileResponse(which: Int): NetworkStatus<ByteArray?> {
        return if (this.isSuccessful) {
            NetworkStatus.Success(which, body()?.byteStream()?.readBytes())
        } else {
            NetworkStatus.Error(which, ErrorResponse("could not download"))
        }
    }
}
