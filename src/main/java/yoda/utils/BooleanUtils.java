package yoda.utils;

/**
 * Null-safe checks on boxed booleans.
 */
public final class BooleanUtils {

    private BooleanUtils() {
    }

    /**
     * Null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
