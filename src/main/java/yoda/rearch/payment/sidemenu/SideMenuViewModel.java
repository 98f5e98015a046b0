package yoda.rearch.payment.sidemenu;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.InstrumentListResponse;

import yoda.rearch.core.arch.Resource;
import yoda.rearch.payment.PaymentsRepository;

/**
 * Loads the user's payment instruments for a pickup, as the payment screens show them. With
 * storeInSession the loaded instruments become the session's payment details, which the payment
 * sheets read.
 */
public class SideMenuViewModel extends ViewModel {

    private final boolean storeInSession;
    private final String currencyCode;
    private final Context context;
    private final PaymentsRepository repository = new PaymentsRepository();
    private final MutableLiveData<Resource<InstrumentListResponse, Throwable>> instruments = new MutableLiveData<>();

    SideMenuViewModel(boolean storeInSession, String currencyCode, Context context) {
        this.storeInSession = storeInSession;
        this.currencyCode = currencyCode;
        this.context = context;
    }

    public LiveData<Resource<InstrumentListResponse, Throwable>> getInstruments() {
        return instruments;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Fetches the instruments for the location. profile is the payment profile ("personal", a
     * corporate one) the list is for, source the screen that asks; both may be null.
     */
    public void load(String profile, LocationData location, String source) {
        LiveData<Resource<InstrumentListResponse, Throwable>> result = repository.fetchInstrumentListFrom(location, source);
        result.observeForever(new Observer<Resource<InstrumentListResponse, Throwable>>() {
            @Override
            public void onChanged(Resource<InstrumentListResponse, Throwable> resource) {
                instruments.setValue(resource);
                InstrumentListResponse response = resource != null ? resource.getData() : null;
                if (storeInSession && response != null && response.paymentResponse != null) {
                    CustomerSession session = AppComponent.from(context).getAppConfig();
                    if (session != null) {
                        session.setPaymentDetails(response.paymentResponse);
                    }
                }
                if (resource == null || resource.getData() == null || resource.wasLoaded) {
                    result.removeObserver(this);
                }
            }
        });
    }
}
