/*
 * Callback that add-on rows use to ask for a package to be applied or removed.
 */
package yoda.rearch.components.addons;

public interface AddOnActionListener {
    void onAddOnToggled(String packageId, String packageType, boolean isApplied);
}
