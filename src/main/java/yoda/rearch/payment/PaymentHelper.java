package yoda.rearch.payment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentSelectionRequest;

import java.util.List;
import java.util.Map;

import daltetia.payment.PaymentFlow;
import yoda.rearch.core.arch.Resource;
import yoda.utils.ObjectsUtils;

/**
 * Picks the payment instrument of a booking through PaymentsRepository and keeps what the screens
 * read back: whether payment is enabled (the last selection went through) and the selected type.
 */
public class PaymentHelper {

    private final PaymentsRepository paymentsRepository;
    private final MediatorLiveData<Boolean> paymentEnabled = new MediatorLiveData<>();
    private String selectedInstrumentId;
    private String selectedInstrumentType;

    public PaymentHelper() {
        this(new PaymentsRepository());
    }

    public PaymentHelper(PaymentsRepository paymentsRepository) {
        this.paymentsRepository = paymentsRepository;
    }

    public LiveData<Boolean> isPaymentEnabled() {
        return paymentEnabled;
    }

    /** True when the instrument is the one last selected and its type is "split". */
    public boolean isSplitPaymentInstrument(String instrumentId) {
        return ObjectsUtils.isNotEmpty(instrumentId) && instrumentId.equals(selectedInstrumentId)
                && "split".equalsIgnoreCase(selectedInstrumentType);
    }

    /**
     * Asks the server to switch the booking's instrument to the given pay mode; the outcome is
     * published through isPaymentEnabled.
     */
    public void selectInstrument(String payModeType, String paymentReferenceId, String authToken, Map<String, String> httpHeaders,
                                 Map<String, String> analyticsMap, boolean cardTokenizationEnabled, List<String> tokenizationUnsupportedBrands) {
        InstrumentSelectionRequest.PreferredInstrument instrument =
                new InstrumentSelectionRequest.PreferredInstrument("", payModeType, payModeType);
        InstrumentSelectionRequest request = new InstrumentSelectionRequest(instrument,
                PaymentFlow.ADD_AND_PAY.toString().toLowerCase(), true);
        request.bookingId = paymentReferenceId;
        selectedInstrumentId = payModeType;
        selectedInstrumentType = payModeType;
        final LiveData<Resource<CardDetailResponse, HttpsErrorCodes>> result = paymentsRepository.changePaymentMethod(request);
        paymentEnabled.addSource(result, resource -> {
            if (resource == null) return;
            if ("SUCCESS".equals(resource.state)) {
                paymentEnabled.setValue(Boolean.TRUE);
                paymentEnabled.removeSource(result);
            } else if ("FAILURE".equals(resource.state)) {
                paymentEnabled.setValue(Boolean.FALSE);
                paymentEnabled.removeSource(result);
            }
        });
    }
}
