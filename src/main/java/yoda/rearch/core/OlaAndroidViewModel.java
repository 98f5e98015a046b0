/*
 * Gives a view model its own lifecycle so it can act as a LifecycleOwner. The lifecycle is RESUMED
 * from construction and becomes DESTROYED when the view model is cleared.
 */
package yoda.rearch.core;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class OlaAndroidViewModel extends AndroidViewModel implements LifecycleOwner {
	private LifecycleRegistry lifecycleRegistry;

	public OlaAndroidViewModel(Application application) {
		super(application);
		lifecycleRegistry = new LifecycleRegistry(this);
		lifecycleRegistry.markState(Lifecycle.State.RESUMED);
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		// LiveData observers bound to this owner stop and detach once it reaches DESTROYED.
		lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
	}

	@Override
	public Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}
}
