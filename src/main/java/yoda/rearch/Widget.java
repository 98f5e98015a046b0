package yoda.rearch;

import java.util.List;

import lib.plugin.locator.Resolver;

/**
 * A plugin of the plugin screen: it gives the items it shows now, asks for the list to be built
 * again when they change, and gets the screen's objects through the resolver.
 */
public abstract class Widget {
    protected RefreshCallback refreshCallback;
    protected Resolver resolver;

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    /** The items to show now, none when the widget has nothing to show. */
    public abstract List<WidgetItem> getItems();

    /** Lets go of the screen; the widget asks for no refresh after this. */
    public void destroy() {
        refreshCallback = null;
        resolver = null;
    }
}
