package yoda.rearch.core;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * For providing support of view model to be used with standard lifecycle callbacks of AndroidX
 *
 * This ViewModel will ensure watchers are aware of lifecycle changes
 */
public class LifecycleViewModel extends AndroidViewModel implements LifecycleOwner {
    /**
     * Created with this view model as its owner and returned from getLifecycle.
     */
    private LifecycleRegistry lifecycleRegistry;


    public LifecycleViewModel(@NonNull Application application) {
        super(application);
        lifecycleRegistry = new LifecycleRegistry(this);
        // Given RESUMED at construction, so observers tied to this owner are active from the
        // start.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The registry is given DESTROYED only after the superclass cleanup has run.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
