package yoda.rearch.config;

/**
 * Whether the new booking flow runs; the legacy booking screen turns it off.
 */
public final class RearchConfig {

    private static volatile boolean rearchEnabled = true;

    private RearchConfig() {
    }

    public static void setRearchEnabled(boolean enabled) {
        rearchEnabled = enabled;
    }

    public static boolean isRearchEnabled() {
        return rearchEnabled;
    }
}
