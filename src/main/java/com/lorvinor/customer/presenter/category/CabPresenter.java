package com.lorvinor.customer.presenter.category;

import android.view.View;

import com.lorvinor.customer.presenter.data.BaseCategoryInfo;

/**
 * The presenter of one category tab of the booking sheet: the category it shows, the views and
 * panel data it gives the sheet, and what it does as it is selected, booked or stopped. The panel
 * payloads (map data, panel data, CTAs, booking options) pass through the sheet to its host.
 */
public interface CabPresenter {

    BaseCategoryInfo getCategoryInfo();

    void setCardViewProvider(CardViewProvider provider);

    View getCardView(CabPresenter presenter, String categoryId);

    View getMessageView();

    View getFooterView();

    Object getMapData();

    Object getPanelData();

    Object getPrimaryCta();

    Object getSecondaryCta();

    Object getBookingOptions();

    /** Whether the host hears of this category when its views are shown. */
    boolean shouldNotifyCategory();

    void onSelected();

    void onDeselected();

    void resetViews();

    void onDataUpdated();

    void refreshCabs();

    void onViewStarted();

    void onViewStopped();

    /** The category's main action (its CTA). */
    void handleAction();

    /** The label of the booking of the type (1 ride now, 2 ride later). */
    String getBookingLabel(int bookingType);

    void startBooking(int bookingType, String label);
}
