package yoda.payment.http;

import com.google.gson.JsonObject;
import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.RidePaymentRequest;
import com.lorvinor.customer.payments.models.UserPaymentRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The purchase and refund calls of the self-drive payment screens.
 */
public interface PaymentHttpService {

    @POST("v3/payment/initiate_refund")
    NetworkRequest<RefundResponse, HttpsErrorCodes> post(@Body RefundRequest request);

    @POST("v4/payment/initiate_purchase")
    NetworkRequest<CardDetailResponse, HttpsErrorCodes> post(@Body UserPaymentRequest request);

    /** The raw JSON tree of the purchase status. */
    @POST("v4/payment/purchase_status")
    NetworkRequest<JsonObject, HttpsErrorCodes> post(@Body RidePaymentRequest request);
}
