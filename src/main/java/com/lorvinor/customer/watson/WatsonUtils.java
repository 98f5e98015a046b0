/*
 * Copies the details of a failed Volley request into a network log builder. When there is an HTTP
 * response, it records the status, network time, decoded and sanitized body, and an error code
 * parsed from that body. Without a response, it falls back to an error code derived from the error
 * itself.
 */
package com.lorvinor.customer.watson;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import yoda.utils.ObjectsUtils;

public class WatsonUtils {

    public static void fillErrorDetails(WatsonLogger.NetworkLogBuilder networkLog, VolleyError error) {
        // A null builder is ignored, but error must be non-null because its networkResponse is
        // read next.
        if (networkLog == null) {
            return;
        }

        NetworkResponse response = error.networkResponse;
        if (response != null) {
            networkLog.setCode(response.statusCode).setElapsed(response.networkTimeMs);

            // With a null body, code and elapsed are set, but response params and error code keep
            // their previous values.
            if (response.data != null) {
                String responseData = null;
                try {
                    // Decodes using the charset that Volley parses from the response headers.
                    responseData = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    OLog.e("UnsupportedEncodingException while parsing error "+e);
                }
                networkLog.setResponseParams(responseData);
                try {
                    // Gson returns null for empty text and throws JsonSyntaxException on malformed
                    // text; both cases store the fixed code 9900. Otherwise the code comes from
                    // getMsgIDCode.
                    HttpsErrorCodes errorCodes = new Gson().fromJson(responseData, HttpsErrorCodes.class);
                    if (errorCodes != null) {
                        networkLog.setErrorCode(errorCodes.getMsgIDCode());
                    } else {
                        networkLog.setErrorCode("9900");
                    }
                } catch (JsonSyntaxException e) {
                    networkLog.setErrorCode("9900");
                }
            }
        } else {
            // In this branch code and elapsed are untouched, and errorCode changes only if a
            // non-empty message comes back.
            String message = StringUtils.getErrorCode(error);
            if (ObjectsUtils.isNotEmpty(message)) {
                networkLog.setErrorCode(message);
            }
        }
    }
}
