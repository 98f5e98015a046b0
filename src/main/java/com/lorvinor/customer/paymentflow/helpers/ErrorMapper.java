package com.lorvinor.customer.paymentflow.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.utils.DialogHelper2;

import java.util.HashMap;

/**
 * Turns the payment flow's failures into what is logged and shown: the details of a failed call
 * for the failure log, the error dialog of a payment screen's result, and the payload of a
 * payment order handed to the payment view model.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    /** Whether the user has a card among the instruments of the payment details. */
    public static boolean hasCards(yoda.payment.model.PaymentResponse paymentResponse) {
        if (paymentResponse != null && paymentResponse.instruments != null) {
            for (yoda.payment.model.Instrument instrument : paymentResponse.instruments.values()) {
                if (instrument.attributes != null && "card".equalsIgnoreCase(instrument.attributes.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the list offers the option (an instrument or setup of that type). */
    public static boolean hasOption(java.util.List<com.lorvinor.customer.payments.models.InstrumentItem> options, String type) {
        return options != null && com.lorvinor.customer.payments.utils.PaymentUtils.containsType(options, type);
    }

    /** The failure log's details of a failed call: its status code and the server's error. */
    public static HashMap<String, String> buildErrorDetails(String statusCode, HttpsErrorCodes errorCodes) {
        HashMap<String, String> details = new HashMap<>();
        details.put("status_code", statusCode);
        if (errorCodes != null) {
            details.put("status", errorCodes.status);
            details.put("reason", errorCodes.getReason());
            details.put("error_code", errorCodes.errorCode);
        }
        return details;
    }

    /** The failure log's details of an answer that reports a failure: its status code and text. */
    public static HashMap<String, String> buildErrorText(String statusCode, String text) {
        HashMap<String, String> details = new HashMap<>();
        details.put("status_code", statusCode);
        details.put("reason", text);
        return details;
    }

    /** The failure log's details of a failed call: its error message and the server's error. */
    public static HashMap<String, String> toDisplayMessage(String errorMessage, HttpsErrorCodes errorCodes) {
        HashMap<String, String> details = buildErrorDetails(null, errorCodes);
        details.remove("status_code");
        details.put("message", errorMessage);
        return details;
    }

    /**
     * Shows the server's error (its header and text) in a dialog, or the generic failure when
     * there is none; with finishOnDismiss the activity finishes once the dialog goes.
     */
    public static void showError(HttpsErrorCodes errorCodes, DialogHelper2 dialogHelper, final Activity activity,
                                 boolean finishOnDismiss) {
        if (activity == null) {
            return;
        }
        String header = errorCodes != null && errorCodes.getHeader() != null ? errorCodes.getHeader()
                : activity.getString(R.string.generic_failure_header);
        String text = errorCodes != null && errorCodes.getText() != null ? errorCodes.getText()
                : activity.getString(R.string.generic_failure_desc);
        dialogHelper.showDialog(header, text);
        if (finishOnDismiss) {
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    activity.finish();
                }
            });
        }
    }

    /** The server's error codes of a failed request, or null when its answer carries none. */
    public static HttpsErrorCodes getErrorCode(Throwable error) {
        return com.lorvinor.customer.payments.utils.PaymentUtils.parseHttpsErrorCodes(error);
    }

    public static HttpsErrorCodes getErrorCodes(Throwable error) {
        return getErrorCode(error);
    }

    public static HttpsErrorCodes map(Throwable error) {
        return getErrorCode(error);
    }

    public static HttpsErrorCodes parseError(Throwable error) {
        return getErrorCode(error);
    }

    public static HttpsErrorCodes mapError(Throwable error) {
        return getErrorCode(error);
    }

    /** Shows a failed request's error (see showError). */
    public static void handleError(HttpsErrorCodes errorCodes, DialogHelper2 dialogHelper, Activity activity,
                                   boolean finishOnDismiss) {
        showError(errorCodes, dialogHelper, activity, finishOnDismiss);
    }

    /**
     * Shows a failed request's error (see showError); the listener is told once the dialog goes.
     */
    public static void handleError(HttpsErrorCodes errorCodes, DialogHelper2 dialogHelper, Activity activity,
                                   DialogHelper2.DismissListener dismissListener) {
        showError(errorCodes, dialogHelper, activity, false);
        if (activity != null) {
            dialogHelper.setDismissListener(dismissListener);
        }
    }

    /** Shows the error a payment screen sent back with its result (see showPaymentError). */
    public static void showError(Intent data, DialogHelper2 dialogHelper, Context context) {
        if (data != null) {
            showPaymentError(data, dialogHelper, context);
        }
    }

    /** The payload of a payment order for the payment view model: its order id and merchant id. */
    public static HashMap<String, String> buildDortarixPayload(String orderId, String merchantId) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("orderId", orderId);
        payload.put("merchantId", merchantId);
        return payload;
    }

    /** Shows the error a payment screen sent back with its result: its header and message. */
    public static void showPaymentError(Intent data, DialogHelper2 dialogHelper, Context context) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            dialogHelper.showDialog(extras.getString("header"), extras.getString("message"));
        }
    }

    /**
     * The note shown in place of the payment mode before booking: for the wallet ("OM") whose
     * balance falls short of a known fare (fare is -1 until known), the low balance text; null
     * otherwise.
     */
    public static com.lorvinor.olamoneyrest.models.PreBookMessage getPreBookMessage(Context context, String type, double fare) {
        if (context == null || fare < 0 || !"OM".equalsIgnoreCase(type)) {
            return null;
        }
        // The wallet balance UserProfile keeps in the default preferences.
        int balance = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("olaMoneyBalance", 0);
        if (balance >= fare) {
            return null;
        }
        com.lorvinor.olamoneyrest.models.PreBookMessage message = new com.lorvinor.olamoneyrest.models.PreBookMessage();
        message.mMessage = context.getString(R.string.low_balance_text);
        message.mBalanceSpannable = new android.text.SpannableString(context.getString(R.string.insufficient_wallet_balance));
        return message;
    }
}
