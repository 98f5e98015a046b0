/*
 * Mirrors the repository's payment-status stream into a LiveData that callers read through
 * getStatus. The constructor creates its own PaymentsRepository and subscribes at once, and
 * handleStatus forwards data only for SUCCESS and CACHED results, ignoring loading, failure,
 * unknown states and null resources.
 */
package yoda.rearch.payment.vm;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.payment.PaymentsRepository;

public class PaymentBrowserViewModel extends OlaViewModel {

    private MutableLiveData<PaymentStatusResponse> status;

    private PaymentsRepository repository;

    public PaymentBrowserViewModel() {
        repository = new PaymentsRepository();
        observeStatus();
    }


    /**
     * Created lazily so that handleStatus and outside observers share one instance, whichever side
     * calls first.
     */
    public MutableLiveData<PaymentStatusResponse> getStatus() {
        if (status == null) {
            status = new MutableLiveData<>();
        }
        return status;
    }


    public void observeStatus() {
        repository.getPaymentStatusLiveData().observe(this, this::handleStatus);
    }

    private void handleStatus(Resource<PaymentStatusResponse, HttpsErrorCodes> responseResource) {
        if (null != responseResource) {
            switch (responseResource.state) {
                case "LOADING":
                    break;
                case "CACHED":
                case "SUCCESS":
                    // CACHED and SUCCESS are treated alike, and a null payload is still posted.
                    getStatus().setValue(responseResource.getData());
                    break;
                case "FAILURE":
                default:
                    break;
            }
        }
    }

}
