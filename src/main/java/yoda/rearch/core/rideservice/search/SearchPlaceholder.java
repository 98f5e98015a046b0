/*
 * Declares an empty final class with no fields or methods.
 */
package yoda.rearch.core.rideservice.search;

public final class SearchPlaceholder {}
