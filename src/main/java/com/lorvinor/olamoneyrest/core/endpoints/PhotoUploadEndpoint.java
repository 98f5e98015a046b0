/*
 * Uploads photos for the logged-in user in two forms. uploadPhoto sends the photo parameters as a
 * JSON body. uploadMultipartPhoto sends them as multipart text parts. Both methods check the
 * weakly held listener and the auth state, build a request, enqueue it on the shared OlaClient,
 * and let an anonymous ReaderCallback parse the reply and report through postSuccess or
 * postFailure. The instance field usePl_response is written while a multipart request is built and
 * read later when its reply arrives, which ties the build step to the asynchronous response
 * parsing.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.kyc.CaptureRequest;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P_Loan.UploadPLImageResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UploadImageResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class PhotoUploadEndpoint extends Endpoint {

    private static final String TAG = "m";
    private OlaClient client;
    /**
     * Read in uploadMultipartPhoto's onResponse: true parses UploadPLImageResponse with its two
     * status checks, false parses UploadImageResponse. Only the multipart builder writes it, so
     * its value at reply time is whatever the latest build left.
     */
    boolean usePl_response = false;

    PhotoUploadEndpoint(OlaClient olaClient)  throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = olaClient;
    }

    /**
     * The caller-supplied feature code is echoed in every OlaResponse this call produces,
     * including the early token failure.
     */
    public void uploadPhoto(String url, HashMap headers, Map<String, String> photoParams,
                            final WeakReference<OlaMoneyCallback> listener, String tag, final int feature) {
        if (listener.get() == null) {
            return;
        }
        Log.e("photo upload w", "");
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(listener.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", feature,null));
            return;
        }

        // By default kycUrl is joined to url with no separator. When the caller's headers contain
        // Journey-Id, the request goes to baseUrl instead, with a slash inserted between the two
        // parts.
        String requestUrl = kycUrl + url;

        if (headers.containsKey("Journey-Id")) {
            requestUrl = baseUrl + "/" + url;
        }

        Gson gson = new Gson();
        // Gson writes the map as a flat JSON object; for example, an entry image to abc becomes
        // {"image":"abc"}.
        String body = gson.toJson(photoParams);

        OlaMoneyRequest.RequestBuilder builder = new OlaMoneyRequest.RequestBuilder()
                .setUrl(requestUrl)
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken());
        // The body and the caller's header map are assigned straight to the builder's fields
        // rather than through its setters, after the Authorization header has been added.
        builder.body = body;
        builder.headers = headers;
        final OlaMoneyRequest request = builder.build();

        if (tag != null) {
            request.setTag(tag);
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader errorReader, Throwable t) throws IOException {

                // Only a VolleyError whose network response has status 400 gets its body parsed as
                // an ErrorResponse. A successful parse is posted as status 605 with that payload
                // and returns early. Any other status, a null result or a parse error falls
                // through to the generic 605 failure below with no payload.
                if (t != null && t instanceof VolleyError) {

                    NetworkResponse networkResponse = ((VolleyError)t).networkResponse;
                    if (networkResponse != null && networkResponse.statusCode == 400) {

                        try {
                            ErrorResponse errorResponse = readJson(errorReader, ErrorResponse.class);
                            if(errorResponse != null){
                                errorReader.close();
                                client.postFailure(listener.get(), new OlaResponse(605, "", feature, errorResponse));
                                return;
                            }

                        } catch (OlaJsonParseException | IOException ignored) {
                        }
                    }
                }

                client.postFailure(listener.get(), new OlaResponse(605, "", feature, null));

                if (errorReader != null) {
                    errorReader.close();
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    client.postFailure(listener.get(), new OlaResponse(605, "", feature, null));
                    return;
                }

                try {
                    // The reader is closed right after parsing, on the success path and again in
                    // the catch block, so it is released whether or not parsing succeeds.
                    StatusResponse statusResponse = readJson(responseReader, StatusResponse.class);
                    responseReader.close();
                    client.postSuccess(listener.get(), new OlaResponse(777, "", feature, statusResponse));
                } catch (OlaJsonParseException | IOException e) {
                    client.postFailure(listener.get(), new OlaResponse(600, e.getMessage(), feature, null));
                    responseReader.close();
                    OlaLog.logDebugWithThrowable(TAG, "", e);
                }
            }
        });

    }

    /**
     * p is passed through unchanged as a header named p. The feature code for every outcome of
     * this method is fixed at 710.
     */
    void uploadMultipartPhoto(String url, String p, Map<String, VolleyMultipartRequest.TextPart> photoParams, CaptureRequest.OtherFlowAttr attr,
                              final WeakReference<OlaMoneyCallback> listener, VolleyTag requestTag) {

        if (listener.get() == null) {
            return;
        }

        // The method fails only when both the session access token and the client auth token are
        // missing, so either credential on its own is enough to proceed.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && (client.getAuthToken() == null || client.getAuthToken().isEmpty())) {
            client.postFailure(listener.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 710,null));
            return;
        }
        final OlaMoneyRequest request;
        String encodedToken = "";
        // The auth token is URL-encoded as UTF-8 before it goes into X-Auth-Key. When there is no
        // auth token, the header value stays empty.
        try{
            if (client.getAuthToken() != null){
                encodedToken = URLEncoder.encode(client.getAuthToken(), "UTF-8");
            }
        }catch (UnsupportedEncodingException ex){

        }

        // When attr supplies headers, url is used as given and Authorization comes from attr's
        // lowercase authorization key. Otherwise kycUrl is prefixed to url and the session token
        // is sent as a Bearer token.
        if(attr != null && attr.headers != null) {
            request = new VolleyMultipartRequest.MultipartBuilder()
                    .setParams(photoParams)
                    .setUrl(url)
                    .setMethod(1)
                    //Adding auth headers
                    .addHeader("Authorization", attr.headers.get("authorization"))
                    .addHeader("X-Auth-Key", encodedToken)
                    .addHeader("encoded-flag", String.valueOf(true))
                    .addHeader("p", p)
                    .build();

            // Only a tagged request switches parsing to UploadPLImageResponse. It also replaces
            // the request's header map wholesale with attr.headers and then drops any Content-Type
            // entry from it, so no Content-Type from attr reaches the request.
            if (requestTag != null) {
                request.setTag(requestTag);
                usePl_response = true;
                request.headers = attr.headers;

                try {
                    if (request.getHeaders().containsKey("Content-Type"))
                        request.getHeaders().remove("Content-Type");
                } catch (AuthFailureError authFailureError) {
                    // getHeaders is declared to throw AuthFailureError, so the Content-Type
                    // removal has to sit inside this try block.
                    authFailureError.printStackTrace();
                }
            }

        }else{
             request = new VolleyMultipartRequest.MultipartBuilder()
                    .setParams(photoParams)
                    .setUrl(kycUrl + url)
                    .setMethod(1)
                    //Adding auth headers
                    .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                    .addHeader("X-Auth-Key", encodedToken)
                    .addHeader("encoded-flag", String.valueOf(true))
                    .addHeader("p", p)
                    .build();

            // This branch resets the flag, so replies to requests built this way are parsed as
            // UploadImageResponse.
            usePl_response = false;

            if (requestTag != null) {
                request.setTag(requestTag);
            }
        }

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader errorReader, Throwable t) throws IOException {
                // Connection and timeout errors map to status 637 with no payload and do not read
                // the error body.
                if (t instanceof NoConnectionError || t instanceof TimeoutError) {
                    client.postFailure(listener.get(), new OlaResponse(637, "", 710, null));
                }else {
                    // Other errors try to parse the error body as an UploadImageResponse. A parse
                    // failure leaves the payload null, and the failure is posted as status 605
                    // either way.
                    UploadImageResponse imageResponse = null;
                    if (errorReader != null) {
                        try {
                            imageResponse = readJson(errorReader, UploadImageResponse.class);
                        } catch (OlaJsonParseException ignored) {
                        }
                    }
                    client.postFailure(listener.get(), new OlaResponse(605, "", 710, imageResponse));
                    OlaLog.logDebugWithThrowable(TAG, "", t);
                    if (errorReader != null) {
                        errorReader.close();
                    }
                }
            }

            @Override
            public void onResponse(Reader responseReader) throws IOException {
                if (responseReader == null) {
                    client.postFailure(listener.get(), new OlaResponse(605, "", 710, null));
                    return;
                }else if(usePl_response){
                try {
                    UploadPLImageResponse imageResponse = readJson(responseReader, UploadPLImageResponse.class);
                    responseReader.close();
                    if(imageResponse!= null && imageResponse.getApiStatus() != null && imageResponse.getApiStatus().equalsIgnoreCase("Success")) {
                        Log.e("photo upload", imageResponse.toString());
                        if("success".equalsIgnoreCase(imageResponse.getStatus()))
                            client.postSuccess(listener.get(), new OlaResponse(777, "", 710, imageResponse));
                        else
                            client.postFailure(listener.get(), new OlaResponse(600, "error", 710, imageResponse));
                    }else{
                        Log.e("photo upload error", String.valueOf(imageResponse));
                        client.postFailure(listener.get(), new OlaResponse(600, "", 710, imageResponse));
                    }
                }catch (Exception e){
                    Log.e("photo upload error", e.toString());
                    client.postFailure(listener.get(), new OlaResponse(600, e.getMessage(), 710, null));
                    responseReader.close();
                }

                }else {
                    try {
                        UploadImageResponse imageResponse = readJson(responseReader, UploadImageResponse.class);
                        responseReader.close();
                        // This branch succeeds unless the parse is null or status is failed or
                        // error, ignoring case. For example, processing counts as success and
                        // FAILED is posted as status 600 with the response attached. A null status
                        // also counts as success, because equalsIgnoreCase(null) returns false.
                        if (imageResponse != null &&
                                !"failed".equalsIgnoreCase(imageResponse.status) &&
                                !"error".equalsIgnoreCase(imageResponse.status)) {
                            client.postSuccess(listener.get(), new OlaResponse(777, "", 710, imageResponse));
                        } else {
                            client.postFailure(listener.get(), new OlaResponse(600, "", 710, imageResponse));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(listener.get(), new OlaResponse(600, e.getMessage(), 710, null));
                        responseReader.close();
                        OlaLog.logDebugWithThrowable(TAG, "", e);
                    }
                }
            }
        });
    }

}
