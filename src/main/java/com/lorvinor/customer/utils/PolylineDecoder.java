package com.lorvinor.customer.utils;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an encoded polyline (the signed varint encoding of coordinate deltas, 5 bits a
 * character offset by 63) whose coordinates were scaled by 10 to the given precision.
 */
public final class PolylineDecoder {

    private PolylineDecoder() {
    }

    public static List<LatLng> decode(String encoded, int precision) {
        List<LatLng> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        double factor = Math.pow(10, precision);
        int index = 0;
        int length = encoded.length();
        long lat = 0;
        long lng = 0;
        while (index < length) {
            long[] result = new long[1];
            index = next(encoded, index, result);
            if (index < 0) {
                break;
            }
            lat += result[0];
            index = next(encoded, index, result);
            if (index < 0) {
                break;
            }
            lng += result[0];
            points.add(new LatLng(lat / factor, lng / factor));
        }
        return points;
    }

    /** Reads one value into out[0]; returns the index after it, or -1 when the text ends mid-value. */
    private static int next(String encoded, int index, long[] out) {
        long result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= encoded.length()) {
                return -1;
            }
            b = encoded.charAt(index++) - 63;
            result |= (long) (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        out[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }
}
