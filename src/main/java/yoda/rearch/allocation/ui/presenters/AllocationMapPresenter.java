/*
 * Keeps cab markers, camera lock and map padding in step with allocation retry responses.
 * onAllocationResponse stores the response's cabs and ride type and turns each cab with a usable
 * position into a marker through MarkerAllocator. When a pickup point is present, it then applies
 * the padding saved by showLoadingWithPadding. showCabs redraws the stored cabs, while clearCabs,
 * reset, onBackPressed and detach empty both the stored list and the markers.
 * showLoadingWithPadding locks the camera and shows the map layer, and reset and detach unlock it.
 */
package yoda.rearch.allocation.ui.presenters;

import android.content.Context;

import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.lorvinor.customer.model.LocationData;

import java.util.ArrayList;
import java.util.List;

import yoda.booking.model.RetryElements;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.map.utils.cabmarkermanager.allocation.MarkerAllocator;
import yoda.rearch.models.allocation.PickupDetails;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.utils.ObjectsUtils;

/**
 * Manages cab markers and map state while a booking is being allocated.
 */

public class AllocationMapPresenter {

    private Context context;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private List<RetryElements.RetryCab> retryElements;
    private String rideType;
    private int topPadding;
    private int bottomPadding;
    private MarkerAllocator cabMarkerManager;

    public AllocationMapPresenter(Context context, MapViewModel mapViewModel, OlaMapViewModel olaMapViewModel, OLayer layer) {
        this.context = context;
        this.mapViewModel = mapViewModel;
        this.olaMapViewModel = olaMapViewModel;
        this.cabMarkerManager = new MarkerAllocator(context, layer);
    }

    /**
     * A response without retry elements changes nothing, so markers from an earlier response stay
     * on the map.
     */
    public void onAllocationResponse(RetryModel retryModel, String rideType) {
        if (retryModel.getRetryElements() != null) {
            retryElements = retryModel.getRetryElements().getCabs();
            this.rideType = rideType;
            addCabMarkers(retryElements, rideType);

            if (retryModel.getLocationDetails() != null) {
                PickupDetails pickupLatLng = retryModel.getLocationDetails().getPickupDetails();
                if (pickupLatLng != null) {
                    LocationData location = new LocationData();
                    location.mLatLng = new LatLng(pickupLatLng.getLat(), pickupLatLng.getLng());
                    if (ObjectsUtils.isNotEmpty(pickupLatLng.getAddress())) {
                        location.mAddress = pickupLatLng.getAddress();
                    }
                    // Uses the padding from the last showLoadingWithPadding call; before any such
                    // call both values are 0.
                    applyPadding();
                }
            }
        }
    }

    /**
     * The booking's ride type is the fallback category for cabs that carry none; a null or empty
     * list clears the map and the stored cabs.
     */
    private void addCabMarkers(List<RetryElements.RetryCab> cabs, String booking) {
        if (ObjectsUtils.isNotEmptyList(cabs)) {
            cabMarkerManager.updateMapped(cabs, cab -> {
                return buildMarker(booking, cab);
            });
        } else {
            clearCabs();
        }
    }

    private boolean isValidLatLng(LatLng point) {
        // Exactly 0.0 on either axis counts as missing, so a cab at latitude 0.0 with a real
        // longitude gets no marker.
        return point != null && point.latitude != 0.0 && point.longitude != 0.0;
    }

    private CabMarker buildMarker(String bookingCategory, RetryElements.RetryCab cab) {
        LatLng latLng = null;
        if (cab.getLocationValue() != null) {
            latLng = new LatLng(cab.getLocationValue().getLatitude(), cab.getLocationValue().getLongitude());
        }
        CabMarker responseMarker;
        if (latLng != null && isValidLatLng(latLng)) {
            responseMarker = new CabMarker.CabMarkerBuilder(String.valueOf(cab.getId()), ObjectsUtils.isNotEmpty(cab.getCategory()) ? cab.getCategory() : bookingCategory)
                    .setLatitude(cab.getLocationValue().getLatitude())
                    .setLongitude(cab.getLocationValue().getLongitude())
                    .build();
            return responseMarker;
        } else {
            // A null marker stands for a cab with no location value or a zero coordinate.
            return null;
        }
    }


    public void reset() {
        // Markers are cleared before the camera is unlocked and the layer hidden; clearCabs then
        // also empties the stored cabs, so a later showCabs draws nothing.
        cabMarkerManager.updateMapped(new ArrayList<>(), null);
        mapViewModel.getCameraLocked().setValue(false);
        olaMapViewModel.setVisible(false);
        clearCabs();
    }


    public void setShowLoader(boolean show) {
        // One flag drives both the traffic setting and the enabled state of the second map view
        // model.
        mapViewModel.getTrafficEnabled().setValue(show);
        olaMapViewModel.setEnabled(show);
    }

    public void showLoadingWithPadding(int topPadding, int bottomPadding) {
        // The loader is turned off while the camera is locked; the padding is only stored here,
        // and applyPadding puts it on the map later.
        this.setShowLoader(false);
        mapViewModel.getCameraLocked().setValue(true);
        olaMapViewModel.setVisible(true);
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }


    public void clearCabs() {
        // An empty list rather than null, so a later showCabs takes the clearing branch of
        // addCabMarkers.
        retryElements = new ArrayList<>();
        cabMarkerManager.updateMapped(new ArrayList<>(), null);
    }

    /**
     * Shows the cabs of the last allocation response again (after picture-in-picture, which
     * skips the responses' markers).
     */
    public void showCabs() {
        addCabMarkers(retryElements, rideType);
    }

    // Back from the allocation screen: its cab markers go.
    public void onBackPressed() {
        clearCabs();
    }

    /**
     * The allocation is over (cleaned up before track ride or on leaving): the cab markers go and
     * the camera, locked while allocating, is unlocked.
     */
    public void detach() {
        clearCabs();
        mapViewModel.getCameraLocked().setValue(false);
    }

    public void applyPadding() {
        // Only vertical insets are set; left and right stay 0 on both map view models.
        mapViewModel.setCameraBounds(0, topPadding, 0, bottomPadding);
        olaMapViewModel.setPadding(0, topPadding, 0, bottomPadding);
    }
}
