package yoda.utils.datetime;

/**
 * Wall-clock time in milliseconds since the epoch.
 */
public final class EpochClock {

    private EpochClock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
