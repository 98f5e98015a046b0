/*
 * Turns Retrofit responses into typed models with Gson: success bodies are parsed whole or from
 * one nested JSON object key, and error bodies become a CustomError. Parse failures yield null
 * instead of throwing, and parseError falls back to a CustomError built from the HTTP status.
 */
package com.razorpay.upi.core.sdk.network.helper

import com.google.gson.Gson
import com.razorpay.upi.core.sdk.network.base.CustomError
import org.json.JSONObject
import retrofit2.Response

internal object NetworkResponseHandler {

    @PublishedApi
    internal val gson: Gson by lazy { Gson() }

    /**
     * PublishedApi lets the public inline parseSuccess call this internal function. With
     * keyToParse "data" and {"data":{...}} only the inner object is parsed; a missing key or
     * non-object value gives null.
     */
    @PublishedApi
    internal inline fun <reified T : Any> parse(
        jsonString: String,
        keyToParse: String?
    ): T? = runCatching {
        if (keyToParse.isNullOrBlank()) {
            gson.fromJson(jsonString, T::class.java)
        } else {
            JSONObject(jsonString)
                .optJSONObject(keyToParse)
                ?.toString()
                ?.let { gson.fromJson(it, T::class.java) }
        }
    }.getOrNull()

    fun <R : Any> parseError(
        apiResponse: Response<R>,
        keyToParse: String? = "error"
    ): CustomError {
        // The error body can only be read once.
        val errorString = apiResponse.errorBody()?.string()
        // If the body is absent, unparseable or lacks the key, the fallback carries the status
        // code, such as "502", and the raw text; defaultErrorMessage is true only when there was
        // no body text.
        return errorString
            ?.let { rawErrorString ->
                runCatching {
                    if (keyToParse.isNullOrBlank()) {
                        gson.fromJson<CustomError>(
                            rawErrorString,
                            CustomError::class.java
                        )
                    } else {
                        JSONObject(rawErrorString)
                            .optJSONObject(keyToParse)
                            ?.toString()
                            ?.let { gson.fromJson(it, CustomError::class.java) }
                    }
                }.getOrNull()
            }
            ?: CustomError(
                code = apiResponse.code().toString(),
                description = errorString
                    ?: "Unknown error has occurred",
                defaultErrorMessage = errorString == null
            )
    }

    inline fun <reified T : Any, R : Any> parseSuccess(
        apiResponse: Response<R>,
        keyToParse: String? = null
    ): T? {
        // The body is parsed from its toString() text, so a non-null result needs that text to be
        // JSON.
        return apiResponse.body()?.let { parse<T>(it.toString(), keyToParse) }
    }
}
