/*
 * Runs a Wi-Fi password update and publishes its result only after the profile has been reloaded.
 * updatePassword clears the held ContactResponse and sends the user id with the encoded password.
 * The first cached or successful update result is stored in wifi and triggers requestWifiDetails,
 * which fetches the profile. When that fetch succeeds, handleProfileResult publishes the stored
 * wifi value to wifiData rather than the profile. Failures from either stream go to errorData.
 */
package yoda.rearch.core.profile;

import androidx.lifecycle.MutableLiveData;
import android.location.Location;

import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ProfileRequest;
import com.lorvinor.customer.model.ProfileInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.AnalyticsParams;
import com.lorvinor.customer.utils.PasswordEncoder;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.ContactResponse;

public class SmartWiFiViewModel extends OlaViewModel {

    private ProfileRepository repository;

    private MutableLiveData<ContactResponse> wifiData;
    private MutableLiveData<HttpsErrorCodes> errorData;

    private final UserProfile user;
    /**
     * Shared by both handlers. handleWifiResult sets it from the first update result, and
     * updatePassword clears it. While it is non-null, further update results are ignored.
     */
    private ContactResponse wifi;

    public SmartWiFiViewModel(AppContext ctx, ProfileRequest r) {
        this.user = (UserProfile) AppContainer.getInstance().getUserProfileHolder().get();
        repository = new ProfileRepository(ctx, r);
        observeWifi();
    }

    public MutableLiveData<ContactResponse> getWifiData() {
        if (wifiData == null) {
            wifiData = new MutableLiveData<>();
        }
        return wifiData;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorData() {
        if (errorData == null) {
            errorData = new MutableLiveData<>();
        }
        return errorData;
    }

    private void observeWifi() {
        repository.getWifiPasswordUpdate().a(this, this::handleWifiResult);
        // Both streams are wired at construction, so profile results arriving before any password
        // update also reach handleProfileResult.
        repository.getProfile().a(this, this::handleProfileResult);
    }

    /**
     * Only SUCCESS publishes here, and CACHED profile results are ignored, unlike in
     * handleWifiResult. If the profile succeeds before any update result, the value published is
     * whatever wifi holds, which may still be null.
     */
    private void handleProfileResult(Resource<ProfileInfo, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.status) {
                case "SUCCESS":
                    getWifiData().b(wifi);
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
    }

    private void handleWifiResult(Resource<ContactResponse, HttpsErrorCodes> result) {
        if (result == null) return;
        switch (result.status) {
            case "CACHED":
            case "SUCCESS":
                // Keep the first result and reload the profile before publishing it
                if (wifi == null) {
                    wifi = result.getData();
                    requestWifiDetails();
                }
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

    /**
     * Builds user_id, lat, lng and the common params like ProfileDetailsViewModel, but sends no
     * registration id and always uses a plain fetch.
     */
    public void requestWifiDetails() {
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
        // Merged last, so common params override any matching key set above.
        params.putAll(AnalyticsParams.getCommonParams());
        repository.fetchProfile(params);
    }

    public void updatePassword(String password) {
        // Cleared first so the next update result is accepted by handleWifiResult instead of being
        // dropped as a repeat.
        wifi = null;
        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("user_id", user.getUserId());
        }
        // Only the value returned by PasswordEncoder.encrypt goes into the request map, never the
        // raw password.
        params.put("password", PasswordEncoder.encrypt(password));
        repository.updateWifiPassword(params);
    }
}
