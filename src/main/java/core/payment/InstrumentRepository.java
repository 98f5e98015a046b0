package core.payment;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;

import java.util.ArrayList;
import java.util.List;

import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManager;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.TypeDetails;
import yoda.rearch.core.BookingRepository;

/**
 * The user's instruments and the ways to add more, from the payment details the session keeps, as the
 * payment options manager lists them.
 */
public class InstrumentRepository {

    private final PaymentOptionsManager optionsManager;

    private InstrumentRepository(Context context) {
        this.optionsManager = PaymentOptionsManager.getInstance(context);
    }

    public static InstrumentRepository getInstance(Context context) {
        return new InstrumentRepository(context);
    }

    /** The setups of the type given (e.g. "CARD") across the payment types; empty when there are none. */
    public List<TypeDetails> getTypeDetails(String setupType) {
        List<TypeDetails> result = new ArrayList<>();
        ArrayList<PaymentType2> types = optionsManager.getPaymentTypes();
        if (types != null) {
            for (PaymentType2 type : types) {
                if (type.getTypeDetails() == null) {
                    continue;
                }
                for (TypeDetails details : type.getTypeDetails()) {
                    if (details.getSetups() != null && setupType.equalsIgnoreCase(details.getSetups().getType())) {
                        result.add(details);
                    }
                }
            }
        }
        return result;
    }

    /** The rows of the payments screen: the instruments and setups of the flow, in the currency asked for. */
    public List<InstrumentItem> getInstruments(PaymentRequest paymentRequest, InstrumentRequest instrumentRequest) {
        EntryPoint context = entryPoint(paymentRequest.getFlowType());
        InstrumentFilter.InstrumentFilterBuilder instruments = InstrumentFilter.builder().withContext(context);
        PaymentOptionFilter.FilterBuilder options = PaymentOptionFilter.builder().withContext(entryPoint(instrumentRequest.getFlowType()));
        if (!TextUtils.isEmpty(instrumentRequest.getCurrencyCode())) {
            instruments = instruments.withCurrency(instrumentRequest.getCurrencyCode());
            options = options.withCurrency(instrumentRequest.getCurrencyCode());
        }
        return optionsManager.getPaymentOptions(instruments.build(), options.build(),
                BookingRepository.getInstance().getPaymentResultLive().getValue(), false);
    }

    private static EntryPoint entryPoint(PaymentFlowType flowType) {
        return flowType == null ? EntryPoint.profile : EntryPoint.valueOf(flowType.name());
    }
}
