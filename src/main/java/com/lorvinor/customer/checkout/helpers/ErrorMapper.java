package com.lorvinor.customer.checkout.helpers;

import android.content.Context;
import android.content.Intent;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.utils.DialogHelper2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns payment errors into what the ride summary's checkout logs and shows: the details of a
 * failed payment call, the error a payment screen hands back, and the payload of a Google Pay order.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    /** The message and server codes of a failed payment call, for the payment log. */
    public static Map<String, String> buildErrorInfo(String errorMessage, HttpsErrorCodes errorCodes) {
        Map<String, String> info = new HashMap<>();
        info.put("error_message", errorMessage);
        if (errorCodes != null) {
            info.put("error_code", errorCodes.getMsgIDCode());
            info.put("error_reason", errorCodes.getReason());
            info.put("error_text", errorCodes.getText());
        }
        return info;
    }

    /** The code and text of a failed payment answer, for the payment log. */
    public static Map<String, String> buildErrorInfo(String errorCode, String errorText) {
        Map<String, String> info = new HashMap<>();
        info.put("error_code", errorCode);
        info.put("error_text", errorText);
        return info;
    }

    /**
     * The payment request the Google Pay flow starts from: the order and the merchant it is paid to
     * (DortarixPaymentViewModel.processPayment reads "merchantId" back when it needs init data).
     */
    public static HashMap<String, String> buildGpayPayload(String orderId, String merchantId) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("orderId", orderId);
        payload.put("merchantId", merchantId);
        return payload;
    }

    /** Shows the header and message a payment screen put in its result. */
    public static void showResultError(Intent data, DialogHelper2 dialogHelper, Context context) {
        if (data == null || dialogHelper == null) return;
        dialogHelper.showDialog(data.getStringExtra("header"), data.getStringExtra("message"));
    }
}
