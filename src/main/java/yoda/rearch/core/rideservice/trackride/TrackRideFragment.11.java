package yoda.rearch.core.rideservice.trackride;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.composeui.models.track.InRideEngagementStore;
import com.lorvinor.customer.R;
import com.lorvinor.customer.databinding.LiveLocationConsentBottomSheetBinding;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.paymentsreact.api.PaymentResultParser;

import daltetia.Track.InTripFtuxCard;
import java.util.ArrayList;
import java.util.List;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.livelocation.LiveLocationAnalytics;
import yoda.livelocation.LiveLocationBottomSheetView;
import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentOffer;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardmodels.AddressContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.AmenitiesContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.BannerCardContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.BenefitContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DirectionsContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DisclaimerCardContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverTippingContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.HelpAndCancelContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.OffersContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.RatingContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.RideExpCardContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.SearchContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.VehicleStatContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.WeatherContainerData;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.feed.source.FeedSourceEntry;
import yoda.rearch.feed.source.FeedSourceManager;
import yoda.rearch.map.MapMarkerView;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.ShareTrackRideResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Track-ride screen: builds the feed cards from the track response, drives the bottom sheet and
 * shows the live-location consent sheet. Other classes write some private fields through the
 * static setters below.
 */
public class TrackRideFragment extends BaseFragment
        implements BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    private LayoutInflater layoutInflater;
    private CustomerSession customerSession;
    private RecyclerView brandingList;
    private InTripFtuxCard inTripFtuxCard;
    private Instrument selectedInstrument;
    private Instrument paymentInstrument;
    private NestedScrollView bottomSheetScroll;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private PaymentCardContainer cardContainer;
    private EpoxyRecyclerView epoxyRecyclerView;
    private TrackRideAnalytics analytics;
    private UserProfile coRiderSheet;
    private BottomSheetMessageDialog alertDialogManager;
    private FeedSourceManager feedSource;
    private TrackRideController controller;
    private SosData sosData;
    private RideServiceViewModel rideViewModel;
    private UpdateLocationInTrack dropUpdate;
    private WalletBalanceViewModel walletBalanceViewModel;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private LatLng driverMarkerData;
    private MarkerMover mapMarkerHelper;
    private LiveData<MarkerViewController> dropMarkerLiveData;
    private View loadingView;
    private MarkerViewController activeMarkerView;
    private View overlayView;
    private TrackRideDelegate sosState;
    private long lastPollTime;
    private RoutePolylineAnimator mapHelper;
    private DriverContainerData driverData;
    private BottomSheetDialog driverSheet;
    private AppCompatTextView subtitleText;
    private AppCompatTextView carNameText;
    private View bottomPanel;
    private ProgressDialogManager locationHelper;
    private PollEventsManager pollEventsManager;
    /**
     * Package-visible; while true, the bottom sheet uses the shorter peek height even when a coins
     * redemption is present.
     */
    boolean isRefreshing;
    private View bottomView;
    private AppCompatImageView callImageView;
    private boolean chatEnabled;
    private final String tag;
    private BottomSheetDialog liveLocationDialog;
    private final int requestCode;
    private NewMessageInfo chatInfo;
    private ChatStripUiRenderer.SmartReplyState chatStripState;
    private WeatherCard.WeatherListener weatherCardListener;
    private HelpAndCancelView.Listener helpAndCancelListener;
    /**
     * Boxed Boolean so it can hold null; it is reset to null each time a new consent sheet is
     * built, so null means this sheet has no result yet.
     */
    Boolean consentSheetResult;
    private TrackRideNavigator.TrackRideActionListener navigator;

    /**
     * RECYCLERVIEW SCROLL LISTENER
     */
    private void setupScrollListeners() {
        // The branding list logs only when scrolling settles, not on every scrolled pixel, so one
        // gesture gives at most one log call.
        brandingList.n(new RecyclerView.OnScrollListener() {

            // Fields of the listener object, overwritten on each idle state; they carry nothing
            // from one scroll gesture to the next.
            int lastVisibleItem, totalItems;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // When scrolling stops, log how far the branding list was scrolled
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Get last visible item
                    lastVisibleItem = mLayoutManager.k2() + 1;
                    totalItems = mLayoutManager.a();
                    // Logging is gated on the driver marker, because its latitude and longitude
                    // are sent with the event.
                    if (ObjectsUtils.b(TrackRideFragment.getDriverMarker(TrackRideFragment.this))) {
                        TrackRideFragment.getBookingData(TrackRideFragment.this).brandingViewModel.logScroll(
                                TrackRideFragment.getBookingData(TrackRideFragment.this).getBookingId(),
                                TrackRideFragment.getBookingData(TrackRideFragment.this).getBookingState2(),
                                String.valueOf(TrackRideFragment.getDriverMarker(TrackRideFragment.this).latitude),
                                String.valueOf(TrackRideFragment.getDriverMarker(TrackRideFragment.this).longitude),
                                lastVisibleItem, totalItems, (lastVisibleItem == totalItems),
                                TrackRideFragment.isSafetyPending(TrackRideFragment.this));
                    }
                }

            }

            // Only calls super; any per-pixel work added here runs on every scroll frame.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // feedSource must already be set, because the controller is built from it and handed to
        // the Epoxy list before that list's scroll listener is added.
        controller = new TrackRideController(feedSource, CustomerSession.getSessionId());
        epoxyRecyclerView.setController(controller);
        epoxyRecyclerView.n(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The cards-prepared flag is cleared only when a scroll settles while SOS is
                // active; scrolls in any other state leave it unchanged.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && TrackRideFragment.isSosActive(TrackRideFragment.this)) {
                    TrackRideFragment.setCardsPrepared(TrackRideFragment.this, false);
                }
            }
        });
        bottomSheetScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // While the sheet is collapsed, an inner scroll expands the sheet instead of
                // moving the content. The nested scroll is stopped first so the same gesture does
                // not keep scrolling after the state change.
                if (TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    v.stopNestedScroll();
                    TrackRideFragment.getRecyclerView(TrackRideFragment.this).L1();
                    TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                    v.P(scrollX, 0);
                } else if (TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).getState() == BottomSheetBehavior.STATE_EXPANDED && scrollY < 20) {
                    TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Runs on every scroll change, whichever branch above was taken.
                TrackRideFragment.refreshTrackRide(TrackRideFragment.this);
            }
        });
    }

    /**
     * Only a successful payment result refetches instruments with balance, using the current
     * pickup value; any other result changes nothing.
     */
    private void handlePaymentResult(Intent data) {
        final PaymentResultParser parsedResult = PaymentResultParser.parseResult(data);
        if (parsedResult.isSuccess()) {
            walletBalanceViewModel.fetchInstrumentsWithBalance((LocationData) rideViewModel.getPickupMediatorLive().f(), null, true);
        }
    }

    private void onRideStateReset() {
        alertDialogManager.dismissDialog();
    }

    /**
     * Static setter so code outside the fragment can set the private selected instrument.
     */
    static void setSelectedInstrument(TrackRideFragment fragment, Instrument instrument) {
        fragment.selectedInstrument = instrument;
    }

    /**
     * This function wil close the bottom sheet dialog.
     */
    private void dismissBottomSheetDialog(Event<Boolean> event) {
        if (driverSheet != null) {
            driverSheet.dismiss();
            driverSheet = null;
        }
    }

    /**
     * The event's content is not read; any consent event refreshes the coins card.
     */
    private void refreshAfterConsent(Event<Boolean> event) {
        refreshCoinsCard();
    }

    private boolean isUpdateDropWaypointsAction(String action) {
        // Case-insensitive, so "UPDATE_DROP_WAYPOINTS" also matches.
        return "update_drop_waypoints".equalsIgnoreCase(action);
    }

    private boolean isTrackIdMatching(String status) {
        // Reloads dropUpdate from the view model on every call, so the field is refreshed even
        // when the method returns false.
        dropUpdate = trackRideViewModel.getUpdateLocation();
        if (ObjectsUtils.b(dropUpdate) && ObjectsUtils.b(dropUpdate.getStatus()) && dropUpdate.getStatus().equals(status)) {
            return true;
        }
        return false;
    }

    private int getBottomSheetPeekHeight() {
        // 280 dp when not refreshing and a coins redemption exists, otherwise 182 dp; the cast
        // drops any fractional pixel.
        return (int) (!isRefreshing && trackRideViewModel.getCoinsRedemption() != null ? StringUtils.dpToPx(280.0f) : StringUtils.dpToPx(182.0f));

    }

    private void showLiveLocationConsentSheet(boolean isFromRideStarted) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls never stack consent sheets.
        if (liveLocationDialog == null || !liveLocationDialog.isShowing()) {
            consentSheetResult = null;
            liveLocationDialog = new BottomSheetDialog(requireContext(), R.style.bottomSheetDialogStyle);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            LiveLocationConsentBottomSheetBinding liveLocationConsentBottomSheetBinding = LiveLocationConsentBottomSheetBinding.inflate(layoutInflater,
                    null, false);
            LiveLocationBottomSheetView liveLocationBottomSheetView = new LiveLocationBottomSheetView(liveLocationConsentBottomSheetBinding);
            LiveLocationBottomSheetView.UiModel uiModel = new LiveLocationBottomSheetView.UiModel();
            final TrackResponseModel trackResponseModel = (TrackResponseModel) trackRideViewModel.getTrackResponse().f();
            // Defaults to false when there is no track response, and that false is what the open
            // event reports.
            boolean liveLocationSharingEnabled = false;
            if (ObjectsUtils.b(trackResponseModel)) {
                liveLocationSharingEnabled = trackResponseModel.getLiveLocationSharingEnabled();
                trackResponseModel.getShowLiveLocationView();
                uiModel.setLiveLocationOn(liveLocationSharingEnabled);
            }
            LiveLocationAnalytics.trackConsentSheetOpen(liveLocationSharingEnabled, StringUtils.getLocationStatus(getContext()), isFromRideStarted);
            // Marked as shown before the dialog appears, so it stays marked even if the user
            // dismisses the sheet without choosing.
            coRiderSheet.setLiveLocationConsentSheetShown(true);
            ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().f();
            if (ObjectsUtils.b(configurationResponse)) {
                uiModel.setLocation(configurationResponse.customerLiveLocation);
            }
            // The callback captures this uiModel, so the toggle acts on the same model the view is
            // bound to.
            uiModel.setCallback(isLiveLocationOn -> toggleLiveLocationSharing(uiModel, isLiveLocationOn));
            liveLocationBottomSheetView.bindUiModel(uiModel);
            liveLocationDialog.setContentView(liveLocationConsentBottomSheetBinding.getRoot());
            // Tapping outside dismisses the sheet without a choice, leaving consentSheetResult
            // null.
            liveLocationDialog.setCanceledOnTouchOutside(true);
            liveLocationDialog.show();
        }
    }

    /**
     * CREATING CUSTOM ETA VIEW FOR THE CAB MARKER
     */
    private View createEtaInfoView(MapMarkerView mapMarkerView) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied to the returned view.
        final View informationView = layoutInflater.inflate(R.layout.cab_eta_info, null);
        ((TextView) informationView.findViewById(R.id.txt_eta_value)).setText(getDryRunDistanceText());
        return informationView;
    }

    /**
     * SHOW TRANSACTION FTUX
     */
    private void onPaymentCardAction(PaymentCardInfo paymentCardInfo, String analyticsKey, String analyticsValue, View view) {
        cardContainer.showFtuxDialog(paymentCardInfo);
        trackTapEvent(analyticsKey, analyticsValue);
    }

    /**
     * With pre-auth for drop enabled, the screen is reset and redrawn from the current track
     * response before the waypoints change. The waypoint update itself always runs, enabled or
     * not.
     */
    private void onLocationsUpdated(ArrayList<LocationData> waypointList) {
        if (trackRideViewModel.isPreAuthForDropEnabled()) {
            resetTrackRideState();
            applyPipFlag(true);
            if (trackRideViewModel.getTrackResponse().f() != null) {
                updateTrackRideView((TrackResponseModel) trackRideViewModel.getTrackResponse().f());
            }
            analytics.trackShimmerShown();
            updateBottomViews();
        }
        trackRideViewModel.updateWaypoints(waypointList, false, false);
    }

    /**
     * Replaces sosData on every call. The bundle keys are the ones SosData is built from; the
     * action is set afterwards on the new object.
     */
    private void prepareSosData(final String action) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
        bundle.putString("category_id", trackRideViewModel.getCategoryId());
        bundle.putString("booking_id", trackRideViewModel.getBookingId());
        bundle.putString("state_id", trackRideViewModel.getBookingState2());
        this.sosData = new SosData(bundle);
        sosData.setAction(action);
    }

    /**
     * Walks the feed entries in feedSource order. Each entry is bound to at most one container per
     * pass, and entries whose case produces no data are left unbound.
     */
    private void buildContainers(TrackResponseModel trackResponseModel) {
        clearContainerState();
        List<FeedSourceEntry> sourceEntries = feedSource.getEntries();
        for (final FeedSourceEntry feedSourceEntry : sourceEntries) {
            ContainerData containerData = null;
            switch (feedSourceEntry.source) {
                case DRIVER:
                    final DriverContainerData containerData1 = new DriverContainerData.Builder()
                            .setBookingDetail(trackResponseModel.getBookingDetails())
                            .setRideInfo(trackResponseModel.getDriverDetails())
                            .setVehicleDetails(trackResponseModel.getVehicleDetails())
                            .setChatInfo(trackResponseModel.getChatInfo())
                            .setDriverInfo(trackResponseModel.getSoftAllocationInfo())
                            .setTripId(trackResponseModel.getRideText())
                            .setNavigator(navigator)
                            .setChatState(LiveDataExtensionsKt.valueOrDefault(trackRideViewModel.chatViewModel.getChatEnabledLive(), Boolean.FALSE).booleanValue(), chatInfo, chatStripState)
                            .setStatusInfo(trackResponseModel.getInTripMessages())
                            .setRideStatus(trackRideViewModel.getCtaConfigs())
                            .setIsCabAssigned(trackResponseModel.getTripDetails() == null)
                            .build();
                    containerData = containerData1;
                    // Keeps the last built driver container for later use outside this pass.
                    driverData = containerData1;
                    break;
                case PAYMENT:
                    // Runs before the payment container is built, so the instrument card reflects
                    // the current pending state first.
                    setInstrumentCard(paymentInstrument, isPaymentPending(trackResponseModel.getPaymentDetails()));
                    containerData = buildPaymentContainerData(trackResponseModel);
                    break;
                case SEARCH:
                    SearchContainerData.Builder builder = new SearchContainerData.Builder();
                    final TrackResponseModel.RideLocationDetails rideLocationDetails = trackResponseModel.getRideLocationDetails();
                    // Sharing is enabled exactly when the ride location details pass the same
                    // check used to fill the card below.
                    builder.setNavigator(navigator).setIsShareEnabled(ObjectsUtils.b(rideLocationDetails));
                    if (ObjectsUtils.b(rideLocationDetails)) {
                        final TrackResponseModel.PickupDetails pickupDetail = rideLocationDetails.getPickup();
                        if (ObjectsUtils.b(pickupDetail)) {
                            // The pickup becomes editable, with the edit action, only while
                            // payment is pending.
                            if (isPaymentPending()) {
                                pickupDetail.setEditable(true);
                                pickupDetail.setAction(() -> onPickupEditClicked());
                            }
                            LatLng latLng = getPickupLatLng();
                            String status = getStatusMessage();
                            // Server pickup coordinates and address are overridden only when both
                            // a local position and a status message are available.
                            if (ObjectsUtils.b(latLng) && ObjectsUtils.c(status)) {
                                pickupDetail.setLat(latLng.latitude);
                                pickupDetail.setLng(latLng.longitude);
                                pickupDetail.setAddress(status);
                            }
                            builder.setSearchCard(pickupDetail);
                        }
                        builder.setIsEditEnabled(trackRideViewModel.isPreAuthForDropEnabled());
                        builder.setIsEditable(trackRideViewModel.isEditDropEnabled());
                        // Per update status: "success" uses the updated waypoints, "failure" and
                        // "expired" fall back to the server waypoints, "request_forwarded" uses
                        // local waypoints when there are any, and every other case uses the server
                        // waypoints.
                        if (trackRideViewModel.hasUpdateLocation()) {
                            String updatedLocationId = trackRideViewModel.getUpdateLocationId();
                            // The search view is visible only while the update request is
                            // forwarded.
                            builder.setIsSearchVisible("request_forwarded".equalsIgnoreCase(updatedLocationId));
                            if ("success".equalsIgnoreCase(updatedLocationId)) {
                                // editDropAckFlowShowed makes the success toast and the failure
                                // sheet appear once per update. It is set back to false at
                                // "request_forwarded", so the next result is acknowledged again.
                                if (!customerSession.editDropAckFlowShowed) {
                                    showToast("Your drop location was updated successfully");
                                    customerSession.editDropAckFlowShowed = true;
                                    customerSession.editDropAckFlowUpdated = true;
                                    analytics.trackAckSuccess();
                                }
                                builder.setWayPoints(trackRideViewModel.getUpdateWaypoints());
                            } else if ("failure".equalsIgnoreCase(updatedLocationId) || "expired".equalsIgnoreCase(updatedLocationId)) {
                                dropUpdate = trackRideViewModel.getUpdateLocation();
                                builder.setWayPoints(rideLocationDetails.getWaypoints());
                                if (!customerSession.editDropAckFlowShowed && ObjectsUtils.b(dropUpdate)) {
                                    customerSession.editDropAckFlowShowed = true;
                                    customerSession.editDropAckFlowUpdated = true;
                                    analytics.trackAckFailure(
                                            ObjectsUtils.b(dropUpdate) ? dropUpdate.getHeader() : "", updatedLocationId);
                                    TrackRideInfo trackRideInfo = new TrackRideInfo("update_drop_waypoints", TrackRideInfo.ResultStatus.FAILURE);
                                    trackRideInfo.options = dropUpdate.getCtas();
                                    // Server header and text win; the fallbacks are derived from
                                    // the reason and result of this FAILURE info.
                                    trackRideInfo.title = ObjectsUtils.c(dropUpdate.getHeader()) ? dropUpdate.getHeader()
                                            : getEditDropMessage(trackRideInfo.reason, trackRideInfo.result);
                                    trackRideInfo.subtitle = ObjectsUtils.c(dropUpdate.getText()) ? dropUpdate.getText()
                                            : getErrorMessage(trackRideInfo.reason, trackRideInfo.result);
                                    trackRideInfo.note = dropUpdate.getReason();
                                    showAfterDelay(trackRideInfo, true);
                                }
                            } else if ("request_forwarded".equalsIgnoreCase(updatedLocationId) && ObjectsUtils.d(getWayPoints())) {
                                // Reached only when the status is forwarded and local waypoints
                                // exist; otherwise the final else uses the server waypoints.
                                customerSession.editDropAckFlowShowed = false;
                                builder.setWayPoints(getWayPoints());
                            } else {
                                builder.setWayPoints(rideLocationDetails.getWaypoints());
                            }
                        } else {
                            builder.setWayPoints(rideLocationDetails.getWaypoints());
                        }
                        builder.setIsWayPointsSupported(rideLocationDetails.isWayPointEnabled());
                    }
                    String categoryId = trackRideViewModel.getCategoryId();
                    // A null category id leaves the builder's own default in place.
                    if (categoryId != null) {
                        builder.setCategoryId(categoryId);
                    }
                    if (ObjectsUtils.b(trackResponseModel.getBookingDetails())) {
                        ShareTrackRideResponse shareTrackRideResponse = trackResponseModel.getBookingDetails().getShareTrackRideData();
                        // Passengers and cab waypoints are set only when the share data and the
                        // respective list both pass the checks.
                        if (ObjectsUtils.b(shareTrackRideResponse) && ObjectsUtils.d(shareTrackRideResponse.getPassengerList())) {
                            builder.setPassengers(shareTrackRideResponse.getPassengerList());
                        }
                        if (ObjectsUtils.b(shareTrackRideResponse) && ObjectsUtils.d(shareTrackRideResponse.getCabWayPoints())) {
                            builder.setCabWayPoints(shareTrackRideResponse.getCabWayPoints());
                        }
                    }
                    builder.setBookingDetail(trackResponseModel.getBookingDetails())
                            .setCabTracking(trackResponseModel.getTripData())
                            .setTripNote(trackResponseModel.getRideText())
                            .setIsCancellable(ObjectsUtils.b(trackResponseModel.getSoftAllocationInfo()) && ObjectsUtils.b(trackResponseModel.getBookingDetails()))
                            .setIsSharedRide(LiveDataExtensionsKt.valueOrDefault(trackRideViewModel.chatViewModel.getChatEnabledLive(), Boolean.FALSE).booleanValue())
                            .setRiderInfo(trackRideViewModel.getRiderInfo())
                            .setFareDetails(trackRideViewModel.getCtaConfigs());
                    containerData = builder.build();
                    break;
                case BENEFIT_CARD:
                    final BenefitContainerData containerData2 = new BenefitContainerData.Builder()
                            .setBenefitCards(trackRideViewModel.getBenefitCards())
                            .setBenefitListener((title, actionTag, actionLabel) -> handleActionLink(title, actionTag, actionLabel))
                            .build();
                    containerData = containerData2;
                    break;
                case DRIVER_TIPPING:
                    final DriverTippingContainerData containerData3 = new DriverTippingContainerData.Builder()
                            .setDriverTippingData(trackResponseModel.getDriverTippingCardData())
                            .build();
                    containerData = containerData3;
                    break;
                case OFFERS:
                    List<PaymentOffer> paymentOfferList = getPaymentOffers();
                    final OffersContainerData containerData4 = new OffersContainerData.Builder()
                            .setTitle(getString(R.string.label_cashless_offers))
                            .setOfferDisplayCount(getOfferCardCount())
                            .setFooterCta(getString(R.string.label_view_all_offers))
                            .setOffers(paymentOfferList)
                            .setNavigationHandler(navigator)
                            .setHideOfferCard(trackResponseModel.getHideOffersCard())
                            .build();
                    containerData = containerData4;
                    // The poll events manager keeps this analytics event from repeating: it fires
                    // only when not yet recorded, and recording it blocks later sends.
                    if (!pollEventsManager.containsEvent("cashless_offers_card_shown")) {
                        analytics.trackCashlessOffersShown();
                        pollEventsManager.addEvent("cashless_offers_card_shown");
                    }
                    break;
                case RATING:
                    if (ObjectsUtils.b(trackResponseModel) && ObjectsUtils.b(trackResponseModel.getRatingCard())) {
                        PayloadDetails ratingCard = trackResponseModel.getRatingCard();
                        final RatingContainerData containerData5 = new RatingContainerData.Builder()
                                .setTitle(ratingCard != null ? ratingCard.getRideRatingTitle() : "")
                                .setRating(ratingCard != null ? ratingCard.getRating() : 0.0f)
                                .setListener(createRatingListener(ratingCard))
                                .setBookingId(ratingCard != null ? ratingCard.getBookingId() : "")
                                .build();
                        containerData = containerData5;
                    }
                    break;
                case DIRECTIONS:
                    final DirectionsContainerData containerData6 = new DirectionsContainerData.Builder().setPickupNotes(trackResponseModel.getPickupNotes())
                            .setNavigationHandler(navigator)
                            .build();
                    containerData = containerData6;
                    break;
                case MERCHANDISING:
                    if (ObjectsUtils.b(trackResponseModel)) {
                        final AmenitiesContainerData containerData7 = new AmenitiesContainerData.Builder()
                                .setFeatureCards(trackResponseModel.getFeatureCardData())
                                .build();
                        containerData = containerData7;
                    }
                    break;
                case VEHICLE_STATS:
                    if (ObjectsUtils.b(trackResponseModel)) {
                        final VehicleStatContainerData containerData8 = new VehicleStatContainerData.Builder()
                                .setVehicleStatCard(trackResponseModel.getVehicleStatCard())
                                .build();
                        containerData = containerData8;
                    }
                    break;
                case WEATHER:
                    if (ObjectsUtils.b(trackResponseModel)) {
                        final WeatherContainerData containerData9 = new WeatherContainerData.Builder()
                                .setWeatherNotes(trackResponseModel.getWeatherNotes())
                                .setListener(weatherCardListener)
                                .build();
                        containerData = containerData9;
                    }
                    break;
                case BANNER_CARD:
                    if (ObjectsUtils.b(trackResponseModel)) {
                        final BannerCardContainerData containerData10 = new BannerCardContainerData.Builder()
                                .setBannerCards(trackResponseModel.getBannerCardInfo())
                                .build();
                        containerData = containerData10;
                    }
                    break;
                case DISCLAIMER_CARD:
                    if (ObjectsUtils.b(trackResponseModel)) {
                        final DisclaimerCardContainerData containerData11 = new DisclaimerCardContainerData.Builder()
                                .setDisclaimerCard(trackResponseModel.getDisclaimerCard())
                                .build();
                        containerData = containerData11;
                    }
                    break;
                case RIDE_EXP_CARD:
                    final RideExpCardContainerData.Builder rideExpBuilder = new RideExpCardContainerData.Builder();
                    InRideEngagementStore inRideEngagementStore = null;
                    // When not eligible, the container is still built with a null engagement
                    // model, so this entry is always bound.
                    if (cardController.isFeedFlowEligible(trackResponseModel)) {
                        inRideEngagementStore = cardController.refreshInRideEngagement();
                    }
                    containerData = rideExpBuilder.setEngagementModel(inRideEngagementStore).build();
                    break;
                case ADDRESS_CARD:
                    // Address and help/cancel cards are built only for the T2 trip type; for other
                    // types these entries stay unbound.
                    if (isTripTypeT2() && ObjectsUtils.b(trackResponseModel)) {
                        AddressContainerData addressContainerData = new AddressContainerData.Builder()
                                .setPickupDetails(trackRideViewModel.getRideLocationDetails2())
                                .setPackageDetails(trackResponseModel.getPackageDetails())
                                .build();
                        containerData = addressContainerData;
                    }
                    break;
                case HELP_AND_CANCEL:
                    if (isTripTypeT2() && ObjectsUtils.b(trackResponseModel)) {
                        HelpAndCancelContainerData helpAndCancelContainerData = new HelpAndCancelContainerData.Builder()
                                .setTrackRideTemplate(isTripTypeT2())
                                .setListener(helpAndCancelListener)
                                .setState(trackResponseModel.getBookingDetails().getBookingState())
                                .build();
                        containerData = helpAndCancelContainerData;
                    }
                    break;
                case TRIP_DETAIL:
                    if (ObjectsUtils.b(trackResponseModel) && ObjectsUtils.b(trackResponseModel.getTripDetails())) {
                        containerData = TripDetailsData.builder.setTripDetails(trackResponseModel.getTripDetails()).setOnDismiss(
                                () -> onBottomPanelDismissed())
                                .build();
                        // The trip-details screen view is logged only the first time the event is
                        // recorded, not on every rebuild.
                        if (!pollEventsManager.containsEvent("trip_details_shown")) {
                            sosState.logScreenView();
                            pollEventsManager.addEvent("trip_details_shown");
                        }
                    }
                    break;
                default:
                    break;
            }
            // Peek height is recalculated after each binding, so the last bound card decides the
            // final value.
            if (ObjectsUtils.b(containerData)) {
                feedSourceEntry.container.bindContainer(containerData);
                updatePeekHeight();
            }
        }
    }

    /**
     * Static setter so code outside the fragment can record the last poll time.
     */
    static void setLastRefreshTime(TrackRideFragment fragment, long lastPollTime) {
        fragment.lastPollTime = lastPollTime;
    }

}
