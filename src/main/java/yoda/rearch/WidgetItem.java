package yoda.rearch;

import android.content.Intent;

/**
 * A row of the plugin screen's list: a title, a line under it, and what a tap opens (may be null).
 */
public class WidgetItem {
    public final String title;
    public final String subtitle;
    public final Intent action;

    public WidgetItem(String title, String subtitle, Intent action) {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
    }
}
