/*
 * Fades a marker in by animating its alpha property from 0 to 1 over 600 ms with an
 * ObjectAnimator, while its position jumps straight to the target. The animator is kept in one
 * static field shared by all callers, so stop and stopAfter cancel whichever animation was started
 * most recently.
 */
package yoda.rearch.map.utils;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.LatLng;

public class MarkerAnimation {

    private static ObjectAnimator animator;

    public static void animateTo(final Marker marker, LatLng target) {

        animator = ObjectAnimator.ofFloat(marker, "alpha", 0f, 1f);
        animator.setDuration(600);
        animator.start();

        marker.setPosition(target);
    }

    /** Cancels the running animation, if any. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Cancels the running animation after the delay (ms). */
    public void stopAfter(long delay) {
        // The stop is posted to the main thread's Looper, so it runs there after the delay.
        new Handler(Looper.getMainLooper()).postDelayed(this::stop, delay);
    }

}
