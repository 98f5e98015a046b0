/*
 * An immutable value built through its nested Builder: the setters fill the builder, and build
 * copies both fields into a new request, which InstrumentRepository.getInstruments reads.
 */
package core.payment;

import com.lorvinor.customer.payments.models.PaymentFlowType;

/** Which of the user's instruments a screen lists: the flow it is shown in and the currency they pay in. */
public class InstrumentRequest {
    private final PaymentFlowType flowType;
    private final String currencyCode;

    /**
     * Fields never set stay null; getInstruments then uses the profile entry point and adds no
     * currency filter.
     */
    private InstrumentRequest(Builder builder) {
        this.flowType = builder.flowType;
        this.currencyCode = builder.currencyCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PaymentFlowType getFlowType() {
        return flowType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Each setter returns the builder so calls chain.
     */
    public static class Builder {
        private PaymentFlowType flowType;
        private String currencyCode;

        public Builder flowType(PaymentFlowType flowType) {
            this.flowType = flowType;
            return this;
        }

        public Builder currencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public InstrumentRequest build() {
            return new InstrumentRequest(this);
        }
    }
}
