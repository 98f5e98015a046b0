package lib.plugin.locator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import yoda.rearch.plugins.eta.EtaWidget;
import yoda.rearch.plugins.networkdependent.NetworkDependentWidget;
import yoda.rearch.plugins.quickbook.QuickBookWidget;
import yoda.rearch.plugins.rateride.RateRideWidget;

/**
 * The plugins the app ships, by name: each get makes a new one from the given arguments (may be
 * null). An unknown name gives null.
 */
public final class ServiceLocator {

    private static final Map<String, Function<Object, Object>> PLUGINS = new HashMap<>();

    static {
        PLUGINS.put("eta", args -> new EtaWidget());
        PLUGINS.put("rate_ride", args -> new RateRideWidget());
        PLUGINS.put("quick_book", args -> new QuickBookWidget());
        PLUGINS.put("network_dependent", args -> new NetworkDependentWidget());
    }

    private ServiceLocator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name, Object args) {
        Function<Object, Object> plugin = PLUGINS.get(name);
        return plugin != null ? (T) plugin.apply(args) : null;
    }
}
