/*
 * Declares a final class with no members.
 */
package daltetia.utils;

public final class ColorIds {
}
