package yoda.rearch.map;

import android.graphics.Point;

import com.google.android.m4b.maps.model.h_2;

import java.util.HashMap;

/**
 * Keeps the given map itself, so the caller's later changes show through.
 */
public class ProjectedPointMap {
    private final HashMap<h_2, Point> pointMap;

    public ProjectedPointMap(HashMap<h_2, Point> map) {
        this.pointMap = map;
    }
}
