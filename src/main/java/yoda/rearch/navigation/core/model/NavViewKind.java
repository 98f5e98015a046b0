/*
 * An empty final class declaring no fields, methods or constructors.
 */
package yoda.rearch.navigation.core.model;

public final class NavViewKind {
}
