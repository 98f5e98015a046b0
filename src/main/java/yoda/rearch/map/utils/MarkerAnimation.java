package yoda.rearch.map.utils;

import android.animation.ObjectAnimator;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.LatLng;

public class MarkerAnimation {

    /**
     * Fades the marker in over 600 ms. Its position jumps to target at once rather than sliding
     * there.
     */
    public static void animateTo(final Marker marker, LatLng target) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(marker, "alpha", 0f, 1f);
        animator.setDuration(600);
        animator.start();

        marker.setPosition(target);
    }

}
