/*
 * Reports the outcome of a password change on two LiveData streams that a screen observes. Each
 * path through updatePassword and its callback sets a value on one of them: the server's text on
 * success, or an error. The API and the user id come from the app component when the call is made,
 * not when the view model is built.
 */
package yoda.rearch.core.profile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.smartwifi.ui.api.WifiPasswordApi;
import com.lorvinor.customer.utils.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.models.DriverCancellation;

/**
 * Sets a new in-cab wifi password for the user, as the change-password screen does: the password
 * goes encrypted with the user id, and on SUCCESS the profile (which holds the wifi details) is
 * refreshed and the server's text published; anything else publishes the error.
 */
public class OlaWifiViewModel extends ViewModel {

    private final ProfileLoader profileLoader;
    private final AppComponent appComponent;
    private final MutableLiveData<DriverCancellation> passwordUpdated = new MutableLiveData<>();
    private final MutableLiveData<HttpsErrorCodes> passwordUpdateError = new MutableLiveData<>();

    public OlaWifiViewModel(ProfileLoader profileLoader, AppComponent appComponent) {
        this.profileLoader = profileLoader;
        this.appComponent = appComponent;
    }

    public MutableLiveData<DriverCancellation> getPasswordUpdated() {
        return passwordUpdated;
    }

    public MutableLiveData<HttpsErrorCodes> getPasswordUpdateError() {
        return passwordUpdateError;
    }

    public void updatePassword(String password) {
        WifiPasswordApi api = appComponent.getApi(WifiPasswordApi.class);
        // Without the API or the user info there is nothing to send, so a default error is
        // published at once and no request is made.
        if (api == null || appComponent.getUserInfo() == null) {
            passwordUpdateError.setValue(new HttpsErrorCodes());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("password", CryptoUtils.encrypt(password));
        params.put("user_id", appComponent.getUserInfo().getUserId());
        api.updatePassword(params).enqueue("/v4/user/update_wifi_password", new ResponseListener<StatusResponse, HttpsErrorCodes>() {
            @Override
            public void onSuccess(StatusResponse response) {
                // The status match ignores case, so "success" also counts. A null response or any
                // other status publishes a default error.
                if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                    profileLoader.refresh();
                    passwordUpdated.setValue(new DriverCancellation(response.getText()));
                } else {
                    passwordUpdateError.setValue(new HttpsErrorCodes());
                }
            }

            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes error) {
                // A failure that comes without an error object still publishes a non-null error,
                // so observers get a value in both cases.
                passwordUpdateError.setValue(error != null ? error : new HttpsErrorCodes());
            }
        });
    }
}
