/*
 * Declares CardModelsHolder, a final class with no members or behaviour.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels;

public final class CardModelsHolder {
}
