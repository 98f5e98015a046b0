package com.lorvinor.customer.booking.category;

import android.view.View;

import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.ui.widgets.searchbar.WayPointsModel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;

/**
 * The screen that hosts the booking bottom sheet, as the sheet sees it: the sheet's size and
 * views, and the category, zone and way points it shows.
 */
public interface MapHost {

    void onBottomViewsHeightChanged(int height);

    void onCategoryViewsHeightChanged(int height);

    void setBottomVisibility(int visibility);

    void setHeaderView(View header);

    void setListPosition(int position);

    void setPriceVisible(boolean visible);

    void refreshBottomSheet();

    View getFoodPandaView();

    void prepareCategoryChange();

    void onCategoryChanged(CategoryConfig categoryConfig);

    void onCategoryReselected(CategoryConfig categoryConfig);

    void onCabAvailable();

    void onNetworkRestored();

    void onZoneChanged(ZoneController zoneController);

    void onWayPointsChanged(WayPointsModel wayPoints);
}
