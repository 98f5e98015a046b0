/*
 * Exposes the signed-in user's profile to the UI. The constructor reads the current user and
 * session from AppContainer, builds a ProfileRepository and wires its profile stream to
 * handleResult. handleResult routes cached or successful data into profileData and failures into
 * errorData. fetchProfile and updateProfile build the same request map and differ only in whether
 * the repository fetches or refreshes. The other getters read the user captured at construction
 * and fall back to an empty string, false or null when there is none.
 */
package yoda.rearch.core.profile;

import androidx.lifecycle.MutableLiveData;
import android.location.Location;
import android.text.TextUtils;

import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileRequest;
import com.lorvinor.customer.model.ProfileInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.utils.AnalyticsParams;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;

public class ProfileDetailsViewModel extends OlaViewModel {

    private ProfileRepository repository;

    private MutableLiveData<ProfileInfo> profileData;
    private MutableLiveData<HttpsErrorCodes> errorData;

    /**
     * The holder is read once here, so a user placed in the holder later is not picked up, and
     * every getter treats null as no user.
     */
    private final UserProfile user;
    private final CustomerSession installation;

    public ProfileDetailsViewModel(AppContext ctx, ProfileRequest r) {
        this.user = (UserProfile) AppContainer.getInstance().getUserProfileHolder().get();
        this.installation = (CustomerSession) AppContainer.getInstance().getSessionHolder().get();
        repository = new ProfileRepository(ctx, r);
        // This must run after the repository is assigned, because observeProfile dereferences it.
        observeProfile();
    }

    /**
     * Lazily created, so handleResult and UI callers share the single instance made on first
     * access.
     */
    public MutableLiveData<ProfileInfo> getProfileData() {
        if (profileData == null) {
            profileData = new MutableLiveData<>();
        }
        return profileData;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorData() {
        if (errorData == null) {
            errorData = new MutableLiveData<>();
        }
        return errorData;
    }

    private void observeProfile() {
        repository.getProfile().a(this, this::handleResult);
    }

    /**
     * CACHED and SUCCESS are handled alike. FAILURE always publishes a non-null error,
     * substituting an empty HttpsErrorCodes when the result carries none. LOADING and any unlisted
     * status leave both LiveData values untouched.
     */
    private void handleResult(Resource<ProfileInfo, HttpsErrorCodes> result) {
        if (result == null) return;
        switch (result.status) {
            case "CACHED":
            case "SUCCESS":
                getProfileData().b(result.getData());
                break;
            case "FAILURE":
                HttpsErrorCodes error = result.getError();
                if (error == null) {
                    error = new HttpsErrorCodes();
                }
                getErrorData().setValue(error);
                break;
            case "LOADING":
                break;
        }
    }

    public void fetchProfile(String regId) {
        loadProfile(regId, false);
    }

    /**
     * Example: a user at latitude 12.9 and longitude 77.6 with regId "abc" yields user_id, lat
     * "12.9", lng "77.6" and registration_id "abc", plus the common params. With no stored
     * location, lat and lng are omitted.
     */
    private void loadProfile(String regId, boolean forceRefresh) {
        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("user_id", user.getUserId());
            String locStr;
            Location loc = user.getUserLocation();
            if (loc != null && (locStr = String.valueOf(loc.getLatitude())) != null) {
                params.put("lat", locStr);
            }
            if (loc != null && (locStr = String.valueOf(loc.getLongitude())) != null) {
                params.put("lng", locStr);
            }
        }
        // A null or empty regId leaves registration_id out of the request entirely.
        if (!TextUtils.isEmpty(regId)) {
            params.put("registration_id", regId);
        }
        // Merged last, so any key the common params share with the entries above overwrites them.
        params.putAll(AnalyticsParams.getCommonParams());
        if (forceRefresh) {
            repository.refreshProfile(params);
        } else {
            repository.fetchProfile(params);
        }
    }

    /**
     * True when the email is unverified, or when an email exists and a temp email is still
     * pending. For example, a verified user with a non-empty temp email still returns true.
     */
    public boolean needsEmailVerification() {
        return user != null && (!user.isEmailVerified() || (user.hasEmail() && !TextUtils.isEmpty(user.getTempEmail())));
    }

    public boolean isEmailVerified() {
        return user != null && user.isEmailVerified();
    }

    public String getTempEmail() {
        return user != null ? user.getTempEmail() : "";
    }

    public String getLoginEmail() {
        return user != null ? user.getUserLoginEmail() : "";
    }

    public String getUserId() {
        return user != null ? user.getUserId() : "";
    }

    public String getDialingCode() {
        return user != null ? user.getDialingCode() : "";
    }

    public String getCity() {
        return user != null ? user.getCity() : "";
    }

    /**
     * Comes from the session rather than the user, so it can be empty even when a user exists.
     */
    public String getInstallationId() {
        return installation != null ? installation.getInstallationId() : "";
    }

    public String getWiFiName() {
        return user != null ? user.getWiFiName() : "";
    }

    public String getWiFiPassword() {
        return user != null ? user.getWiFiPassword() : "";
    }

    public boolean isTwoFaEnabled() {
        return user != null && user.isTwoFaEnabled();
    }

    public InsuranceAddOnData getDonationAddOnData() {
        return user != null ? user.getDonationAddOnData() : null;
    }

    public InsuranceAddOnData getInsuranceAddOnData() {
        return user != null ? user.getInsuranceAddOnData() : null;
    }

    public boolean isWhiteListedTwoFa() {
        return user != null && user.isWhiteListedTwoFa();
    }

    /**
     * Same request as fetchProfile, but the repository is asked to refresh instead of fetch.
     */
    public void updateProfile(String regId) {
        loadProfile(regId, true);
    }
}
