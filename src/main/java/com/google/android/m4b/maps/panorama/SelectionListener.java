package com.google.android.m4b.maps.panorama;

/**
 * What a TouchSelector picks from: the index of the item at a point (-1 for none), and the item
 * shown highlighted (-1 for none).
 */
public interface SelectionListener {

    int hitTest(int x, int y);

    void setHighlighted(int index);
}
