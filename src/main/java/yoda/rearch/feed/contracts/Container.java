/*
 * An abstract lifecycle observer whose six methods are each bound to the matching Lifecycle event.
 * A subclass registered with a Lifecycle must handle every stage from create through destroy.
 */
package yoda.rearch.feed.contracts;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

@Deprecated
public abstract class Container implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public abstract void onCreate();
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public abstract void onStart();
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public abstract void onResume();
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public abstract void onPause();
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public abstract void onStop();
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public abstract void onDestroy();
}
