/*
 * Lets a ViewModelProvider build ProfileViewModel from the given app context and cache manager.
 */
package yoda.rearch.core.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.customer.app.AppContext;
import com.lorvinor.customer.model.CacheManager;

public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    private CacheManager userInfo;
    private final AppContext app;

    public ProfileViewModelFactory(AppContext application, CacheManager userInfo) {
        this.userInfo = userInfo;
        this.app = application;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not consulted: every request gets a new ProfileViewModel, cast unchecked
        // to T.
        return (T) new ProfileViewModel(app, userInfo);
    }

}
