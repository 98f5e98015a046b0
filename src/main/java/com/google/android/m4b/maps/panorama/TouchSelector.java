/*
 * Tracks a press, drag and release on items found by SelectionListener.hitTest, where -1 means no
 * item. A press on an item highlights it; moving off clears the highlight and moving back restores
 * it. A release returns the item's index only when it happens on the pressed item, otherwise -1.
 * Every release, and every change of listener, resets the state.
 */
package com.google.android.m4b.maps.panorama;

public final class TouchSelector {

    private SelectionListener listener;

    private boolean pressed;

    private int pressedIndex;

    /**
     * True while the pressed item is shown highlighted.
     */
    private boolean moved;

    public TouchSelector() {
        reset();
    }

    private final void reset() {
        pressed = false;
        pressedIndex = -1;
        moved = false;
    }

    private final boolean hasListener() {
        return listener != null;
    }

    public final void setListener(SelectionListener listener) {
        this.listener = listener;
        reset();
    }

    public final boolean isPressed() {
        return pressed;
    }

    public final boolean onPress(float x, float y) {
        if (!hasListener()) {
            return false;
        }
        int index = listener.hitTest((int) x, (int) y);
        if (index != -1) {
            pressed = true;
            pressedIndex = index;
            listener.setHighlighted(index);
            moved = true;
        } else {
            reset();
        }
        return pressed;
    }

    public final boolean onMove(float x, float y) {
        if (!hasListener()) {
            return false;
        }

        if (pressed) {
            int index = listener.hitTest((int) x, (int) y);
            boolean stillInside = index == pressedIndex;
            // setHighlighted is called only when the pointer crosses the item's boundary, not on
            // every move.
            if (stillInside != moved) {
                moved = stillInside;
                if (moved) {
                    listener.setHighlighted(pressedIndex);
                } else {
                    listener.setHighlighted(-1);
                }
            }
        }
        return pressed;
    }

    public final int onRelease(float x, float y) {
        if (!hasListener()) {
            reset();
            return -1;
        }

        if (!pressed) {
            reset();
            return -1;
        }

        // Clears the highlight only if it is currently shown.
        if (moved) {
            listener.setHighlighted(-1);
        }

        int index = listener.hitTest((int) x, (int) y);

        // Releasing on a different item, or on no item, cancels the selection.
        if (index == pressedIndex) {
            reset();
            return index;
        }

        reset();
        return -1;
    }
}
