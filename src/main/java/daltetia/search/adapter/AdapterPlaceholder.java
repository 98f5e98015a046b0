/*
 * Declares an empty final class with no members or behaviour.
 */
package daltetia.search.adapter;

public final class AdapterPlaceholder {
}
