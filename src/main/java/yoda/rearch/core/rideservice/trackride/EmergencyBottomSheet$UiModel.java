/*
 * Declares an empty public class with no fields or methods.
 */
package yoda.rearch.core.rideservice.trackride;

public class EmergencyBottomSheet$UiModel {}
