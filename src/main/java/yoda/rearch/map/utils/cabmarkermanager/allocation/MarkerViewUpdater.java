/*
 * Applies diff results to map markers on an OLayer. addMarker builds a view from the new list and
 * records it by marker id, and removeMarker drops the view for an old-list position. animateChange
 * rotates an existing view and slides it toward its new position. setLists must be called first,
 * because every method reads oldItems or newItems by position and does nothing while the list it
 * reads is null. The markers map links the calls together, so a marker's id must stay the same for
 * its view to be found later.
 */
package yoda.rearch.map.utils.cabmarkermanager.allocation;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.util.Property;

import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.ixtatix.mapsorchestrator.layer.models.MapElement;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerOptionsMapper;

public class MarkerViewUpdater {

    /**
     * Lets ObjectAnimator move a LatLng by passing each frame's fraction to GeoUtils.interpolate.
     */
    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {
        @Override public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            return GeoUtils.interpolate(startValue, endValue, fraction);
        }
    }


    private final CabMarkerOptionsMapper markerFactory;
    private OLayer layer;
    private ObjectAnimator animator = null;

    public List<CabMarker> oldItems;
    public List<CabMarker> newItems;

    public final Map<String, OMarkerView> markers = new HashMap<>();

    public MarkerViewUpdater(Context context, OLayer layer) {
        this.markerFactory = new CabMarkerOptionsMapper(context);
        this.layer = layer;
    }

    /**
     * Picks a target angle that turns the short way. From 170 to -170 the raw gap is 340, so the
     * target becomes 360-340+170 = 190, a 20-degree turn. From -170 to 170 the target becomes
     * -360+340-170 = -190.
     */
    private float normalizeRotation(float from, float to) {
        float afterRotation = to;
        float diff = Math.abs(to-from);
        if (diff > 180){
            if (from<0) {
                afterRotation = -360+diff + from;
            } else {
                afterRotation = 360-diff + from;
            }
        }

        // A result above 360 is brought back by one full turn.
        if (afterRotation > 360) {
            afterRotation -= 360;
        }

        return afterRotation;
    }

    /**
     * Treats the distance as meters covered at a constant 11.11 m/s, so 22.22 m takes 2000 ms, and
     * anything from about 55.55 m up is capped at 5000 ms.
     */
    public int computeDuration(LatLng oldVal, LatLng newVal){
        double metersPerSecond = 11.11f; // roughly 40 km/h
        double duration = (GeoUtils.distance(oldVal, newVal)/metersPerSecond)*1000; // in milliseconds

        if (duration < 5000) {
            return (int) duration;
        }

        return 5000;
    }


    public void animateChange(int pos) {
        if (newItems != null) {
            CabMarker cabMarker = newItems.get(pos);
            // A change for an id with no recorded view is ignored.
            OMarkerView markerView = markers.get(cabMarker.getId());

            if (markerView != null) {
                LatLng currentPosition = markerView.getPosition();
                LatLng newPosition = cabMarker.getPosition();
                double rotationAngle = 0;
                if (currentPosition != null){
                    rotationAngle = GeoUtils.bearing(currentPosition, newPosition);
                } else {
                    // No previous position, so use a random rotation.
                    rotationAngle = (float) GeoUtils.randomInt(-180, 180);
                }
                // A bearing of exactly 0 starts no rotation animation.
                if (rotationAngle != 0.0) {
                    // The target goes through normalizeRotation against the view's current
                    // rotation, and the turn always lasts 1000 ms.
                    ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(markerView, Property.of(OMarkerView.class, Float.class, "rotation"), normalizeRotation(markerView.getRotation(), (float)rotationAngle));
                    rotationAnimator.setDuration(1000); // milliseconds
                    rotationAnimator.start();
                }

                // There is no slide without a known start point or when the marker has not moved;
                // the slide's duration grows with distance through computeDuration.
                if (currentPosition != null && !currentPosition.equals(newPosition)) {
                    int duration =  computeDuration(currentPosition, newPosition);
                    ObjectAnimator animation = ObjectAnimator.ofObject(markerView, Property.of(OMarkerView.class, LatLng.class, "position"), new LatLngEvaluator(), newPosition);
                    animation.setDuration(duration); // milliseconds
                    animation.start();
                }
            }
        }
    }

    public void addMarker(int pos) {
        if (newItems != null) {
            CabMarker cabMarker = newItems.get(pos);
            OMarkerViewOptions options = markerFactory.createViewOptions(cabMarker);
            OMarkerView markerView = layer.addMarker(options);
            // A repeated id replaces the earlier map entry.
            markers.put(cabMarker.getId(), markerView);
        }
    }

    public void removeMarker(int pos) {
        if (oldItems != null) {
            CabMarker cabMarker = oldItems.get(pos);
            String id = cabMarker.getId();
            MapElement view = markers.get(id);

            // The entry is dropped even when no view was recorded, and the layer view is removed
            // only if one exists.
            markers.remove(id);
            if (view != null) {
                view.remove();
            }
        }
    }

    public void setLists(List<CabMarker> oldItems, List<CabMarker> cabMarkers) {
        this.oldItems = oldItems;
        this.newItems = cabMarkers;
    }
}
