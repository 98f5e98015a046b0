/*
 * Lets a caller override connect, read and write timeouts per request by sending millisecond
 * values in custom headers. Each header found is parsed and stripped from the request. Its value
 * is then applied through the chain's with*Timeout copies before proceeding, while missing headers
 * keep the chain's current values.
 */
package com.lorvinor.customer.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class TimeOutInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    var connectionTimeOut = chain.connectTimeoutMillis()
    var readTimeOut = chain.readTimeoutMillis()
    var writeTimeOut = chain.writeTimeoutMillis()

    val connectionTimeParam = request.header("connection_time_out")
    val readTimeOutParam = request.header("read_time_out")
    val writeTimeOutParam = request.header("write_time_out")

    val sbApiCallHeader: Request.Builder = request.newBuilder()

    if (connectionTimeParam != null) {
      // Integer.parseInt throws NumberFormatException on a non-numeric value such as "5s", and it
      // escapes intercept.
      connectionTimeOut = Integer.parseInt(connectionTimeParam)
      sbApiCallHeader.removeHeader("connection_time_out")
    }
    if (readTimeOutParam != null) {
      readTimeOut = Integer.parseInt(readTimeOutParam)
      sbApiCallHeader.removeHeader("read_time_out")
    }
    if (writeTimeOutParam != null) {
      writeTimeOut = Integer.parseInt(writeTimeOutParam)
      sbApiCallHeader.removeHeader("write_time_out")
    }
    // The headers are stripped before sending, so "5000" in read_time_out only sets a 5000 ms read
    // timeout.
    val sbRequest: Request = sbApiCallHeader.url(request.url).build()

    return chain.withConnectTimeout(connectionTimeOut, TimeUnit.MILLISECONDS)
        .withReadTimeout(readTimeOut, TimeUnit.MILLISECONDS)
        .withWriteTimeout(writeTimeOut, TimeUnit.MILLISECONDS).proceed(sbRequest)
  }

  companion object
}
