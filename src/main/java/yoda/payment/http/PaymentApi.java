/*
 * Declares the payment backend as a Retrofit interface: each method binds an HTTP verb and a path
 * relative to the client's base URL, and returns a NetworkRequest whose success type is the parsed
 * response body and whose error type is HttpsErrorCodes. GET methods send their string map as URL
 * query parameters through @QueryMap, while POST methods hand their argument to the configured
 * converter as the request body. Several calls return a raw JsonObject, which leaves the caller to
 * read the fields itself, and two pairs of methods share a response type while posting to
 * different paths.
 */
package yoda.payment.http;

import com.google.gson.JsonObject;
import com.ixtatix.network.NetworkRequest;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.InstrumentSelectionRequest;
import com.lorvinor.customer.payments.models.PaymentDemandRequest;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.payments.models.RidePaymentRequest;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import yoda.payment.model.SessionResponseData;
import yoda.payment.model.UpiAccountUpdateRequest;
import yoda.payment.model.UpiIntentUpdateRequest;
import yoda.payment.model.UpiIntentUpdateResponse;
import yoda.rearch.models.PendingPaymentRequest;
import yoda.rearch.models.payments.PaymentStatusRequest;

public interface PaymentApi {
    /**
     * Sends each map entry as a query parameter; an empty map produces a bare request to the path.
     */
    @GET("v4/payment/instrument_list")
    NetworkRequest<InstrumentListResponse, HttpsErrorCodes> getInstruments(@QueryMap Map<String, String> params);

    @GET("v3/payment/outstanding")
    NetworkRequest<RidePaymentDetail, HttpsErrorCodes> getOutstandingPayment(@QueryMap Map<String, String> params);

    /**
     * Same path, parameters and response type as getInstruments; the only difference is the three
     * fixed headers, each carrying the value 2000, which go out with this call and not with the
     * other.
     */
    @GET("v4/payment/instrument_list")
    @Headers({
            "connection_time_out:2000",
            "read_time_out:2000",
            "write_time_out:2000"})
    NetworkRequest<InstrumentListResponse, HttpsErrorCodes> getInstrumentsWithTimeouts(@QueryMap Map<String, String> params);

    @POST("v3/payment/upi_intent/create_update")
    NetworkRequest<UpiIntentUpdateResponse, HttpsErrorCodes> createUpiIntentUpdate(@Body UpiIntentUpdateRequest upiIntentUpdateRequest);

    @POST("v3/payment/status")
    NetworkRequest<PaymentStatusResponse, HttpsErrorCodes> getPaymentStatus(@Body PaymentStatusRequest paymentStatusRequest);

    /**
     * The string map is serialized as one flat JSON object, with one field per entry.
     */
    @POST("v3/payment/get_merchant_session_token")
    NetworkRequest<SessionResponseData,HttpsErrorCodes> getMerchantSessionToken(@Body HashMap<String,String> sdkHash);

    /**
     * initiatePayment and activateAndPay take the same request and response types and differ only
     * in the path they post to.
     */
    @POST("v3/payment/initiate_payment")
    NetworkRequest<CardDetailResponse, HttpsErrorCodes> initiatePayment(@Body PendingPaymentRequest request);

    @POST("v3/payment/activate_and_pay")
    NetworkRequest<CardDetailResponse, HttpsErrorCodes> activateAndPay(@Body PendingPaymentRequest request);

    /**
     * Returns the untyped JSON tree, so the caller must pick the fields it needs out of the
     * JsonObject.
     */
    @POST("v4/payment/purchase_status")
    NetworkRequest<JsonObject, HttpsErrorCodes> getPurchaseStatus(@Body RidePaymentRequest paymentRequest);

    @POST("v4/payment/instrument/default")
    NetworkRequest<GenericResponse, HttpsErrorCodes> setDefaultInstrument(@Body Map<String, String> request);

    @POST("v4/payment/initiate_purchase")
    NetworkRequest<CardDetailResponse, HttpsErrorCodes> initiatePurchase(@Body PaymentDemandRequest request);

    @POST("v3/payment/instrument/balance/bulk")
    NetworkRequest<WalletBalanceResponse, HttpsErrorCodes> getWalletBalances(@Body WalletBalanceRequest requestObject);

    @POST("v4/payment/change_payment")
    NetworkRequest<CardDetailResponse, HttpsErrorCodes> changePayment(@Body InstrumentSelectionRequest request);

    /**
     * Shares UpiIntentUpdateResponse with createUpiIntentUpdate, so both answers are read through
     * the same model.
     */
    @POST("v3/payment/razorpay/addOrUpdateInstrument")
    NetworkRequest<UpiIntentUpdateResponse, HttpsErrorCodes> addOrUpdateRazorpayInstrument(@Body UpiAccountUpdateRequest request);

    /** A card sealed with the card gateway's key (AddCardRequest); the answer's status says what is next. */
    @POST("v3/payment/add_card")
    NetworkRequest<JsonObject, HttpsErrorCodes> addCard(@Body JsonObject request);

    /**
     * Both the request and the answer are raw JsonObject trees; the caller builds and reads every
     * field by name.
     */
    @POST("v3/payment/add_card_and_pay")
    NetworkRequest<JsonObject, HttpsErrorCodes> addCardAndPay(@Body JsonObject request);

    @POST("v3/payment/continue_add_card")
    NetworkRequest<JsonObject, HttpsErrorCodes> continueAddCard(@Body JsonObject request);

    @POST("v3/payment/si_consent")
    NetworkRequest<yoda.payment.model.SiToggleResponse, HttpsErrorCodes> toggleSiConsent(@Body Map<String, String> params);

    /** Renames a saved card: its instrument_id and attributes.card_name. */
    @POST("v4/payment/update_card_attributes")
    NetworkRequest<GenericResponse, HttpsErrorCodes> updateCardAttributes(@Body Map<String, Object> params);

    /**
     * Query parameters come from the map, as for the other GET calls; the answer is parsed into
     * SiCardInfoModel.
     */
    @GET("v3/payment/si_card_info")
    NetworkRequest<SiCardInfoModel, HttpsErrorCodes> getSiCardInfo(@QueryMap Map<String, String> params);
}
