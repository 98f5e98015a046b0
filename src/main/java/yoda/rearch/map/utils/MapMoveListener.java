package yoda.rearch.map.utils;

import com.google.android.m4b.maps.model.h_2;

/**
 * Called when a map move ends, with how it ended and its last position.
 */
public interface MapMoveListener {
    void onMoveEnd(MoveResult result, h_2 lastPosition);
}
