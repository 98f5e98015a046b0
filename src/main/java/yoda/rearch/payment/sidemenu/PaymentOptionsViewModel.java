/*
 * Supplies the profile-entry payment option list by mapping the booking repository's shared
 * payment-result LiveData through PaymentOptionsManager. The mapping uses filters for the profile
 * entry point and this view model's source. startListening starts a balance fetch, and on success
 * or failure the listener hands the current payment result back to the repository. getOptions
 * builds the mapping once, lazily, and returns the same LiveData afterwards.
 */
package yoda.rearch.payment.sidemenu;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManager;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.payment.PaymentsRepository;

public class PaymentOptionsViewModel extends PaymentOptionViewModal {
    private final PaymentsRepository repository;
    private final Context context;
    private LiveData<List<InstrumentItem>> optionsLiveData = null;
    private final String paymentSource;

    /**
     * Kept in a field because the loader receives only a weak reference; a listener held nowhere
     * else could be garbage-collected before the callback arrives. Both outcomes trigger the same
     * refresh.
     */
    private BalanceLoadListener responseListener = new BalanceLoadListener() {
        @Override public void onBalanceLoaded(double result) {
            onPaymentUpdated(PaymentOptionsViewModel.this);
        }

        @Override public void onFailure() {
            onPaymentUpdated(PaymentOptionsViewModel.this);
        }
    };

    private OlaMoneyBalanceLoader paymentWatcher;

    PaymentOptionsViewModel(Context context, String paymentSource) {
        this.context = context;
        this.paymentSource = paymentSource;
        this.repository = new PaymentsRepository();
    }

    static void onPaymentUpdated(PaymentOptionsViewModel paymentOptionsViewModel) {
        paymentOptionsViewModel.refreshResponse();
    }

    /**
     * Passes the repository's current payment result back to its setter; while no result has
     * loaded, it does nothing.
     */
    private void refreshResponse() {
        final PaymentResponse response = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (response != null) {
            BookingRepository.getInstance().setPaymentResult(response);
        }
    }

    private List<InstrumentItem> loadOptions(PaymentResponse response) {
        // The item filter uses only the profile entry point, while the option filter also carries
        // the payment source.
        final InstrumentFilter optionsFilter = InstrumentFilter.builder()
                .withContext(EntryPoint.profile)
                .build();

        final PaymentOptionFilter filter = PaymentOptionFilter.builder()
                .withContext(EntryPoint.profile)
                .withSource(paymentSource)
                .build();

        // Falls back to the repository's current value when the mapped value is null.
        PaymentResponse response1 = response != null ? response : BookingRepository.getInstance().getPaymentResultLive().getValue();
        return PaymentOptionsManager.getInstance(context).getPaymentOptions(optionsFilter, filter, response1, true);
    }

    @Override
    public LiveData<List<InstrumentItem>> getOptions() {
        if (optionsLiveData == null) {
            // Transformations.map runs loadOptions on each new payment result, and only while the
            // returned LiveData has active observers.
            optionsLiveData = Transformations.map(BookingRepository.getInstance().getPaymentResultLive(), this::loadOptions);
        }
        return optionsLiveData;
    }

    @Override
    public void startListening() {
        // Creates one loader lazily on the application context and reuses it across calls; each
        // call starts a new fetch.
        if(paymentWatcher == null){
            paymentWatcher = new OlaMoneyBalanceLoader(OlaApp.appContext);
        }
        paymentWatcher.fetchBalance(new WeakReference<>(responseListener));
    }
}
