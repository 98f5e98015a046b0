/*
 * Intercepts each OkHttp call to report a start event and a response status event to
 * NetworkAnalytics, each sent only for paths NetworkPathFilter allows. Domain, endpoint and method
 * are first read from the outgoing request. They are then overwritten from the request the
 * response carries, which may differ from the one sent, so the two reports can name different
 * paths. The companion reads a remote config JSON string to decide whether these logs are enabled,
 * falling back to false.
 */
package com.lorvinor.customer.network

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.lorvinor.customer.app.NetworkAnalytics
import com.lorvinor.customer.app.OLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import yoda.utils.network.NetworkPathFilter

class LoggingInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        var domain = "NA"
        var endPoint = "NA"

        if (request.url != null){
            domain = request.url.host
            endPoint = request.url.encodedPath
        }

        var method = request.method

        if (NetworkPathFilter.isAllowedPath(endPoint)){
            NetworkAnalytics.reportHttpRequestStarted(endPoint, domain, method)
        }

        // If proceed throws, the exception propagates and no status event is reported.
        val response : Response = chain.proceed(request)
        var responseProtocol ="NA"
        var responseTime : Long = 0
        var responseCode = 0
        var successStatus : Boolean = false

        response?.let {
            val request : Request? = it.request

            request?.let {
                method = request.method
                it.url?.let {
                    domain = request.url.host
                    endPoint = request.url.encodedPath
                }
            }

            responseProtocol = if (it.protocol != null) it.protocol.toString() else "NA"
            // Round-trip time in milliseconds, e.g. sent at 1000 and received at 1250 gives 250.
            responseTime = it.receivedResponseAtMillis - it.sentRequestAtMillis
            responseCode = it.code
            successStatus = it.isSuccessful
        }

        if (NetworkPathFilter.isAllowedPath(endPoint)){
            NetworkAnalytics.reportHttpResponseStatus(successStatus,endPoint,responseProtocol,responseTime,responseCode,domain,method)
        }

        return response
    }

  companion object{
    @JvmStatic
    fun isHttpEventLogsEnabled() : Boolean{
      // Reads the raw string under the key; a parse failure or a null result yields the default
      // false.
      val configStr = FirebaseRemoteConfig.getInstance().getValue(REMOTE_CONFIG_ENABLE_HTTP_EVENT_LOGS).asString()
      return try {
        Gson().fromJson(configStr, HttpEventLogsConfig::class.java)?.enableLogs ?: DEFAULT_ENABLE_HTTP_EVENT_LOGS
      } catch (exception : Exception){
        OLog.b("ENABLE_HTTP_EVENT_LOGS exception while getting remote config")
        DEFAULT_ENABLE_HTTP_EVENT_LOGS
      }
    }

    private const val REMOTE_CONFIG_ENABLE_HTTP_EVENT_LOGS = "enable_http_event_logs"
    private const val DEFAULT_ENABLE_HTTP_EVENT_LOGS = false
  }
}
