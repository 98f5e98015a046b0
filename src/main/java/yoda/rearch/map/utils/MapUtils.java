/*
 * Static helpers for map code: removing and animating markers, measuring distances between LatLng
 * points, choosing a marker icon, mirroring a point, and checking a list of LocationData entries.
 * The methods do not call each other, except animateMarker, which hands off to MarkerAnimation.
 * Distances come either from Location.distanceBetween, in meters, or from GeoUtils.distance.
 */
package yoda.rearch.map.utils;

import android.content.Context;
import android.location.Location;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.a_2;
import com.google.android.m4b.maps.model.e_2;
import com.google.android.m4b.maps.model.f_2;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.j_2;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapUtils {

    private static final j_2 dotPattern = new f_2(20f);
    private static final j_2 gapPattern = new e_2(20f);
    private static final List<j_2> strokePattern = Arrays.asList(dotPattern, gapPattern);
    private static SparseArray<a_2> iconCache = new SparseArray<>();

    /**
     * Delegates to MarkerAnimation, which fades the marker in and sets its position in one step.
     */
    public static void animateMarker(final Marker marker, LatLng target) {
        MarkerAnimation.animateTo(marker, target);
    }

    // region utils

    public static void removeMarker(Marker marker) {
        // A null marker is ignored, and a hidden marker is left on the map rather than removed.
        if (marker != null && marker.isVisible()) {
            marker.remove();
        }
    }

    public static float getDistanceMeters(LatLng origin, LatLng destination) {
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]; both points must be
        // non-null.
        Location.distanceBetween(origin.a, origin.b, destination.a, destination.b, results);
        return results[0];
    }

    public static a_2 getMarkerIcon(Context context , String locationType){
        // Only the exact string STOP picks the stops drawable; null or any other value gets the
        // current-location marker.
        return StringUtils.drawableToIcon(ContextCompat.getDrawable(context, "STOP".equals(locationType) ? R.drawable.ic_map_stops : R.drawable.ic_current_location_marker));
    }

    public static double maxPairwiseDistance(List<LatLng> locations) {
        double maxDist = 0;
        // Each unordered pair is checked once, so n points cost n(n-1)/2 distance calls; lists
        // with fewer than two points return 0.
        for (int i = 0; i < locations.size() - 1; i++) {
            for (int j = i + 1; j < locations.size(); j++) {
                maxDist = Math.max(maxDist, GeoUtils.distance(locations.get(i), locations.get(j)));
            }
        }
        return maxDist;
    }

    public static double minPairwiseDistance(List<LatLng> locations) {
        // A value of 0 here means no distance is held yet: while minDist is 0, the next pair's
        // distance is taken as is, and after that only smaller ones replace it. For example, pair
        // distances 5, 3, 8 give 5, then 3, then 3.
        double minDist = 0;
        for (int i = 0; i < locations.size() - 1; i++) {
            for (int j = i + 1; j < locations.size(); j++) {
                if(minDist == 0){
                    minDist = Math.max(minDist, GeoUtils.distance(locations.get(i), locations.get(j)));
                }else{
                    minDist = Math.min(minDist, GeoUtils.distance(locations.get(i), locations.get(j)));
                }
            }
        }
        return minDist;
    }

    /**
     * Reflects moving through anchor, giving twice the anchor minus moving in each component. For
     * example, anchor (10, 20) and moving (8, 25) give gaps (2, -5) and the result (12, 15).
     */
    public static LatLng mirrorPoint(@NonNull LatLng anchor, @NonNull LatLng moving) {

        double latGap = anchor.a - moving.a;
        double lonGap = anchor.b - moving.b;

        return new LatLng(anchor.a + latGap, anchor.b + lonGap);
    }

    public static boolean areTrailingLocationsLocked(int currentIndex, ArrayList<LocationData> list) {
        // The last entry has nothing after it and counts as locked.
        if (currentIndex == list.size() -1) {
            return true;
        }

        // false when no location follows currentIndex
        boolean locked = false;
        // Returns true only when every later entry returns true from getIsNotEditable; the first
        // editable entry ends the scan with false. For example, with four entries and currentIndex
        // 1, entries 2 and 3 are checked.
        for (int i = currentIndex + 1; i < list.size(); i++) {
            if(!list.get(i).getIsNotEditable()) {
                return false;
            }
            locked = true;
        }
        return locked;
    }

    public static boolean isWithinDistance(LatLng currentPolyline, LatLng poLineToDraw, double spreadRadius) {
        if(currentPolyline == null || poLineToDraw == null) {
            return false;
        }
        float[] results = new float[1];
        Location.distanceBetween(currentPolyline.a, currentPolyline.b, poLineToDraw.a, poLineToDraw.b, results);
        // The comparison is strict, so a distance exactly equal to spreadRadius counts as outside.
        return results[0] < spreadRadius;
    }
    // endregion
}
