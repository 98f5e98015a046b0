package com.lorvinor.customer.ui;

import android.graphics.Bitmap;

/**
 * The map pin with its icon.
 */
public class MapPinIcon extends MapHelper {

    public MapPinIcon(Bitmap icon) {
        setMapData(icon);
    }
}
