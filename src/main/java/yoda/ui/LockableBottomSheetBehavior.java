/*
 * Bottom sheet behavior that can be frozen. While locked is true, every touch, fling and
 * nested-scroll hook here declines to act, so the sheet stays where it is; when unlocked, each
 * hook defers to BottomSheetBehavior.
 */
package yoda.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean locked = false;

    public LockableBottomSheetBehavior() {
    }

    /**
     * This constructor lets the behavior be declared in layout XML through layout_behavior.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Can be toggled at any time, because each hook reads the flag on every call.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, V v, MotionEvent motionEvent) {
        // Returning false while locked leaves the touch to the child views instead of starting a
        // sheet drag.
        return !locked ? super.onInterceptTouchEvent(coordinatorLayout, v, motionEvent) : false;
    }

    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View view, float velocityX, float velocityY) {
        return !locked ? super.onNestedPreFling(coordinatorLayout, child, view, velocityX, velocityY) : false;
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V v, View view, int i, int i2, int[] iArr) {
        if (!locked) {
            super.onNestedPreScroll(coordinatorLayout, v, view, i, i2, iArr);
        }
    }

    /**
     * Returning false while locked declines the nested scroll, so a scrolling child doesn't move
     * the sheet.
     */
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V v, View view, View view2, int i) {
        return !locked ? super.onStartNestedScroll(coordinatorLayout, v, view, view2, i) : false;
    }

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V v, View view) {
        if (!locked) {
            super.onStopNestedScroll(coordinatorLayout, v, view);
        }
    }

    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, V v, MotionEvent motionEvent) {
        return !locked ? super.onTouchEvent(coordinatorLayout, v, motionEvent) : false;
    }
}
