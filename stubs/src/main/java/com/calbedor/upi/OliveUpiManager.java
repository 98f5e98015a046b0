/*
 * Stand-in for the entry of the bank's UPI library (the bank's switch with the NPCI common library), which is not
 * here. It does the library's work through the bank's side, the stand-in backend (the setting backend.url): device
 * binding to the mobile number of the handshake, the bank list, discovery of the customer's accounts at a bank, the
 * UPI PIN set with the debit card, the VPA on an account, the customer's accounts with their VPAs, payment and
 * removal. Each request is answered on the main thread through the listener, with the request's type code, as the
 * library answers; a request the bank refuses answers the failure with the bank's code. No PIN pad is shown: the
 * common library's own screen is not here, so a PIN set with a valid card is taken as entered.
 */
package com.calbedor.upi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calbedor.upi.transport.OliveUpiEventListener;
import com.calbedor.upi.transport.api.Result;
import com.calbedor.upi.transport.model.Account;
import com.calbedor.upi.transport.model.Bank;
import com.calbedor.upi.transport.model.BeneVpa;
import com.calbedor.upi.transport.model.CustomerBankAccounts;
import com.calbedor.upi.transport.model.OliveUpiException;
import com.calbedor.upi.transport.model.sdk.CustomerProfileTempBean;
import com.calbedor.upi.transport.model.sdk.SDKHandshake;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OliveUpiManager {
    private static final String DISCONNECTED = "CLSD";
    private static final Gson GSON = new Gson();
    private static OliveUpiManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OliveUpiEventListener listener;
    /** The mobile number the device is bound to by the last handshake; null until then. */
    private String mobile;

    private OliveUpiManager() {
    }

    public static synchronized OliveUpiManager getInstance(Context context) {
        if (instance == null) {
            instance = new OliveUpiManager();
        }
        return instance;
    }

    public void setListener(OliveUpiEventListener listener) {
        this.listener = listener;
    }

    /** Forgets the registered listener and the device binding. */
    public void clearSDK() {
        listener = null;
        mobile = null;
    }

    public void initiateSDK(SDKHandshake handshake) throws OliveUpiException {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", handshake.getMobileNumber());
        body.addProperty("device_id", handshake.getDeviceid());
        body.addProperty("app_id", handshake.getAppid());
        call(43, "upi/bank/bind", body, new TypeToken<Result<CustomerProfileTempBean>>() { }.getType(), true);
    }

    public void fetchListBanks() throws OliveUpiException {
        call(21, "upi/bank/banks", new JsonObject(), new TypeToken<Result<ArrayList<Bank>>>() { }.getType(), false);
    }

    public void fetchMyAccounts() throws OliveUpiException {
        // The library answers this one with the list itself, not a Result.
        call(54, "upi/bank/accounts", bound(), new TypeToken<ArrayList<CustomerBankAccounts>>() { }.getType(), false);
    }

    public void activateAccount(String iin, Account account, String cardNumber, String expiry, boolean isAtmPin)
            throws OliveUpiException {
        JsonObject body = withAccount(account);
        body.addProperty("card_last_digits", cardNumber);
        body.addProperty("card_expiry", expiry);
        call(8, "upi/bank/pin", body, new TypeToken<Result<Object>>() { }.getType(), false);
    }

    public void changeMpin(String iin, Account account) throws OliveUpiException {
        call(28, "upi/bank/pin/change", withAccount(account), new TypeToken<Result<Object>>() { }.getType(), false);
    }

    public void FetchAccountonIIN(String iin, String accountType) throws OliveUpiException {
        JsonObject body = bound();
        body.addProperty("iin", iin);
        body.addProperty("account_type", accountType);
        call(50, "upi/bank/discover", body, new TypeToken<Result<ArrayList<Account>>>() { }.getType(), false);
    }

    public void updateVPA(String vpa, Account account) throws OliveUpiException {
        JsonObject body = withAccount(account);
        body.addProperty("new_vpa", vpa);
        call(55, "upi/bank/vpa", body, new TypeToken<Result<ArrayList<CustomerBankAccounts>>>() { }.getType(), false);
    }

    public void checkBalance(Account account) throws OliveUpiException {
        call(19, "upi/bank/balance", withAccount(account), new TypeToken<Result<Object>>() { }.getType(), false);
    }

    public void initiatePay(Account account, BeneVpa payee, String amount, String remarks, String refUrl,
                            String refCategory, String payeeName, String payeeAccount, String initiationMode,
                            String mcc, String orderId, String purpose, String transactionId, String subType,
                            String mode, String category, Object extras) throws OliveUpiException {
        JsonObject body = withAccount(account);
        body.addProperty("payee_vpa", payee.getVpa());
        body.addProperty("amount", amount);
        body.addProperty("remarks", remarks);
        body.addProperty("order_id", orderId);
        body.addProperty("transaction_id", transactionId);
        call(10, "upi/bank/pay", body, new TypeToken<Result<Object>>() { }.getType(), false);
    }

    public void accountRemove(Account account) throws OliveUpiException {
        call(56, "upi/bank/remove", withAccount(account), new TypeToken<Result<Object>>() { }.getType(), false);
    }

    /** The bound mobile number as a request body; a request before binding finds the library not connected. */
    private JsonObject bound() throws OliveUpiException {
        if (mobile == null) throw new OliveUpiException(DISCONNECTED);
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        return body;
    }

    private JsonObject withAccount(Account account) throws OliveUpiException {
        JsonObject body = bound();
        body.add("account", GSON.toJsonTree(account));
        return body;
    }

    /**
     * Posts the request to the bank's side and answers the listener on the main thread with the request's type: the
     * answer on success (a Result with code "00", or the list), else the bank's Result (or the failure) as failure.
     */
    private void call(int type, String path, JsonObject body, Type answerType, boolean binding)
            throws OliveUpiException {
        String base = System.getProperty("backend.url", "");
        if (base.isEmpty() || listener == null) throw new OliveUpiException(DISCONNECTED);
        OliveUpiEventListener to = listener;
        worker.execute(() -> {
            Object answer;
            boolean ok;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                boolean success = connection.getResponseCode() < 400;
                try (InputStream in = success ? connection.getInputStream() : connection.getErrorStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    answer = GSON.fromJson(text, success ? answerType : new TypeToken<Result<Object>>() { }.getType());
                }
                ok = success;
                if (ok && binding) mobile = body.get("mobile").getAsString();
            } catch (Exception e) {
                answer = new OliveUpiException(DISCONNECTED);
                ok = false;
            }
            Object result = answer;
            boolean succeeded = ok;
            main.post(() -> {
                if (succeeded) to.onSuccessResponse(type, result);
                else to.onFailureResponse(type, result);
            });
        });
    }
}
