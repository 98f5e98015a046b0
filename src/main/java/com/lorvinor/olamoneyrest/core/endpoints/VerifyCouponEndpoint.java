/*
 * Verifies a coupon code against the /v1/verifyCoupon path under olaMoneyBaseUrl. verifyCoupon
 * checks the weakly held listener and that at least one credential exists. It then serializes the
 * VerifyCouponBody to JSON and sends it through the shared OlaClient, with the coupon code as a
 * query parameter and Bearer and X-Auth-Key headers. The ReaderCallback turns a parsed
 * VerifyCouponResponse into a success and every other outcome into a failure, all with feature
 * code 145.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.VerifyCouponBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.VerifyCouponResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

class VerifyCouponEndpoint extends Endpoint {
    private static final String TAG = "m0";
    private OlaClient client;


    /**
     * A null client is rejected here, so verifyCoupon and its callback can use client without
     * checks.
     */
    VerifyCouponEndpoint(OlaClient olaClient)  throws IllegalArgumentException {
        if (olaClient == null) {
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = olaClient;
    }

    /**
     * The request is tagged only when requestTag is non-null. A null listener referent stops the
     * call before anything is built.
     */
    void verifyCoupon(String couponCode, VerifyCouponBody verifyCouponBody,final WeakReference<OlaMoneyCallback> listener, VolleyTag requestTag) {
        if (listener.get() == null) {
            return;
        }
        // The call fails with status 630 only when both the session access token and the client
        // auth token are empty. Either one on its own lets the request proceed.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(listener.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 145,null));
            return;
        }

        Gson gson = new Gson();
        // Passing VerifyCouponBody.class makes Gson serialize against that declared type rather
        // than the runtime class of the argument.
        String body = gson.toJson(verifyCouponBody, VerifyCouponBody.class);
        // This stays empty when there is no auth token. Otherwise URLEncoder output is used; for
        // example, a token such as a b+c is sent as a+b%2Bc.
        String encodedToken = "";
        try{
            if (client.getAuthToken() != null){
                encodedToken = URLEncoder.encode(client.getAuthToken(), "UTF-8");
            }
        }catch (UnsupportedEncodingException ex){
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/verifyCoupon")
                .setMethod(1)
                //Adding auth headers
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addQueryParam("couponCode", couponCode)
                .addHeader("X-Auth-Key",encodedToken)
                .setBody(body)
                .build();
        if(requestTag !=null){
            request.setTag(requestTag);
        }
        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader errorReader, Throwable t) throws IOException {
                // Every transport error maps to status 605 with no payload, whatever its cause.
                // The error reader is closed after the failure is posted.
                client.postFailure(listener.get(), new OlaResponse(605, "", 145, null));
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (errorReader != null) {
                    errorReader.close();
                }
            }
            @Override
            public void onResponse(Reader responseReader) throws IOException {
                // A null body reader is reported as status 605, the same code that onError uses.
                if (responseReader == null) {
                    client.postFailure(listener.get(), new OlaResponse(605, "", 145, null));
                    return;
                }
                try{
                    VerifyCouponResponse verifyCouponResponse = readJson(responseReader, VerifyCouponResponse.class);
                    // A null parse result is reported as status 600, so only a non-null
                    // VerifyCouponResponse reaches postSuccess.
                    if (verifyCouponResponse != null) {
                        client.postSuccess(listener.get(), new OlaResponse(777, "", 145, verifyCouponResponse));
                    }else{
                        client.postFailure(listener.get(), new OlaResponse(600, "", 145, null));
                    }
                }catch (OlaJsonParseException | IOException e) {
                    client.postFailure(listener.get(), new OlaResponse(600, e.getMessage(), 145, null));
                    responseReader.close();
                    OlaLog.logDebugWithThrowable(TAG, "", e);
                }
            }
        });
    }
}
