/*
 * Supplies EmergencyContactViewModel instances built with the CacheManager given at construction.
 */
package yoda.rearch.emergencycontact;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.customer.model.CacheManager;

public class EmergencyContactViewModelFactory implements ViewModelProvider.Factory{

    private CacheManager cache;

    public EmergencyContactViewModelFactory(CacheManager cache){
        this.cache = cache;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read, so each request returns a new EmergencyContactViewModel cast to
        // the requested type.
        return (T) new EmergencyContactViewModel(cache);
    }
}
