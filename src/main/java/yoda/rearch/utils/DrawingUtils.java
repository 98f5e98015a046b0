/*
 * Builds PolylineOptions for a map line, passing width, color and zIndex each to its own builder
 * call and a new RoundCap to two others.
 */
package yoda.rearch.utils;

import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.RoundCap;

public class DrawingUtils {

    public static PolylineOptions createPolylineOptions(float width,int color,int zIndex) {
        PolylineOptions opts=new PolylineOptions();
        opts.p(width);
        opts.a(color);
        opts.o(new RoundCap());
        opts.b(new RoundCap());
        opts.n(zIndex);
        return opts;
    }
}
