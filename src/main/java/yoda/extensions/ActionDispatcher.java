package yoda.extensions;

import androidx.core.util.Consumer;

import java.lang.ref.WeakReference;

/**
 * Hands an action to a listener held weakly, only while the listener is still alive.
 */
public final class ActionDispatcher {

    private ActionDispatcher() {
    }

    public static <T> void dispatch(WeakReference<T> listenerRef, Consumer<T> action) {
        if (listenerRef != null) {
            T listener = listenerRef.get();
            if (listener != null) {
                action.accept(listener);
            }
        }
    }
}
