/*
 * Carries what a payment is for: flow type, category, currency, profile and ride mode. The only
 * way to get one is through its builder, which writes straight into a single instance. build hands
 * back that same instance, so any field left unset stays null, and setters called after build
 * still change the request already returned.
 */
package yoda.rearch.payment;

import com.lorvinor.customer.payments.models.PaymentFlowType;

/**
 * What a payment is for, as a {@link PaymentController} is asked to start it: the flow (booking,
 * purchase, refund...), the category and the currency.
 */
public class PaymentRequest {

    private PaymentFlowType flowType;
    private String category;
    private String currencyCode;
    private String profile;
    private String rideMode;

    /**
     * Private, so instances come only from the builder.
     */
    private PaymentRequest() {
    }

    public static PaymentRequestBuilder builder() {
        return new PaymentRequestBuilder();
    }

    public PaymentFlowType getFlowType() {
        return flowType;
    }

    public String getCategory() {
        return category;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /** The ride profile paid for (personal or corporate). */
    public String getProfile() {
        return profile;
    }

    /** NOW or LATER. */
    public String getRideMode() {
        return rideMode;
    }

    public static class PaymentRequestBuilder {
        /**
         * Created with the builder, so each builder owns exactly one request.
         */
        private final PaymentRequest request = new PaymentRequest();

        public PaymentRequestBuilder setFlowType(PaymentFlowType flowType) {
            request.flowType = flowType;
            return this;
        }

        public PaymentRequestBuilder setCategory(String category) {
            request.category = category;
            return this;
        }

        public PaymentRequestBuilder setCurrencyCode(String currencyCode) {
            request.currencyCode = currencyCode;
            return this;
        }

        public PaymentRequestBuilder setProfile(String profile) {
            request.profile = profile;
            return this;
        }

        public PaymentRequestBuilder setRideMode(String rideMode) {
            request.rideMode = rideMode;
            return this;
        }

        public PaymentRequest build() {
            // No copy is made, so calling build twice returns the same object.
            return request;
        }
    }
}
