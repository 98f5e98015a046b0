package yoda.rearch.map;

import android.graphics.Point;

import com.google.android.m4b.maps.model.LatLng;

import java.util.HashMap;

/**
 * Results are keyed by the argument objects; callers look them up with the same instance.
 */
interface ProjectionProvider {
    HashMap<LatLng, Point> toScreenPoints(LatLng... latLngs);
}
