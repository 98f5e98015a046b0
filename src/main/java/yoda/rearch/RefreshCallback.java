package yoda.rearch;

/**
 * Asks the plugin screen to build its list again from every widget's items.
 */
public interface RefreshCallback {
    void refresh();
}
