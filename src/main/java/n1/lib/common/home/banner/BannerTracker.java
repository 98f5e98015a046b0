package n1.lib.common.home.banner;

/**
 * Told when a banner is shown, tapped or dismissed.
 */
public interface BannerTracker {

    void onShown();

    void onClicked();

    void onDismissed();
}
