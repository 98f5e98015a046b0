/*
 * Drives the corporate profile setup screen: it builds request parameters from the corp user taken
 * from BookingRepository, calls CorpProfileRepo, and turns the repo's Resource streams into plain
 * data and error LiveData for the UI. The constructor captures the user and session, creates the
 * repo and subscribes to its four LiveData with this view model as lifecycle owner. Successful
 * results go to per-call LiveData and failures go to errorData, except details failures, which go
 * to detailsErrorData. Instrument list results only update the session's payment details. A
 * missing corp user is reported as a default error for every request except fetchInstrumentList,
 * which then sends nothing.
 */
package yoda.rearch.corp.setup;

import android.location.Location;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.utils.FingerprintUtil;

import java.util.HashMap;
import java.util.Map;

import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.profile.ProfileRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.corp.CorpProfileUpdateRequest;
import yoda.rearch.models.corp.CorpProfileUpdateResponse;
import yoda.rearch.models.corp.CorpResendLinkResponse;
import yoda.rearch.models.corp.CorporateDetailsResponse;

public class CorpProfileViewModel extends OlaViewModel {

    /**
     * Read once in the constructor. If BookingRepository had no value at that point, it stays null
     * and every request method takes its no-user path.
     */
    private UserProfile corpUser;
    /**
     * Read once at construction; it receives payment details from instrument list results and
     * backs getCorpProfile and getPaymentDetails.
     */
    private CustomerSession profile;
    private MutableLiveData<CorpProfileUpdateResponse> updateData;
    /**
     * Shared error channel for update and resend failures and for calls made without a corp user.
     */
    private MutableLiveData<HttpsErrorCodes> errorData;
    /**
     * Receives only failures of the details request, so observers can handle them apart from the
     * other errors.
     */
    private MutableLiveData<HttpsErrorCodes> detailsErrorData;
    private MutableLiveData<CorpResendLinkResponse> resendData;
    private MutableLiveData<CorporateDetailsResponse> corpDetailsData;
    private CorpProfileRepo repo;
    /**
     * Supplies the pickup location for the instrument list coordinates; when it is null, no
     * coordinates are sent.
     */
    private RideServiceViewModel locationSource;
    private final ProfileRepository profileSession;

    /**
     * Passing this to observe requires OlaViewModel to be a LifecycleOwner; LiveData delivers to
     * these observers only while that lifecycle is at least STARTED.
     */
    public CorpProfileViewModel(AppContext appContext, CacheManager cacheManager, RideServiceViewModel locationViewModel) {
        corpUser = BookingRepository.getInstance().getStateLive().getValue();
        profile = BookingRepository.getInstance().getDetailsLive().getValue();
        repo = new CorpProfileRepo();
        CorpProfileViewModel brainViewModel = this;
        locationSource = locationViewModel;
        profileSession = new ProfileRepository(appContext, cacheManager);
        repo.getCorpDetailsLiveData().observe(this, brainViewModel::handleDetailsResult);
        repo.getUpdateLiveData().observe(this, brainViewModel::handleUpdateResult);
        repo.getResendLiveData().observe(this, brainViewModel::handleResendResult);
        repo.getInstrumentListLiveData().observe(this, brainViewModel::handleInstrumentResult);
    }

    /**
     * Maps a details Resource. SUCCESS and CACHED publish the data and LOADING is ignored. FAILURE
     * publishes to detailsErrorData, substituting a blank HttpsErrorCodes for a null error so
     * observers never receive null. A state matching no case is ignored.
     */
    private void handleDetailsResult(Resource<CorporateDetailsResponse, HttpsErrorCodes> res) {
        if (res == null) return;
        switch (res.state) {
            case "SUCCESS":
            case "CACHED":
                getCorpDetailsLiveData().setValue(res.getData());
                break;
            case "LOADING":
                break;
            case "FAILURE":
                HttpsErrorCodes error = res.getError();
                if (error == null) error = new HttpsErrorCodes();
                getDetailsErrorLiveData().setValue(error);
        }
    }

    /**
     * Same mapping as handleDetailsResult, except that failures go to the shared errorData through
     * postError.
     */
    private void handleUpdateResult(Resource<CorpProfileUpdateResponse, HttpsErrorCodes> res) {
        if (res == null) return;
        switch (res.state) {
            case "SUCCESS":
            case "CACHED":
                getUpdateLiveData().setValue(res.getData());
                break;
            case "LOADING":
                break;
            case "FAILURE":
                HttpsErrorCodes error = res.getError();
                if (error == null) error = new HttpsErrorCodes();
                postError(error);
        }
    }

    private void handleResendResult(Resource<CorpResendLinkResponse, HttpsErrorCodes> res) {
        if (res == null) return;
        switch (res.state) {
            case "SUCCESS":
            case "CACHED":
                getResendLiveData().setValue(res.getData());
                break;
            case "LOADING":
                break;
            case "FAILURE":
                HttpsErrorCodes error = res.getError();
                if (error == null) error = new HttpsErrorCodes();
                postError(error);
        }
    }

    /**
     * Results are not exposed as LiveData: on success the payment response is stored in the
     * session and read back through getPaymentDetails. Loading and failure are dropped, and
     * nothing changes when either the session or the data is null.
     */
    private void handleInstrumentResult(Resource<InstrumentListResponse, HttpsErrorCodes> res) {
        if (res == null) return;
        switch (res.state) {
            case "SUCCESS":
            case "CACHED":
                if (profile != null && res.getData() != null) {
                    profile.setPaymentDetails(res.getData().paymentResponse);
                }
                break;
            case "LOADING":
                break;
            case "FAILURE":
                break;
        }
    }

    private void postError(HttpsErrorCodes error) {
        getErrorLiveData().setValue(error);
    }

    /**
     * Always sends user_id, and sends corp_id and corp_type only when they are non-null. For
     * example, a user with a corp id and no corp type yields the keys user_id and corp_id. The
     * current booking id live value is passed as geoToken.
     */
    public void fetchCorpDetails() {
        if (corpUser != null) {
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("user_id", corpUser.getUserId());
            String corpId = corpUser.getCorpId();
            if (corpId != null) {
                reqParams.put("corp_id", corpId);
            }
            String corpUserType = corpUser.getCorpUserType();
            if (corpUserType != null) {
                reqParams.put("corp_type", corpUserType);
            }
            repo.fetchCorpDetails(reqParams, BookingRepository.getInstance().getBookingIdLive().getValue());
        } else {
            HttpsErrorCodes error = new HttpsErrorCodes();
            postError(error);
        }
    }

    /**
     * All fields come from corpUser except the three arguments, and corpInstrumentData is sent as
     * preferredInstrument as given. Without a corp user, a default error goes to errorData and
     * nothing is sent.
     */
    public void updateCorpProfile(String corpEmail, String report, Map corpInstrumentData) {
        if (corpUser != null) {
            CorpProfileUpdateRequest updateRequest = new CorpProfileUpdateRequest();
            updateRequest.userId = corpUser.getUserId();
            updateRequest.corpId = corpUser.getCorpId();
            updateRequest.corpEmailId = corpEmail;
            updateRequest.reportUpdated = report;
            updateRequest.corpType = corpUser.getCorpUserType();
            updateRequest.preferredInstrument = corpInstrumentData;
            repo.updateCorpDetails(updateRequest, BookingRepository.getInstance().getBookingIdLive().getValue());
        } else {
            HttpsErrorCodes error = new HttpsErrorCodes();
            postError(error);
        }
    }

    /**
     * Sends only user_id; the result reaches getResendLiveData or errorData.
     */
    public void resendVerification() {
        if (corpUser != null) {
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("user_id", corpUser.getUserId());
            repo.resendVerification(reqParams, BookingRepository.getInstance().getBookingIdLive().getValue());
        } else {
            HttpsErrorCodes error = new HttpsErrorCodes();
            postError(error);
        }
    }

    /**
     * Changes the held corp user in place without sending any request, and does nothing when there
     * is no corp user.
     */
    public void setCorpEmail(String email) {
        if (corpUser != null) {
            corpUser.setCorpEmail(email);
        }
    }

    public void setCorpId(String id) {
        if (corpUser != null) {
            corpUser.setCorpId(id);
        }
    }

    /**
     * Adds lat and lng from the pickup location when one is known. For example, a pickup at 12.5,
     * 77.25 gives lat "12.5" and lng "77.25" through String.valueOf; otherwise only user_id goes
     * out. With no corp user, nothing is sent and no error is posted.
     */
    public void fetchInstrumentList() {
        if (corpUser != null) {
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("user_id", corpUser.getUserId());
            LatLng latLng = null;
            if (this.locationSource != null ) {
                LocationData pickupData = this.locationSource.getPickupMediatorLive().getValue();
                if (pickupData != null) {
                    latLng = pickupData.getLatLng();
                }

            }
            if (latLng != null) {
                reqParams.put("lat", String.valueOf(latLng.latitude));
                reqParams.put("lng", String.valueOf(latLng.longitude));
            }
            repo.fetchInstrumentList(reqParams, BookingRepository.getInstance().getBookingIdLive().getValue());
        }
    }

    public boolean isCorpVerified() {
        return corpUser != null && corpUser.isCorpVerified();
    }

    /**
     * Returns false, not true, when there is no corp user.
     */
    public boolean isCorpEmailEmpty() {
        return corpUser != null && TextUtils.isEmpty(corpUser.getCorpEmail());
    }

    /**
     * Falls back to an empty string, not null, when there is no corp user.
     */
    public String getCorpEmail() {
        return corpUser != null ? corpUser.getCorpEmail() : "";
    }

    public ProfileItem getCorpProfile() {
        return profile == null ? null : profile.getCorpProfile();
    }

    public PaymentResponse getPaymentDetails() {
        return profile == null ? null : profile.getPaymentDetails();
    }

    /**
     * Lazy getters like the repo's. Each returns one instance for the view model's life, so the UI
     * can observe them before any request.
     */
    public MutableLiveData<CorporateDetailsResponse> getCorpDetailsLiveData() {
        if (corpDetailsData == null) {
            corpDetailsData = new MutableLiveData<>();
        }
        return corpDetailsData;
    }

    public MutableLiveData<HttpsErrorCodes> getDetailsErrorLiveData() {
        if (detailsErrorData == null) {
            detailsErrorData = new MutableLiveData<>();
        }
        return detailsErrorData;
    }

    public MutableLiveData<CorpProfileUpdateResponse> getUpdateLiveData() {
        if (updateData == null) {
            updateData = new MutableLiveData<>();
        }
        return updateData;
    }

    public MutableLiveData<CorpResendLinkResponse> getResendLiveData() {
        if (resendData == null) {
            resendData = new MutableLiveData<>();
        }
        return resendData;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorLiveData() {
        if (errorData == null) {
            errorData = new MutableLiveData<>();
        }
        return errorData;
    }

    /**
     * Runs with or without a corp user; without one, only the fingerprint parameters are sent.
     * putAll comes last, so any key it shares with user_id, lat or lng replaces the user's value.
     */
    public void sendUserInfo() {
        Map<String, String> reqParams = new HashMap<>();
        if (corpUser != null) {
            reqParams.put("user_id", corpUser.getUserId());
            Location location = corpUser.getUserLocation();
            if (location != null) {
                reqParams.put("lat", String.valueOf(location.getLatitude()));
                reqParams.put("lng", String.valueOf(location.getLongitude()));
            }
        }
        reqParams.putAll(FingerprintUtil.buildSafeIdentityParams());
        profileSession.refreshProfileDetails(reqParams);
    }
}
