/*
 * Watches touches on the inbox list and reports a single tap on a row to
 * InboxAdapter.onMessageClicked, with that row's adapter position. A GestureDetector decides what
 * counts as a single tap. Any other gesture is not intercepted and stays with the RecyclerView.
 */
package com.lorvinor.customer.inbox;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a tap on an inbox row to the adapter; scrolls and flings pass through to the list.
 */
public class InboxRecyclerListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final InboxAdapter adapter;
    private final GestureDetector gestureDetector;

    public InboxRecyclerListener(RecyclerView recyclerView, InboxAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                // Returning true on tap-up makes the detector report handled for the up event that
                // ends a single tap, so each tap causes one click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // A touch that falls between rows or past the last row finds no child and is never
        // intercepted.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            adapter.onMessageClicked(recyclerView.getChildAdapterPosition(child));
            // Intercepting the event sends the rest of the gesture to the empty onTouchEvent, and
            // the row's own views do not also handle it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
