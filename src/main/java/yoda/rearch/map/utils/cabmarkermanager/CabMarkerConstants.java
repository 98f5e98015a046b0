/*
 * Durations in milliseconds: the rotation animation, and the cap on movement animation.
 */
package yoda.rearch.map.utils.cabmarkermanager;

public final class CabMarkerConstants {

    public static final long CAB_ROTATION_DURATION = 1_000L;
    public static final long CAB_MOVEMENT_DURATION_MAX_MS = 5_000L;
}
