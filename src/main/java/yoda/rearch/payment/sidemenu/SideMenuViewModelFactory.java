/*
 * Holds the three constructor values and passes them to a new SideMenuViewModel on every create
 * call, so all models built by one factory share the same session flag, currency code and context.
 */
package yoda.rearch.payment.sidemenu;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds {@link SideMenuViewModel}; modelClass is not checked (as PaymentOptionViewModelFactory).
 */
public class SideMenuViewModelFactory implements ViewModelProvider.Factory {

    private final boolean storeInSession;
    private final String currencyCode;
    private final Context context;

    /**
     * Values are stored as given; a null currency code or context reaches the model unchecked.
     */
    public SideMenuViewModelFactory(boolean storeInSession, String currencyCode, Context context) {
        this.storeInSession = storeInSession;
        this.currencyCode = currencyCode;
        this.context = context;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new SideMenuViewModel(storeInSession, currencyCode, context);
    }
}
