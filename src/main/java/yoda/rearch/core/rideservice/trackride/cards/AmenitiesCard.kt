/*
 * Declares an empty class with no members or behaviour.
 */
package yoda.rearch.core.rideservice.trackride.cards

class AmenitiesCard
