package yoda.olaone.communication.banner;

/**
 * Told by OneCommunicationBanner when a bound campaign gives new arrow data (the tab id and the
 * icon background color).
 */
public interface BannerListener {
    void onArrowDataChanged(OneCommunicationBanner.BannerArrowData bannerArrowData);
}
