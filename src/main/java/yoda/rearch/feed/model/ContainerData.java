/*
 * Deprecated abstract class with no members, in the feed model package.
 */
package yoda.rearch.feed.model;

@Deprecated
public abstract class ContainerData {
}
