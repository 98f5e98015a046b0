/*
 * Declares a final class in the factory package with no members.
 */
package yoda.rearch.category.factory;

public final class CategoryFactoryUtils {
}
