/*
 * Empty final class: it has no fields or methods and cannot be subclassed.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels;

public final class CardModelPlaceholderA {
}
