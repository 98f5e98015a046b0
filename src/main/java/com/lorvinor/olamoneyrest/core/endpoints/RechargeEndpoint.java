/*
 * Sends recharge and utility-bill requests for the signed-in user and turns each reply into an
 * OlaResponse, which is handed to the client's postSuccess or postFailure. Each method follows the
 * same order: return silently without a callback reference, post code 630 when the session has no
 * access token, build an OlaMoneyRequest with a bearer Authorization header, then pass it to
 * client.enqueueRequest with a ReaderCallback. The callbacks parse the Reader into a model and
 * post 777 with that model, 600 when parsing yields null or throws, and 605 for a null reader or
 * most transport errors. Each method stamps everything it posts with its own fixed number.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.OperatorCircleDetails;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.request.OperatorRechargeRequest;
import com.lorvinor.olamoneyrest.models.request.RechargePlansRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.OperatorPlanResponse;
import com.lorvinor.olamoneyrest.models.responses.OperatorsResponse;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RechargeEndpoint extends Endpoint {

    /**
     * Tag given to every OlaLog call in this class.
     */
    private static final String logTag = "p";
    /**
     * Set once by the constructor and never null afterwards; it supplies the session token, queues
     * the requests, delivers every result and, in fetchBillers, provides the context for the
     * operator cache.
     */
    private OlaClient client;

    /**
     * Rejects a null client up front, so the methods below can dereference client without checking
     * it.
     */
    RechargeEndpoint(OlaClient client) throws IllegalArgumentException {
        if(client == null)
            throw new IllegalArgumentException("One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.");
        this.client = client;
    }

    /**
     * POSTs the number to /mobile/getOperatorCircle and, on success, posts the parsed
     * OperatorCircleDetails with 777; every response from this method carries 214.
     */
    void fetchOperatorCircle(final String rechargeNumber, final String rechargePlanCategory, final String couponCode,
                             final WeakReference<OlaMoneyCallback> callbackRef,
                             VolleyTag tag) {
        // With no reference there is nowhere to report, so nothing is sent; callbackRef.get() can
        // still return null later if the referent was cleared, and that value is passed to the
        // client unchanged.
        if(callbackRef == null)
            return;

        // The token is checked before anything is built, so an empty or missing token costs no
        // network call.
        if(TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(
                    630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    214,
                    null
            ));
            return;
        }


        // Only the length is checked: a 9-character number fails with 625 here, while any string
        // of 10 or more characters passes, whether or not it is all digits.
        if(rechargeNumber.length() < 10) {
            client.postFailure(callbackRef.get(), new OlaResponse(
                    625,
                    "One or more fields that you passed while constructing this endpoint was null or invalid. Please correct and try again.",
                    214,
                    null
            ));
            return;
        }

        OlaMoneyRequest olaRequest;
        // The service type is fixed to mobile_prepaid, whatever the caller passes.
        OperatorRechargeRequest rechargeRequest = new OperatorRechargeRequest(
                rechargeNumber,
                rechargePlanCategory,
                "mobile_prepaid"
        );
        String body = toJson2(rechargeRequest, OperatorRechargeRequest.class);


        olaRequest = new OlaMoneyRequest.RequestBuilder()
                .setUrl(baseUrl + "/mobile/getOperatorCircle")
                .setMethod(Request.Method.POST)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .setBody(body)
                .build();

        if(tag != null) {
            olaRequest.setTag(tag);
        }


        // The rest runs later, when the client invokes the callback, which is why the values it
        // uses are captured as final.
        client.enqueueRequest(olaRequest, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                // A missing reader on the response path gets the same 605 as a transport error.
                if(reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            605,
                            "",
                            214,
                            null
                    ));
                } else {
                    try {
                        // A null result from readJson is reported as 600, the same code a parse
                        // exception gets, so callers cannot tell the two apart by code.
                        OperatorCircleDetails operatorCircleDetails = readJson(reader, OperatorCircleDetails.class);
                        if(operatorCircleDetails != null) {
                            client.postSuccess(callbackRef.get(),new OlaResponse(
                                    777,
                                    "",
                                    214,
                                    operatorCircleDetails
                            ) );
                        } else {
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    600,
                                    "",
                                    214,
                                    null
                            ));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // The exception text becomes the response message, and the reader is
                        // closed only after the failure has been posted.
                        client.postFailure(callbackRef.get(), new OlaResponse(
                                600,
                                e.getMessage(),
                                214,
                                null
                        ));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable e) throws IOException {
                // The error type is not inspected: every failure posts the same 605 first, then is
                // logged, then the reader is closed if one exists.
                client.postFailure(callbackRef.get(), new OlaResponse(
                        605,
                        "",
                        214,
                        null
                ));
                OlaLog.logInfoWithThrowable(logTag, "", e);
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }


    /**
     * POSTs to /mobile/getPlans and, on success, posts only the category-to-plans map with 777;
     * every response from this method carries 159.
     */
    void fetchRechargePlans(String mobile, String operatorCode, int amount,
                            String circle, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if(callbackRef == null) return;

        if(TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(
                    630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    159,
                    null
            ));
            return;
        }


        // The int amount becomes its decimal text, e.g. 199 becomes "199"; the plan type "prepaid"
        // and the service "mobile_prepaid" are fixed.
        RechargePlansRequest request = new RechargePlansRequest(
                mobile,
                operatorCode,
                String.valueOf(amount),
                "prepaid",
                circle,
                "mobile_prepaid"
        );
        String body = toJson2(request, RechargePlansRequest.class);

        OlaMoneyRequest olaRequest = new OlaMoneyRequest.RequestBuilder()
                .setUrl(baseUrl + "/mobile/getPlans")
                .setMethod(Request.Method.POST)
                .setBody(body)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        if(tag != null) {
            olaRequest.setTag(tag);
        }

        client.enqueueRequest(olaRequest, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if(reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            605,
                            "",
                            159,
                            null
                    ));
                } else {
                    try {
                        OperatorPlanResponse operatorPlanResponse = readJson(reader, OperatorPlanResponse.class);
                        // Three cases count as no plans and post 600: no response, no
                        // rechargeDetails, or a category map that is null or holds only empty
                        // lists.
                        if(operatorPlanResponse == null || operatorPlanResponse.rechargeDetails == null
                                || isEmptyPlanMap(operatorPlanResponse.rechargeDetails.mRechargeCategoryMap)) {
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    600,
                                    "",
                                    159,
                                    null
                            ));
                        } else {
                            // The caller receives the map itself, not the OperatorPlanResponse, so
                            // any other fields of the response are dropped here.
                            client.postSuccess(callbackRef.get(), new OlaResponse(
                                    777,
                                    "",
                                    159,
                                    operatorPlanResponse.rechargeDetails.mRechargeCategoryMap
                            ));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callbackRef.get(), new OlaResponse(
                                600,
                                e.getMessage(),
                                159,
                                null
                        ));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable e) throws IOException {
                client.postFailure(callbackRef.get(), new OlaResponse(
                        605,
                        "",
                        159,
                        null
                ));
                OlaLog.logInfoWithThrowable(logTag, "", e);
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }



    /**
     * Unlike the other fetch methods, this one takes no tag and sends to olaMoneyBaseUrl; the body
     * is written by a new Gson from the FetchBillRequest; every response from this method carries
     * 206.
     */
    void fetchBillDetails(final FetchBillRequest request, final WeakReference<OlaMoneyCallback> callbackRef) {
        if(callbackRef == null)
            return;

        if(TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())){
            client.postFailure(callbackRef.get(), new OlaResponse(
                    630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    206,
                    null
            ));
            return;
        }

        Gson gson = new Gson();

        // Declared final because the error callback passes this request to handleError.
        final OlaMoneyRequest olaRequest = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v4/servicePayments/utility/fetchUtilityBill")
                .setMethod(Request.Method.POST)
                .setBody(gson.toJson(request, FetchBillRequest.class))
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        // A fixed string tag, the same for every bill-details call, replaces the caller-supplied
        // VolleyTag used elsewhere.
        olaRequest.setTag("utility_bill_details_request_tag");

        client.enqueueRequest(olaRequest, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if(reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            605,
                            "",
                            206,
                            null
                    ));
                } else {
                    try {
                        UtilityBillDetailResponse response = readJson(reader, UtilityBillDetailResponse.class);
                        if(response != null) {
                            client.postSuccess(callbackRef.get(), new OlaResponse(
                                    777,
                                    "",
                                    206,
                                    response
                            ));
                        } else {
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    600,
                                    "",
                                    206,
                                    null
                            ));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callbackRef.get(), new OlaResponse(
                                600,
                                e.getMessage(),
                                206,
                                null
                        ));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable volleyError) {
                // Errors here do not post 605 directly; handleError receives the reader, the
                // throwable, the client, 206, the callback reference and this request.
                handleError(reader, volleyError, client, 206, callbackRef, olaRequest);
            }
        });

    }



    /**
     * GETs the prepaid biller list filtered by plan type and category and, on success, caches the
     * list and then posts it with 777; every response from this method carries 222.
     */
    void fetchBillers(String plantype, String category, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag tag) {
        if(callbackRef == null)
            return;

        if(TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            // The message for a missing token here is "-1" instead of the sentence used by most
            // other methods.
            client.postFailure(callbackRef.get(), new OlaResponse(
                    630,
                    "-1",
                    222,
                    null
            ));
            return;
        }

        OlaMoneyRequest olaRequest;
        olaRequest = new OlaMoneyRequest.RequestBuilder()
                .setUrl(baseUrl + "/mobile/v3/operatorConfig/prepaid/billers")
                .setMethod(Request.Method.GET)
                .addQueryParam("typeOfPlan", plantype)
                .addQueryParam("category", category)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        if(tag != null) {
            olaRequest.setTag(tag);
        }

        client.enqueueRequest(olaRequest, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if(reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            605,
                            "",
                            222,
                            null
                    ));
                } else {
                    try {
                        // Uses readJsonLines rather than readJson, unlike every other reader in
                        // this class.
                        OperatorsResponse response = readJsonLines(reader, OperatorsResponse.class);
                        // "failed".equals tolerates a null status, so a response whose status is
                        // missing counts as success, while only the exact text "failed" counts as
                        // failure.
                        if (response == null || "failed".equals(response.status)) {
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    600,
                                    "",
                                    222,
                                    null
                            ));
                        } else {
                            // The cache is written before success is posted, so anything reading
                            // the cache from inside the callback already sees the new list.
                            OperatorUtils.saveOperatorsCache(client.getContext(), response);
                            client.postSuccess(callbackRef.get(), new OlaResponse(
                                    777,
                                    "",
                                    222,
                                    response
                            ));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callbackRef.get(), new OlaResponse(
                                600,
                                "",
                                222,
                                null
                        ));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable error) throws IOException {
                OlaLog.logInfoWithThrowable(logTag, "", error);

                String detailedMessage = null;
                // Only a VolleyError that carries a network response with HTTP status 400 is
                // parsed as an ErrorResponse; any other status, or a throwable that is not a
                // VolleyError, goes straight to the generic 605 below.
                if(error instanceof VolleyError && ((VolleyError)error).networkResponse != null && ((VolleyError)error).networkResponse.statusCode == 400) {
                    try {
                        ErrorResponse errorResponse = readJson(reader, ErrorResponse.class);
                        if (errorResponse != null) {
                            // The server message is kept only when both message and errorCode are
                            // non-empty; for example, message "Invalid" with an empty errorCode
                            // still posts 605, but with a null payload.
                            if(!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                detailedMessage = errorResponse.message;
                            }
                            // A parsed error body ends the handler here, after this branch closes
                            // the reader itself, so the generic failure below is skipped; a null
                            // ErrorResponse falls through to it.
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    605,
                                    "",
                                    222,
                                    detailedMessage
                            ));
                            reader.close();
                            return;
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        // A body that cannot be parsed is only logged, and control falls through
                        // to the generic 605 failure.
                        OlaLog.logInfoWithThrowable(logTag, e.getMessage(), e);
                    }
                }
                client.postFailure(callbackRef.get(), new OlaResponse(
                        605,
                        "",
                        222,
                        null
                ));
                if (reader != null) {
                    reader.close();
                }
            }
        });

    }



    /**
     * GETs the status of one recharge by transaction id from olaMoneyBaseUrl and, on success,
     * posts the RechargeStatusResponse with 777; every response from this method carries 208.
     */
    void fetchRechargeStatus(String rechargeTransactionId,final WeakReference<OlaMoneyCallback> callbackRef,VolleyTag tag) {
        if(callbackRef == null)
            return;

        if(TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())){
            client.postFailure(callbackRef.get(), new OlaResponse(
                    630,
                    "The user is either not logged in or the access token is corrupted. Log the user in again.",
                    208,
                    null
            ));
            return;
        }

        // The id travels as the transactionId query parameter, because a GET sends no body.
        OlaMoneyRequest olaRequest = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v2/servicePayments/getRechargeStatus")
                .addQueryParam("transactionId",rechargeTransactionId)
                .setMethod(Request.Method.GET)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        if(tag!=null){
            olaRequest.setTag(tag);
        }

        client.enqueueRequest(olaRequest, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {

                if(reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            605,
                            "",
                            208,
                            null
                    ));
                } else {
                    try {
                        RechargeStatusResponse rechargeStatusResponse = readJson(reader, RechargeStatusResponse.class);
                        if (rechargeStatusResponse != null) {
                            client.postSuccess(callbackRef.get(), new OlaResponse(
                                    777,
                                    "",
                                    208,
                                    rechargeStatusResponse
                            ));
                        } else {
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    600,
                                    "",
                                    208,
                                    null
                            ));
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callbackRef.get(), new OlaResponse(
                                600,
                                e.getMessage(),
                                208,
                                null
                        ));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable throwable) throws IOException {
                client.postFailure(callbackRef.get(), new OlaResponse(
                        605,
                        "",
                        208,
                        null
                ));
                OlaLog.logInfoWithThrowable(logTag, "", throwable);
                if (reader != null) {
                    reader.close();
                }
            }
        });

    }



    /**
     * POSTs a bill payment to olaMoneyBaseUrl and, on success, posts the
     * UtilityBillPaymentResponse with 777; every response carries 207, and every outcome except a
     * missing token or no connection echoes amount as the message.
     */
    void payUtilityBill(final String uniqueBillId, final String amount, final String couponCode,
                        final String authenticators, final boolean isBBPSTransaction,
                        final WeakReference<OlaMoneyCallback> callbackRef) {
        if(callbackRef == null) {
            return;
        }

        if(TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())){
            // A missing token posts "-1" as its message rather than the amount.
            client.postFailure(callbackRef.get(), new OlaResponse(
                    630,
                    "-1",
                    207,
                    null
            ));
            return;
        }

        // org.json's put removes a key whose value is null, so a null couponCode, authenticators,
        // uniqueBillId or amount is left out of the body rather than sent as JSON null.
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("uniqueBillId", uniqueBillId);
            requestBody.put("amount", amount);
            requestBody.put("couponCode", couponCode);
            requestBody.put("isBBPSTransaction", isBBPSTransaction);
            requestBody.put("authenticators", authenticators);
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with the fields that were
            // put before the failure.
            OlaLog.logInfoWithThrowable(logTag, e.getMessage(), e);
        }

        // No tag is set on this request, unlike the fetch methods.
        final OlaMoneyRequest olaRequest = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v5/servicePayments/utility/payUtilityBill")
                .setMethod(Request.Method.POST)
                .setBody(requestBody.toString())
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        client.enqueueRequest(olaRequest,new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                if(reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            605,
                            amount,
                            207,
                            null
                    ));
                } else {
                    try {
                        UtilityBillPaymentResponse response = readJson(reader, UtilityBillPaymentResponse.class);
                        // As in fetchBillers, a null status counts as success, and only the exact
                        // text "failed" in status posts 600.
                        if(response == null || "failed".equals(response.status)) {
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    600,
                                    String.valueOf(amount),
                                    207,
                                    null
                            ));
                        } else {
                            client.postSuccess(callbackRef.get(), new OlaResponse(
                                    777,
                                    amount,
                                    207,
                                    response
                            ) );
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        client.postFailure(callbackRef.get(), new OlaResponse(
                                600,
                                String.valueOf(amount),
                                207,
                                null
                        ));
                        reader.close();
                    }
                }
            }

            @Override
            public void onError(Reader reader, Throwable error) throws IOException {
                OlaLog.logInfoWithThrowable(logTag, "", error);

                // A NoConnectionError is checked first and posts 637 with an empty message and no
                // amount, so no error body is read for it.
                if(error instanceof NoConnectionError) {
                    client.postFailure(callbackRef.get(), new OlaResponse(
                            637,
                            "",
                            207,
                            null
                    ));
                    return;
                }

                String detailedMessage = null;
                // Same 400 handling as fetchBillers: a parsed ErrorResponse posts 605 with the
                // amount and, when both message and errorCode are non-empty, the server message as
                // payload; otherwise control falls through to the generic failure.
                if(error instanceof VolleyError && ((VolleyError)error).networkResponse != null && ((VolleyError)error).networkResponse.statusCode == 400) {
                    try {
                        ErrorResponse errorResponse = readJson(reader, ErrorResponse.class);
                        if(errorResponse != null) {
                            if(!TextUtils.isEmpty(errorResponse.message) && !TextUtils.isEmpty(errorResponse.errorCode)) {
                                detailedMessage = errorResponse.message;
                            }
                            client.postFailure(callbackRef.get(), new OlaResponse(
                                    605,
                                    amount,
                                    207,
                                    detailedMessage
                            ));
                            reader.close();
                            return;
                        }
                    } catch (OlaJsonParseException | IOException e) {
                        OlaLog.logInfoWithThrowable(logTag, e.getMessage(), e);
                    }
                }
                client.postFailure(callbackRef.get(), new OlaResponse(
                        605,
                        amount,
                        207,
                        null
                ));
                if (reader != null) {
                    reader.close();
                }
            }
        });
    }


    // true when the map is null or every plan list in it is empty
    private boolean isEmptyPlanMap(LinkedHashMap<String, List<Plan>> planMap) {
        // A null map counts as having no plans.
        if(planMap == null) return true;
        // The loop stops at the first non-empty list, e.g. {"Topup": [], "Data": [p1]} returns
        // false on the "Data" entry, while {"Topup": []} falls through to true.
        for(Map.Entry<String, List<Plan>> entry : planMap.entrySet()) {
            if(!entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
