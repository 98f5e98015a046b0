/*
 * Linear interpolation between two integer screen points, truncating each coordinate toward zero.
 */
package com.ixtatix.mapsorchestrator.overlay.util

import android.graphics.Point

class PointInterpolator {
    class Linear {
        fun interpolate(fraction : Float,startPoint : Point, end : Point) : Point{
            // Example: fraction 0.5 from (0,0) to (3,5) gives (1.5, 2.5), which truncates to
            // (1,2). Fractions outside 0..1 extrapolate past the end points.
            return Point(
                (startPoint.x + fraction * (end.x - startPoint.x)).toInt(),
                (startPoint.y + fraction * (end.y - startPoint.y)).toInt()
            )
        }
    }
}
