package com.lorvinor.upi.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dortedex.axismerchantsdk.AxisUpi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorvinor.network.ApiCallback;
import com.lorvinor.upi.rest.RestManager;
import com.lorvinor.upi.rest.model.CollectChecksumRequest;
import com.lorvinor.upi.rest.model.Instrument;
import com.lorvinor.upi.rest.model.IntentChecksumRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The payer-side UPI transactions the screens start and hear the end of: paying an intent, approving a collect
 * request, showing the pending collects. A payment's params are signed by the server (checksum), then paid at the
 * bank by the bank's merchant library.
 */
public class TransactionHandler {

    public enum Action {
        INTENT_TRANSACTION_INITIATE,
        COLLECT_TRANSACTION_INITIATE,
        SHOW_PENDING_TRANSACTIONS
    }

    /**
     * Told how a transaction ended; the object is the result (an Intent for the caller, or an error text).
     */
    public interface Callback {
        void onSuccess(Action action, Object result);

        void onFailure(Action action, Object result);

        void onCancel(Action action, Object result);
    }

    private final Activity activity;
    private final Callback callback;
    private Action action;
    private UPIPaymentParams params;

    /** Held here: the network layer keeps only a weak reference to it. */
    private final ApiCallback checksumCallback = new ApiCallback() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            fail(com.lorvinor.upi.utils.Utils.getErrorMessage(throwable), null);
        }

        @Override
        public void onSuccess(Object o, String s) {
            JsonElement response = JsonParser.parseString(o.toString()).getAsJsonObject().get("response");
            JsonElement upi = response != null && response.isJsonObject() ? response.getAsJsonObject().get("upi") : null;
            if (upi == null || !upi.isJsonObject()) {
                fail(null, null);
                return;
            }
            Map<String, String> signed = new HashMap<>();
            for (Map.Entry<String, JsonElement> field : upi.getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonPrimitive()) signed.put(field.getKey(), field.getValue().getAsString());
            }
            AxisUpi.startTransaction(signed, TransactionHandler.this::onTransactionResponse);
        }
    };

    public TransactionHandler(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void execute(Action action, UPIPaymentParams params) {
        this.action = action;
        this.params = params;
        Instrument instrument = new Instrument();
        if (params.instrumentId != null && params.instrumentId.matches("\\d+")) {
            instrument.instrumentId = Long.parseLong(params.instrumentId);
        }
        switch (action) {
            case SHOW_PENDING_TRANSACTIONS:
                Intent intent = new Intent(activity, PendingCollectActivity.class);
                intent.putExtra("instrument_id", params.instrumentId);
                intent.putExtra("mobile_no", params.mobileNo);
                intent.putExtra("email_id", params.emailId);
                activity.startActivity(intent);
                break;
            case INTENT_TRANSACTION_INITIATE:
                // The upi://pay link's terms: pa payee, pn name, am amount, tn note, tr reference, tid id, url, mc.
                Uri link = params.data;
                IntentChecksumRequest pay = new IntentChecksumRequest();
                pay.upi = new IntentChecksumRequest.IntentRequest();
                pay.upi.payeeVpa = link.getQueryParameter("pa");
                pay.upi.payeeName = link.getQueryParameter("pn");
                pay.upi.amount = link.getQueryParameter("am");
                pay.upi.transactionDescription = link.getQueryParameter("tn");
                pay.upi.transactionReference = link.getQueryParameter("tr");
                pay.upi.transactionId = link.getQueryParameter("tid");
                pay.upi.refUrl = link.getQueryParameter("url");
                if (link.getQueryParameter("mc") != null) pay.upi.mcc = link.getQueryParameter("mc");
                pay.upi.customerMobileNumber = params.mobileNo;
                pay.upi.customerEmail = params.emailId;
                pay.instrument = instrument;
                RestManager.getInstance().requestChecksum(pay, checksumCallback, "intent_checksum");
                break;
            case COLLECT_TRANSACTION_INITIATE:
                CollectChecksumRequest collect = new CollectChecksumRequest();
                collect.upi = new Gson().fromJson(new Gson().toJsonTree(params), CollectChecksumRequest.CollectRequest.class);
                collect.upi.customerMobileNumber = params.mobileNo;
                collect.upi.customerEmail = params.emailId;
                collect.instrument = instrument;
                RestManager.getInstance().requestChecksum(collect, checksumCallback, "collect_checksum");
                break;
        }
    }

    /**
     * The bank's answer: a paid collect shows the result screen, which reports to the callback RestManager holds; a
     * paid intent goes back as the result Intent.
     */
    private void onTransactionResponse(HashMap<String, String> response) {
        if (!"SUCCESS".equalsIgnoreCase(response.get("status"))) {
            fail(response.get("errorDescription"), response);
        } else if (action == Action.COLLECT_TRANSACTION_INITIATE) {
            RestManager.getInstance().setCallback(callback);
            Intent intent = new Intent(activity, PaymentSuccessActivity.class);
            intent.putExtra("response_hashmap", response);
            intent.putExtra("merchant_name", params.payeeName != null ? params.payeeName : params.payeeVpa);
            intent.putExtra("amount", params.amount);
            activity.startActivity(intent);
        } else if (callback != null) {
            callback.onSuccess(action, AxisUpi.getIntentTransactionResponse(response));
        }
    }

    /** An intent's caller gets the answer as the result Intent; a collect's screen shows the error text. */
    private void fail(String error, HashMap<String, String> response) {
        if (callback == null) {
            return;
        }
        if (action == Action.INTENT_TRANSACTION_INITIATE && response != null) {
            callback.onFailure(action, AxisUpi.getIntentTransactionResponse(response));
        } else {
            callback.onFailure(action, error);
        }
    }
}
