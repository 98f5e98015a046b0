/*
 * Holds one cab marker's data (string id and type, coordinates, scale, bearing, icon name and a
 * highlight flag) with a nested builder that gathers these values and hands them to the
 * constructor. No setters exist, so a built marker keeps its values, and its LatLng position is
 * made once from the latitude and longitude at construction.
 */
package yoda.rearch.map.utils.cabmarkermanager;

import androidx.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;

public class CabMarker {
    @NonNull
    private String id, type;
    private double latitude, longitude;
    private float scale, bearing;
    @NonNull
    private LatLng position;
    private String iconName;

    private boolean highlighted;

    public String getIconName() {
        return iconName;
    }

    public float getBearing() {
        return bearing;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the same LatLng object as getPosition.
     */
    public LatLng getLatLng() {
        return position;
    }

    @NonNull
    public LatLng getPosition() {
        return position;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Takes lat and lng in that order, and the stored position is built from them, so (12.9, 77.6)
     * yields LatLng(12.9, 77.6).
     */
    public CabMarker(@NonNull String id,
                     @NonNull String type,
                     double lat, double lng,
                     float scale, float bearing, String iconName, boolean highlighted) {
        this.id = id;
        this.type = type;
        this.latitude = lat;
        this.longitude = lng;
        this.scale = scale;
        this.bearing = bearing;
        this.position = new LatLng(latitude, longitude);
        this.iconName = iconName;
        this.highlighted = highlighted;
    }

    /**
     * Builder fields start at Java defaults, so an unset latitude or longitude becomes 0.0 and
     * highlighted stays false. There is no scale setter, so every marker built here gets a scale
     * of 0. Each setter returns the builder for chaining.
     */
    public static class CabMarkerBuilder {
        private double latitude, longitude;
        private float scale, bearing;
        private String iconName;
        private boolean highlighted = false;
        private String id, type;

        public CabMarkerBuilder(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public CabMarkerBuilder setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        @NonNull
        public CabMarkerBuilder setIconName(String cabName) {
            this.iconName = cabName;
            return this;
        }

        @NonNull
        public CabMarkerBuilder setBearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        @NonNull
        public CabMarker build() {
            // Can be called again; each call creates a new CabMarker from the builder's current
            // fields.
            return new CabMarker(id, type, latitude, longitude, scale, bearing, iconName, highlighted);
        }

        @NonNull
        public CabMarkerBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        @NonNull
        public CabMarkerBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }
    }
}
