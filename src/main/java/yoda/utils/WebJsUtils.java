package yoda.utils;

/**
 * The web view replies of {@link JsBridge}, under the name these callers use.
 */
public final class WebJsUtils extends JsBridge {

    private WebJsUtils() {
    }
}
