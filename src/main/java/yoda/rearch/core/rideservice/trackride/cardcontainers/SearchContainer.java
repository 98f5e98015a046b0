/*
 * Turns the bound SearchContainerData into at most one Epoxy search card and routes that card's
 * clicks to navigation, analytics and ride actions. bindData stores the data and getModels
 * rebuilds the card from whatever was stored last. The click lambdas and the search-bar listener
 * read searchData when they run, not when they are built, so a later bindData changes what they
 * act on. Edit and change-route both open the SEARCH destination with a Bundle holding the last
 * waypoint, every waypoint and the waypoint-support flag.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.garvoro.contracts.Container;
import com.lorvinor.garvoro.models.ContainerData;

import daltetia.search.track.TrackSearchBarCard;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import yoda.rearch.core.rideservice.trackride.ActionButtonClickHandler;
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator;
import yoda.rearch.core.rideservice.trackride.cardmodels.SearchContainerData;
import yoda.rearch.core.rideservice.trackride.cards.SearchCard;
import yoda.rearch.core.rideservice.trackride.cards.SearchCard_;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

public class SearchContainer extends Container {
    /**
     * Maps the search bar's action strings to handlers; any other string does nothing.
     */
    private TrackSearchBarCard.ActionListener searchBarListener = new TrackSearchBarCard.ActionListener() {
        @Override
        public void onActionClicked(String action) {
            // Clicks that arrive before any data is bound are dropped, because every handler below
            // reads navigator or booking fields from searchData.
            if (SearchContainer.this.searchData == null) return;
            switch (action) {
                case "cancel_ride":
                    ActionButtonClickHandler.onCancelRideClick(searchData.navigator);
                    break;
                case "share_details":
                    SearchContainer.this.analytics.trackShareDetailsClick(searchData.shareAnalyticsData);
                    ActionButtonClickHandler.onShareDetailsClick(searchData.shareDetails, searchData.navigator);
                    break;
                case "support":
                    ActionButtonClickHandler.onSupportClick(searchData.bookingDetails, searchData.navigator);
                default:
            }
        }
    };
    /**
     * Stays null until bindData receives a SearchContainerData, and is replaced by each later one.
     */
    private SearchContainerData searchData;
    /**
     * Reused across calls: getModels clears and refills this same list instance.
     */
    private List<EpoxyModel<?>> cards = new ArrayList<>();
    private SearchContainerAnalytics analytics = new SearchContainerAnalytics();

    public SearchContainer(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    /**
     * True only when the booking state equals "IN_PROGRESS", ignoring case; missing data or
     * booking details give false. It decides whether the card shows ride actions.
     */
    private boolean isBookingInProgress() {
        return ObjectsUtils.isNotNull(searchData) && ObjectsUtils.isNotNull(searchData.bookingDetails) && ("IN_PROGRESS".equalsIgnoreCase(searchData.bookingDetails.getBookingState()));
    }

    /**
     * The last waypoint becomes the search location: with three waypoints the one at index 2 is
     * used. With no waypoints this returns null, and null is what gets wrapped into the Bundle.
     */
    private LocationData buildLastLocation() {
        LocationData lastLocation = null;
        if (ObjectsUtils.isNotNull(searchData) && ObjectsUtils.isNotEmpty(searchData.wayPoints)) {
            WayPointsDetails wp = searchData.wayPoints.get(searchData.wayPoints.size() - 1);
            lastLocation = new LocationData(wp.getAddress(), new LatLng(wp.getLat(), wp.getLng()));
        }
        return lastLocation;
    }

    /**
     * Only feeds the analytics event; it does not block navigation.
     */
    private boolean isEditAllowed() {
        return ObjectsUtils.isNotNull(searchData) && searchData.isEditFlow;
    }

    /**
     * Fields whose source is missing keep the UiModel defaults. stopInfo is set only for exactly
     * one waypoint: with two waypoints the model gets wayPoints and wayPointsInfo but no stopInfo.
     */
    private SearchCard.UiModel buildSearchCardModel() {
        SearchCard.UiModel model = new SearchCard.UiModel();
        if (ObjectsUtils.isNotNull(searchData)) {
            TrackResponseModel.SearchLocation searchLocation = searchData.searchLocation;
            if (searchLocation != null) {
                model.address = searchLocation.getAddress();
                model.isEditable = searchLocation.isEditable();
                // The address becomes clickable only when the location carries an action.
                if (ObjectsUtils.isNotNull(searchLocation.getAction())) {
                    model.addressClickListener = view -> runAction(searchLocation, view);
                }
            }
            List<WayPointsDetails> wayPointsDetails = searchData.wayPoints;
            if (ObjectsUtils.isNotEmpty(wayPointsDetails)) {
                model.wayPoints = wayPointsDetails;
                if (wayPointsDetails.size() == 1) {
                    model.stopInfo = searchData.stopInfo;
                }
                model.wayPointsInfo = searchData.wayPointsInfo;
            }
            // Without a navigator the edit and change-route taps get no listener, since both would
            // navigate.
            if (ObjectsUtils.isNotNull(searchData.navigator)) {
                model.editClickListener = view -> onEditClick(view);
                model.changeRouteClickListener = view -> onChangeRouteClick(view);
            }
            model.actionButtons = searchData.actionButtons;
            model.headerText = searchData.headerText;
            model.showRideActions = isBookingInProgress();
            model.actionListener = searchBarListener;
            // displayText keeps its default when the info message or its text is null.
            if (ObjectsUtils.isNotNull(searchData) && ObjectsUtils.isNotNull(searchData.infoMessage)) {
                String message = searchData.infoMessage.getDisplayText();
                if (message != null) model.displayText = message;
            }
            model.cardState = searchData.cardState;
        }
        return model;
    }

    /**
     * Keeps waypoint order. A blank address is not copied, so that stop keeps LocationData's
     * default address. Returns an empty list, never null, when there are no waypoints.
     */
    private ArrayList<LocationData> buildWayPoints() {
        ArrayList<LocationData> stops = new ArrayList<>();
        if (ObjectsUtils.isNotNull(searchData) && ObjectsUtils.isNotEmpty(searchData.wayPoints)) {
            for (WayPointsDetails wp : searchData.wayPoints) {
                LocationData lc = new LocationData();
                if (ObjectsUtils.hasText(wp.getAddress()))
                    lc.mAddress = wp.getAddress();
                lc.mLatLng = new LatLng(wp.getLat(), wp.getLng());
                lc.mStopStatus = wp.getStopStatus();
                lc.mSerialId = wp.getSerialId();
                stops.add(lc);
            }
        }
        return stops;
    }

    /**
     * Checks the action again when the click happens; the view is not used.
     */
    private static void runAction(TrackResponseModel.SearchLocation location, View view) {
        if (location != null && location.getAction() != null) {
            location.getAction().execute();
        }
    }

    /**
     * The analytics event is sent even when there is no navigator and no navigation follows.
     */
    private void onEditClick(View view) {
        analytics.trackEditClick(isEditAllowed());
        if (ObjectsUtils.isNotNull(searchData) && ObjectsUtils.isNotNull(searchData.navigator)) {
            Bundle args = new Bundle();
            args.putParcelable("search_req_loc", Parcels.wrap(buildLastLocation()));
            args.putBoolean("is_way_points_supported", searchData.isWayPointsSupported);
            args.putParcelable("way_points", Parcels.wrap(buildWayPoints()));
            OLog.debug("edit click");
            searchData.navigator.navigateTo(TrackRideNavigator.Destination.SEARCH, args);
        }
    }

    /**
     * Sends the same Bundle keys and destination as onEditClick; only the debug message differs.
     */
    private void onChangeRouteClick(View view) {
        analytics.trackEditClick(isEditAllowed());
        if (ObjectsUtils.isNotNull(searchData) && ObjectsUtils.isNotNull(searchData.navigator)) {
            Bundle args = new Bundle();
            args.putParcelable("search_req_loc", Parcels.wrap(buildLastLocation()));
            args.putParcelable("way_points", Parcels.wrap(buildWayPoints()));
            args.putBoolean("is_way_points_supported", searchData.isWayPointsSupported);
            OLog.debug("change route click");
            searchData.navigator.navigateTo(TrackRideNavigator.Destination.SEARCH, args);
        }
    }

    /**
     * The fixed id "search" lets Epoxy treat each rebuilt card as the same item. Returns an empty
     * list when no data is bound.
     */
    @Override
    public List<EpoxyModel<?>> getModels() {
        cards.clear();
        if (searchData != null) {
            SearchCard_ card = new SearchCard_().id("search").uiModel(buildSearchCardModel());
            cards.add(card);
        }
        return cards;
    }

    @Override
    public void bindData(ContainerData data) {
        // Null or other ContainerData types are ignored, and the previously bound data stays in
        // place.
        if (ObjectsUtils.isNotNull(data) && data instanceof SearchContainerData) {
            searchData = (SearchContainerData) data;
        }
    }

    /**
     * The lifecycle hooks are empty; all state comes through bindData.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }


}
