/*
 * An empty final class: it declares no fields, methods or constructors.
 */
package yoda.rearch.navigation.core.model;

public final class NavBehaviorKind {
}
