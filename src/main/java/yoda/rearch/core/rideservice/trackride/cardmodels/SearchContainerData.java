/*
 * Holds everything SearchCardContainer reads to build its card: pickup, waypoints, navigator,
 * booking data, ride flags, rider info, fare details and cab tracking. Values go into Builder,
 * whose build passes them by position to the private constructor. Two builder values land in
 * fields with other names: tripNote becomes rideType and isEditable becomes showFare. Readers of
 * those fields therefore get what was set through setTripNote and setIsEditable.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels;

import com.lorvinor.garvoro.models.ContainerData;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.core.rideservice.trackride.TrackRideNavigator;
import yoda.rearch.models.track.CabWayPoints;
import yoda.rearch.models.track.PassengerData;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.waypoints.model.WayPointsDetails;

public class SearchContainerData extends ContainerData {

    /**
     * Pickup details; SearchCardContainer needs this non-null for the pickup title and for any
     * shared-route card.
     */
    public TrackResponseModel.PickupDetails searchCard;

    /**
     * Ordered stops. SearchCardContainer treats the last element as the destination, and an empty
     * or null list suppresses the shared-route card.
     */
    public List<WayPointsDetails> wayPoints;

    /**
     * Without it the search card gets no drop or route listeners, and edit taps do nothing beyond
     * analytics.
     */
    public TrackRideNavigator.TrackRideActionListener navigator;

    /**
     * Filled from setTripNote. It is compared with "ride_share", ignoring case, to choose the
     * shared-route card, and sent as cab_category when a ride is shared.
     */
    public String rideType;

    public ArrayList<PassengerData> passengers;

    public ArrayList<CabWayPoints> cabWayPoints;

    public boolean isWayPointsSupported;

    public TrackResponseModel.BookingDetail bookingDetail;

    /**
     * Passed to the share action; bookingDetail separately supplies the state checked against
     * IN_PROGRESS and the support action's data.
     */
    public String bookingId;

    /**
     * isSharedRide and isCancellable become the search card's action-button and map flags
     * respectively.
     */
    public boolean isSharedRide;

    public boolean isCancellable;

    /**
     * isSearchVisible becomes showStops on the search card; isEditEnabled is only reported to
     * analytics there.
     */
    public boolean isSearchVisible;

    public boolean isEditEnabled;

    public TrackResponseModel.RiderInfo riderInfo;

    public TrackResponseModel.CtaConfigs fareDetails;

    /**
     * Filled from setIsEditable; read as hasWaypoints only when there is exactly one waypoint.
     */
    public boolean showFare;

    /**
     * The shared-route card appears only when this has a non-empty cab waypoint list and fare
     * details are also present.
     */
    public TrackResponseModel.TripData cabTracking;

    /**
     * When false and the shared-route card is not chosen, the search card is not added and the
     * container shows nothing.
     */
    public boolean isShareEnabled;

    /**
     * Setters chain and the last call wins; builder values never set arrive as null or false.
     */
    public static class Builder {

        private TrackResponseModel.PickupDetails searchCard;

        private List<WayPointsDetails> wayPoints;

        private TrackRideNavigator.TrackRideActionListener navigator;

        private String bookingId;

        private TrackResponseModel.BookingDetail bookingDetail;

        private String tripNote;

        public ArrayList<PassengerData> passengers;

        private boolean isSearchVisible;
        private boolean isEditEnabled;
        private boolean isWayPointsSupported;

        public boolean isSharedRide;
        public boolean isCancellable;

        public ArrayList<CabWayPoints> cabWayPoints;

        public TrackResponseModel.RiderInfo riderInfo;

        TrackResponseModel.CtaConfigs fareDetails;

        private boolean isEditable;

        TrackResponseModel.TripData cabTracking;

        private boolean isShareEnabled;

        private String categoryId;

        public Builder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder setIsWayPointsSupported (boolean isWayPointsSupported){
            this.isWayPointsSupported = isWayPointsSupported;
            return this;
        }

        public Builder setIsEditEnabled (boolean isEditEnabled){
            this.isEditEnabled = isEditEnabled;
            return this;
        }


        public Builder setFareDetails(TrackResponseModel.CtaConfigs fareDetails) {
            this.fareDetails = fareDetails;
            return this;
        }

        public Builder setRiderInfo(TrackResponseModel.RiderInfo riderInfo) {
            this.riderInfo = riderInfo;
            return this;
        }

        public Builder setBookingDetail(TrackResponseModel.BookingDetail bookingDetail) {
            this.bookingDetail = bookingDetail;
            return this;
        }

        public Builder setCabWayPoints(ArrayList<CabWayPoints> cabWayPoints) {
            this.cabWayPoints = cabWayPoints;
            return this;
        }

        public Builder setBookingId(String bookingId) {
            this.bookingId = bookingId;
            return this;
        }

        public Builder setWayPoints(List<WayPointsDetails> wayPoints) {
            this.wayPoints = wayPoints;
            return this;
        }

        public Builder setIsSharedRide(boolean isSharedRide) {
            this.isSharedRide = isSharedRide;
            return this;
        }

        public Builder setIsCancellable(boolean isCancellable) {
            this.isCancellable = isCancellable;
            return this;
        }

        public Builder setIsSearchVisible(boolean isExpand) {
            this.isSearchVisible = isExpand;
            return this;
        }

        public Builder setNavigator(TrackRideNavigator.TrackRideActionListener navigator) {
            this.navigator = navigator;
            return this;
        }

        public Builder setPassengers(ArrayList<PassengerData> passengers) {
            this.passengers = passengers;
            return this;
        }

        public Builder setSearchCard(TrackResponseModel.PickupDetails searchCard) {
            this.searchCard = searchCard;
            return this;
        }


        public Builder setIsEditable(boolean isEditable){
            this.isEditable = isEditable;
            return this;
        }

        public Builder setIsShareEnabled(boolean isShareEnabled){
            this.isShareEnabled = isShareEnabled;
            return this;
        }

        public Builder setTripNote(String tripNote){
            this.tripNote = tripNote;
            return this;
        }


        public Builder setCabTracking(TrackResponseModel.TripData cabTracking) {
            this.cabTracking = cabTracking;
            return this;
        }

        public SearchContainerData build() {
            // Positional call with runs of same-typed booleans, e.g. isSharedRide, isCancellable,
            // isSearchVisible and isEditEnabled. A swap compiles silently, so keep this order
            // matched to the constructor.
            return new SearchContainerData(searchCard, wayPoints, navigator, bookingId, passengers, cabWayPoints,isWayPointsSupported, bookingDetail, tripNote,isSharedRide, isCancellable, isSearchVisible,isEditEnabled,riderInfo,fareDetails,isEditable,cabTracking, isShareEnabled);
        }

    }

    /**
     * Private; each value is stored by reference, with the lists kept as passed rather than
     * copied.
     */
    private SearchContainerData(TrackResponseModel.PickupDetails searchCard,
                                List<WayPointsDetails> wayPoints,
                                TrackRideNavigator.TrackRideActionListener navigator,
                                String bookingId,
                                ArrayList<PassengerData> passengers,
                                ArrayList<CabWayPoints> cabWayPoints,
                                boolean isWayPointsSupported,
                                TrackResponseModel.BookingDetail bookingDetail,
                                String tripNote, boolean isSharedRide,
                                boolean isCancellable,
                                boolean isSearchVisible,
                                boolean isEditEnabled,
                                TrackResponseModel.RiderInfo riderInfo,
                                TrackResponseModel.CtaConfigs fareDetails,
                                boolean isEditable,
                                TrackResponseModel.TripData cabTracking, boolean isShareEnabled) {
        this.searchCard = searchCard;
        this.wayPoints = wayPoints;
        this.navigator = navigator;
        this.rideType = tripNote;
        this.passengers = passengers;
        this.cabWayPoints = cabWayPoints;
        this.isWayPointsSupported = isWayPointsSupported;
        this.bookingDetail = bookingDetail;
        this.bookingId = bookingId;
        this.isSharedRide = isSharedRide;
        this.isCancellable = isCancellable;
        this.isSearchVisible = isSearchVisible;
        this.isEditEnabled = isEditEnabled;
        this.riderInfo = riderInfo;
        this.fareDetails = fareDetails;
        this.showFare = isEditable;
        this.cabTracking = cabTracking;
        this.isShareEnabled = isShareEnabled;
    }
}
