package com.lorvinor.customer.app;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * An activity's view models by type, for callers that hold a type not declared as a ViewModel (the
 * plugins' resolver): a type that is no ViewModel throws ClassCastException.
 */
public final class ViewModelProviders {

    private ViewModelProviders() {
    }

    public static Provider of(FragmentActivity activity) {
        return new Provider(new ViewModelProvider(activity));
    }

    public static final class Provider {
        private final ViewModelProvider provider;

        Provider(ViewModelProvider provider) {
            this.provider = provider;
        }

        public <T> T get(Class<T> type) {
            return type.cast(provider.get(type.asSubclass(ViewModel.class)));
        }
    }
}
