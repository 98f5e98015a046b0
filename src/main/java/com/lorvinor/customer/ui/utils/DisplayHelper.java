/*
 * Reports the width and height in pixels of the display it was given. Each call fills a new Point
 * from display.getSize, so the values follow changes such as rotation.
 */
package com.lorvinor.customer.ui.utils;

import android.graphics.Point;
import android.view.Display;

/**
 * The size of the screen the booking screen runs on.
 */
public class DisplayHelper {

    private final Display display;

    public DisplayHelper(Display display) {
        this.display = display;
    }

    public int getWidth() {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public int getHeight() {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
}
