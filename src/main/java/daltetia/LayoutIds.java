/*
 * Declares an empty final class with no fields or methods.
 */
package daltetia;

public final class LayoutIds {
}
