/*
 * Declares Retrofit endpoints for polling a payment demand, starting a driver-tip payment and
 * loading driver feedback reasons.
 */
package yoda.rearch.core.rideservice.api;

import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.DriverTipPaymentResponse;
import com.lorvinor.customer.model.PaymentPollResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PaymentFeedbackService {
    /**
     * Success and error bodies share PaymentPollResponse, so a failed poll still yields the same
     * model for the caller to read.
     */
    @GET("v3/payment/demand/status")
    NetworkRequest<PaymentPollResponse, PaymentPollResponse> getPaymentDemandStatus(
            @QueryMap Map<String, String> pollRequest);

    /**
     * The body is a free-form map, serialized as is by the configured converter.
     */
    @POST("v3/booking/feedback/initiate_payment")
    NetworkRequest<DriverTipPaymentResponse, HttpsErrorCodes> initiatePayment(@Body Map<String, Object> paymentRequest);

    @GET("v3/cab/driver_feedback_reasons")
    NetworkRequest<DriverRatingResponse, HttpsErrorCodes> getDriverFeedbackReasons(
            @QueryMap Map<String, String> feedbackRequest);
}
