package com.lorvinor.customer.utils;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;

import java.util.Random;

/**
 * Geometry on the earth's sphere: distances in metres, bearings in degrees clockwise from north,
 * points at a distance and bearing, and interpolation between points.
 */
public final class GeoUtils {

    /** Mean earth radius in metres. */
    public static final double EARTH_RADIUS = 6371009;

    private static final Random RANDOM = new Random();

    private GeoUtils() {
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static double distance(LatLng from, LatLng to) {
        return distance(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    public static double distance(Location from, LatLng to) {
        return distance(from.getLatitude(), from.getLongitude(), to.latitude, to.longitude);
    }

    public static double distanceBetween(LatLng from, LatLng to) {
        return distance(from, to);
    }

    public static double distanceBetween(Location from, Location to) {
        return distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    public static double distanceFromLocation(Location from, LatLng to) {
        return distance(from, to);
    }

    /** Initial bearing from one point to the other, in degrees from -180 to 180. */
    public static double bearing(LatLng from, LatLng to) {
        double phi1 = Math.toRadians(from.latitude);
        double phi2 = Math.toRadians(to.latitude);
        double dLambda = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda);
        return Math.toDegrees(Math.atan2(y, x));
    }

    /** The point at the distance (metres) and heading (degrees) from the given one. */
    public static LatLng computeOffset(double lat, double lng, double distance, double heading) {
        double delta = distance / EARTH_RADIUS;
        double theta = Math.toRadians(heading);
        double phi1 = Math.toRadians(lat);
        double lambda1 = Math.toRadians(lng);
        double sinPhi2 = Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta);
        double phi2 = Math.asin(sinPhi2);
        double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
                Math.cos(delta) - Math.sin(phi1) * sinPhi2);
        return new LatLng(Math.toDegrees(phi2), normalizeLng(Math.toDegrees(lambda2)));
    }

    public static LatLng destination(LatLng from, double distance, double heading) {
        return computeOffset(from.latitude, from.longitude, distance, heading);
    }

    /** The point the fraction of the way from one point to the other (linear in degrees). */
    public static LatLng interpolate(LatLng from, LatLng to, float fraction) {
        double lat = (to.latitude - from.latitude) * fraction + from.latitude;
        double lngDelta = to.longitude - from.longitude;
        // the short way round the antimeridian
        if (Math.abs(lngDelta) > 180) {
            lngDelta -= Math.signum(lngDelta) * 360;
        }
        double lng = lngDelta * fraction + from.longitude;
        return new LatLng(lat, normalizeLng(lng));
    }

    /** The midpoint of two points. */
    public static LatLng computeCenter(double lat1, double lng1, double lat2, double lng2) {
        return interpolate(new LatLng(lat1, lng1), new LatLng(lat2, lng2), 0.5f);
    }

    /** The point mirrored through the second one: as far beyond it as the first is before it. */
    public static LatLng computeOppositePoint(double lat1, double lng1, double lat2, double lng2) {
        return new LatLng(2 * lat2 - lat1, normalizeLng(2 * lng2 - lng1));
    }

    /**
     * A map zoom level at which both points fit on a phone screen: each zoom step halves the
     * ground distance shown.
     */
    public static float computeZoom(LatLng first, LatLng second) {
        double meters = Math.max(1, distance(first, second));
        // at zoom 0 about 40,000 km span the width of the map
        double zoom = Math.log(40000000.0 / meters) / Math.log(2);
        return (float) Math.max(2, Math.min(19, zoom - 1));
    }

    /** A random whole number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    private static double normalizeLng(double lng) {
        double result = ((lng + 180) % 360 + 360) % 360 - 180;
        return result == -180 ? 180 : result;
    }
    private static LatLng savedCenter;
    private static float savedZoom;

    /**
     * Keeps a map centre and zoom (a ride screen's cab and pickup view) for when its map is ready.
     */
    public static void saveCenter(LatLng center, float zoom) {
        savedCenter = center;
        savedZoom = zoom;
    }
}
