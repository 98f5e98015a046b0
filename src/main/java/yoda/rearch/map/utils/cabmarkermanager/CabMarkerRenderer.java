/*
 * Draws cab markers on the map for DiffCalculator, which calls addMarker, updateMarker and
 * removeMarker with positions into the lists last given to setLists. Adding asks the view model
 * for a map marker and stores it in markersById under the CabMarker id once it arrives. Updates
 * look markers up there to animate rotation, movement and a highlight blink, and removal drops and
 * destroys them. One blink animator is shared by all markers.
 */
package yoda.rearch.map.utils.cabmarkermanager;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.wrappers.ResourceWrapper;

public class CabMarkerRenderer {
    private ObjectAnimator blinkAnimator = null;
    private MapViewModel viewModel;

    /**
     * addMarker and updateMarker index newItems; removeMarker indexes oldItems.
     */
    public List<CabMarker> oldItems, newItems;

    /**
     * Filled only when the view model delivers a marker, so an update that arrives before that
     * finds nothing and does nothing.
     */
    public final Map<String, MarkerObject> markersById = new HashMap<>();
    private final CabMarkerOptionsMapper optionsMapper;

    private MarkerObject.LottieViewPositionListener lottieListener= null;

    /**
     * Picks a target within 180 degrees of prev so the turn goes the short way. With prev 170 and
     * to -170 the gap is 340, giving 360 - 340 + 170 = 190; with prev -170 and to 170 it gives
     * -360 + 340 - 170 = -190. Gaps of 180 or less return to unchanged, and results over 360 lose
     * 360.
     */
    private float shortestRotation(float prev, float to) {
        prev = Math.abs(to - prev) > 180 ? (prev < 0) ? -360 + Math.abs(to - prev) + prev : 360 - Math.abs(to - prev) + prev : to;
        prev = prev > 360 ? prev - 360 : prev;
        return prev;
    }

    public CabMarkerRenderer(Context context, MapViewModel viewModel, MarkerObject.LottieViewPositionListener listener) {
        this.lottieListener = listener;
        this.viewModel = viewModel;
        optionsMapper = new CabMarkerOptionsMapper(context);
    }

    private void fadeInMarker(CabMarker cabMarker, MarkerObject marker) {
        // Registered first, then faded in from alpha 0 to 1 over 500 ms.
        this.markersById.put(cabMarker.getId(), marker);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(marker, "alpha", 0, 1);
        fadeIn.setDuration(500);
        fadeIn.start();
    }

    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {
        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            return GeoUtils.interpolate(startValue, endValue, fraction);
        }
    }

    public int computeMoveDuration(LatLng start, LatLng end) {
        double distanceMeters = GeoUtils.distance(start, end);
        // Assumes 11.11 metres per second: 50 m gives about 4500 ms, while 100 m gives about 9000
        // ms and is capped at 5000.
        double lengthMs = (distanceMeters / 11.11f) * 1000.0;
        return lengthMs < CabMarkerConstants.CAB_MOVEMENT_DURATION_MAX_MS ? (int) lengthMs : (int) CabMarkerConstants.CAB_MOVEMENT_DURATION_MAX_MS;
    }

    public void updateMarker(int pos) {
        if (newItems != null) {
            CabMarker newMarker = newItems.get(pos);
            MarkerObject marker = markersById.get(newMarker.getId());

            if (marker != null) {
                LatLng position = marker.getPosition();
                LatLng newPos = newMarker.getPosition();

                marker.setLottieViewListener(lottieListener);
                double heading = 0.0;
                if (position != null) {
                    heading = GeoUtils.bearing(position, newPos);
                } else {
                    heading = (float) GeoUtils.randomInt(-180, 180);
                }

                // A heading of exactly 0 skips the rotation animation, which otherwise lasts
                // CAB_ROTATION_DURATION.
                if (heading != 0.0) {
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(marker, Property.of(MarkerObject.class, Float.class, "rotation"), shortestRotation(marker.getRotation(), ((float) heading)));
                    rotation.setDuration(CabMarkerConstants.CAB_ROTATION_DURATION);
                    rotation.start();
                }

                if (position != null && !position.equals(newPos)) {
                    int timeMoving = computeMoveDuration(position, newPos);

                    // Given only an end value, the animator reads its start from the marker's
                    // current position, so the move runs from wherever the marker is now.
                    ObjectAnimator movement = ObjectAnimator.ofObject(marker, Property.of(MarkerObject.class, LatLng.class, "position"), new LatLngEvaluator(), newPos);
                    movement.setDuration(timeMoving);
                    movement.start();
                }

                if (newMarker.isHighlighted()) {
                    // blinkAnimator is one field for the whole renderer, so at most one blink runs
                    // at a time. Another highlighted marker starts none while it exists, and the
                    // next update of any non-highlighted marker cancels it.
                    if (blinkAnimator == null) {
                        marker.setAlpha(1);
                        this.blinkAnimator = ObjectAnimator.ofFloat(marker, "alpha", 1, 0.2f);
                        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
                        blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        blinkAnimator.setDuration(700);
                        blinkAnimator.start();
                    }
                } else {
                    if (blinkAnimator != null) {
                        marker.setAlpha(1);
                        blinkAnimator.cancel();
                        blinkAnimator = null;
                    }
                }

            }
        }
    }

    public void addMarker(int pos) {
        if (newItems != null) {
            CabMarker newMarker = newItems.get(pos);
            viewModel.addMarkerWithId(optionsMapper.apply(newMarker), "discovery_markers").observeForever(marker -> fadeInMarker(newMarker, marker));
        }
    }

    public void removeMarker(int pos) {
        if (oldItems != null) {
            // The stale marker is found by the id at this position in the old list, and it is
            // removed from markersById before being destroyed.
            String id = oldItems.get(pos).getId();
            final MarkerObject staleMarker = this.markersById.get(id);
            this.markersById.remove(id);

            if (staleMarker != null) {
                staleMarker.destroy();
            }
        }
    }

    public void setLists(List<CabMarker> oldItem, List<CabMarker> newItem) {
        this.oldItems = oldItem;
        this.newItems = newItem;
    }

    public void setLottieListener(MarkerObject.LottieViewPositionListener listener) {
        this.lottieListener = listener;
    }
}
