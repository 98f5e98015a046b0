package yoda.extensions;

/**
 * The screen reports of {@link ScreenTracker}, under the name these callers use.
 */
public final class AppAnalytics extends ScreenTracker {

    private AppAnalytics() {
    }
}
