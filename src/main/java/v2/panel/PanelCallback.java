package v2.panel;

/**
 * Told of the state of a panel.
 */
public interface PanelCallback {

    /** The panel state changed. */
    default void onPanelStateChanged(int state) {
    }
}
