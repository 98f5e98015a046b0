/*
 * Bundles the booking, driver, vehicle, chat, status and share data that a track-ride card
 * container needs, as public mutable fields on a ContainerData. Objects come only from Builder.
 * Its setters fill private copies of the fields, and build passes them to the private constructor
 * and then assigns the two share fields directly. Fields that no setter touched are null, false or
 * 0 in the result, except chatStripState, which defaults to DEFAULT.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels;

import com.lorvinor.garvoro.models.ContainerData;

import yoda.rearch.core.rideservice.trackride.TrackRideNavigator;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.models.track.ChatInfo;
import yoda.rearch.models.track.InTripMessages;
import yoda.rearch.models.track.SoftAllocationMetadata;
import yoda.rearch.models.track.TrackResponseModel;

public class DriverContainerData extends ContainerData {


    /**
     * Typed as the response's DriverDetail; allocation metadata is held separately in driverInfo.
     */
    public TrackResponseModel.DriverDetail rideInfo;

    /**
     * Booking details as received; held by reference, so changes to that object show here.
     */
    public TrackResponseModel.BookingDetail bookingDetail;

    public TrackResponseModel.VehicleDetails vehicleDetails;

    /**
     * chatInfo comes from its own setter, separate from the three fields set by setChatState.
     */
    public ChatInfo chatInfo;

    public SoftAllocationMetadata driverInfo;

    public String tripId;

    /**
     * Listener that card actions are sent to; null when the builder was never given one.
     */
    public TrackRideNavigator.TrackRideActionListener navigator;

    /**
     * isChatEnabled, chatModel and chatStripState are set together by one builder call, so they
     * describe the same chat state.
     */
    public boolean isChatEnabled;

    public ChatStripUiRenderer.SmartReplyState chatStripState;

    public NewMessageInfo chatModel;

    public InTripMessages statusInfo;

    public long lastUpdateTime;

    public TrackResponseModel.CtaConfigs rideStatus;

    public boolean isCabAssigned;

    /**
     * The ride's share text for the share action, and whether sharing is offered.
     */
    public String shareInfo;

    public boolean isShareEnabled;

    /**
     * Each setter stores one value and returns the builder, so calls chain in any order and the
     * last call for a field wins.
     */
    public static class Builder {

        private TrackResponseModel.DriverDetail rideInfo;

        private TrackResponseModel.BookingDetail bookingDetail;

        private TrackResponseModel.VehicleDetails vehicleDetails;

        private SoftAllocationMetadata driverInfo;

        private String tripId;

        private TrackRideNavigator.TrackRideActionListener navigator;

        private boolean isChatEnabled;

        private NewMessageInfo chatModel;

        private ChatInfo chatInfo;

        private InTripMessages statusInfo;

        private long lastUpdateTime;

        TrackResponseModel.CtaConfigs rideStatus;

        private boolean isCabAssigned;

        /**
         * Defaults to DEFAULT, so a build without setChatState still has a reply state; passing
         * null to setChatState replaces it with null.
         */
        private ChatStripUiRenderer.SmartReplyState chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;


        // methods for setting properties
        public Builder setRideStatus(TrackResponseModel.CtaConfigs rideStatus) {
            this.rideStatus = rideStatus;
            return this;
        }

        public Builder setBookingDetail(TrackResponseModel.BookingDetail bookingDetail) {
            this.bookingDetail = bookingDetail;
            return this;
        }

        /**
         * Sets all three chat fields at once; none of them can be changed without passing the
         * other two.
         */
        public Builder setChatState(boolean isChatEnabled, NewMessageInfo newMessageInfo, ChatStripUiRenderer.SmartReplyState smartReplyState) {
            this.isChatEnabled = isChatEnabled;
            this.chatModel = newMessageInfo;
            this.chatStripState = smartReplyState;
            return this;
        }

        public Builder setChatInfo(ChatInfo chatInfo) {
            this.chatInfo = chatInfo;
            return this;
        }


        public Builder setRideInfo(TrackResponseModel.DriverDetail rideInfo) {
            this.rideInfo = rideInfo;
            return this;
        }


        public Builder setStatusInfo(InTripMessages statusInfo) {
            this.statusInfo = statusInfo;
            return this;
        }


        public Builder setNavigator(TrackRideNavigator.TrackRideActionListener navigator) {
            this.navigator = navigator;
            return this;
        }


        public Builder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public Builder setDriverInfo(SoftAllocationMetadata driverInfo) {
            this.driverInfo = driverInfo;
            return this;
        }

        private String shareInfo;

        private boolean isShareEnabled;

        public Builder setShareInfo(String shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        public Builder setIsShareEnabled(boolean isShareEnabled) {
            this.isShareEnabled = isShareEnabled;
            return this;
        }

        public Builder setIsCabAssigned(boolean isCabAssigned) {
            this.isCabAssigned = isCabAssigned;
            return this;
        }

        public Builder setVehicleDetails(TrackResponseModel.VehicleDetails vehicleDetails) {
            this.vehicleDetails = vehicleDetails;
            return this;
        }


        //---------- build function ---------------

        public DriverContainerData build() {
            DriverContainerData data = new DriverContainerData(rideInfo, bookingDetail, vehicleDetails, chatInfo, driverInfo, tripId, navigator, isChatEnabled, chatModel, chatStripState, statusInfo, lastUpdateTime, rideStatus, isCabAssigned);
            // The share fields are assigned only after construction, so the constructor call alone
            // yields shareInfo null and isShareEnabled false.
            data.shareInfo = shareInfo;
            data.isShareEnabled = isShareEnabled;
            return data;
        }
    }

    /**
     * Private, so Builder.build is the only way to create one. It copies each argument into the
     * matching public field with no checks or copies.
     */
    private DriverContainerData(TrackResponseModel.DriverDetail rideInfo,
                                TrackResponseModel.BookingDetail bookingDetail,
                                TrackResponseModel.VehicleDetails vehicleDetails,
                                ChatInfo chatInfo,
                                SoftAllocationMetadata driverInfo,
                                String tripId,
                                TrackRideNavigator.TrackRideActionListener navigator,
                                boolean isChatEnabled,
                                NewMessageInfo chatModel,
                                ChatStripUiRenderer.SmartReplyState chatStripState,
                                InTripMessages statusInfo,
                                long lastUpdateTime,
                                TrackResponseModel.CtaConfigs rideStatus,
                                boolean isCabAssigned) {
        this.rideInfo = rideInfo;
        this.bookingDetail = bookingDetail;
        this.vehicleDetails = vehicleDetails;
        this.chatInfo = chatInfo;
        this.driverInfo = driverInfo;
        this.tripId = tripId;
        this.navigator = navigator;
        this.isChatEnabled = isChatEnabled;
        this.chatStripState = chatStripState;
        this.chatModel = chatModel;
        this.statusInfo = statusInfo;
        this.lastUpdateTime = lastUpdateTime;
        this.rideStatus = rideStatus;
        this.isCabAssigned = isCabAssigned;
    }
}
