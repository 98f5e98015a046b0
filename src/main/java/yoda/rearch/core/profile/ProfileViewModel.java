/*
 * Builds the profile request from the session snapshot and device state, hands it to
 * ProfileRepository, and turns the repository's Resource stream into two plain LiveData: profile
 * details for SUCCESS or CACHED, and error codes for FAILURE. The user and installation sessions
 * are read from BookingRepository once, when the view model is created, and every getter falls
 * back to an empty string, null or false when a session is absent. The repository observer is
 * registered in the constructor, before any request is sent.
 */
package yoda.rearch.core.profile;

import android.location.Location;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.ContentMetadata;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.utils.FingerprintUtil;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.BookingRepository;
import yoda.utils.ObjectsUtils;

public class ProfileViewModel extends OlaViewModel {

    private ProfileRepository profileRepository;

    /**
     * getValue can return null when the LiveData holds nothing yet, which is why each getter below
     * checks for null.
     */
    private final UserProfile userSession = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();

    private final CustomerSession installation =
            (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();

    private MutableLiveData<ProfileDetailsResponse> profileDetails;

    private MutableLiveData<HttpsErrorCodes> errorCodes;

    public ProfileViewModel(AppContext appContext, CacheManager cacheManager) {
        this.profileRepository = new ProfileRepository(appContext, cacheManager);
        observeProfile();
    }

    /**
     * Example: a session with a user id and a location, accessibility true and an empty token
     * gives user_id, lat, lng, user_accessibility "true", is_voice_over_enabled and the identity
     * params, with no registration_id.
     */
    private void sendProfileRequest(String gcmToken, boolean userAccessibility, boolean fromCache) {
        Map<String, String> params = new HashMap<>();
        if (userSession != null) {
            params.put("user_id", userSession.getUserId());
            Location userLocation = userSession.getUserLocation();
            if (userLocation != null) {
                params.put("lat", String.valueOf(userLocation.getLatitude()));
                params.put("lng", String.valueOf(userLocation.getLongitude()));
            }
        }
        params.put("user_accessibility", String.valueOf(userAccessibility));
        params.put("is_voice_over_enabled", String.valueOf(AccessibilityUtils.isTouchExplorationEnabled()));
        if (!TextUtils.isEmpty(gcmToken)) {
            params.put("registration_id", gcmToken);
        }
        // Added last, so any key it shares with the entries above replaces them.
        params.putAll(FingerprintUtil.buildSafeIdentityParams());
        // fromCache reads the cache first, and the network only on a miss; otherwise the network
        // refresh runs.
        if (fromCache) {
            profileRepository.fetchProfile(params);
        } else {
            profileRepository.refreshProfileDetails(params);
        }
    }

    /**
     * Matches the Resource state as a string; a null Resource and any unlisted state are ignored,
     * and LOADING is dropped so the last shown profile stays in place.
     */
    private void handleProfileResult(Resource<ProfileDetailsResponse, HttpsErrorCodes> profileResp) {
        if (profileResp != null) {
            switch (profileResp.state) {
                case "SUCCESS":
                case "CACHED": {
                    ProfileDetailsResponse response = profileResp.getData();
                    if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                        // The external user id is copied into the session only for a non-empty id
                        // on a response whose status equals "SUCCESS", ignoring case.
                        if (ObjectsUtils.isNotEmpty(response.getExternalUserId()) && userSession != null) {
                            userSession.setExternalUserId(response.getExternalUserId());
                        }
                    }
                    // Forwarded even when the response is null or its status is not "SUCCESS", so
                    // observers must check it themselves.
                    getProfileDetails().setValue(response);
                    break;
                }
                case "FAILURE": {
                    HttpsErrorCodes errorCodes = profileResp.getError();
                    // An empty HttpsErrorCodes replaces a null error, so observers of
                    // getErrorCodes never receive null.
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getErrorCodes().setValue(errorCodes);
                    break;
                }
                case "LOADING": {
                    break;
                }
            }
        }
    }

    private void observeProfile() {
        profileRepository.getProfileDetails().observe(this, profileResp -> handleProfileResult(profileResp));
    }

    public void fetchProfile(String gcmToken, boolean userAccessibility) {
        sendProfileRequest(gcmToken, userAccessibility, true);
    }

    public String getCity() {
        return (this.userSession != null) ? this.userSession.getCity() : "";
    }

    public String getDialingCode() {
        return (this.userSession != null) ? this.userSession.getDialingCode() : "";
    }

    public InsuranceAddOnData getDonationAddOnData() {
        return (this.userSession != null) ? this.userSession.getDonationAddOnData() : null;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorCodes() {
        if (errorCodes == null) {
            errorCodes = new MutableLiveData<>();
        }
        return errorCodes;
    }

    public String getInstallationId() {
        return (this.installation != null) ? this.installation.getInstallationId() : "";
    }

    public InsuranceAddOnData getInsuranceAddOnData() {
        return (this.userSession != null) ? this.userSession.getInsuranceAddOnData() : null;
    }

    public ContentMetadata getLiveLocationMetaData() {
        return (this.userSession != null) ? this.userSession.getLiveLocationMetaData() : null;
    }

    /**
     * Always starts the network call, although a valid cached copy may still be shown while it is
     * pending.
     */
    public void updateProfile(String gcmToken, boolean userAccessibility) {
        sendProfileRequest(gcmToken, userAccessibility, false);
    }

    public MutableLiveData<ProfileDetailsResponse> getProfileDetails() {
        if (profileDetails == null) {
            profileDetails = new MutableLiveData<>();
        }
        return profileDetails;
    }

    public String getTempEmail() {
        return (this.userSession != null) ? this.userSession.getTempEmail() : "";
    }

    public String getUserId() {
        return (this.userSession != null) ? this.userSession.getUserId() : "";
    }

    public String getUserLoginEmail() {
        return (this.userSession != null) ? this.userSession.getUserLoginEmail() : "";
    }

    /**
     * && binds tighter than ||. Example: a verified user with an email and a non-empty temp email
     * gives true; a verified user with an empty temp email gives false; no session gives false.
     */
    public boolean needsEmailVerification() {
        return userSession != null && (!userSession.isEmailVerified()
                || userSession.hasEmail() && !TextUtils.isEmpty(userSession.getTempEmail()));
    }

    public boolean isEmailVerified() {
        return this.userSession != null && this.userSession.isEmailVerified();
    }

    public boolean isTwoFaEnabled() {
        return this.userSession != null && this.userSession.isTwoFaEnabled();
    }

    public boolean isWhiteListedTwoFa() {
        return this.userSession != null && this.userSession.isWhiteListedTwoFa();
    }
}
