/*
 * Sends a consent update for an add-on package and publishes its progress through one LiveData.
 * submitConsent posts a loading state first. When the call returns, it replaces that with success
 * holding the response, or failure holding the error codes. Every call reuses the same LiveData,
 * so observers see each request's states in order.
 */
package yoda.rearch.addons;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.insurance.http.AddOnApi;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.ixtatix.network.ResponseCallback;

import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;

public class AddOnsRepo {

    private AddOnApi insuranceApi = BookingRepository.getInstance().createService(AddOnApi.class);
    private MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> resultLiveData;

    /**
     * Created on first use, so the object submitConsent writes to and the one handed to observers
     * are the same.
     */
    public MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> getResult() {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }

    public void submitConsent(Map<String, Object> consentData) {
        getResult().setValue(Resource.<UpdateConsentResponse, HttpsErrorCodes>loading());
        insuranceApi.updateConsent(consentData).enqueue("ADDON_CONSENT", new ResponseCallback<UpdateConsentResponse, HttpsErrorCodes>() {
            @Override
            public void onSuccess(UpdateConsentResponse updateConsentResponse) {
                getResult().setValue(Resource.<UpdateConsentResponse, HttpsErrorCodes>success(updateConsentResponse));
            }

            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                getResult().setValue(Resource.<UpdateConsentResponse, HttpsErrorCodes>failure(httpsErrorCodes));
            }
        });
    }

}
