/*
 * A Builder fills the fields of one request through chained setters and build returns it; the
 * getters only read. Fields never set keep their defaults: null for the flow, pickup mode and
 * currency, and false for pay-later.
 */
package v2.payment;

import com.lorvinor.customer.payments.models.PaymentFlowType;

/**
 * What a payment sheet is asked for: the flow it pays, whether pay-later instruments count, the pickup mode (NOW or
 * LATER) and the currency.
 */
public class PaymentOptionsRequest {

    private PaymentFlowType flowType;
    private boolean includeDeferredPaymentFlow;
    private String pickupMode;
    private String currency;

    public static Builder builder() {
        return new Builder();
    }

    public PaymentFlowType getFlowType() {
        return flowType;
    }

    public boolean shouldIncludeDeferredPaymentFlow() {
        return includeDeferredPaymentFlow;
    }

    public String getPickupMode() {
        return pickupMode;
    }

    public String getCurrency() {
        return currency;
    }

    public static class Builder {
        private final PaymentOptionsRequest request = new PaymentOptionsRequest();

        public Builder flowType(PaymentFlowType flowType) {
            request.flowType = flowType;
            return this;
        }

        public Builder shouldIncludeDeferredPaymentFlow(boolean include) {
            request.includeDeferredPaymentFlow = include;
            return this;
        }

        public Builder pickupMode(String pickupMode) {
            request.pickupMode = pickupMode;
            return this;
        }

        public Builder currency(String currency) {
            request.currency = currency;
            return this;
        }

        public PaymentOptionsRequest build() {
            // The builder's own request is returned, not a copy. Setters called after build change
            // the request already handed out, and a second build returns the same object.
            return request;
        }
    }
}
