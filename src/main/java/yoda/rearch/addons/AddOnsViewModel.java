/*
 * Bridges the add-on screen to the consent repository and to the add-on data on the user profile.
 * At construction it observes the repository result and splits it into two LiveData: one gets the
 * response on success or cached results, the other gets error codes on failure. The profile is
 * read once from the booking state. When that state is null, the getters return null and the
 * setters do nothing.
 */
package yoda.rearch.addons;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;

public class AddOnsViewModel extends OlaViewModel {

    /**
     * Read once when the view model is created, so a later replacement of the booking state value
     * is not seen here.
     */
    private final UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
    private AddOnsRepo repository;
    private MutableLiveData<HttpsErrorCodes> errorResult;
    private MutableLiveData<UpdateConsentResponse> insuranceResult;

    public AddOnsViewModel() {
        repository = new AddOnsRepo();
        observeResult();
    }

    /**
     * LOADING is dropped here because the screen shows its own loader when it submits.
     */
    private void handleResult(Resource<UpdateConsentResponse, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "FAILURE":
                    HttpsErrorCodes errorCodes = result.getError();
                    // A failure without error codes is replaced by an empty HttpsErrorCodes, so
                    // observers can call its getters without a null check.
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getErrorResult().setValue(errorCodes);
                    break;
                case "CACHED":
                case "SUCCESS":
                    getInsuranceResult().setValue(result.getData());
                    break;
                case "LOADING":
                    break;
            }
        }
    }

    private void observeResult() {
        repository.getResult().observe(this, result -> handleResult(result));
    }

    public InsuranceAddOnData getDonationAddOnData() {
        return userProfile != null ? userProfile.getDonationAddOnData() : null;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorResult() {
        if (errorResult == null) {
            errorResult = new MutableLiveData<>();
        }
        return errorResult;
    }

    public InsuranceAddOnData getInsuranceAddOnData() {
        return userProfile != null ? userProfile.getInsuranceAddOnData() : null;
    }

    public MutableLiveData<UpdateConsentResponse> getInsuranceResult() {
        if (insuranceResult == null) {
            insuranceResult = new MutableLiveData<>();
        }
        return insuranceResult;
    }

    public void setDonationAddOnData(InsuranceAddOnData insuranceAddOnData) {
        if (userProfile != null) {
            userProfile.setDonationAddOnData(insuranceAddOnData);
        }
    }

    public void setInsuranceAddOnData(InsuranceAddOnData insuranceAddOnData) {
        if (userProfile != null) {
            userProfile.setInsuranceAddOnData(insuranceAddOnData);
        }
    }

    /**
     * Builds the request body with the keys package_id and user_consent, for example package_id 42
     * with user_consent true to turn package 42 on.
     */
    public void submitAddOnConsent(long packagedId, boolean toggle) {
        Map<String, Object> consentData = new HashMap<>();
        consentData.put("package_id", packagedId);
        consentData.put("user_consent", toggle);
        repository.submitConsent(consentData);
    }
}
