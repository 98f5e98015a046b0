/*
 * Singleton that builds JSON bodies with Gson and passes them, with a callback, to the network
 * provider of the UpiSdkConfig given to setConfig. It also holds the one UpiActionListener shared
 * by UpiFlowController and the UPI screens. setConfig must come before any request method, since
 * each request method reads the provider and the staging flag from the config. Every request is a
 * POST to the base URL plus a fixed path, and the callback travels only as a WeakReference, so
 * that reference alone does not keep it alive.
 */
package com.lorvinor.upi.rest;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.UPIInit;
import com.lorvinor.upi.core.UPIPaymentParams;
import com.lorvinor.upi.core.UpiFlowController;
import com.lorvinor.upi.core.UpiSdkConfig;
import com.lorvinor.upi.rest.model.AddVPARequest;
import com.lorvinor.upi.rest.model.GenericRequest;
import com.lorvinor.upi.rest.model.InitiatePaymentRequest;
import com.lorvinor.upi.rest.model.Instrument;
import com.lorvinor.upi.rest.model.PaymentDetails;
import com.lorvinor.upi.rest.model.PreAuthRequest;
import com.lorvinor.upi.rest.model.RemoveVPARequest;
import com.lorvinor.upi.rest.model.UPICommand;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

public class UpiRestClient {

    private static UpiRestClient instance;
    private UpiFlowController.UpiActionListener listener;
    private final UPIInit upiInit = new UPIInit();

    private UpiRestClient() {
    }

    @NonNull
    private Map<String, Object> toMap(Object request, Class clazz) {
        Gson gson = new Gson();
        String paramsJson = gson.toJson(request, clazz);
        Type type = new TypeToken<Map<String, Object>>(){}.getType();
        return gson.fromJson(paramsJson, type);
    }

    private String toGenericJson(UPICommand command, Map<String, Object> params) {
        // initiatePreAuth posts this envelope to the shared v1/upi/ path, with the command naming
        // the operation.
        GenericRequest genericRequest = new GenericRequest(command, params);
        return toJson(genericRequest, GenericRequest.class);
    }

    /**
     * Creates the client on the first call; later calls return that same object, so the listener
     * and config are shared by all callers.
     */
    public static UpiRestClient getInstance() {
        if (instance == null) {
            synchronized (UpiRestClient.class) {
                if (instance == null) {
                    instance = new UpiRestClient();
                }

            }
        }
        return instance;
    }

    private String getBaseUrl() {
        String baseUrl = "";
        // With staging set, the backend.url property is never read; an unset or empty property
        // leaves the production host.
        if (upiInit.getConfig().isStaging()) {
            baseUrl = "http://staging-api.example/";
        } else {
            // The setting backend.url points the UPI host at the stand-in backend, as it does BuildConfiguration's.
            baseUrl = System.getProperty("backend.url", "").isEmpty() ? "https://api.example/" : System.getProperty("backend.url");
        }
        return baseUrl;

    }


    private String toJson(Object jsonObject, Class clazz) {
        return new Gson().toJson(jsonObject, clazz);
    }

    public AuthHandler getAuthManager() {
        // No auth handler until a UPI flow has set the config (the screens then skip the auth wait).
        return upiInit.getConfig() == null ? null : upiInit.getConfig().getAuthHandler();
    }

    public void addVpa(String merchantRequestId,
                       String customerVpa,
                       String customerMobileNumber,
                       String bankCode,
                       NetworkCallback networkCallback, String tag) {
        AddVPARequest request = new AddVPARequest();
        request.merchantRequestId = merchantRequestId;
        request.customerVpa = customerVpa;
        request.customerMobileNumber = customerMobileNumber;
        // The merchant request id doubles as the bank account unique id.
        request.bankAccountUniqueId = merchantRequestId;
        request.bankCode = bankCode;
        request.vpaType = "external";
        String jsonBody = toJson(request, AddVPARequest.class);
        // getBytes without a charset encodes with the platform default.
        upiInit.getConfig().getNetworkProvider().createServerRequest(new WeakReference<>(networkCallback), "POST", getBaseUrl() + "v1/upi/add_vpa", jsonBody.getBytes(), tag);
    }


    public void removeVpa(UPIPaymentParams params, NetworkCallback networkCallback, String tag) {
        RemoveVPARequest request = new RemoveVPARequest();
        request.userId = params.userId;
        request.instrumentId = params.instrumentId;
        String jsonBody = toJson(request, RemoveVPARequest.class);
        upiInit.getConfig().getNetworkProvider().createServerRequest(new WeakReference<>(networkCallback), "POST", getBaseUrl() + "v3/payment/remove_card", jsonBody.getBytes(), tag);
    }

    public void initiatePayment(UPIPaymentParams params, NetworkCallback networkCallback, String tag) {
        InitiatePaymentRequest request = new InitiatePaymentRequest();
        // params.paymentDetails must be set, since its breakups and instrument type are copied
        // into the request.
        PaymentDetails paymentDetails = params.paymentDetails;
        request.paymentBreakup = paymentDetails.paymentBreakups;
        request.userId = params.userId;
        request.instrumentId = params.instrumentId;
        request.instrumentType = paymentDetails.getInstrumentType();
        request.bookingId = params.bookingId;
        request.carCategory = params.carCategory;
        String jsonBody = toJson(request, InitiatePaymentRequest.class);
        upiInit.getConfig().getNetworkProvider().createServerRequest(new WeakReference<>(networkCallback), "POST", getBaseUrl() + "v3/payment/initiate_payment", jsonBody.getBytes(), tag);
    }


    public void initiatePreAuth(long instrumentId, NetworkCallback networkCallback, String tag) {
        PreAuthRequest request = new PreAuthRequest();
        request.instrument = new Instrument();
        // The id goes in as a long but passes through toMap, so it is sent as a decimal, for
        // example 42.0.
        request.instrument.instrumentId = instrumentId;

        Map<String, Object> params = toMap(request, PreAuthRequest.class);
        String jsonBody = toGenericJson(UPICommand.initiate_vpa_preauth, params);

        upiInit.getConfig().getNetworkProvider().createServerRequest(new WeakReference<>(networkCallback), "POST", getBaseUrl()  + "v1/upi/", jsonBody.getBytes(), tag);
    }

    public void setListener(UpiFlowController.UpiActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called by UpiFlowController after each network outcome and by VpaDetailActivity on destroy;
     * later getListener calls return null.
     */
    public void clearListener() {
        this.listener = null;
    }

    public UpiFlowController.UpiActionListener getListener() {
        return this.listener;
    }

    public void setConfig(UpiSdkConfig config) {
        // Replaces the config for every user of the singleton, including requests made from the
        // screens.
        upiInit.setConfig(config);
    }
}
