/*
 * Two no-argument callbacks, one to confirm and one to dismiss.
 */
package daltetia.search;

public interface SearchCallbacks {
    void onConfirm();

    void onDismiss2();

}
