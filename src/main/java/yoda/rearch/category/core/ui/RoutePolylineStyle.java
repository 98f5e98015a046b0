/*
 * Holds the drawing settings for one route line: a label, stroke colour and width, and separate
 * PolylineOptions for its normal and selected states.
 */
package yoda.rearch.category.core.ui;

import com.google.android.m4b.maps.model.PolylineOptions;

public class RoutePolylineStyle {
    /**
     * Only the label is fixed; the colour, width and both options are public and can be replaced
     * after construction.
     */
    public final String label;
    public int strokeColor;
    public int strokeWidth;
    public PolylineOptions normalPolyline;
    public PolylineOptions selectedPolyline;

    public RoutePolylineStyle(String label, int strokeColor, int strokeWidth,
                              PolylineOptions normalPolyline, PolylineOptions selectedPolyline) {
        this.label = label;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.normalPolyline = normalPolyline;
        this.selectedPolyline = selectedPolyline;
    }
}
