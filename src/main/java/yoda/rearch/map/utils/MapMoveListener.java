/*
 * A single callback that receives a MoveResult and the last LatLng position when a map move ends.
 */
package yoda.rearch.map.utils;

import com.google.android.m4b.maps.model.LatLng;

public interface MapMoveListener {
    void onMoveEnd(MoveResult result, LatLng lastPosition);
}
