package v2.panel.state.callbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import v2.panel.PanelCallback;

/**
 * The panel callbacks of a screen, held weakly.
 */
public class PanelCallbackRegistry {

    private final List<WeakReference<PanelCallback>> callbacks = new ArrayList<>();

    public void register(WeakReference<PanelCallback> callback) {
        callbacks.add(callback);
    }

    /** Tells every callback still alive of the new state. */
    public void notifyStateChanged(int state) {
        Iterator<WeakReference<PanelCallback>> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            PanelCallback callback = iterator.next().get();
            if (callback == null) {
                iterator.remove();
            } else {
                callback.onPanelStateChanged(state);
            }
        }
    }
}
