/*
 * Callback contract that reports each connectivity change as a single connected-to-internet flag.
 */
package yoda.rearch.ui.topsnackbar;

public interface ConnectivityListener {
    void onStatusChanged(boolean connectedToInternet);
}
