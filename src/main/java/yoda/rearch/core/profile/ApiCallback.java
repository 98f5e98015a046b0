/*
 * A view model factory that builds the wifi password view model from the profile loader and app
 * component given to its constructor, whatever class is asked for. Each model it makes gets the
 * same two instances.
 */
package yoda.rearch.core.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ProfileLoader;

/**
 * Makes the wifi screen's view model with the profile loader and the app's services it needs.
 */
public class ApiCallback implements ViewModelProvider.Factory {

    private final ProfileLoader profileLoader;
    private final AppComponent appComponent;

    public ApiCallback(ProfileLoader profileLoader, AppComponent appComponent) {
        this.profileLoader = profileLoader;
        this.appComponent = appComponent;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new OlaWifiViewModel(profileLoader, appComponent);
    }
}
