/*
 * Carries only a flow type, set through the nested chaining Builder and read by
 * InstrumentRepository.getInstruments to choose the instrument filter's entry point.
 */
package core.payment;

import com.lorvinor.customer.payments.models.PaymentFlowType;

/** Which ways to pay a screen offers: the flow it is shown in. */
public class PaymentRequest {
    private final PaymentFlowType flowType;

    /**
     * A flow never set stays null, which getInstruments maps to the profile entry point.
     */
    private PaymentRequest(PaymentFlowType flowType) {
        this.flowType = flowType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PaymentFlowType getFlowType() {
        return flowType;
    }

    public static class Builder {
        private PaymentFlowType flowType;

        public Builder flowType(PaymentFlowType flowType) {
            this.flowType = flowType;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(flowType);
        }
    }
}
