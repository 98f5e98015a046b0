package yoda.waypoints.model;

/**
 * Reply of the waypoint directions call. Callers only hand it on inside a Resource; none reads
 * its fields.
 */
public class DirectionsData {
}
