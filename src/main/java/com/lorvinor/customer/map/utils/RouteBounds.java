package com.lorvinor.customer.map.utils;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A camera move of the map: either to fit a set of points (with a padding in pixels), or to a
 * target at a zoom level (the current zoom when none is given); how long it takes in
 * milliseconds (0 moves at once), and whom to tell when it ends. Made with CameraUpdateBuilder.
 */
public final class RouteBounds {

    private final List<h_2> points;
    private final LatLng target;
    private final Float zoom;
    private final int padding;
    private final int duration;
    private final int width;
    private final int height;
    private final MapMoveCallback callback;

    private RouteBounds(CameraUpdateBuilder builder) {
        this.points = Collections.unmodifiableList(new ArrayList<>(builder.points));
        this.target = builder.target;
        this.zoom = builder.zoom;
        this.padding = builder.padding;
        this.duration = builder.duration;
        this.width = builder.width;
        this.height = builder.height;
        this.callback = builder.callback;
    }

    public List<h_2> getPoints() {
        return points;
    }

    public LatLng getTarget() {
        return target;
    }

    public int getPadding() {
        return padding;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The width and height in pixels of the area the points are fitted into, 0 for the map's own.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MapMoveCallback getCallback() {
        return callback;
    }

    /**
     * True when the move has neither points to fit nor a target, so it would not move the camera.
     */
    public boolean isEmpty() {
        return points.isEmpty() && target == null;
    }

    /**
     * The camera update this move makes on the given map.
     */
    public CameraUpdate toCameraUpdate(GoogleMap map) {
        if (points.size() > 1) {
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            for (h_2 point : points) {
                bounds.include(point);
            }
            if (width > 0 && height > 0) {
                return CameraUpdateFactory.newLatLngBounds(bounds.build(), width, height, padding);
            }
            return CameraUpdateFactory.newLatLngBounds(bounds.build(), padding);
        }
        CameraPosition current = map.getCameraPosition();
        LatLng center = target;
        if (center == null) {
            center = points.isEmpty() ? current.target : new LatLng(points.get(0).a, points.get(0).b);
        }
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(center,
                zoom != null ? zoom : current.zoom, current.tilt, current.bearing));
    }

    /**
     * Builds a camera move. The setters come under two names each, as the screens call them.
     */
    public static class CameraUpdateBuilder {
        private final List<h_2> points = new ArrayList<>();
        private LatLng target;
        private Float zoom;
        private int padding;
        private int duration;
        private int width;
        private int height;
        private MapMoveCallback callback;

        public CameraUpdateBuilder target(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraUpdateBuilder setTarget(LatLng target) {
            return target(target);
        }

        public CameraUpdateBuilder setCenter(LatLng center) {
            return target(center);
        }

        public CameraUpdateBuilder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraUpdateBuilder setZoom(float zoom) {
            return zoom(zoom);
        }

        public CameraUpdateBuilder padding(int padding) {
            this.padding = padding;
            return this;
        }

        public CameraUpdateBuilder setPadding(int padding) {
            return padding(padding);
        }

        public CameraUpdateBuilder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public CameraUpdateBuilder setDuration(int duration) {
            return duration(duration);
        }

        public CameraUpdateBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public CameraUpdateBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public CameraUpdateBuilder include(h_2 point) {
            if (point != null) {
                points.add(point);
            }
            return this;
        }

        public CameraUpdateBuilder includeAll(List<? extends h_2> list) {
            if (list != null) {
                for (h_2 point : list) {
                    include(point);
                }
            }
            return this;
        }

        public CameraUpdateBuilder include(List<? extends h_2> list) {
            return includeAll(list);
        }

        public CameraUpdateBuilder points(List<? extends h_2> list) {
            points.clear();
            return includeAll(list);
        }

        public CameraUpdateBuilder setPoints(List<? extends h_2> list) {
            return points(list);
        }

        public CameraUpdateBuilder addPoints(List<? extends h_2> list) {
            return includeAll(list);
        }

        /**
         * Fits the move to the two corners of the bounds.
         */
        public CameraUpdateBuilder bounds(LatLngBounds bounds) {
            if (bounds != null) {
                include(bounds.southwest);
                include(bounds.northeast);
            }
            return this;
        }

        /** Fits the move to the points given (e.g. the edges of a circle). */
        public CameraUpdateBuilder bounds(List<? extends h_2> list) {
            return includeAll(list);
        }

        public CameraUpdateBuilder listener(MapMoveCallback callback) {
            this.callback = callback;
            return this;
        }

        public CameraUpdateBuilder callback(MapMoveCallback callback) {
            return listener(callback);
        }

        public CameraUpdateBuilder setCallback(MapMoveCallback callback) {
            return listener(callback);
        }

        public CameraUpdateBuilder setCameraMoveListener(MapMoveCallback callback) {
            return listener(callback);
        }

        public CameraUpdateBuilder setMoveListener(MapMoveCallback callback) {
            return listener(callback);
        }

        public CameraUpdateBuilder setOnMapMovedListener(MapMoveCallback callback) {
            return listener(callback);
        }

        public RouteBounds build() {
            return new RouteBounds(this);
        }
    }
}
