/*
 * A ViewPager that records each attach-state listener added or removed through its own methods in
 * a list, so clearAttachListeners can unregister all of them in one call.
 */
package com.syrolin.playsdk.uidesign.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of every attach state listener so that all of them can be removed at once.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Holds one entry per add call, so a listener added twice appears twice; remove drops only its
     * first occurrence.
     */
    private final List<OnAttachStateChangeListener> attachListeners = new ArrayList<>(1);

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
        attachListeners.add(listener);
    }

    public void clearAttachListeners() {
        // Calls super's remove rather than the override, so the list is not changed while it is
        // being iterated, which would throw ConcurrentModificationException.
        for (OnAttachStateChangeListener listener : attachListeners) {
            super.removeOnAttachStateChangeListener(listener);
        }
        attachListeners.clear();
    }

    @Override
    public void removeOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.removeOnAttachStateChangeListener(listener);
        attachListeners.remove(listener);
    }

}
