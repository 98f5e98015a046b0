/*
 * Sets the contract for a category panel adapter. A subclass builds the panel view from a context,
 * a SpliceListener, the category and ride-service view models and a lifecycle owner, takes a
 * height, and clears its content on request. The base class holds only the top padding, which
 * callers set and read. SpliceListener is how the panel asks its host to show or remove an overlay
 * view, or to close it.
 */
package yoda.rearch.category.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import yoda.rearch.core.rideservice.RideServiceViewModel;

public abstract class BaseCategorySpliceAdapter {
    public abstract  View createView(Context context, BaseCategorySpliceAdapter.SpliceListener spliceListener, CategoryBaseViewModel categoryBaseViewModel,
                                    RideServiceViewModel rideService, LifecycleOwner lifecycleOwner);

    public abstract void setSpliceHeight(int spliceHeight);

    public abstract void clearContent();

    protected int topPadding;

    /**
     * The top padding the panel's content keeps below the search bar.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    /**
     * Implemented by the host: the panel passes the view to show or remove, and a dismiss listener
     * for the overlay.
     */
    public interface SpliceListener {
        void showOverlay(View contentView, boolean blockCallback, DialogInterface.OnDismissListener dismissListener);
        void removeOverlay(View overlayView);
        void onCloseRequested();
    }

}
