/*
 * Sends JSON requests on a background thread and hands the outcome to a callback on the main
 * thread. post, delete and get all go through networkCall, which sets headers, method, timeouts
 * and an optional body, checks https connections with sslPinning, then reads the response into a
 * JSONObject. Only status 200 or 201 yields SuccessResult; any other status goes through
 * parseError into a FailureResult.
 */
package com.razorpay.upi.networklayer

import android.os.Handler
import android.os.Looper
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.razorpay.upi.Error
import com.razorpay.upi.ErrorAction
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.Executors
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection

class HttpRequest {

    companion object {

        /**
         * Must be assigned before the first https request; reading it unassigned throws inside
         * networkCall's try, which ends as a failure with status 0.
         */
        lateinit var sslPinning: PinChecker
      
        fun post(urlString: String, headers: Map<String, String>, parameters: JSONObject?, completionHandler: (NetworkResult<JSONObject, Error>) -> Unit) {
            networkCall(urlString, HttpMethod.POST, headers, parameters, completionHandler)
        }

        fun delete(urlString: String, headers: Map<String, String>, parameters: JSONObject?, completionHandler: (NetworkResult<JSONObject, Error>) -> Unit) {
            networkCall(urlString, HttpMethod.DELETE, headers, parameters, completionHandler)
        }

        fun get(urlString: String, headers: Map<String, String>, completionHandler: (NetworkResult<JSONObject, Error>) -> Unit) {
            networkCall(urlString, HttpMethod.GET, headers, null, completionHandler)
        }

        fun networkCall(networkUrl: String, method: HttpMethod, headers: Map<String, String>, parameters: JSONObject?, completionHandler: (NetworkResult<JSONObject, Error>) -> Unit) {
            // Stays 0 unless a pin-matched response is read, so an exception or a failed pin check
            // reaches parseError with status 0.
            var statusCode = 0
            val executor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())
            var resultJSON = JSONObject()
            executor.execute {
                var connection: HttpURLConnection? = null
                try {
                    val url = URL(networkUrl)
                    // An http host (the setting backend.url's) has no certificate to pin; https is pinned below.
                    connection = (FirebasePerfUrlConnection.instrument(url.openConnection())) as HttpURLConnection

                    //Set Header
                    for (key in headers.keys) connection.setRequestProperty(key, headers[key])
                    connection.requestMethod = method.toString()
                    connection.connectTimeout = 50000
                    connection.readTimeout = 50000

                    //Set Body
                    if (parameters != null) {
                        // Needed before writing, as HttpURLConnection refuses output otherwise;
                        // writing the body already opens the connection, so connect() below is
                        // then ignored.
                        connection.doOutput = true
                        val body = parameters.toString()
                        connection.outputStream.write(body.toByteArray())
                    }
                    connection.connect()


                    // checking ssl pinning
                    val pinMatch = connection !is HttpsURLConnection || sslPinning.matchesPin(connection)
                    if (pinMatch) {

                        statusCode = connection.responseCode

                        val stream = if (statusCode >= 400) connection.errorStream else connection.inputStream
                        val responseString = stream.bufferedReader().use { it.readText() }
                        try {
                            // A body that is neither object nor array makes JSONArray throw into
                            // the outer catch; statusCode is already set, so for example a 200
                            // with such a body yields SuccessResult of an empty object.
                            resultJSON = JSONObject(responseString)
                        } catch (e: Exception) {
                            //Could be an array, which is wrapped under "consent"
                            val jsonArray = JSONArray(responseString)
                            resultJSON = JSONObject().put("consent", jsonArray)
                        }
                    }
                } catch (e: Exception) {
                    //If exception occurs that we have no control over (e.g. Timeout Exception), we just
                    //send empty JSONObject to the completion handler function below.
                    e.localizedMessage
                } finally {
                    connection?.disconnect()
                }

                // Posted to the main looper after the request ends, so completionHandler runs on
                // the main thread with the final statusCode and resultJSON.
                handler.post {
                    //Process the response then call the completion handler method
                    if (statusCode == 200 || statusCode == 201) {
                        completionHandler(SuccessResult(resultJSON))
                    } else {
                        val error = parseError(resultJSON, statusCode)
                        completionHandler(FailureResult(error))
                    }
                }
            }
            // Refuses new tasks but lets the queued request finish, so networkCall returns at once
            // while the request continues.
            executor.shutdown()
        }

        /**
         * Reads code and description with getString, which throws JSONException if either is
         * missing; action must equal an ErrorAction name exactly or becomes none, and sub_code is
         * null when absent.
         */
        fun parseError(responsePayload: JSONObject, statusCode: Int): Error {
            var e: Error
            if (responsePayload.has("error")) {
                val errorObject = responsePayload.getJSONObject("error")
                val code = errorObject.getString("code")
                val description = errorObject.getString("description")
                val action: ErrorAction = if (errorObject.has("action")) ErrorAction.values().firstOrNull { it.name == errorObject.getString("action") } ?: ErrorAction.none else ErrorAction.none
                val subCode = if (errorObject.has("sub_code")) errorObject.getString("sub_code") else null
                e = Error(code, description, action, subCode)
            } else {
                e = Error.default
            }
            // Set in both branches, so even Error.default carries the HTTP status, or 0 when no
            // response was read.
            e.networkStatusCode = statusCode
            return e
        }
    }
}
