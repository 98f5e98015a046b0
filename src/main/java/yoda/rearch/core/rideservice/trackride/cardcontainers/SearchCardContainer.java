/*
 * Builds the search-area card for a tracked ride from the latest SearchContainerData and turns
 * taps on it into actions. bindContainer stores the data, and getModels then emits either a
 * shared-route card or a search card, never both. Action-button taps go through the shared
 * listener to ActionButtonClickHandler. Drop and route taps go to onEditClick or
 * onChangeRouteClick, which log analytics and send a SEARCH action with a Bundle to the navigator.
 * Those handlers read searchData when tapped, not when the card was built, so a later bind changes
 * what an existing card's taps act on.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.paymentsreact.extension.DebugLogKt;

import daltetia.search.track.TrackSearchBarCard;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.core.rideservice.trackride.ActionButtonClickHandler;
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator;
import yoda.rearch.core.rideservice.trackride.cardmodels.SearchContainerData;
import yoda.rearch.core.rideservice.trackride.cards.SearchCard;
import yoda.rearch.core.rideservice.trackride.cards.SearchCard_;
import yoda.rearch.core.rideservice.trackride.cards.SharedRouteCard;
import yoda.rearch.core.rideservice.trackride.cards.SharedRouteCard_;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

public class SearchCardContainer extends LifecycleEpoxyController {

    private SearchContainerData searchData;


    public SearchCardContainer(LifecycleOwner owner) {
        super(owner);
    }

    /**
     * Shared by both card types. Each action string maps to one handler, and unknown actions or
     * taps before any bind are ignored. A null action would make the String switch throw
     * NullPointerException. For "share_details" the analytics event is sent before the share call.
     */
    private TrackSearchBarCard.ActionSelectListener listener = new TrackSearchBarCard.ActionSelectListener() {
        @Override
        public void onActionSelected(String action) {
            if (null == searchData) {
                return;
            }
            switch (action) {
                case "support":
                    ActionButtonClickHandler.support(searchData.bookingDetail,searchData.navigator);
                    break;
                case "share_details":
                    analytics.trackRideShared(searchData.rideType);
                    ActionButtonClickHandler.share(searchData.bookingId,searchData.navigator);
                    break;
                case "cancel_ride":
                    ActionButtonClickHandler.cancelRide(searchData.navigator);
                    break;
                default:
            }
        }
    };

    private List<EpoxyModel<?>> cards = new ArrayList<>();
    private SearchContainerAnalytics analytics = new SearchContainerAnalytics();

    /**
     * True only when booking details exist and their state is anything but "IN_PROGRESS", compared
     * ignoring case; a null state also gives true. With no data or no booking details it returns
     * false, so showShareButton is false.
     */
    private boolean isNotInProgress() {
        if (ObjectsUtils.isNonNull(searchData) && ObjectsUtils.isNonNull(searchData.bookingDetail)) {
            return !"IN_PROGRESS".equalsIgnoreCase(searchData.bookingDetail.getBookingState());
        }
        return false;
    }


    /**
     * Uses the last waypoint's address and coordinates, e.g. index 2 of a three-stop list. Returns
     * null when nothing is bound or there is no waypoint, and that null is still wrapped into the
     * search bundle.
     */
    private LocationData getLastWayPointLocation() {
        LocationData lastWayPoint = null;
        if (ObjectsUtils.isNonNull(searchData) && ObjectsUtils.isNotEmptyList(searchData.wayPoints)) {
            WayPointsDetails wpoints = searchData.wayPoints.get(searchData.wayPoints.size() - 1);
            lastWayPoint = new LocationData(wpoints.getAddress(), new LatLng(wpoints.getLat(), wpoints.getLng()));
        }
        return lastWayPoint;
    }

    /**
     * False when nothing is bound. In this class its result feeds only the edit-drop analytics
     * event.
     */
    private boolean isEditAllowed() {
        return ObjectsUtils.isNonNull(searchData) && searchData.isEditEnabled;
    }


    /**
     * Always returns a non-null model; when nothing is bound, or a source value is missing, the
     * matching UiModel fields keep their defaults.
     */
    private SearchCard.UiModel buildSearchCardModel() {
        SearchCard.UiModel searchCardModel = new SearchCard.UiModel();
        if (ObjectsUtils.isNonNull(searchData)) {
            TrackResponseModel.PickupDetails pickupDetails = searchData.searchCard;
            if (pickupDetails != null) {
                searchCardModel.title = pickupDetails.getAddress();
                searchCardModel.pickupEditable = pickupDetails.isEditable();
                if (ObjectsUtils.isNonNull(pickupDetails.getAction())) {
                    // The lambda captures this pickupDetails object, so the tap acts on the pickup
                    // seen at build time even after a new bind.
                    searchCardModel.pickupClickListener = v -> executePickupAction(pickupDetails, v);
                }
            }
            List<WayPointsDetails> wayPointsDetailsList = searchData.wayPoints;
            if (ObjectsUtils.isNotEmptyList(wayPointsDetailsList)) {
                searchCardModel.waypoints = wayPointsDetailsList;
                // hasWaypoints is set from showFare only for a single waypoint; with two or more
                // it keeps its default.
                if (wayPointsDetailsList.size() == 1)
                    searchCardModel.hasWaypoints = searchData.showFare;
                searchCardModel.dropEditable = true;
                searchCardModel.showStops = searchData.isSearchVisible;
            }

            // Without a navigator the drop and secondary listeners stay at their defaults, since
            // both taps end in a navigator call.
            if (ObjectsUtils.isNonNull(searchData.navigator)) {
                searchCardModel.dropClickListener = v -> onEditClick(v);
                searchCardModel.secondaryClickListener = v -> onChangeRouteClick(v);
            }

            searchCardModel.showActionButtons = searchData.isSharedRide;
            searchCardModel.showMap = searchData.isCancellable;
            searchCardModel.showShareButton = isNotInProgress();
            searchCardModel.searchBarListener = listener;
            if (ObjectsUtils.isNonNull(searchData) && ObjectsUtils.isNonNull(searchData.riderInfo)) {
                String localizedText = searchData.riderInfo.getDisplayText();
                if (localizedText != null) {
                    searchCardModel.statusText = localizedText;
                }
            }
            searchCardModel.rideDetails = searchData.fareDetails;

        }
        return searchCardModel;
    }

    /**
     * Returns null unless pickup, a non-empty waypoint list, cab tracking, fare details and a
     * non-empty cab waypoint list are all present.
     */
    private SharedRouteCard.UiModel buildSharedRouteModel() {
        if (null != searchData && searchData.searchCard != null && searchData.wayPoints != null && !searchData.wayPoints.isEmpty()) {
            if (null != searchData.cabTracking && null != searchData.fareDetails && searchData.cabTracking.getCabWayPoints() != null && !searchData.cabTracking.getCabWayPoints().isEmpty()) {
                TrackResponseModel.PickupDetails sourceDetails = searchData.searchCard;
                List<WayPointsDetails> wayPoints = searchData.wayPoints;
                // The destination is the last waypoint's address; with waypoints [A, B, C] it is
                // C's. The outer check guarantees the list is not empty here.
                String destinationString = wayPoints.get(wayPoints.size() - 1).getAddress();
                // Constructor arguments are positional: shared-ride flag, cancellable flag,
                // not-in-progress flag, pickup address, destination, cab tracking, fare details,
                // action listener.
                return new SharedRouteCard.UiModel(searchData.isSharedRide, searchData.isCancellable, isNotInProgress(), sourceDetails.getAddress(), destinationString, searchData.cabTracking, searchData.fareDetails, listener);
            }
        }
        return null;
    }

    /**
     * Copies every waypoint, in order, into a LocationData. Returns an empty list, never null,
     * when nothing is bound or there are no waypoints.
     */
    private ArrayList<LocationData> buildWayPointData() {
        ArrayList<LocationData> locationDataList = new ArrayList<>();
        if (ObjectsUtils.isNonNull(searchData) && ObjectsUtils.isNotEmptyList(searchData.wayPoints)) {
            for (WayPointsDetails wayPointsDetails : searchData.wayPoints) {
                LocationData data = new LocationData();
                // An empty or missing address leaves mAddress at the LocationData default;
                // coordinates, stop status and serial id are always copied.
                if (ObjectsUtils.isNotEmpty(wayPointsDetails.getAddress())) {
                    data.mAddress = wayPointsDetails.getAddress();
                }
                data.mLatLng = new LatLng(wayPointsDetails.getLat(), wayPointsDetails.getLng());
                data.mStopStatus = wayPointsDetails.getStopStatus();
                data.mSerialId = wayPointsDetails.getSerialId();
                locationDataList.add(data);
            }
        }
        return locationDataList;
    }

    /**
     * Static, so it holds no link to the container. getAction is called again at tap time, and the
     * action runs only if it is still non-null.
     */
    private static void executePickupAction(TrackResponseModel.PickupDetails pickupDetails, View ignoredView) {
        if (pickupDetails != null && null != pickupDetails.getAction()) {
            pickupDetails.getAction().run();
        }
    }


    private void onEditClick(View ignoredView) {
        // Logs before the null checks, so a tap is counted even when there is no data or navigator
        // to navigate with.
        analytics.trackEditDropClick(isEditAllowed());
        if (ObjectsUtils.isNonNull(searchData) && ObjectsUtils.isNonNull(searchData.navigator)) {
            Bundle data = new Bundle();
            // The bundle carries the last waypoint (possibly a wrapped null), the waypoint-support
            // flag and the full waypoint list, each under its own key.
            data.putParcelable("search_req_loc", Parcels.wrap(getLastWayPointLocation()));
            data.putBoolean("is_way_points_supported", searchData.isWayPointsSupported);
            data.putParcelable("way_points", Parcels.wrap(buildWayPointData()));
            OLog.log("edit click");
            searchData.navigator.onAction(TrackRideNavigator.TrackRideAction.SEARCH, data);
        }
    }

    private void onChangeRouteClick(View ignoredView) {
        // Sends the same analytics event, bundle keys and SEARCH action as onEditClick; only the
        // log text differs, so both taps open the same search flow.
        analytics.trackEditDropClick(isEditAllowed());
        if (ObjectsUtils.isNonNull(searchData) && ObjectsUtils.isNonNull(searchData.navigator)) {
            Bundle data = new Bundle();
            data.putParcelable("search_req_loc", Parcels.wrap(getLastWayPointLocation()));
            data.putParcelable("way_points", Parcels.wrap(buildWayPointData()));
            data.putBoolean("is_way_points_supported", searchData.isWayPointsSupported);
            OLog.log("change route click");
            searchData.navigator.onAction(TrackRideNavigator.TrackRideAction.SEARCH, data);
        }
    }

    /**
     * All six lifecycle callbacks are empty; the container keeps no work tied to lifecycle stages.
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
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        // At most one model is added. Example: rideType "RIDE_SHARE" with no cab waypoints makes
        // buildSharedRouteModel return null. The search card is then used if isShareEnabled is
        // true, and otherwise the list stays empty.
        cards.clear();
        if (null != searchData) {
            if (null != buildSharedRouteModel() && "ride_share".equalsIgnoreCase(searchData.rideType)) {
                SharedRouteCard_ sharedRouteCard_ = new SharedRouteCard_().stableId("sharedRouteCardView").uiModel(buildSharedRouteModel());
                this.cards.add(sharedRouteCard_);
                DebugLogKt.logIfDogfood("ola_share","ride_share");

            } else if (searchData.isShareEnabled) {
                SearchCard_ searchCard = new SearchCard_().stableId("search").setUiModel(buildSearchCardModel());
                this.cards.add(searchCard);
                DebugLogKt.logIfDogfood("ola_share", "Search Card");
            }

        }
        return cards;
    }

    @Override
    public void bindContainer(ContainerData containerData) {
        // A null or non-search ContainerData leaves the previous searchData in place.
        if (ObjectsUtils.isNonNull(containerData) && containerData instanceof SearchContainerData) {
            searchData = (SearchContainerData) containerData;
        }
    }
}
