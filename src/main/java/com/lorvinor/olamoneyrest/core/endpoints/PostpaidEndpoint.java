/*
 * Wraps postpaid credit, autopay and status calls to a remote service. Each method first checks
 * that the weakly held callback still exists and that the session has a token. It then builds an
 * OlaMoneyRequest with a bearer header and hands it to the shared OlaClient queue. Replies come
 * back through a ReaderCallback, whose JSON body is parsed into a typed model and delivered
 * through client.postSuccess or client.postFailure. Each call stamps its OlaResponse with one
 * integer (a fixed one, or one derived from the tag or supplied by the caller), used for both
 * success and failure, so one callback can tell which request finished. clearCredit also stores an
 * expiry time on the client.
 */
package com.lorvinor.olamoneyrest.core.endpoints;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.exceptions.OlaJsonParseException;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.TransferCredit;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.BillForRepaymentRequest;
import com.lorvinor.olamoneyrest.models.responses.CreditTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleCreditResponse;
import com.lorvinor.olamoneyrest.models.responses.DortarixStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.OnboardingConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.PostpaidDetailsBottomsheet;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

class PostpaidEndpoint extends Endpoint {
    /**
     * Shared client that supplies session tokens, queues requests and delivers results; it is
     * non-null once the constructor returns.
     */
    private OlaClient client;
    /**
     * Log tag handed to OlaLog when debug traces with a throwable are written.
     */
    private static final String TAG = "j";

    /**
     * Rejects a null client up front, which is why no method below null-checks it.
     */
    PostpaidEndpoint(OlaClient client) throws IllegalArgumentException {
        if (client == null) {
            throw new IllegalArgumentException("One or more fields that you passed while"
                    + " constructing this endpoint was null or invalid. Please correct and try again.");
        }
        this.client = client;
    }

    /**
     * Sends a request with no body to the autopay delete path and reports a DortarixStatusResponse
     * under 716.
     */
    void deleteAutopay(final WeakReference<OlaMoneyCallback> callbackRef) {
        // Nothing is sent once the callback has been collected, since there would be nowhere to
        // report the result.
        if (callbackRef.get() == null) {
            return;
        }
        // The call goes ahead when either the session access token or the auth token is non-empty;
        // the Authorization header is still built from the session access token alone.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 716, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/autopay/delete")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        // The callback runs after the request completes, so callbackRef.get() may return null by
        // then; whatever it returns is passed on unchanged.
        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) {
                // Error decoding and failure reporting are delegated to handleError, which
                // receives this call's code and the request itself.
                handleError(reader, t, client, 716, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                DortarixStatusResponse response = parseResponse(reader, DortarixStatusResponse.class, client, 716, callbackRef);
                // Only a non-null parse result is delivered, as success code 777; on null nothing
                // more is posted from here.
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 716, response));
                }
            }
        });
    }

    /**
     * Looks up a credit repayment by transaction id, sent as the transaction_id query parameter,
     * and reports a DortarixStatusResponse under 694.
     */
    void getCreditRepaymentStatus(String creditTransactionId, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) {
        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 694, null));
            return;
        }
        // This check comes after the login check, so a missing token is reported first; an empty
        // id passes it and is sent as is.
        if (creditTransactionId == null) {
            client.postFailure(callbackRef.get(), new OlaResponse(625, "", 694, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/creditRepayment/status")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addQueryParam("transaction_id", creditTransactionId)
                .build();

        // The tag is attached only when one is supplied.
        if (volleyTag != null)
            request.setTag(volleyTag);

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, 694, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                DortarixStatusResponse response = parseResponse(reader, DortarixStatusResponse.class, client, 694, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 694, response));
                }
            }
        });
    }

    /**
     * Unlike most calls here, it parses the body itself with readJson instead of parseResponse.
     * That maps a missing body to 605, a null result to 600, and a read or parse exception to 600
     * with the exception message.
     */
    void getPostpaidDashboard(final WeakReference<OlaMoneyCallback> callbackRef) {
        if (callbackRef.get() == null) {
            return;
        }
        // Requires the session access token itself; an auth token alone fails this call, unlike
        // the other methods here.
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 696, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/postpaid/postpaidDashboard")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addHeader("ShowInLink", "1")
                .build();

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) throws IOException {
                // handleError reports the failure first, and the reader is closed only afterwards.
                handleError(reader, t, client, 696, callbackRef, request);
                OlaLog.logDebugWithThrowable(TAG, "", t);
                if (reader != null) {
                    reader.close();
                }
            }

            @Override
            public void onResponse(Reader reader) throws IOException {
                // A null body is reported as 605 instead of being handed to readJson.
                if (reader == null) {
                    client.postFailure(callbackRef.get(), new OlaResponse(605, "", 696, null));
                    return;
                }

                try {
                    PostpaidDashboardResponse response = readJson(reader, PostpaidDashboardResponse.class);
                    if (response != null) {
                        client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 696, response));
                    } else {
                        client.postFailure(callbackRef.get(), new OlaResponse(600, "", 696, null));
                    }
                } catch (OlaJsonParseException | IOException jpe) {
                    // Read and parse errors are both reported as 600 with the exception text, and
                    // the reader is closed on this path.
                    client.postFailure(callbackRef.get(), new OlaResponse(600, jpe.getMessage(), 696, null));
                    reader.close();
                    OlaLog.logDebugWithThrowable(TAG, "", jpe);
                }
            }
        });
    }

    /**
     * Fetches onboarding configuration for a client version and reports an
     * OnboardingConfigResponse under 700.
     */
    void getOnboardingInfo(final WeakReference<OlaMoneyCallback> callbackRef, String version) {
        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 700, null));
            return;
        }
        // A null or empty version becomes "0", so the version query parameter is always sent.
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/postpaid/onboardingInfo")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addQueryParam("version", version)
                .build();

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, 700, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                OnboardingConfigResponse response = parseResponse(reader, OnboardingConfigResponse.class, client, 700, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 700, response));
                }
            }
        });
    }

    /**
     * Queries a caller-supplied path appended to baseUrl, not olaMoneyBaseUrl; endpointUrl is
     * concatenated with no separator or encoding.
     */
    void getStatus(String endpointUrl, final WeakReference<OlaMoneyCallback> callbackRef, String tag) {
        if (callbackRef.get() == null) {
            return;
        }

        // The tag picks the code for every outcome of this call: "status_pp" gives 711, and any
        // other value, including null, gives 713.
        final int endpointType = "status_pp".equals(tag) ? 711 : 713;

        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", endpointType, null));
            return;
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(baseUrl + endpointUrl)
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .build();

        // Here the tag is a plain String, used both for the code above and as the request tag.
        if (tag != null)
            request.setTag(tag);

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, endpointType, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                StatusResponse response = parseResponse(reader, StatusResponse.class, client, endpointType, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", endpointType, response));
                }
            }
        });
    }

    /**
     * Requests postpaid details for a purchase amount from postpaidUrl and reports a
     * PostpaidDetailsBottomsheet under 720.
     */
    void getPostpaidDetails(double purchaseAmount, final WeakReference<OlaMoneyCallback> callbackRef) {
        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 720, null));
            return;
        }
        // The amount is sent via String.valueOf(double), so 150 goes out as "150.0" and 12345678
        // as "1.2345678E7".
        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(postpaidUrl + "/v1/user/postpaidDetails")
                .setMethod(0)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addQueryParam("amount", String.valueOf(purchaseAmount))
                .build();

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, 720, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                PostpaidDetailsBottomsheet response = parseResponse(reader, PostpaidDetailsBottomsheet.class, client, 720, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 720, response));
                }
            }
        });
    }

    /**
     * Asks the server to handle clearing of outstanding credit and reports a HandleCreditResponse
     * under 692; when a bill comes back it also sets an expiry time on the client.
     */
    void clearCredit(String channel, String context, final WeakReference<OlaMoneyCallback> callbackRef, VolleyTag volleyTag) {
        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 692, null));
            return;
        }

        // The app identifier and the usecase below both follow isThisCabsApp: true gives
        // "ocandroidapp" and "normal_olacabs", false gives "omandroidapp" and "normal_om".
        BillForRepaymentRequest payableBill = new BillForRepaymentRequest(null, 0.0, null, client.getSessionInfo2().isThisCabsApp() ? "ocandroidapp" : "omandroidapp", null);
        // channel and context are copied into the body without any checks.
        payableBill.channel = channel;
        payableBill.context = context;
        payableBill.usecase = client.getSessionInfo2().isThisCabsApp() ? "normal_olacabs" : "normal_om";

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/account/handleClearCredit")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .setBody(toJson2(payableBill, BillForRepaymentRequest.class))
                .build();

        if (volleyTag != null)
            request.setTag(volleyTag);

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, 692, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                HandleCreditResponse response = parseResponse(reader, HandleCreditResponse.class, client, 692, callbackRef);
                Log.e("response_of credit", new Gson().toJson(response));
                // 20 * 60 * 1000 is 1,200,000 ms, so the expiry lands twenty minutes after the
                // current time.
                long suggesstedWaitingInterval = 20 * 60 * 1000;
                if (response != null) {
                    // The expiry is set only when the response carries a bill; success is posted
                    // either way.
                    if (response.bill != null) {
                        client.setExpiryTime(System.currentTimeMillis() + suggesstedWaitingInterval);
                    }
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 692, response));
                }
            }
        });
    }

    /**
     * Posts a fixed JSON body holding one true flag to postpaidUrl, and parses the reply as a
     * PostpaidDetailsBottomsheet under 721.
     */
    void updateConsents(final WeakReference<OlaMoneyCallback> callbackRef) {
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", 721, null));
            return;
        }

        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("enableWhatsApp",true);

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(postpaidUrl + "/v1/user/consents")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .setBody(requestJson.toString())
                .build();

        client.enqueueRequest(request, new ReaderCallback() {

            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, 721, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                PostpaidDetailsBottomsheet response = parseResponse(reader, PostpaidDetailsBottomsheet.class, client, 721, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", 721, response));
                }
            }
        });
    }

    /**
     * Posts a balance transfer built from transferCredit and serialised with Gson; the caller
     * supplies the endpointType that every result of this call carries.
     */
    void transferBalance(TransferCredit transferCredit, final WeakReference<OlaMoneyCallback> callbackRef, int endpointType, VolleyTag volleyTag) {
        if (callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(client.getSessionInfo2().getAccessToken()) && TextUtils.isEmpty(client.getAuthToken())) {
            client.postFailure(callbackRef.get(), new OlaResponse(630, "The user is either not logged in or the access token is corrupted. Log the user in again.", endpointType, null));
            return;
        }
        String requestBody = new Gson().toJson(transferCredit, TransferCredit.class);

        // Starts empty, so the X-Auth-Key header is sent empty when there is no auth token or
        // encoding throws.
        String authKey = "";
        // The auth token is URL-encoded before use as a header, so for example "+" becomes "%2B"
        // and "/" becomes "%2F".
        try {
            if (client.getAuthToken() != null)
                authKey = URLEncoder.encode(client.getAuthToken(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // the auth key header is then sent empty
        }

        final OlaMoneyRequest request = new OlaMoneyRequest.RequestBuilder()
                .setUrl(olaMoneyBaseUrl + "/v1/account/balances/transfer")
                .setMethod(1)
                .addHeader("Authorization", "Bearer " + client.getSessionInfo2().getAccessToken())
                .addHeader("X-Auth-Key", authKey)
                .setBody(requestBody)
                .build();

        if (volleyTag != null)
            request.setTag(volleyTag);

        client.enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onError(Reader reader, Throwable t) {
                handleError(reader, t, client, endpointType, callbackRef, request);
            }

            @Override
            public void onResponse(Reader reader) {
                CreditTransferResponse response = parseResponse(reader, CreditTransferResponse.class, client, endpointType, callbackRef);
                if (response != null) {
                    client.postSuccess(callbackRef.get(), new OlaResponse(777, "", endpointType, response));
                }
            }
        });
    }
}
