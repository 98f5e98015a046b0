/*
 * Immutable latitude/longitude pair used as a value key. Equality compares the raw bit patterns of
 * both doubles, and the hash is derived from those same bits once in the constructor. toProto
 * converts the point to integer millionths of a degree.
 */
package com.google.android.m4b.maps.panorama;

import com.google.android.m4b.maps.proto.PointProto;

import java.util.Formatter;
import java.util.Locale;

public final class MapPoint {
    private final double latitude;
    private final double longitude;
    /**
     * Cached in the constructor. This works because both coordinates are final.
     */
    private final int hash;

    public MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;

        // Calculate hashCode.
        long latBits = Double.doubleToRawLongBits(latitude);
        // Mixes the raw bits of both coordinates and then folds the 64-bit result into 32 bits.
        // Points that are equal by raw bits therefore always get the same hash.
        long longBits = latBits + 17;
        longBits = longBits * 37 + Double.doubleToRawLongBits(longitude);
        this.hash = (int) (longBits ^ (longBits >>> 32));
    }

    public final PointProto toProto() {
        // Math.round returns long; the builder takes ints.
        int latLng = (int) Math.round(latitude * 1000000);
        int lngLng = (int) Math.round(longitude * 1000000);

        return (PointProto) PointProto.newBuilder().setLatE6(latLng).setLngE6(lngLng).build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapPoint other = (MapPoint) obj;
        // Raw-bit comparison treats 0.0 and -0.0 as different points, and treats NaNs with
        // identical bits as equal.
        if (Double.doubleToRawLongBits(latitude) != Double.doubleToRawLongBits(other.latitude))
            return false;
        if (Double.doubleToRawLongBits(longitude) != Double.doubleToRawLongBits(other.longitude))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        // A null locale makes Formatter apply no localization. The decimal separator therefore
        // does not follow the device locale.
        return new Formatter((Locale) null).format("%f,%f", latitude, longitude).toString();
    }
}
