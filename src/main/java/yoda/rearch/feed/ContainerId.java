/*
 * Declares an empty public class in the feed package, with no fields or methods.
 */
package yoda.rearch.feed;

public class ContainerId {
}
