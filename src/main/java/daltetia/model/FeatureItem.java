package daltetia.model;

/**
 * A merchandising feature of a category: an icon and the text shown beside it.
 */
public class FeatureItem {

    public final String iconUrl;
    public final String text;

    public FeatureItem(String iconUrl, String text) {
        this.iconUrl = iconUrl;
        this.text = text;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getText() {
        return text;
    }
}
