/*
 * Manages one map marker at a position, plus an optional second marker whose alpha pulses to draw
 * a ripple. showMarker places markers by state: ANIMATE adds the ripple marker and the normal one,
 * while SELECTED and UNSELECTED add one marker with the selected or normal icon. The ripple's
 * listener, stop and setSelected each move the state out of ANIMATE, so later showMarker calls add
 * no ripple until resetToAnimate. Each placement first removes the markers this helper created
 * before.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;

public class MapMarkerRippleHelper {

    public enum MarkerState {
        ANIMATE,
        SELECTED,
        UNSELECTED
    }

    /**
     * Default icon resources, kept whenever the constructor or a setter is given 0.
     */
    private int normalIconRes = 2131233710;
    private int rippleIconRes = 2131233711;
    private int selectedIconRes = 2131233712;

    private Marker currentMarker;
    private Marker rippleMarker;
    private ObjectAnimator rippleAnimator;

    private LatLng position;
    private String tag;
    private MarkerState state;
    private MapController map;

    /**
     * Cubic curve with control points (0.465, 0) and (1, 0.99): each fade starts slowly and
     * finishes fast.
     */
    private Interpolator interpolator = PathInterpolatorCompat.create(0.465f, 0, 1, 0.99f);

    public MapMarkerRippleHelper(MapController map,
                                 int normalIconRes,
                                 int rippleIconRes,
                                 int selectedIconRes,
                                 MarkerState markerState) {
        this.map = map;
        setNormalIcon(normalIconRes);
        setRippleIcon(rippleIconRes);
        setSelectedIcon(selectedIconRes);
        // A null state means the first showMarker draws the ripple.
        state = markerState == null ? MarkerState.ANIMATE : markerState;
    }

    private Marker createMarker(int iconResId) {
        // Returns null when the marker could not be added; no tag is set then.
        Marker marker = MapUtils.addMarker(map, position, iconResId);
        if (marker != null) {
            marker.setTag(tag);
        }
        return marker;
    }

    private Marker createRippleMarker() {
        Marker marker = MapUtils.addMarker(map, position, rippleIconRes);
        if (marker != null) {
            marker.setTag(tag);
            animateRipple(marker);
        }
        return marker;
    }

    public void setNormalIcon(int normalIconRes) {
        // 0 is ignored, so the previous icon stays.
        if (normalIconRes != 0) {
            this.normalIconRes = normalIconRes;
        }
    }

    public void setRippleIcon(int rippleIconRes) {
        if (rippleIconRes != 0) {
            this.rippleIconRes = rippleIconRes;
        }
    }

    public void setSelectedIcon(int selectedIconRes) {
        if (selectedIconRes != 0) {
            this.selectedIconRes = selectedIconRes;
        }
    }

    /**
     * Stores the position and tag for the create methods and returns the main marker, or null if
     * it could not be added. In ANIMATE the ripple marker is added before the normal one.
     */
    public Marker showMarker(LatLng position, String tag) {
        this.tag = tag;
        this.position = position;
        switch (state) {
            case ANIMATE:
                clear();
                rippleMarker = createRippleMarker();
                currentMarker = createMarker(normalIconRes);
                break;
            case SELECTED:
                currentMarker = setSelected(true);
                break;
            case UNSELECTED:
                currentMarker = setSelected(false);
                break;
        }
        return currentMarker;
    }

    /**
     * Swaps whatever is on the map, ripple included, for a single marker at the position and tag
     * last given to showMarker, then records the state.
     */
    public Marker setSelected(boolean enable) {
        clear();
        currentMarker = createMarker(enable ? selectedIconRes : normalIconRes);
        state = enable ? MarkerState.SELECTED : MarkerState.UNSELECTED;
        return currentMarker;
    }

    private void removeRippleMarker() {
        if (rippleAnimator != null) {
            // The field is nulled before cancel, so the cancel callback fails its identity check
            // and leaves the state alone. Otherwise clearing an old ripple inside showMarker would
            // flip ANIMATE to UNSELECTED just before the new ripple is created.
            ObjectAnimator animator = rippleAnimator;
            rippleAnimator = null;
            animator.cancel();
        }
        if (rippleMarker != null) {
            rippleMarker.remove();
            rippleMarker = null;
        }
    }

    private void removeCurrentMarker() {
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    public void clear() {
        removeCurrentMarker();
        removeRippleMarker();
    }

    /** Stops the ripple: its marker goes and the marker is no longer animating. */
    public void stop() {
        removeRippleMarker();
        if (state == MarkerState.ANIMATE) {
            state = MarkerState.UNSELECTED;
        }
    }

    public void resetToAnimate() {
        state = MarkerState.ANIMATE;
    }

    public boolean isSelected() {
        // A SELECTED state after the marker has been cleared reports false.
        return currentMarker != null && state == MarkerState.SELECTED;
    }

    private void animateRipple(Marker marker) {
        // Alpha fades from 1 to 0 over 1000 ms with 10 repeats in REVERSE mode. That gives 11
        // passes, alternating fade-out and fade-in, for about 11 seconds, ending at alpha 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(marker, "alpha", 1f, 0f);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(10);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check ignores callbacks from an animator already replaced. A
                // natural end leaves ANIMATE, so the next showMarker adds no ripple.
                if (animation == rippleAnimator && state == MarkerState.ANIMATE) {
                    state = MarkerState.UNSELECTED;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation == rippleAnimator && state == MarkerState.ANIMATE) {
                    state = MarkerState.UNSELECTED;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rippleAnimator = objectAnimator;
        objectAnimator.start();
    }
}
