package com.lorvinor.customer.booking.category;

import android.view.View;

import com.lorvinor.customer.booking.model.BaseCategory;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.ui.callbacks.BottomCallback;
import com.lorvinor.customer.ui.widgets.searchbar.WayPointsModel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;

/**
 * One category panel of the booking screen's bottom sheet: the views it puts in the sheet (message,
 * header, footer), its way points and zone, and what it does as it is selected, booked or stopped.
 */
public interface CategoryItem {

    BaseCategory getCategory();

    String getDisplayName();

    String getEta();

    void setCallback(BottomCallback callback);

    // ---- selection ----

    void select(boolean animate);

    void onSelectionComplete();

    void clearSelection();

    void stopAnimation();

    void onDeeplinkSelected();

    void onLongPressed();

    void resume();

    void stopUpdates();

    void dismissPopups();

    // ---- what the sheet shows for it ----

    View getMessageView();

    View getHeaderView();

    View getFooterView();

    View getSheetHeaderView();

    View getCategoryView(CategoryItem item, String categoryName);

    int getListPosition();

    boolean isPriceVisible();

    boolean canShowDetails();

    WayPointsModel getWayPoints();

    ZoneController getZoneController();

    // ---- booking ----

    /** The booking of the given action (1 ride now, 2 ride later). */
    BookingData getBookingData(int action);

    void startBooking(int action, BookingData bookingData);

    // ---- events ----

    void onCategoriesLoaded();

    void onSurchargeUpdated();

    void onRateCardClosed();

    void onBookingScreenStopped();
}
