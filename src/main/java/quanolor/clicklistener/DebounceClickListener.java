/*
 * Drops repeat clicks: the first click closes a shared gate, calls deBounceOnClick and posts a
 * task that reopens the gate 500 ms later, and clicks before then are ignored.
 */
package quanolor.clicklistener;

import android.view.View;

public interface DebounceClickListener extends ActivityClickListener {

    /**
     * There is one gate for every implementation, so a click on one debounced view blocks all
     * others for the delay.
     */
    ClickGate GATE = new ClickGate(true);

    class ClickGate {
        private boolean enabled;
        ClickGate(boolean initial) {
            this.enabled = initial;
        }
        public boolean isEnabled() {
            return enabled;
        }
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    Runnable reenableTask = () -> reenableGate();

    private static void reenableGate() {
        GATE.setEnabled(true);
    }

    @Override
    default void lifeCycleOnClick(View v) {
        if (GATE.isEnabled()) {
            GATE.setEnabled(false);
            v.postDelayed(reenableTask, 500); // Delayed re-enable and dispatch
            deBounceOnClick(v);
        }
    }

    void deBounceOnClick(View v);
}
