/*
 * Declares an empty final class with no members or behaviour.
 */
package yoda.rearch.category.core.ui;

public final class Placeholder {}
