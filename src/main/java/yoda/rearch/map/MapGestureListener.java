/*
 * Callback interface for the start and end of zoom and drag, a float zoom, and a click.
 */
package yoda.rearch.map;

public interface MapGestureListener {
    void onZoomStart();
    void onZoomEnd();
    void onClick(com.google.android.m4b.maps.c_2.a_2 googleMapItem);
    void onZoom(float zoom);
    void onDragStart();
    void onDragEnd();
}
