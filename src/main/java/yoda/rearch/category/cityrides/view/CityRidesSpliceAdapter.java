/*
 * A city-rides implementation of the splice adapter hooks: createView gets a layout inflater from
 * the given context and returns the contentView field, and setSpliceHeight and clearContent have
 * empty bodies.
 */
package yoda.rearch.category.cityrides.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;

public class CityRidesSpliceAdapter extends BaseCategorySpliceAdapter {

     private View contentView;

    @Override
    public View createView(Context context, BaseCategorySpliceAdapter.SpliceListener spliceListener, CategoryBaseViewModel categoryBaseViewModel, RideServiceViewModel rideService, LifecycleOwner lifecycleOwner) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return contentView;
    }

    @Override
    public void setSpliceHeight(int spliceHeight) {

    }

    @Override
    public void clearContent() {

    }
}
