package yoda.rearch.navigation.core;

import android.os.Bundle;

import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavOptions;

/**
 * This class holds data needed by features to change the representation of navigator.
 * <p>
 */

public class NavCommand {

    /**
     * References are fixed at construction, and the bundle is stored as passed, not copied. It is
     * null when navigation started without arguments. Options come from the destination's graph,
     * and their tag trims the back stack before the command is dispatched.
     */
    private final NavDestination destination;
    private final Bundle bundle;
    private final NavOptions options;

    public NavCommand(NavDestination destination, Bundle bundle, NavOptions options) {
        this.destination = destination;
        this.options = options;
        this.bundle = bundle;
    }

    /**
     * @return destination
     */
    public NavDestination getDestination() {
        return destination;
    }

    /**
     * @return {@link Bundle} for transferring data between screens
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * @return NavOptions for operation
     */
    public NavOptions getOptions() {
        return options;
    }

}
