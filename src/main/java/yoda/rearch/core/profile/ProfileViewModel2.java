/*
 * Backs the profile screens by turning user input and stored snapshots into string parameter maps
 * for a ProfileRepository, and turning the repository's results back into LiveData for the UI. The
 * public submit methods build maps from the profile, session and device snapshots and call one
 * repository request each. The constructor subscribes to the repository's result streams, and each
 * stream goes to a handler that publishes data into a per-operation LiveData or reports the error.
 * All failures go to one shared error LiveData. A successful profile update triggers a follow-up
 * fingerprint refresh request before its result is published.
 */
package yoda.rearch.core.profile;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.EncryptionScheme;
import com.lorvinor.customer.utils.FingerprintUtil;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.ProfileUpdateResponse;
import yoda.utils.ObjectsUtils;

public class ProfileViewModel2 extends OlaViewModel {

    /**
     * Read once at construction and kept for the life of the view model; may be null, in which
     * case the requests built here leave out the user-specific keys.
     */
    private UserProfile userProfile;
    private CustomerSession configStore;
    private MutableLiveData<BasicResponse2> passwordChangeLiveData;
    private DeviceInfo deviceInfo;
    /**
     * One error sink shared by all seven result handlers, so an observer of this stream alone
     * cannot tell which request failed.
     */
    private MutableLiveData<HttpsErrorCodes> errorLiveData;
    private MutableLiveData<BasicResponse2> disableTwoFaLiveData;
    private MutableLiveData<BasicResponse2> forgotPasswordLiveData;
    private MutableLiveData<BasicResponse2> verifyLinkLiveData;
    private MutableLiveData<ProfileDetailsResponse> profileLiveData;
    private MutableLiveData<ProfileUpdateResponse> detailsLiveData;
    private MutableLiveData<BasicResponse2> passwordVerifyLiveData;
    private ProfileRepository repository;

    public ProfileViewModel2(AppContext aCtx, CacheManager cacheManager) {
        // getValue() returns null when a source holds no value yet, so each of these three fields
        // may be null, and every later use checks for that.
        this.userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        this.configStore = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        this.deviceInfo = (DeviceInfo) BookingRepository.getInstance().getBookingLive().getValue();
        this.repository = new ProfileRepository(aCtx, cacheManager);
        // Must run after the repository is assigned, because it subscribes to the repository's
        // streams.
        observeSources();
    }

    /*
     * observing sources
     * */

    private void onDisableTwoFaResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        // A null resource is skipped. The state is switched on as a String, so a null state would
        // throw NullPointerException, and any state other than the four listed does nothing.
        if (resource != null) {
            switch (resource.state) {
                case "CACHED":
                case "SUCCESS":
                    // CACHED and SUCCESS both publish the data, so observers get a cached response
                    // the same way as a fresh one.
                    getDisableTwoFaLiveData().setValue(resource.getData());
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    // A failure without error details still publishes an empty HttpsErrorCodes, so
                    // error observers always get a non-null value and are notified.
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    private void onForgotPasswordResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "CACHED":
                case "SUCCESS":
                    // Same publish rules as the other handlers; only the target LiveData differs.
                    getForgotPasswordLiveData().setValue(resource.getData());
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    // Cached results are ignored here; only a fresh success is published
    private void onProfileDetailsResult(Resource<ProfileDetailsResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS":
                    // Only a SUCCESS reaches the profile LiveData; a failure still goes to the
                    // shared error sink.
                    getProfileLiveData().setValue(resource.getData());
                    break;
                case "CACHED":
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    private void onPasswordChangeResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "CACHED":
                case "SUCCESS":
                    // Publishes on CACHED as well as SUCCESS, unlike the profile details and
                    // update handlers.
                    getPasswordChangeLiveData().setValue(resource.getData());
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    // Cached results are ignored here; only a fresh success is published
    private void onProfileUpdateResult(Resource<ProfileUpdateResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS":
                    // The refresh request is sent before observers of the update result are
                    // notified, and it is sent on every successful update.
                    submitFingerprintInfo();
                    getDetailsLiveData().setValue(resource.getData());
                    break;
                case "CACHED":
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    private void onVerifyLinkResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "CACHED":
                case "SUCCESS":
                    // Publishes the result of the request sent by submitEmailUpdate's
                    // sendVerifyLink call, on CACHED or SUCCESS.
                    getVerifyLinkLiveData().setValue(resource.getData());
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    private void onPasswordVerifyResult(Resource<BasicResponse2, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "CACHED":
                case "SUCCESS":
                    // CACHED and SUCCESS are handled alike here as well.
                    getPasswordVerifyLiveData().setValue(resource.getData());
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes codes = resource.getError();
                    HttpsErrorCodes error = codes == null ? new HttpsErrorCodes() : codes;
                    getErrorLiveData().setValue(error);
                    break;
            }
        }
    }

    private void observeSources() {
        // Each stream is observed with the view model itself as the owner; every lambda only
        // forwards to its matching handler.
        repository.getProfileDetails().observe(this, resource -> onProfileDetailsResult(resource));
        repository.getProfileUpdate().observe(this, resource -> onProfileUpdateResult(resource));
        repository.getPasswordChange().observe(this, resource -> onPasswordChangeResult(resource));
        repository.getPasswordVerify().observe(this, resource -> onPasswordVerifyResult(resource));
        repository.getForgotPassword().observe(this, resource -> onForgotPasswordResult(resource));
        repository.getVerifyLink().observe(this, resource -> onVerifyLinkResult(resource));
        repository.getDisableTwoFa().observe(this, resource -> onDisableTwoFaResult(resource));
    }

    /**
     * Shared by the name and phone updates, so both values are always sent together, with the one
     * not being changed taken from the current profile. With no profile, an empty map is still
     * passed to the repository.
     */
    private void submitContactDetails(String name, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        if (userProfile != null) {
            params.put("name", name);
            params.put("mobile", phone);
            params.put("user_id", userProfile.getUserId());
            params.put("dialing_code", userProfile.getDialingCode());
            params.put("source", "app");
            // Sends the string "true", not a boolean value.
            params.put("verify", String.valueOf(true));
        }
        repository.updateProfileDetails(params);
    }

    /**
     * Asks the repository to send an email verification link for the given address, together with
     * the user's id, location and device model.
     */
    public void submitEmailUpdate(String email) {
        Map<String, String> params = new HashMap<String, String>();
        if (userProfile != null) {
            params.put("user_id", userProfile.getUserId());
            Location location = userProfile.getUserLocation();
            // Latitude and longitude are sent only when the profile has a location; otherwise both
            // keys are absent.
            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
            }
            params.put("email_id", email);
            params.put("device_model", DeviceInfo.device_model);
        }
        // Added after the profile keys, and added even when there is no profile; putAll replaces
        // any key of the same name already in the map.
        params.putAll(FingerprintUtil.buildIdentityParams());
        repository.sendVerifyLink(params);
    }

    /**
     * Changes only the in-memory profile. No request is made, and nothing happens when no profile
     * was loaded.
     */
    public void updateName(String name) {
        if (userProfile != null) {
            userProfile.setName(name);
        }
    }

    public void submitPasswordUpdate(String password) {
        Map<String, String> params = new HashMap<String, String>();
        if (userProfile != null) {
            params.put("password", EncryptionScheme.encryptWithProdKey(password));
            params.put("device_model", DeviceInfo.device_model);
            params.put("user_id", userProfile.getUserId());
        }
        repository.setProfilePassword(params);
    }

    public void updateTempEmail(String tempEmail) {
        // Input that ObjectsUtils.isNotEmpty rejects leaves the stored temp email unchanged.
        if (userProfile != null && ObjectsUtils.isNotEmpty(tempEmail)) {
            userProfile.setTempEmail(tempEmail);
        }
    }

    /**
     * Example: with a stored phone of "98765" and name "Ann", submitNameUpdate("Bo") sends name
     * "Bo" and mobile "98765".
     */
    public void submitNameUpdate(String name) {
        submitContactDetails(name, getUserPhoneNumber());
    }

    /**
     * The reverse case: submitPhoneUpdate("11111") with stored name "Ann" sends name "Ann" and
     * mobile "11111".
     */
    public void submitPhoneUpdate(String number) {
        submitContactDetails(getUserName(), number);
    }

    /**
     * Builds exactly the same parameters as submitPasswordUpdate but sends them through
     * verifyProfilePassword instead of setProfilePassword.
     */
    public void submitPasswordReset(String password) {
        Map<String, String> params = new HashMap<String, String>();
        if (userProfile != null) {
            params.put("password", EncryptionScheme.encryptWithProdKey(password));
            params.put("device_model", DeviceInfo.device_model);
            params.put("user_id", userProfile.getUserId());
        }
        repository.verifyProfilePassword(params);
    }

    /**
     * Both passwords are encrypted and sent whether or not a profile or device snapshot exists;
     * user, device and location keys are added only when their sources are present.
     */
    public void changePassword(String currentPassword, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("current_password", EncryptionScheme.encryptWithProdKey(currentPassword));
        params.put("new_password", EncryptionScheme.encryptWithProdKey(newPassword));
        if (deviceInfo != null) {
            // ssid is left out when unknown, while mac and rooted are added whenever device info
            // exists, so mac may map to null in the HashMap.
            if (deviceInfo.getSSID() != null)
                params.put("ssid", deviceInfo.getSSID());
            params.put("mac", deviceInfo.getHashMacAddress());
            params.put("rooted", String.valueOf(deviceInfo.isRooted()));
        }
        if (userProfile != null) {
            params.put("user_id", userProfile.getUserId());
            Location location = userProfile.getUserLocation();
            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
            }
        }
        repository.changeProfilePassword(params);
    }

    /**
     * The flag is the literal string "false". With no profile, the repository receives an empty
     * map.
     */
    public void disableMultifactorAuth() {
        Map<String, String> params = new HashMap<String, String>();
        if (userProfile != null) {
            params.put("user_id", userProfile.getUserId());
            params.put("enable_multifactor_authentication", "false");
        }
        repository.disableTwoFa(params);
    }

    /**
     * Takes no user input: the stored dialing code and phone number are sent through
     * forgotProfilePassword.
     */
    public void submitMobileVerification() {
        Map<String, String> params = new HashMap<String, String>();
        if (userProfile != null) {
            params.put("user_id", userProfile.getUserId());
            params.put("dialing_code", userProfile.getDialingCode());
            params.put("mobile", userProfile.getPhoneNumber());
            params.put("device_model", DeviceInfo.device_model);
        }
        repository.forgotProfilePassword(params);
    }

    /**
     * False, rather than an exception, when no profile was loaded.
     */
    public boolean isEmailVerified() {
        return userProfile != null && userProfile.isEmailVerified();
    }

    /**
     * Returns null, not a default configuration, when no session snapshot exists.
     */
    public ConfigurationResponse getConfiguration() {
        return configStore == null ? null : configStore.getConfigurationResponse();
    }

    public String getDialingCode() {
        return userProfile != null ? userProfile.getDialingCode() : "";
    }

    /**
     * Created on the first call and reused afterwards, so handlers and UI observers share one
     * instance whichever of them calls first; the other LiveData getters below follow the same
     * pattern.
     */
    public MutableLiveData<BasicResponse2> getDisableTwoFaLiveData() {
        if (disableTwoFaLiveData == null) {
            disableTwoFaLiveData = new MutableLiveData<BasicResponse2>();
        }
        return disableTwoFaLiveData;
    }

    public MutableLiveData<BasicResponse2> getForgotPasswordLiveData() {
        if (forgotPasswordLiveData == null) {
            forgotPasswordLiveData = new MutableLiveData<BasicResponse2>();
        }
        return forgotPasswordLiveData;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorLiveData() {
        if (errorLiveData == null) {
            errorLiveData = new MutableLiveData<HttpsErrorCodes>();
        }
        return errorLiveData;
    }

    /**
     * Gives an empty string instead of failing when no profile is loaded, so submitPhoneUpdate can
     * still build its request.
     */
    public String getUserName() {
        return userProfile != null ? userProfile.getName() : "";
    }

    public String getUserPhoneNumber() {
        return userProfile != null ? userProfile.getPhoneNumber() : "";
    }

    /**
     * Public, but also called by onProfileUpdateResult after each successful update. It uses
     * buildSafeIdentityParams, whereas submitEmailUpdate uses buildIdentityParams; in both, the
     * identity keys are merged last and replace keys of the same name.
     */
    public void submitFingerprintInfo() {
        Map<String, String> params = new HashMap<>();
        if (userProfile != null) {
            params.put("user_id", userProfile.getUserId());
            Location location = userProfile.getUserLocation();
            if (location != null) {
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lng", String.valueOf(location.getLongitude()));
            }
        }
        params.putAll(FingerprintUtil.buildSafeIdentityParams());
        repository.refreshProfileDetails(params);
    }

    public MutableLiveData<ProfileDetailsResponse> getProfileLiveData() {
        if (profileLiveData == null) {
            profileLiveData = new MutableLiveData<>();
        }
        return profileLiveData;
    }

    public MutableLiveData<BasicResponse2> getVerifyLinkLiveData() {
        if (verifyLinkLiveData == null) {
            verifyLinkLiveData = new MutableLiveData<BasicResponse2>();
        }
        return verifyLinkLiveData;
    }

    public MutableLiveData<BasicResponse2> getPasswordChangeLiveData() {
        if (passwordChangeLiveData == null) {
            passwordChangeLiveData = new MutableLiveData<BasicResponse2>();
        }
        return passwordChangeLiveData;
    }

    public MutableLiveData<ProfileUpdateResponse> getDetailsLiveData() {
        if (detailsLiveData == null) {
            detailsLiveData = new MutableLiveData<ProfileUpdateResponse>();
        }
        return detailsLiveData;
    }

    /**
     * Returns the same value as getUserName.
     */
    public String getDisplayName() {
        return userProfile != null ? userProfile.getName() : "";
    }

    public MutableLiveData<BasicResponse2> getPasswordVerifyLiveData() {
        if (passwordVerifyLiveData == null) {
            passwordVerifyLiveData = new MutableLiveData<>();
        }
        return passwordVerifyLiveData;
    }
}
