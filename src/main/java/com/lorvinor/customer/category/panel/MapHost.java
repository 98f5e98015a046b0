/*
 * Lets category panels reach the booking screen through one interface. It covers map state to read
 * (pickup LatLng, markers, controller, zones and cab info) and commands that refresh markers or
 * reset the bottom panel, polling and retry count. It also has entry points that show fragments,
 * bottom sheets, the confirmation and profile selection. Calls run from panel to host, and the
 * interface holds no state and demands no call order.
 */
package com.lorvinor.customer.category.panel;

import android.content.DialogInterface;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.core.booking.BookingAction;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapMovedListener;
import yoda.rearch.category.core.CategoryBaseViewModel;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CabInfo;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.ride.RideRequest;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BookingScreenToolbar;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import java.util.List;

/**
 * The booking screen as its panels see it: the map and its markers, the bottom panel, the
 * category and cab info, and the fragments shown over the map.
 */
public interface MapHost {
    /**
     * The whole list; getCabInfo() and getCabInfo(String) below pick single entries.
     */
    List<CabInfo> getCabInfoList();
    int getBottomPanelHeight();
    void stopCabInfoPolling();
    String getCurrentScreenTag();
    void hideMapPointer();
    void resetZoneId();
    void onNavigateBack();
    boolean isBackgroundLocationEnabled();
    void dismissProgress();
    void clearDropRipple();
    MapMovedListener getMapIdleListener();
    MapMovedListener getMapMoveRefreshListener();
    void onCameraIdle();
    boolean hasFlatFareZone();
    CabInfo getCabInfo();
    LatLng getMapPickupLatLng();
    MapController getMapController();
    List<Marker> getMarkers();
    boolean isMapCenterUnavailable();
    void resetCabInfoRequest();
    AbstractRetryFragment getRetryFragment();
    BookingScreenToolbar getToolbar();
    void refreshPickupMarker();
    void refreshCabUpdate();
    int getSelectedZone();
    void dismissSnackBar();
    void refreshDropMarker();
    boolean isNestedFlatCategories();
    int getSelectedZoneId();
    void dismissBottomSheet();
    void resetBottomPanel();
    /** A panel opening over the booking screen puts the screen back to its start (its bottom panel). */
    void reset();
    void resetRetryCount();
    void clearCurrentScreenTag();
    String getPendingRequestId();
    int getBottomSpacing();
    String getBookingSource();
    void clearRippleHelper();
    String[] getPermissionsToRequest();
    void refreshCabMarkers();
    void onSheetStateChanged(int state);
    void onLastZoneChanged(int state);
    void setBottomPanelVisibility(int visibility);
    void showProgress();
    void setLocationButtonVisible(boolean visibility);
    void updatePinAndControls(boolean show);
    /**
     * Returns a CabCategoryInfo, a different type from the CabInfo that getCabInfo(String) gives
     * for the same id.
     */
    CabCategoryInfo getCabInfoForCategory(String categoryId);
    void refreshSelectedCabMarker();
    CabInfo getCabInfo(String categoryId);
    void setExtraView(View view);
    void onOutstationAnchorReady(View view);
    /**
     * Overloaded with onCategorySelected(CategoryConfig) below; the argument's static type picks
     * the method, so a bare null literal will not compile without a cast.
     */
    void onCategorySelected(CategoryBaseViewModel baseCategoryViewModel);
    void onBottomPanelHeightChanged(int panelHeight);
    void onCategoryUpdated(CategoryConfig categoryConfig);
    boolean isAtDrop(LatLng latLng);
    boolean isAtPickup(LatLng latLng);
    void showFragment(Fragment fragment);
    void handleBookingAction(BookingAction action);
    void onZoneControllerChanged(ZoneController controller);
    /**
     * Unlike showFragment, this one is also given the category id the fragment belongs to.
     */
    void showCategoryFragment(Fragment fragment, String categoryId);
    /**
     * This RideRequest is the model.ride type, not the booking.request one that CategoryHandler
     * builds, so the two can't be passed for each other.
     */
    void showConfirmation(RideRequest rideRequest, ConfirmationResponse confirmation, String categoryId);
    void showFragmentIfOnline(Fragment fragment);
    void showBottomSheet(View view, DialogInterface.OnDismissListener listener);
    void onCategorySelected(CategoryConfig category);

    void showProfileSelection(int source);
    LatLng adjustLatLng(LatLng latLng);
    void setPickupLatLng(LatLng pickupLatLng, boolean pending);
    boolean showMultipleBookingDialogIfNeeded(BookingAction action);
    String getPlaceId();
    String getPickUpPlaceId();
    String[] getPlaceTypeArray();
}
