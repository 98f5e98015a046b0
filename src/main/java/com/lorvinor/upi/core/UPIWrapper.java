/*
 * Dispatches UPI actions from a host Activity through handleAction. Adding a VPA launches
 * AddVPAActivity for a result. Showing a VPA opens either ReAuthActivity or VpaDetailActivity,
 * depending on authStatus. Removing a VPA and starting a payment go through the UpiRestClient
 * singleton, whose NetworkCallback fields below turn replies into UPICallback calls and then call
 * dismissDialog. The constructor also registers a bridge on that client, so events reported by the
 * flow's screens reach the same host callback with their action converted by name.
 */
package com.lorvinor.upi.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.upi.rest.model.TransactionResponse;

import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.rest.UpiRestClient;
import com.lorvinor.upi.utils.Utils;
import com.lorvinor.upi.utils.EventTracker;

import java.util.HashMap;

/**
 * Turns UPI actions from the host screen into activity launches or UpiRestClient calls, and reports
 * results through UPICallback.
 */
public class UPIWrapper {

    /**
     * Each constant must share its name with a UpiFlowController.UpiAction, because the bridge
     * converts with valueOf(action.name()), which throws IllegalArgumentException for a name with
     * no match.
     */
    public enum ACTION {ADD_EXTERNAL_VPA, TRANSACTION_EXTERNAL_INITIATE, TRANSACTION_EXTERNAL_COMPLETE, REMOVE_EXTERNAL_VPA, SHOW_VPA_DETAIL}

    /**
     * The type of data depends on the outcome. For a payment it is a transaction id on success, a
     * HashMap of display texts on pending, and a message String on failure.
     */
    public interface UPICallback {
        public void onFailure2(ACTION action, Object error);

        public void onPending(ACTION action, Object data);

        public void onSuccess2(ACTION action, Object data);
    }

    /**
     * Does nothing when activity is null; otherwise passes the instrument id, pre-auth amount and
     * user id as extras.
     */
    private void startReAuthActivity(UPIPaymentParams paymentParams) {
        if (activity != null) {
            Intent i = new Intent(activity, ReAuthActivity.class);
            i.putExtra("instrument_id", paymentParams.instrumentId);
            i.putExtra("pre_auth_amount", paymentParams.preAuthAmount);
            i.putExtra("user_id", paymentParams.userId);
            activity.startActivity(i);
        }
    }

    private void openVpaDetail(UPIPaymentParams vpaParams) {
        // Logged before the null check, so the event is recorded even when no screen opens.
        EventTracker.logEvent("Click on added external upi id");
        if (activity != null) {
            Intent i = new Intent(activity, VpaDetailActivity.class);
            i.putExtra("vpa", vpaParams.vpa);
            i.putExtra("instrument_id", vpaParams.instrumentId);
            i.putExtra("user_id", vpaParams.userId);
            activity.startActivity(i);
        }
    }

    private void onShowVpaDetail(UPIPaymentParams vpaParams) {
        // The comparison is exact and case-sensitive; a null authStatus or any other value opens
        // the detail screen.
        if("authpending".equals(vpaParams.authStatus)) {
            startReAuthActivity(vpaParams);
        } else {
            openVpaDetail(vpaParams);
        }
    }


    private UPICallback listener;

    private UpiRestClient upiManager;

    /**
     * startAddVpa uses this without a null check, so it must be non-null for ADD_EXTERNAL_VPA.
     */
    private final Activity activity;

    public UPIWrapper(Activity activity, UPICallback upiCallback) {
        this.listener = upiCallback;
        this.activity = activity;
        // The same listener is also registered on the rest client (the flow's screens report to it),
        // not only used for the calls below.
        upiManager = UpiRestClient.getInstance();
        upiManager.setListener(new UpiFlowController.UpiActionListener() {
            @Override
            public void onSuccess(UpiFlowController.UpiAction action, Object data) {
                // Runs for events raised through the rest client, not only for this wrapper's own
                // requests.
                listener.onSuccess2(ACTION.valueOf(action.name()), data);
            }

            @Override
            public void onFailure(UpiFlowController.UpiAction action, Object data) {
                listener.onFailure2(ACTION.valueOf(action.name()), data);
            }

            @Override
            public void onPending(UpiFlowController.UpiAction action, Object data) {
                listener.onPending(ACTION.valueOf(action.name()), data);
            }
        });
    }

    /**
     * Formats the name with UpiStringIds.bank_icon_name and looks it up as a drawable in this app's
     * package. getIdentifier returns 0 when nothing matches.
     */
    public static int getDrawableResId(Context context, String resource) {
        return context.getResources().getIdentifier(context.getString(UpiStringIds.bank_icon_name, resource), "drawable", context.getPackageName());
    }

    private void removeVpa(UPIPaymentParams paymentParams) {
        // The reply arrives in removeVpaCallback, which reports REMOVE_EXTERNAL_VPA and then calls
        // dismissDialog.
        upiManager.removeVpa(paymentParams, removeVpaCallback, "remove_vpa");
    }

    private void dismissDialog() {
        upiManager.clearListener();
    }

    public void handleAction(ACTION action, UPIPaymentParams paramsBundle) {
        // TRANSACTION_EXTERNAL_COMPLETE has no case here, so passing it has no effect;
        // ADD_EXTERNAL_VPA ignores paramsBundle.
        switch (action) {
            case ADD_EXTERNAL_VPA:
                startAddVpa();
                break;
            case REMOVE_EXTERNAL_VPA:
                removeVpa(paramsBundle);
                break;
            case TRANSACTION_EXTERNAL_INITIATE:
                initiateTransaction(paramsBundle);
                break;
            case SHOW_VPA_DETAIL:
                onShowVpaDetail(paramsBundle);
                break;
        }

    }

    private void startAddVpa() {
        Intent addVPAIntent = new Intent(activity, AddVPAActivity.class);
        // The host's onActivityResult has to recognise request code 1200 to pick up the result.
        activity.startActivityForResult(addVPAIntent, 1200);
    }

    private void initiateTransaction(UPIPaymentParams paymentParams) {
        EventTracker.logEvent("Ride payment initiated for external UPI ID");
        // The reply is handled by transactionInitiateCallback, which passes the raw response on to
        // handleTransactionResponse.
        upiManager.initiatePayment(paymentParams,transactionInitiateCallback, "transaction_initiate");
    }

    /**
     * Makes exactly one listener call and then always ends the request (dismissDialog clears the
     * rest client's listener). A null parse result is reported as failure with an empty message.
     */
    private void handleTransactionResponse(String response) {
        // Gson returns null for null or empty input, which is covered by the else branch below;
        // malformed JSON throws JsonSyntaxException to the caller.
        TransactionResponse transactionResponse = new Gson().fromJson(response, TransactionResponse.class);
        TransactionStatus result;
        if (transactionResponse != null && transactionResponse.transaction != null) {
            final HashMap<String, String> resultBundle = new HashMap<>();
            // resolveStatus also fills resultBundle with display texts, but only the pending
            // branch sends it. For example, collectRequestStatus "pending" gives PENDING, so
            // onPending receives the bundle.
            if (null != (result = resolveStatus(transactionResponse, resultBundle))) {
                switch (result) {
                    case SUCCESS:
                        listener.onSuccess2(ACTION.TRANSACTION_EXTERNAL_INITIATE, transactionResponse.transaction.transactionId);
                        break;
                    case PENDING:
                    case SENT_AGAIN:
                    case IGNORED:
                        listener.onPending(ACTION.TRANSACTION_EXTERNAL_INITIATE, resultBundle);
                        break;
                    case MAX_LIMIT_REACHED:
                        listener.onFailure2(ACTION.TRANSACTION_EXTERNAL_INITIATE, "Max Limit Reached");
                        break;
                }
            } else {
                listener.onFailure2(ACTION.TRANSACTION_EXTERNAL_INITIATE, "Status Unknown");
            }
        } else {
            listener.onFailure2(ACTION.TRANSACTION_EXTERNAL_INITIATE, "");
        }
        dismissDialog();
    }

    private NetworkCallback transactionInitiateCallback = new NetworkCallback() {
        @Override
        public void onSuccess(Object response, String url) {
            // toString is called on the response without a null check, and its result is parsed as
            // JSON.
            String responseString = response.toString();
            handleTransactionResponse(responseString);
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            listener.onFailure2(ACTION.TRANSACTION_EXTERNAL_INITIATE, Utils.getErrorMessage(throwable));
            UPIWrapper.this.dismissDialog();
        }
    };

    private NetworkCallback removeVpaCallback = new NetworkCallback() {
        @Override
        public void onSuccess(Object o, String url) {
            // A successful removal carries an empty String as data.
            listener.onSuccess2(ACTION.REMOVE_EXTERNAL_VPA, "");
            dismissDialog();
        }

        @Override
        public void onFailure(Throwable throwable, String url) {
            listener.onFailure2(ACTION.REMOVE_EXTERNAL_VPA, Utils.getErrorMessage(throwable));
            UPIWrapper.this.dismissDialog();
        }
    };

    private enum TransactionStatus {SUCCESS, PENDING, IGNORED, MAX_LIMIT_REACHED, SENT_AGAIN}

    /**
     * Status precedence: collectRequestStatus SUCCESS or PENDING, matched case-insensitively, wins
     * first. Then come the flags in order: ignored, maxLimitReached, collectRequestSent. For
     * example, status "FAILED" with maxLimitReached and collectRequestSent both true gives
     * MAX_LIMIT_REACHED. If nothing matches, the result is null.
     */
    private TransactionStatus resolveStatus(TransactionResponse transactionResponse, HashMap<String, String> result) {
        TransactionResponse.Transaction transaction = transactionResponse.transaction;
        TransactionStatus returnStatus = null;
        if ("SUCCESS".equalsIgnoreCase(transaction.collectRequestStatus)) {
            returnStatus = TransactionStatus.SUCCESS;
        } else if ("PENDING".equalsIgnoreCase(transaction.collectRequestStatus)) {
            returnStatus = TransactionStatus.PENDING;
        } else if (transaction.ignored) {
            returnStatus = TransactionStatus.IGNORED;
        } else if (transaction.maxLimitReached) {
            returnStatus = TransactionStatus.MAX_LIMIT_REACHED;
        } else if (transaction.collectRequestSent) {
            returnStatus = TransactionStatus.SENT_AGAIN;
        }
        // The display texts are copied whatever the status is, and null or empty ones are skipped.
        if (null != result) {
            if (!TextUtils.isEmpty(transaction.displayMessage)) {
                result.put("display_message", transaction.displayMessage);
            }
            if (!TextUtils.isEmpty(transaction.displayHeader)) {
                result.put("display_header", transaction.displayHeader);
            }
        }
        return returnStatus;
    }
}
