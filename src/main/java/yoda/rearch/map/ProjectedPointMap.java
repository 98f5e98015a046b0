package yoda.rearch.map;

import android.graphics.Point;

import com.google.android.m4b.maps.model.LatLng;

import java.util.HashMap;

/**
 * Keeps the given map itself, so the caller's later changes show through.
 */
public class ProjectedPointMap {
    private final HashMap<LatLng, Point> pointMap;

    public ProjectedPointMap(HashMap<LatLng, Point> map) {
        this.pointMap = map;
    }
}
