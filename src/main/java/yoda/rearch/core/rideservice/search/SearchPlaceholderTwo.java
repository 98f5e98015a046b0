/*
 * A final class with no members, code or state.
 */
package yoda.rearch.core.rideservice.search;

public final class SearchPlaceholderTwo {}
