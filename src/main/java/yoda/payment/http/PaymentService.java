package yoda.payment.http;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The payment calls of the ride summary: the user's payment details (instrument list), starting
 * the payment of a ride with an instrument, and confirming an outside (UPI) transaction. Each builds
 * a RequestConfig and hands it to the data manager, as PaymentFetcher does.
 */
public class PaymentService {
    private Context context;
    private DataManager dataManager;

    private PaymentService(DataManager dataManager) {
        this.context = dataManager.getContext();
        this.dataManager = dataManager;
    }

    public static PaymentService create(DataManager dataManager) {
        return new PaymentService(dataManager);
    }

    /** The user's instruments and payment state; the answer is an InstrumentListResponse. */
    public void fetchPaymentDetails(ResultCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", dataManager.getCurrentRide().getUserId());
        submit("v4/payment/instrument_list", Request.Method.GET, InstrumentListResponse.class, callback,
                new RequestConfig.Builder().setMapBody(paramMap));
    }

    /** Starts paying with an instrument; the answer is a CardDetailResponse. */
    public void initiatePayment(ResultCallback callback, JSONObject paymentJson) {
        submit("v3/payment/initiate_payment", Request.Method.POST, CardDetailResponse.class, callback,
                new RequestConfig.Builder().setJsonBody(paymentJson));
    }

    /** Confirms a transaction made outside the app (its id and mode are in the params). */
    public void confirmTransaction(ResultCallback callback, Map<String, String> params) {
        submit("v3/payment/confirm_transaction", Request.Method.POST, GenericResponse.class, callback,
                new RequestConfig.Builder().setMapBody(params));
    }

    /**
     * Pays the user's outstanding due (the shuttle pay-due screen's "pay now") from the wallet; the
     * answer is a PaymentDueResponse.
     */
    public void requestPayment(WeakReference<ResultCallback> callbackRef) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", dataManager.getCurrentRide().getUserId());
        submit("v3/payment/pay_due", Request.Method.POST,
                com.lorvinor.customer.shuttle.model.PaymentDueResponse.class, callbackRef.get(),
                new RequestConfig.Builder().setMapBody(paramMap));
    }

    public void fetchInstruments(ResultCallback callback) {
        fetchPaymentDetails(callback);
    }

    /** The hash with which the card vault stores a new card of the user; the answer is a HashResponse. */
    public void fetchCardHash(ResultCallback callback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", dataManager.getCurrentRide().getUserId());
        submit("v3/payment/get_card_hash", Request.Method.POST,
                com.lorvinor.customer.payments.models.HashResponse.class, callback,
                new RequestConfig.Builder().setMapBody(paramMap));
    }

    /**
     * Validates a card the vault stored (its token and id there) with the user's zip code and place; the answer
     * is a CardValidationResponse with the payment that adds it.
     */
    public void validateSavedCard(ResultCallback callback, String cardToken, String zipCode, String lat, String lng,
                                  String sessionId, String source, String cardId) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", dataManager.getCurrentRide().getUserId());
        paramMap.put("card_token", cardToken);
        paramMap.put("card_id", cardId);
        paramMap.put("zip_code", zipCode);
        paramMap.put("lat", lat);
        paramMap.put("lng", lng);
        paramMap.put("session_id", sessionId);
        paramMap.put("source", source);
        submit("v3/payment/validate_saved_card", Request.Method.POST,
                com.lorvinor.customer.payments.models.CardValidationResponse.class, callback,
                new RequestConfig.Builder().setMapBody(paramMap));
    }

    /** Tells the server the card's adding payment went through; the answer is a PaymentStatusResponse. */
    public void notifyAddCardPayment(ResultCallback callback, Map<String, String> params) {
        submit("v3/payment/notify_add_card", Request.Method.POST,
                com.lorvinor.customer.payments.models.PaymentStatusResponse.class, callback,
                new RequestConfig.Builder().setMapBody(params));
    }

    /** The request config carries the HTTP method in its "retries" value (see RequestConfig.Builder.setMethod). */
    private void submit(String url, int method, Class responseClass, ResultCallback callback,
                        RequestConfig.Builder builder) {
        final RequestConfig requestConfig = builder
                .setUrl(url)
                .setResponseClass(responseClass)
                .setPriority(Request.Priority.IMMEDIATE)
                .setMethod(method)
                .setLogTag(url)
                .setListener(new WeakReference<>(callback))
                .build();
        this.dataManager.submitRequest(new SimpleNetwork(context, requestConfig));
    }
}
