package yoda.utils;

/**
 * The same null and emptiness checks as {@link ObjectsUtils}, under the name these callers use.
 */
public final class TextUtil extends ObjectsUtils {

    private TextUtil() {
    }
}
