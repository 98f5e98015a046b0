package yoda.utils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import quanolor.functional.Action;

/**
 * Runs work only while a lifecycle is resumed, so fragment transactions and dialogs are not
 * touched after the state is saved.
 */
public final class LifecycleUtils {

    private LifecycleUtils() {
    }

    public static Lifecycle getLifecycle(AppCompatActivity activity) {
        return activity.getLifecycle();
    }

    /**
     * Runs the action at once when the lifecycle is resumed; otherwise runs it once on the next
     * resume. A destroyed lifecycle never resumes, so the action is dropped.
     */
    public static void executeWhenResumed(Lifecycle lifecycle, Action action) {
        if (lifecycle == null || action == null) {
            return;
        }
        Lifecycle.State state = lifecycle.getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            action.execute();
        } else if (state != Lifecycle.State.DESTROYED) {
            lifecycle.addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    lifecycle.removeObserver(this);
                    action.execute();
                }

                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    lifecycle.removeObserver(this);
                }
            });
        }
    }

    public static void runWhenResumed(Lifecycle lifecycle, Action action) {
        executeWhenResumed(lifecycle, action);
    }
}
