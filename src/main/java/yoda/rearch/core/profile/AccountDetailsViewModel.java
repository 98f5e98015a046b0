/*
 * Builds request maps for profile, password, email, OTP, verification and multifactor actions and
 * passes them to a ProfileRepository. It then turns the repository's results into per-topic
 * LiveData for the screen. The user, session and device objects are fetched from AppContainer
 * once, when the view model is created, and the request builders read from them. The constructor
 * attaches a handler to each repository result source. Each handler ignores LOADING, hands data to
 * its holder on SUCCESS (and on CACHED for the contact results), and routes every FAILURE to the
 * one shared errors LiveData.
 */
package yoda.rearch.core.profile;

import androidx.lifecycle.MutableLiveData;
import android.location.Location;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeviceUtils;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileInfo;
import com.lorvinor.customer.model.ProfileRequest;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.utils.HashUtils;
import com.lorvinor.customer.utils.RequestParams;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.ContactResponse;
import yoda.rearch.models.ProfileDetails;
import yoda.utils.ObjectUtils;

public class AccountDetailsViewModel extends OlaViewModel {
    private ProfileRepository repository;
    private MutableLiveData<ProfileInfo> account;
    private MutableLiveData<ProfileDetails> profile;
    /**
     * There are five ContactResponse holders, one per contact action; none of them receives
     * failures, which all go to errors.
     */
    private MutableLiveData<ContactResponse> verificationState;
    private MutableLiveData<ContactResponse> emailState;
    private MutableLiveData<ContactResponse> nameState;
    private MutableLiveData<ContactResponse> secondaryState;
    private MutableLiveData<ContactResponse> mfaState;
    /**
     * Shared sink for FAILURE results from all seven repository sources.
     */
    private MutableLiveData<HttpsErrorCodes> errors;

    /**
     * Field initializers run before the constructor body, so each of these three is fetched from
     * AppContainer once per view model and may be null; the methods below check for null before
     * using them.
     */
    private UserProfile user = AppContainer.getInstance().getUserProfileProvider().get();
    private CustomerSession config = AppContainer.getInstance().getUserSessionProvider().get();
    private DeviceUtils deviceInfo = AppContainer.getInstance().getDeviceUtilsProvider().get();

    /**
     * The repository must exist before observeSources runs, because that method reads its result
     * sources.
     */
    public AccountDetailsViewModel(AppComponent appComponent, ProfileRequest request) {
        repository = new ProfileRepository(appComponent, request);
        observeSources();
    }

    /**
     * Holders are created lazily; the handlers and the screen both go through these getters, so
     * they share whichever instance is created first.
     */
    public MutableLiveData<ProfileInfo> getAccount() {
        if (account == null) {
            account = new MutableLiveData();
        }
        return account;
    }

    public MutableLiveData<ProfileDetails> getProfile() {
        if (profile == null) {
            profile = new MutableLiveData();
        }
        return profile;
    }

    public MutableLiveData<ContactResponse> getVerificationState() {
        if (verificationState == null) {
            verificationState = new MutableLiveData();
        }
        return verificationState;
    }

    public MutableLiveData<ContactResponse> getEmailState() {
        if (emailState == null) {
            emailState = new MutableLiveData();
        }
        return emailState;
    }

    public MutableLiveData<ContactResponse> getNameState() {
        if (nameState == null) {
            nameState = new MutableLiveData();
        }
        return nameState;
    }

    public MutableLiveData<ContactResponse> getSecondaryState() {
        if (secondaryState == null) {
            secondaryState = new MutableLiveData();
        }
        return secondaryState;
    }

    public MutableLiveData<ContactResponse> getMfaState() {
        if (mfaState == null) {
            mfaState = new MutableLiveData();
        }
        return mfaState;
    }

    public MutableLiveData<HttpsErrorCodes> getErrors() {
        if (errors == null) {
            errors = new MutableLiveData();
        }
        return errors;
    }

    /**
     * Passes this view model together with one handler to each of the seven result sources; it is
     * called only from the constructor.
     */
    private void observeSources() {
        repository.getAccountResult().a(this, account -> onAccountResult(account));
        repository.getProfileResult().a(this, profileResult -> onProfileResult(profileResult));
        repository.getVerificationResult().a(this, verifiedResult -> onVerificationResult(verifiedResult));
        repository.getEmailResult().a(this, emailResult -> onEmailResult(emailResult));
        repository.getNameResult().a(this, nameResult -> onNameResult(nameResult));
        repository.getSecondaryResult().a(this, secondaryResult -> onSecondaryResult(secondaryResult));
        repository.getMfaResult().a(this, mfaResult -> onMfaResult(mfaResult));

    }

    /**
     * Account and profile results skip CACHED, so only a SUCCESS updates their holders. A FAILURE
     * without an error object still posts a new empty HttpsErrorCodes, so errors never receives
     * null from here.
     */
    private void onAccountResult(Resource<ProfileInfo, HttpsErrorCodes> accountResult) {
        if (accountResult != null) {
            // The status is compared as a String: a value outside these four does nothing, and a
            // null status would throw NullPointerException because a switch on a String calls
            // hashCode.
            switch (accountResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                    getAccount().b(accountResult.getData());
                    break;
                case "CACHED":
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = accountResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    // setValue is only allowed on the main thread, so these handlers are expected
                    // to be invoked there.
                    getErrors().setValue(error);
                    break;
            }
        }

    }

    private void onProfileResult(Resource<ProfileDetails, HttpsErrorCodes> profileResult) {
        if (profileResult != null) {
            switch (profileResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                    getProfile().b(profileResult.getData());
                    break;
                case "CACHED":
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = profileResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrors().setValue(error);
                    break;
            }
        }
    }

    /**
     * Unlike the account and profile handlers, the contact handlers treat CACHED the same as
     * SUCCESS, so a cached response also reaches the holder.
     */
    private void onVerificationResult(Resource<ContactResponse, HttpsErrorCodes> verificationResult) {
        if (verificationResult != null) {
            switch (verificationResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                case "CACHED":
                    getVerificationState().b(verificationResult.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = verificationResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrors().setValue(error);
                    break;
            }
        }
    }

    private void onEmailResult(Resource<ContactResponse, HttpsErrorCodes> emailResult) {
        if (emailResult != null) {
            switch (emailResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                case "CACHED":
                    getEmailState().b(emailResult.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = emailResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrors().setValue(error);
                    break;
            }
        }
    }

    private void onNameResult(Resource<ContactResponse, HttpsErrorCodes> nameResult) {
        if (nameResult != null) {
            switch (nameResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                case "CACHED":
                    getNameState().b(nameResult.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = nameResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrors().setValue(error);
                    break;
            }
        }
    }

    private void onMfaResult(Resource<ContactResponse, HttpsErrorCodes> mfaResult) {
        if (mfaResult != null) {
            switch (mfaResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                case "CACHED":
                    getMfaState().b(mfaResult.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = mfaResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrors().setValue(error);
                    break;
            }
        }
    }

    private void onSecondaryResult(Resource<ContactResponse, HttpsErrorCodes> secondaryResult) {
        if (secondaryResult != null) {
            switch (secondaryResult.status) {
                case "LOADING":
                    break;
                case "SUCCESS":
                case "CACHED":
                    getSecondaryState().b(secondaryResult.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = secondaryResult.getError();
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrors().setValue(error);
                    break;
            }
        }
    }

    /**
     * Sends the user id and, when known, the location as decimal strings; for example, latitude
     * 12.5 becomes "12.5". With no user, only the profile query params are sent.
     */
    public void fetchProfile() {
        Map<String, String> requestData = new HashMap<>();

        if (user != null) {
            requestData.put("user_id", user.getUserId());

            Location location = user.getUserLocation();
            if (location != null) {
                requestData.put("lat", String.valueOf(location.getLatitude()));
                requestData.put("lng", String.valueOf(location.getLongitude()));
            }
        }

        Map<String, String> queryParams = RequestParams.getProfileQueryParams();
        // putAll runs last, so a query param with the same key as a user field replaces that
        // field's value.
        requestData.putAll(queryParams);

        repository.fetchProfile(requestData);
    }

    /**
     * Keeps the stored phone number, so the OTP request carries the new name with the current
     * number; updateMobile does the reverse and keeps the stored name.
     */
    public void updateName(String userName) {
        requestOtp(userName, getPhoneNumber());
    }

    public void updateMobile(String mobileNumber) {
        requestOtp(getUserName(), mobileNumber);
    }

    /**
     * All six fields, including verify as the string "true", are added only when a user exists;
     * otherwise the repository receives an empty map.
     */
    private void requestOtp(String userName, String phoneNumber) {
        Map<String, String> requestData = new HashMap<>();

        if (null != user) {
            requestData.put("name", userName);
            requestData.put("mobile", phoneNumber);
            requestData.put("user_id", user.getUserId());
            requestData.put("dialing_code", user.getDialingCode());
            requestData.put("source", "app");
            requestData.put("verify", String.valueOf(true));
        }
        repository.requestOtp(requestData);
    }

    /**
     * The password is hashed with HashUtils before it goes into the map. device_model is read from
     * a static field of DeviceUtils, not from the deviceInfo instance.
     */
    public void verifyPassword(String password) {
        Map<String, String> requestData = new HashMap<>();

        if (user != null) {
            String hashMessage = HashUtils.hash(password);
            requestData.put("password", hashMessage);
            requestData.put("device_model", DeviceUtils.device_model);
            requestData.put("user_id", user.getUserId());
        }

        repository.verifyPassword(requestData);
    }

    /**
     * Unlike the other builders, both passwords are hashed and added even when there is no user,
     * so this request always holds at least those two keys.
     */
    public void changePassword(String currentPassword, String newPassword) {
        Map<String, String> requestData = new HashMap<>();

        requestData.put("current_password", HashUtils.hash(currentPassword));
        requestData.put("new_password", HashUtils.hash(newPassword));

        // ssid is skipped when null, but mac is added exactly as returned, since HashMap accepts a
        // null value. rooted becomes "true" or "false".
        if (deviceInfo != null) {
            if (deviceInfo.getSSID() != null) {
                requestData.put("ssid", deviceInfo.getSSID());
            }
            requestData.put("mac", deviceInfo.getHashMacAddress());
            requestData.put("rooted", String.valueOf(deviceInfo.isRooted()));

        }

        if (user != null) {
            requestData.put("user_id", user.getUserId());

            Location location = user.getUserLocation();
            if (location != null) {
                requestData.put("lat", String.valueOf(location.getLatitude()));
                requestData.put("lng", String.valueOf(location.getLongitude()));
            }
        }
        repository.changePassword(requestData);
    }

    /**
     * Builds the same three fields as verifyPassword; only the repository call differs.
     */
    public void removePassword(String password) {
        Map<String, String> requestData = new HashMap<>();

        if (user != null) {
            String hashMessage = HashUtils.hash(password);
            requestData.put("password", hashMessage);
            requestData.put("device_model", DeviceUtils.device_model);
            requestData.put("user_id", user.getUserId());
        }

        repository.removePassword(requestData);
    }

    /**
     * mobile comes from the stored profile, not from a parameter, so the request targets the
     * number already on file.
     */
    public void requestVerification() {
        Map<String, String> requestData = new HashMap<>();

        if (user != null) {
            requestData.put("user_id", user.getUserId());
            requestData.put("dialing_code", user.getDialingCode());
            requestData.put("mobile", user.getPhoneNumber());
            requestData.put("device_model", DeviceUtils.device_model);
        }

        repository.requestVerification(requestData);
    }

    /**
     * email_id is added only when a user exists. The email query params are merged last and win on
     * any key clash.
     */
    public void updateEmail(String ownerEmail) {
        Map<String, String> requestData = new HashMap<>();

        if (user != null) {
            requestData.put("user_id", user.getUserId());

            Location location = user.getUserLocation();
            if (location != null) {
                requestData.put("lat", String.valueOf(location.getLatitude()));
                requestData.put("lng", String.valueOf(location.getLongitude()));
            }
            requestData.put("email_id", ownerEmail);
            requestData.put("device_model", DeviceUtils.device_model);
        }
        Map<String, String> queryParams = RequestParams.getEmailQueryParams();
        requestData.putAll(queryParams);

        repository.updateEmail(requestData);
    }

    public void disableMultifactor() {
        Map<String, String> requestData = new HashMap<>();

        if (user != null) {
            requestData.put("user_id", user.getUserId());
            requestData.put("enable_multifactor_authentication", "false");
        }

        repository.disableMultifactor(requestData);
    }

    /**
     * Returns the same value as getUserName; both fall back to an empty string when there is no
     * user.
     */
    public String getDisplayName() {
        return (user != null) ? user.getName() : "";
    }

    public String getUserName() {
        return (user != null) ? user.getName() : "";
    }

    public void setUserName(String name) {
        if (null != user) {
            user.setName(name);
        }
    }

    public String getDialingCode() {
        return (user != null) ? user.getDialingCode() : "";
    }

    public String getPhoneNumber() {
        return (user != null) ? user.getPhoneNumber() : "";
    }

    /**
     * Returns null, not an empty object, when no session was available at construction.
     */
    public ConfigurationResponse getConfiguration() {
        return (config != null) ? config.getConfigurationResponse() : null;
    }

    public boolean isEmailVerified() {
        return (user != null && user.isEmailVerified());
    }

    /**
     * An email that ObjectUtils.isValidString rejects is ignored, which leaves any earlier temp
     * email in place.
     */
    public void setTempEmail(String email) {
        if (user != null && ObjectUtils.isValidString(email)) {
            user.setTempEmail(email);
        }
    }
}
