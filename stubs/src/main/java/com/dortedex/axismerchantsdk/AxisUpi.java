/*
 * Stand-in for the bank's UPI merchant library (com.dortedex.axismerchantsdk), which is not in the tree and not
 * served: it runs a UPI payment (an intent's or a collect request's) with the params the merchant's server signed, at
 * the bank's side on the stand-in backend (backend.url, upi/bank/merchant_pay), and hands the gateway's answer back.
 * No PIN pad (the NPCI common library's screen) is shown.
 */
package com.dortedex.axismerchantsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AxisUpi {

    /**
     * The result Intent of a UPI payment from the gateway's answer: each field as an extra, and all of them in
     * "response" as a query string (txnId=..&Status=..), the form UPI apps hand back.
     */
    public static Intent getIntentTransactionResponse(Map<String, String> response) {
        Intent intent = new Intent();
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> field : response.entrySet()) {
            intent.putExtra(field.getKey(), field.getValue());
            query.appendQueryParameter(field.getKey(), field.getValue());
        }
        String encoded = query.build().getEncodedQuery();
        intent.putExtra("response", encoded == null ? "" : encoded);
        return intent;
    }

    /** Told the end of a transaction: the gateway's answer (status, errorCode, errorDescription, gatewayTransactionId...). */
    public interface TransactionListener {
        void onTransactionResponse(HashMap<String, String> response);
    }

    /**
     * Pays at the bank with the signed params (MerchantKeys names), answering the listener on the main thread; a bank
     * that can't be reached answers FAILURE.
     */
    public static void startTransaction(Map<String, String> params, TransactionListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HashMap<String, String> answer;
            try {
                String base = System.getProperty("backend.url", "");
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "upi/bank/merchant_pay").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new Gson().toJson(params).getBytes(StandardCharsets.UTF_8));
                }
                boolean ok = connection.getResponseCode() < 400;
                try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                    answer = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                            new TypeToken<HashMap<String, String>>() { }.getType());
                }
            } catch (Exception e) {
                answer = new HashMap<>();
                answer.put("status", "FAILURE");
                answer.put("errorCode", "NETWORK_ERROR");
                answer.put("errorDescription", "The bank could not be reached");
            }
            HashMap<String, String> response = answer;
            main.post(() -> listener.onTransactionResponse(response));
        }).start();
    }
}
