package n1.lib.common.home.banner;

/**
 * A banner of the home screen: its message, call to action, icon and deep link.
 */
public class BannerData {

    private String message;
    private String ctaText;
    private String iconUrl;
    private String deepLink;

    public String getMessage() {
        return message;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }
}
