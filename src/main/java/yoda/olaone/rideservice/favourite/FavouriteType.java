/*
 * Lists the favourite place kinds HOME, WORK and OTHER, plus a NONE value.
 */
package yoda.olaone.rideservice.favourite;

public enum FavouriteType {
    HOME,
    WORK,
    OTHER,
    NONE
}
