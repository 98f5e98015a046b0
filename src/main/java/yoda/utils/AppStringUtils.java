package yoda.utils;

/**
 * The same null and emptiness checks as {@link ObjectsUtils}, under the name these callers use.
 */
public final class AppStringUtils extends ObjectsUtils {

    private AppStringUtils() {
    }
}
