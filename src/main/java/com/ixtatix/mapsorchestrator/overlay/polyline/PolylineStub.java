/*
 * Abstract base whose border and fill paint getters throw a NullPointerException through throw
 * null.
 */
package com.ixtatix.mapsorchestrator.overlay.polyline;

import android.graphics.Paint;

public abstract class PolylineStub implements PolylineDelegate {
    @Override
    public Paint getBorderPaint() {
        throw null;
    }

    @Override
    public Paint getFillPaint() {
        throw null;
    }

}
