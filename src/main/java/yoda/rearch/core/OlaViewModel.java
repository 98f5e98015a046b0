/*
 * ViewModel that acts as its own LifecycleOwner, RESUMED from construction until onCleared moves
 * it to DESTROYED. LiveData observed with the view model as owner therefore stays active for its
 * whole life and is removed once it is cleared.
 */
package yoda.rearch.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModel;

public class OlaViewModel extends ViewModel implements LifecycleOwner {

    private LifecycleRegistry lifecycleRegistry;

    public OlaViewModel() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
