/*
 * Turns a caller's UpiAction into work. Adding a VPA, showing its details or re-authorising opens
 * a screen, while removing a VPA or starting a payment goes through the singleton UpiRestClient
 * and ends in a call on the UpiActionListener. The constructor hands the config and that same
 * listener to the client, so the screens can reach the listener through the client. Each network
 * callback clears the client's listener once it has reported, so screens that read the listener
 * from the client find none until setListener runs again. A payment response is parsed from JSON,
 * mapped to a collect status and delivered as success, pending or failure.
 */
package com.lorvinor.upi.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.rest.UpiRestClient;
import com.lorvinor.upi.rest.model.TransactionResponse;
import com.lorvinor.upi.utils.EventTracker;
import com.lorvinor.upi.utils.Utils;

import java.util.HashMap;

public class UpiFlowController {

    private UpiActionListener listener;
    private UpiRestClient restClient;
    private final Activity activity;

    /**
     * Answers the initiate-payment request; the toString of the success object is taken as the
     * response JSON.
     */
    private NetworkCallback initiateCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            listener.onFailure(UpiAction.TRANSACTION_EXTERNAL_INITIATE, Utils.getErrorMessage(throwable));
            clearRestListener();
        }

        @Override
        public void onSuccess(Object o, String s) {
            String jsonData = o.toString();
            handleTransactionResponse(jsonData);
        }
    };

    /**
     * A removal success carries no data, so the listener gets an empty string; both outcomes then
     * clear the client's listener.
     */
    private NetworkCallback removeCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            listener.onFailure(UpiAction.REMOVE_EXTERNAL_VPA, Utils.getErrorMessage(throwable));
            clearRestListener();
        }

        @Override
        public void onSuccess(Object o, String s) {
            listener.onSuccess(UpiAction.REMOVE_EXTERNAL_VPA, "");
            clearRestListener();
        }
    };

    public UpiFlowController (Activity activity, UpiActionListener listener, UpiConfigProvider configProvider) {
        this.listener = listener;
        this.activity = activity;
        // The config must be set before any request, since the client reads its network provider
        // and staging flag from it.
        restClient = UpiRestClient.getInstance();
        UpiRestClient.getInstance().setConfig(configProvider.getConfig());
        restClient.setListener(listener);
    }

    public interface UpiConfigProvider {
        UpiSdkConfig getConfig();
    }


    // Looks up the drawable whose name is built from the given code.
    public static int getDrawableId(Context context, String paytabCode){
        // getIdentifier returns 0 when no drawable has the built name, so an unknown code yields
        // 0.
        return context.getResources()
                .getIdentifier(context.getString(UpiStringIds.bank_icon_name, paytabCode), "drawable", context.getPackageName());

    }

    /**
     * Tests run in a fixed order. A SUCCESS or PENDING status string, matched without regard to
     * case, wins over the ignored, maxLimitReached and collectRequestSent flags, which are tried
     * in that order, and null comes back when none applies. For example, status "failed" with
     * ignored and maxLimitReached both true gives IGNORED. A non-empty display message and header
     * are copied into container under display_message and display_header.
     */
    private PaymentStatus mapCollectStatus (TransactionResponse response, HashMap<String, String> container) {
        PaymentStatus status = null;
        TransactionResponse.Transaction transaction = response.transaction;

        if ("SUCCESS".equalsIgnoreCase(transaction.collectRequestStatus)) {
            status = PaymentStatus.SUCCESS;
        } else if ("PENDING".equalsIgnoreCase(transaction.collectRequestStatus)) {
            status = PaymentStatus.PENDING;
        } else if (transaction.ignored) {
            status = PaymentStatus.IGNORED;
        } else if (transaction.maxLimitReached) {
            status = PaymentStatus.MAX_LIMIT_REACHED;
        } else if (transaction.collectRequestSent){
            status = PaymentStatus.SENT_AGAIN;
        }

        if (container != null) {
            if (!TextUtils.isEmpty(transaction.displayMessage)) {
                container.put("display_message", transaction.displayMessage);
            }
            if (!TextUtils.isEmpty(transaction.displayHeader)) {
                container.put("display_header", transaction.displayHeader);
            }
        }

        return status;
    }

    private void initiateExternalPayment(UPIPaymentParams params) {
        EventTracker.logEvent("Ride payment initiated for external UPI ID");
        restClient.initiatePayment(params, initiateCallback, "transaction_initiate");
    }

    private void handleTransactionResponse(String transactionJson) {
        // A null parse result is reported as a failure with an empty message; otherwise the
        // message map filled by mapCollectStatus goes along with pending outcomes.
        TransactionResponse response = new Gson().fromJson(transactionJson, TransactionResponse.class);
        HashMap<String, String> msg;
        if (response != null) {
            msg = new HashMap<>();
            PaymentStatus status = mapCollectStatus(response, msg);
            if(status != null) {
                switch (status) {
                    case SUCCESS:
                        // Only the success path hands back data from the response: the transaction
                        // id.
                        listener.onSuccess(UpiAction.TRANSACTION_EXTERNAL_INITIATE, response.transaction.transactionId);
                        break;
                    case PENDING:
                    case IGNORED:
                    case SENT_AGAIN:
                        listener.onPending(UpiAction.TRANSACTION_EXTERNAL_INITIATE, msg);
                        break;
                    case MAX_LIMIT_REACHED:
                        listener.onFailure(UpiAction.TRANSACTION_EXTERNAL_INITIATE, "Max Limit Reached");
                        break;
                }
            } else {
                // A response that matched no status rule lands here.
                listener.onFailure(UpiAction.TRANSACTION_EXTERNAL_INITIATE, "Status Unknown");
            }
        } else {
            listener.onFailure(UpiAction.TRANSACTION_EXTERNAL_INITIATE, "");
        }
        // Reached on every path, so the client's listener is cleared after any outcome has been
        // delivered.
        clearRestListener();
    }

    private void clearRestListener() {
        restClient.clearListener();
    }

    private void openAddVpaScreen() {
        Intent intent = new Intent(activity, AddVPAActivity.class);
        // The add-VPA result returns to this activity's onActivityResult under request code 1200.
        activity.startActivityForResult(intent, 1200);
    }

    private void removeExternalVpa(UPIPaymentParams params) {
        restClient.removeVpa(params, removeCallback, "remove_vpa");
    }

    private void openReAuth(UPIPaymentParams params){
        if(activity != null){
            Intent intent = new Intent(activity, ReAuthActivity.class);
            intent.putExtra("instrument_id", params.instrumentId);
            intent.putExtra("pre_auth_amount", params.preAuthAmount);
            intent.putExtra("user_id", params.userId);
            activity.startActivity(intent);
        }
    }

    private void openVpaDetail(UPIPaymentParams params) {
        EventTracker.logEvent("Click on added external upi id");
        if(activity != null){
            Intent intent = new Intent(activity, VpaDetailActivity.class);
            // These keys are the ones VpaDetailActivity reads; it closes itself when vpa or
            // instrument_id is empty.
            intent.putExtra("vpa", params.vpa);
            intent.putExtra("instrument_id", params.instrumentId);
            intent.putExtra("user_id", params.userId);
            activity.startActivity(intent);
        }
    }


   private void routeVpaDetail(UPIPaymentParams params){
        // Only the exact lowercase authpending status opens re-authorisation; any other value,
        // null included, opens the detail screen.
        if("authpending".equals(params.authStatus)){
            openReAuth(params);
        }else{
            openVpaDetail(params);
        }
   }

    public void handleAction(UpiAction action, UPIPaymentParams params) {
        // TRANSACTION_EXTERNAL_COMPLETE has no case, so that action does nothing here;
        // ADD_EXTERNAL_VPA ignores params.
        switch(action) {
            case ADD_EXTERNAL_VPA:
                openAddVpaScreen();
                break;
            case TRANSACTION_EXTERNAL_INITIATE:
                initiateExternalPayment(params);
                break;
            case REMOVE_EXTERNAL_VPA:
                removeExternalVpa(params);
                break;
            case SHOW_VPA_DETAIL:
                routeVpaDetail(params);
                break;
        }
    }

    public enum UpiAction {
        ADD_EXTERNAL_VPA,
        TRANSACTION_EXTERNAL_INITIATE,
        TRANSACTION_EXTERNAL_COMPLETE,
        REMOVE_EXTERNAL_VPA,
        SHOW_VPA_DETAIL
    }

    public interface UpiActionListener {
        void onSuccess(UpiAction action, Object data);
        void onFailure(UpiAction action, Object data);
        void onPending(UpiAction action, Object data);

        /**
         * A screen of the flow ended: an empty message is a success, any other a failure with
         * that message.
         */
        default void onResult(UpiAction action, String message) {
            if (TextUtils.isEmpty(message)) {
                onSuccess(action, "");
            } else {
                onFailure(action, message);
            }
        }

        /**
         * The user left a screen of the flow; reported as a failure with the given message.
         */
        default void onCancel(UpiAction action, String message) {
            onFailure(action, message);
        }

    }

    /**
     * Internal outcome of mapCollectStatus: PENDING, IGNORED and SENT_AGAIN all reach the listener
     * as onPending, and MAX_LIMIT_REACHED as a failure.
     */
    private enum PaymentStatus {
        SUCCESS,
        PENDING,
        IGNORED,
        MAX_LIMIT_REACHED,
        SENT_AGAIN
    }
}
