/*
 * Runs payments through the HyperServices SDK and reports every outcome on one LiveData of
 * DortarixSdkResponse events. The events are named by strings such as success, failed,
 * hide_loader, do_init_retry and need_init_data. startPayment either asks the server for init data
 * or initiates the SDK with the auth detail stored in the session, then replays a held payment.
 * processPayment rewrites the caller's string map, and buildPayload turns it into the JSON
 * request, using the random request id that initiateSdk creates. initialised and hyperServices are
 * cleared when the activity that created them is destroyed, so a new activity needs startPayment
 * again before it can pay.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.DortarixAuthDetail;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import in.dortarix.hypersdk.data.DortarixResponseHandler;
import in.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter;
import in.dortarix.services.HyperServices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the payment SDK. HyperServices is initialised at most once per activity. One payment
 * request can be held while init is pending, and SDK results are posted as one-shot events.
 */
public class DortarixPaymentViewModel extends ViewModel {

    private HyperServices hyperServices;
    private OMSessionInfo sessionInfo;
    private MutableLiveData<OneTimeEvent<DortarixSdkResponse>> responseLiveData;
    /**
     * Set true at the start of initiateSdk, before initiate is even sent, and cleared only by the
     * destroy observer.
     */
    private boolean initialised;
    /**
     * Request id for the whole SDK session: it is sent with initiate and reused as requestId on
     * every process call.
     */
    private String transactionId;
    private boolean pendingDrawFromStatusBar;
    /**
     * Stored by reference, so the caller's own map is the one that processPayment later rewrites.
     */
    private HashMap<String, String> pendingParams;

    /**
     * Success only posts init_data_loaded and does not initiate the SDK, so startPayment must run
     * again. Failure is tagged but posts no event.
     */
    private OlaMoneyCallback initCallback = new OlaMoneyCallback() {

        @Override
        public void onFailure(OlaResponse response) {
            EventTagger.tagDortarixInitDataFailed(response.status, response.message);
        }

        @Override
        public void onSuccess(OlaResponse response) {
            responseLiveData.postValue(new OneTimeEvent<>(new DortarixSdkResponse("init_data_loaded", null)));
        }
    };

    public DortarixPaymentViewModel() {
        sessionInfo = OMSessionInfo.getInstance();
        if (responseLiveData == null) {
            responseLiveData = new MutableLiveData<>();
        }
    }

    public HyperServices getHyperServices() {
        return hyperServices;
    }

    public LiveData<OneTimeEvent<DortarixSdkResponse>> getEvents() {
        return responseLiveData;
    }

    public void startPayment(FragmentActivity fragmentActivity) {
        if (!initialised) {
            DortarixAuthDetail dortarixAuthDetail = sessionInfo.getDortarixAuthDetail();
            if (dortarixAuthDetail == null) {
                // With no stored auth detail, the server is asked for init data, and any held
                // payment stays held until a later startPayment.
                OlaClient.getInstance(fragmentActivity).fetchDortarixInitData(initCallback, new VolleyTag(fragmentActivity.getClass().getSimpleName(), null, null));
            } else {
                initiateSdk(fragmentActivity, dortarixAuthDetail.dortarixInitResponse);
                // Replays the held payment at once. processPayment then checks
                // hyperServices.isInitialised() and posts a failure if the SDK is not ready.
                retryPendingPayment();
            }
        } else {
            retryPendingPayment();
        }
    }

    /**
     * Mutates params in place. action, itemCount and drawFromStatusBar are added, and
     * transaction_id and dortarix_transaction_id are removed.
     */
    public void processPayment(HashMap<String, String> params, boolean isDrawerOpen, boolean isRetry) {
        // Two calls without init behave differently. The first holds the request and posts
        // do_init_retry. The second drops what is held and posts need_init_data with the
        // merchantId, so a third call would hold again.
        if (!initialised) {
            // First attempt without init: keep the request and ask for an init retry
            if (pendingParams == null) {
                pendingParams = params;
                pendingDrawFromStatusBar = isDrawerOpen;
                String transactionId = params.get("transaction_id");
                EventTagger.tagDortarixInitRetry(transactionId);
                responseLiveData.postValue(new OneTimeEvent<>(new DortarixSdkResponse("do_init_retry", null)));
            } else {
                pendingParams = null;
                pendingDrawFromStatusBar = false;
                // If put throws, the JSONException is ignored and no event is posted.
                try {
                    responseLiveData.postValue(new OneTimeEvent<>(new DortarixSdkResponse("need_init_data", new JSONObject()
                            .put("error", "[Ola Error] Init is not done even after retry")
                            .put("merchantId", params.get("merchantId")))));
                } catch (JSONException ignored) {
                }
            }
            return;
        }
        if (!params.containsKey("action")) {
            params.put("action", "payment_page");
        }
        // A non-empty dortarix_transaction_id replaces transaction_id. Either way, the value is
        // removed below and used for tagging, never sent in the payload.
        String dortarixTxn = params.remove("dortarix_transaction_id");
        if(!TextUtils.isEmpty(dortarixTxn)) {
            params.put("transaction_id", dortarixTxn);
        }
        // itemCount is always "1", and drawFromStatusBar becomes the string "true" or "false".
        params.put("itemCount", "1");
        params.put("drawFromStatusBar", String.valueOf(isDrawerOpen));
        // The payload's requestId is the session id from initiateSdk, not this caller-supplied
        // transaction id.
        String transactionId = params.remove("transaction_id");
        try {
            JSONObject payload = buildPayload(this.transactionId, params);
            Log.d("dortarix", "inside dortarix payment");
            // If the SDK is missing or not ready, a failure is posted, but the process event is
            // still tagged below.
            if (hyperServices != null && hyperServices.isInitialised()) {
                hyperServices.process(payload);
            } else {
                postFailure("json_error", "payment_page failed (HyperService not initialized)");
                Log.d("dortarix", "HyperService not initialized");
            }
            EventTagger.tagDortarixProcess(payload, transactionId);
        } catch (JSONException e) {
            postFailure("json_error", "payment_page failed (" + e.getMessage() + ")");
        }
        // Runs after every initialised attempt, including a JSON failure, so a held request is
        // replayed at most once.
        pendingParams = null;
        pendingDrawFromStatusBar = false;
    }

    private void retryPendingPayment() {
        if (pendingParams != null) {
            processPayment(pendingParams, pendingDrawFromStatusBar, true);
        }
    }

    private void initiateSdk(FragmentActivity fragmentActivity, HashMap<String, String> params) {
        // Set before the SDK exists, so a JSON failure while building the initiate payload still
        // leaves initialised true. Later startPayment calls then skip initiation until the
        // activity is destroyed.
        initialised = true;
        transactionId = UUID.randomUUID().toString();
        hyperServices = new HyperServices(fragmentActivity);
        // The observer compares against this captured instance, so destroying an older activity
        // does not clear an SDK created later for a newer one.
        final HyperServices services = hyperServices;
        fragmentActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && hyperServices == services) {
                    hyperServices = null;
                    initialised = false;
                }
            }
        });
        HyperPaymentsCallbackAdapter hyperPaymentCallbackAdapter = new HyperPaymentsCallbackAdapter() {
            @Override
            public void onEvent(JSONObject data, DortarixResponseHandler handler) {
                try {
                    // Events other than hide_loader and process_result are ignored, and an error
                    // flag of false posts nothing.
                    if (data.has("event")) {
                        String event = data.getString("event");
                        if ("hide_loader".equals(event)) {
                            responseLiveData.postValue(new OneTimeEvent<>(new DortarixSdkResponse("hide_loader", null)));
                        } else if ("process_result".equals(event)) {
                            // optJSONObject gives null when process_result has no object payload,
                            // and success is then posted with null.
                            JSONObject payload = data.optJSONObject("payload");
                            responseLiveData.postValue(new OneTimeEvent<>(new DortarixSdkResponse("success", payload)));
                        }
                    } else if (data.has("error")) {
                        if (data.getBoolean("error")) {
                            postFailure("error", data.getString("errorMessage"));
                        }
                    } else {
                        // Data with neither key is reported as unexpected_result, carrying the raw
                        // JSON text.
                        postFailure("unexpected_result", data.toString());
                    }
                } catch (JSONException e) {
                    postFailure("json_error", e.getMessage());
                }
            }
        };
        // The defaults are written into the map taken from the session's auth detail, so that
        // stored map is changed in place on first use.
        if (!params.containsKey("action")) {
            params.put("action", "initiate");
        }
        if (!params.containsKey("environment")) {
            params.put("environment", OMSessionInfo.getInstance().isDebuggable() ? "sandbox" : "prod");
        }
        try {
            JSONObject payLoad = buildPayload(transactionId, params);
            hyperServices.initiate(payLoad, hyperPaymentCallbackAdapter);
        } catch (JSONException e) {
            postFailure("json_error", "initiate failed (" + e.getMessage() + ")");
        }
    }

    /**
     * service is moved from the map to the top level of the request and put back before returning.
     * A JSONException thrown in between leaves it removed.
     */
    private static JSONObject buildPayload(String transactionId, HashMap<String, String> params) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestId", transactionId);
        String service = params.remove("service");
        json.put("service", service);
        boolean isDebuggable = OMSessionInfo.getInstance().isDebuggable();
        json.put("betaAssets", isDebuggable);
        // The payload starts as a copy of every remaining entry, and bracketed values are then
        // overwritten with arrays.
        JSONObject payload = new JSONObject(params);
        // Values written as "[a,b,c]" are sent as JSON arrays
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = e.getValue();
            String substring, split[];
            if (v != null && v.startsWith("[") && v.endsWith("]")) {
                substring = v.substring(1, v.length() - 1);
                // For example "[upi,card]" becomes ["upi","card"]. Spaces after commas are kept,
                // and "[]" gives a one-element array holding an empty string.
                split = substring.split(",");
                payload.put(e.getKey(), new JSONArray(Arrays.asList(split)));
            }
        }
        if (isDebuggable) {
            payload.put("skip_ssl", true);
        }
        // upiSdkPresent is set only for action upiTxn and merchantLoader only for initiate;
        // payment_page gets neither.
        if ("upiTxn".equals(params.get("action"))) {
            payload.put("upiSdkPresent", true);
        } else if ("initiate".equals(params.get("action"))) {
            payload.put("merchantLoader", true);
        }
        json.put("payload", payload);
        params.put("service", service);
        return json;
    }

    private void postFailure(String errorCode, String errorMessage) {
        try {
            // The failed event carries a one-key object that maps errorCode to errorMessage, e.g.
            // json_error to "initiate failed (...)".
            responseLiveData.postValue(new OneTimeEvent<>(new DortarixSdkResponse("failed", new JSONObject().put(errorCode, errorMessage))));
        } catch (JSONException ignored) {
        }
    }
}
