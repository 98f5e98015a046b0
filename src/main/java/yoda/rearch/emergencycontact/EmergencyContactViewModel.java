/*
 * Sits between the emergency contact screens and EmergencyContactRepository. It builds request
 * values from the user profile and booking id, starts the fetch, add and update calls, and
 * observes the repository's Resource LiveData with itself as lifecycle owner. Each result is
 * unwrapped into a plain LiveData for the UI, while failures from all three contact calls go to
 * one shared ecError stream with a non-null error object. SOS triggering uses a separate
 * SosRepository created on first use, with its own response and error LiveData.
 */
package yoda.rearch.emergencycontact;

import android.location.Location;
import android.telephony.PhoneNumberUtils;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.emergencycontact.EcUpdateRequest;
import yoda.rearch.models.emergencycontact.EmergencyContactsResponse;
import yoda.sos.SosRepository;
import yoda.sos.model.SosData;

public class EmergencyContactViewModel extends OlaViewModel{

    /**
     * Read once in the constructor, so later profile changes are not seen; a null profile leads to
     * empty user ids.
     */
    private final UserProfile userProfile;
    private MutableLiveData<BasicResponse2> fetchResult;
    private MutableLiveData<BasicResponse2> updateResult;
    private EmergencyContactRepository repository;
    private MutableLiveData<EmergencyContactsResponse> ecLiveData;
    private MutableLiveData<HttpsErrorCodes> ecError;
    private MutableLiveData<HttpsErrorCodes> sosError;
    private MutableLiveData<SosResponse> sosResponse;
    private SosRepository sosRepository;

    public EmergencyContactViewModel(CacheManager cache) {
        repository = new EmergencyContactRepository(cache);
        observeRepository();
        this.userProfile =  BookingRepository.getInstance().getStateLive().getValue();
    }

    private void observeRepository() {
        // The delete result feeds onFetchResult and so fetchResult, which is where addEc's outcome
        // appears.
        repository.getDeleteLiveData().observe(this, this::onFetchResult);
        repository.getUpdateLiveData().observe(this, this::onUpdateResult);
        repository.getEcLiveData().observe(this, this::onEcResult);
    }

    private void onEcResult(Resource<EmergencyContactsResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "FAILURE":
                    HttpsErrorCodes errorCodes = resource.getError();
                    // Observers always receive a non-null error; a failure without a code, such as
                    // the repository's encoding failure, gets an empty HttpsErrorCodes.
                    if(errorCodes == null){
                        errorCodes = new HttpsErrorCodes();
                    }
                    getEcError().setValue(errorCodes);
                    break;
                case "LOADING":
                    break;
                // Cached and network lists are delivered the same way, so observers may receive
                // two values for one fetch.
                case "CACHED":
                case "SUCCESS":
                    getEcLiveData().setValue(resource.getData());

            }
        }
    }

    private void onUpdateResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "FAILURE":
                    HttpsErrorCodes errorCodes = resource.getError();
                    if(errorCodes == null){
                        errorCodes = new HttpsErrorCodes();
                    }
                    getEcError().setValue(errorCodes);
                    break;
                case "LOADING":
                    break;
                case "CACHED":
                case "SUCCESS":
                    getUpdateResult().setValue(resource.getData());

            }
        }
    }

    private void onFetchResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "FAILURE":
                    HttpsErrorCodes errorCodes = resource.getError();
                    if(errorCodes == null){
                        errorCodes = new HttpsErrorCodes();
                    }
                    getEcError().setValue(errorCodes);
                    break;
                case "LOADING":
                    break;
                case "CACHED":
                case "SUCCESS":
                    getFetchResult().setValue(resource.getData());

            }
        }
    }

    private void onSosResult(Resource<SosResponse, HttpsErrorCodes> resource){
        if (resource != null) {
            switch (resource.state) {
                case "FAILURE":
                    HttpsErrorCodes errorCodes = resource.getError();
                    if(errorCodes == null){
                        errorCodes = new HttpsErrorCodes();
                    }
                    getSosError().setValue(errorCodes);
                    break;
                case "LOADING":
                // Unlike the contact streams, SOS ignores CACHED and forwards only SUCCESS.
                case "CACHED":
                    break;
                case "SUCCESS":
                    getSosResponse().setValue(resource.getData());

            }
        }
    }

    public void addEc(String name, String phone){
        // Separators are stripped from the phone, so "+1 (555) 123-4567" becomes "+15551234567". A
        // missing profile sends an empty user id, and the current booking id goes as the last
        // argument.
        repository.deleteEc(name, PhoneNumberUtils.stripSeparators(phone), userProfile != null ? userProfile.getUserId() : "", BookingRepository.getInstance().getBookingIdLive().getValue());
    }

    public MutableLiveData<BasicResponse2> getFetchResult() {
        if(fetchResult == null){
            fetchResult = new MutableLiveData<>();
        }
        return fetchResult;
    }

    public MutableLiveData<BasicResponse2> getUpdateResult() {
        if(updateResult == null){
            updateResult = new MutableLiveData<>();
        }
        return updateResult;
    }

    public void fetchEcs() {
        repository.fetchEc(buildUserParams(), BookingRepository.getInstance().getBookingIdLive().getValue());
    }

    public MutableLiveData<EmergencyContactsResponse> getEcLiveData() {
        if(ecLiveData == null){
            ecLiveData = new MutableLiveData<>();
        }
        return ecLiveData;
    }

    /**
     * Returns an empty map when there is no profile; the fetch then sends no user_id, and the
     * cache is keyed by that empty map.
     */
    public Map<String, String> buildUserParams() {
        Map<String,String> request = new HashMap<>();
        if(userProfile != null) {
            request.put("user_id", userProfile.getUserId());
        }
        return request;
    }

    public MutableLiveData<HttpsErrorCodes> getEcError() {
        if(ecError == null){
            ecError = new MutableLiveData<>();
        }
        return ecError;
    }

    public MutableLiveData<HttpsErrorCodes> getSosError() {
        if(sosError == null){
            sosError = new MutableLiveData<>();
        }
        return sosError;
    }

    public MutableLiveData<SosResponse> getSosResponse() {
        if(sosResponse == null){
            sosResponse = new MutableLiveData<>();
        }
        return sosResponse;
    }

    public SosRepository getSosRepository() {
        if(sosRepository == null){
            sosRepository = new SosRepository();
        }
        return sosRepository;
    }

    public void sendSos(SosData sosData) {
        String userId = "";
        Location userLocation = null;
        if(userProfile != null){
            userId = userProfile.getUserId();
            userLocation = userProfile.getUserLocation();
        }
            // Each call adds another observer, bound to this view model's lifecycle, to the
            // LiveData that triggerSos returns.
            getSosRepository().triggerSos(sosData,userLocation,userId,false).observe(this, this::onSosResult);
    }

    public void updateEc(String name, String phone, boolean isEnabled){
        EcUpdateRequest request = new EcUpdateRequest();
        request.ecName = name;
        request.ecPhone = PhoneNumberUtils.stripSeparators(phone);
        request.version = "7.3.4";
        // Sent as the string "true" or "false".
        request.enableAutoShare = String.valueOf(isEnabled);
        if(userProfile != null){
            request.userId = userProfile.getUserId();
        }
        repository.updateEc(request, BookingRepository.getInstance().getBookingIdLive().getValue());
    }
}
