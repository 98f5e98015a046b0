package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LiveLocationPreferences;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.RideConfig;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.AppUtils;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.lorvinor.tracker.utils.PermissionUtils;
import daltetia.payment.PaymentFlow;
import java.util.List;
import yoda.booking.model.PipDetails;
import yoda.payment.model.Instrument;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.cancel.CancelAnalytics;
import yoda.rearch.core.rideservice.trackride.cardcontainers.RideCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatFragment;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.feed.impression.ScrollViewImpressionHandler;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.models.Insets;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.sos.SosEventHelper;
import yoda.sos.model.SosData;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;
import quanolor.clicklistener.DebounceClickListener;

public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    /**
     * This is the prefix for Ola map stop marker keys. The numeric suffix comes from
     * stopMarkerIndex.
     */
    private static final String fixedDropKey = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();
    private View headerView;
    private ConstraintLayout mainContainer;
    private View detailView;
    private Group contentGroup;
    private Context context;
    private LayoutInflater layoutInflater;
    private RideConfig rideConfig;
    private View bottomOverlayView;
    private LinearLayoutManager bottomSheetLayoutManager;
    private boolean stateChanged;
    private View brandingView;
    private FrameLayout bottomSheetContainer;
    private ValueAnimator slideAnimator;
    private Instrument selectedInstrument;
    private PaymentFlowController paymentHandler;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private String attrCvv;
    private int maxSheetHeight;
    private CardDetailResponse cardDetail;
    private int fullSheetHeight;
    private TrackRideAnalytics analytics;
    private RideCardContainer rideCardContainer;
    private BottomSheetDialog cancelSheetDialog;
    private LiveLocationPreferences liveLocationPrefs;
    private Boolean pendingFlag;
    private BottomSheetMessageDialog alertDialogManager;
    private boolean dropHintHidden;
    private TrackRideController controller;
    private SosData sosData;
    private BottomSheetDialog infoSheetDialog;
    private AppCompatImageView actionImage;
    private RideServiceViewModel rideViewModel;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private MarkerObject markerObject;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private MainActivityViewModel mainActivityViewModel;
    private MarkerMover markerMover;
    private boolean isPipActive;
    private FrameLayout bottomCardFrame;
    private boolean appInBackground;
    private EngagementCardHelper engagementHelper;
    private AppCompatImageView iconImage;
    private AppCompatImageView closeButton;
    private AppCompatTextView carNameText;
    private String tripType;
    private AppCompatTextView ctaTextView;
    private View tripInfoView;
    private ProgressDialogManager progressDialogManager;
    private AppCompatImageView avatarImageView;
    private View footerView;
    private AppCompatTextView titleText;
    private View actionView;
    private View dividerView;
    private AppCompatTextView subtitleText;
    private ShimmerFrameLayout shimmerLayout;
    private final String screenName;
    private int collapsedPeekHeight;
    private boolean tripStartedTracked;
    private PaymentFlow paymentMode;
    private final int sheetOffset;
    private int stopMarkerIndex;
    private BottomSheetDialog cancelDialog;
    private ContractListener garvoRo;
    private boolean eventConsumed;

    /**
     * With trip details present, the update goes through onTrackModelUpdate after 200 ms on the
     * main thread. Without them, the status dialog is shown at once.
     */
    private void showAfterDelay(TrackRideInfo actionModel, boolean isRestoreEvent) {
        TrackResponseModel responseCard = trackRideViewModel.getTrackResponse().f();
        boolean hasTripDetails = responseCard != null && responseCard.getTripDetails() != null;

        if (hasTripDetails) {
            int delayMillis = 200;
            new Handler(Looper.getMainLooper()).postDelayed(() -> onTrackModelUpdate(actionModel, isRestoreEvent), delayMillis);
        } else {
            showRideStatus(actionModel, isRestoreEvent);
        }
    }

    /**
     * model must be non-null. The sheet is asked for only once, tracked through the consent
     * preference.
     */
    private boolean isLiveLocationConsentNeeded(TrackResponseModel model) {
        return model.getShowLiveLocationView() && !model.getLiveLocationSharingEnabled() && !liveLocationPrefs.getLiveLocationConsentSheetShown();
    }

    /**
     * PIP is requested again only when not already active. Clearing cancelSheetDialog lets the
     * next cancel flow create a new sheet.
     */
    private void onDialogDismissed(KeyboardAwarePopupWindow popupWindow, DialogInterface dialog) {
        CancelAnalytics.trackCancelDialogDismiss();
        hideKeyboard();
        if(!isPipActive) {
            rideConfig.wantToBeInPip(true);
        }
        popupWindow.removeLayoutListener();
        cancelSheetDialog = null;
    }

    /**
     * A null response is ignored. PIP is turned off first, then the sheet, polling and the cancel
     * and card observers are torn down, so later emissions from those LiveData do not reach this
     * fragment.
     */
    private void onRideCancelled(RideCancelResponse cancelResponse) {
        if (ObjectsUtils.isNonNull(cancelResponse)) {
            rideConfig.wantToBeInPip(false);
            dismissBottomSheetDialog();
            resetTrackRideState();
            headerView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            actionImage.setAlpha(0f);
            // The sheet must be made hideable first, since the behaviour only accepts STATE_HIDDEN
            // while hideable.
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            trackRideViewModel.stopLocationPolling();
            cardController.getRideCancel().q(getViewLifecycleOwner());
            trackRideViewModel.getCardError().q(getViewLifecycleOwner());
            trackRideViewModel.getCardDetail().q(getViewLifecycleOwner());
            trackRideViewModel.getCardSuccess().q(getViewLifecycleOwner());
            // In PIP mode this goes straight to discovery and shows no cancellation dialog.
            if (trackRideViewModel.isInPipMode()) {
                openDiscovery();
                return;
            }

            // Closing the cancellation dialog triggers a ride state refresh.
            alertDialogManager.setCloseListener(() -> refreshRideState());
            alertDialogManager.showOkMessageWithImage(cancelResponse.getHeader(), cancelResponse.getText(), R.drawable.icr_success_dialog_image_shadow);
        }
    }

    private void sendPendingSos() {
        if (sosData != null) {
            trackRideViewModel.sendSos(sosData);
        }
    }

    /**
     * Logs the trip start at most once per fragment instance.
     */
    private void markTripStarted(){
        if(!tripStartedTracked){
            tripStartedTracked=true;
            analytics.trackCustomEvent("trip_started",getStatusMessage(),trackRideViewModel.getWaypointLocations(), trackRideViewModel.getPaymentModeName(), null);
        }
    }

    static void setPipActive(TrackRideFragment rideFragment, boolean pipActive) {
        rideFragment.isPipActive = pipActive;
    }

    /**
     * Every waypoint except the last gets a stop marker, so fewer than two points add nothing. On
     * the Ola map each key is fixedDropKey plus a counter that is never reset here. Example: three
     * points give keys ending 0 and 1, and a second call gives 2 and 3. The other map path reuses
     * the single id "STOP" for every marker.
     */
    private void addStopMarkers(final List<WayPointsDetails> routePoints) {
        if (routePoints.size() > 1) {
            for (int i = 0; i < routePoints.size() - 1; i++) {
                if (mainActivityViewModel.isOlaMapActive()) {
                    olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + stopMarkerIndex, MarkerType.STOP).setPosition(new LatLng(routePoints.get(i).getLat(), routePoints.get(i).getLng())).build());
                    stopMarkerIndex++;
                } else {
                    final String id = "STOP";
                    RearchUtils.observeOnce(mapViewModel.addMarkerWithId(buildWayPointMarker(id, routePoints.get(i).getLat(), routePoints.get(i).getLng()), id), this::addMarker);
                }
            }
        }
    }

    /**
     * Returns null unless the chat fragment is both attached and visible.
     */
    private ChatFragment findChatFragment() {
        final ChatFragment chatFragment = (ChatFragment) getFragmentManager().findFragmentByTag(ChatFragment.Companion.getTAG());
        if (chatFragment != null && chatFragment.isVisible()) {
            return chatFragment;
        }
        return null;
    }

    /**
     * A title or subtitle from the message wins. Otherwise text is derived from reason and result.
     */
    private void showRideStatus(final TrackRideInfo message, final boolean isRestoreSuccess) {
        final String headerMsg = ObjectsUtils.isNotEmpty(message.title) ? message.title : getEditDropMessage(message.reason, message.result);
        final String subTitle = ObjectsUtils.isNotEmpty(message.subtitle) ? replaceCardDetails(message.subtitle) : getErrorMessage(message.reason, message.result);

        // With two or more options, index 1 labels the positive action and index 0 labels the
        // cancel action. The dialog cannot be dismissed by the user and PIP stays off while it is
        // shown.
        if (ObjectsUtils.isNotEmptyList(message.options) && message.options.size() > 1) {
            rideConfig.wantToBeInPip(false);
            final String actionButton = message.options != null ? message.options.get(1) : "Retry";
            final String cancelMessage = message.options != null ? message.options.get(0) : "Cancel";
            handleRideUpdateEvent(message);
            alertDialogManager.setDismissLocked(true);
            alertDialogManager.showLoaderMessage(headerMsg, subTitle, actionButton, cancelMessage, getDialogImageRes(message.result, message.reason), true);
            alertDialogManager.setPositiveVisible(true);
            alertDialogManager.setActionListener(new BottomSheetMessageDialog.ActionListener() {
                @Override
                public void onSecondAction() {
                    // Declining restores PIP, clears the pending flag and re-renders from the
                    // latest cached track response, if any.
                    getRideConfig(TrackRideFragment.this).wantToBeInPip(true);
                    setFragmentFlag(TrackRideFragment.this, false);
                    if (TrackRideFragment.getBookingData(TrackRideFragment.this).getTrackResponse().f() != null) {
                        applyTrackResponse(TrackRideFragment.this, TrackRideFragment.getBookingData(TrackRideFragment.this).getTrackResponse().f());
                    }
                    getAlertDialogManager(TrackRideFragment.this).dismissDialog();
                }

                @Override
                public void onFirstAction() {
                    getRideConfig(TrackRideFragment.this).wantToBeInPip(true);
                    // The note decides the path. Out of bounds drops the pending waypoint update
                    // and resets the cards. An invalid estimate reloads the waypoints behind a
                    // loader.
                    final boolean locationOutOfBounds = "LOCATION_OUT_OF_BOUNDS".equalsIgnoreCase(message.note);
                    final boolean inValidEstimate = "INVALID_RIDE_ESTIMATE_ID".equalsIgnoreCase(message.note);
                    if (locationOutOfBounds) {
                        getBookingData(TrackRideFragment.this).waypointUpdatePending = false;
                        getAlertDialogManager(TrackRideFragment.this).dismissDialog();
                        resetRideCards(TrackRideFragment.this);
                    } else if (inValidEstimate) {
                        getAlertDialogManager(TrackRideFragment.this).setPositiveVisible(false);
                        getAlertDialogManager(TrackRideFragment.this).showLoader();
                        getBookingData(TrackRideFragment.this).loadWaypoints();
                    } else {
                        getAlertDialogManager(TrackRideFragment.this).setPositiveVisible(false);
                        getAlertDialogManager(TrackRideFragment.this).showLoader();
                        // A successful or restored update is applied from cache. The fare-accepted
                        // event is logged only for a fresh success, not a restore. Any other
                        // result reloads the waypoints.
                        if ("SUCCESS".equalsIgnoreCase(message.result.toString()) || isRestoreSuccess) {
                            if (!isRestoreSuccess) {
                                getAnalytics(TrackRideFragment.this).trackFareUpdateAccepted();
                            }
                            getRideConfig(TrackRideFragment.this).editDropAckFlowShowed = false;
                            getBookingData(TrackRideFragment.this).updateWaypointsFromCache(isRestoreSuccess);
                        } else {
                            getBookingData(TrackRideFragment.this).loadWaypoints();
                        }
                    }
                }
            });
        } else {
            alertDialogManager.setDismissLocked(false);
            applyPipFlag(false);
            // A single option becomes a button only when this is not a restore. A restore with one
            // option falls through to a plain OK dialog.
            if (ObjectsUtils.isNotEmptyList(message.options) && message.options.size() == 1 && !isRestoreSuccess) {
                alertDialogManager.showMessageWithButtonAndImage(headerMsg, subTitle, message.options.get(0), getDialogImageRes(message.result, message.reason));
            } else {
                alertDialogManager.showOkMessageWithImage(headerMsg, subTitle, getDialogImageRes(message.result, message.reason));
            }
        }
    }

    /**
     * All four checks must pass. Both the fragment's own background flag and the app-wide one are
     * checked.
     */
    private boolean shouldStartLiveLocation() {
        boolean isServiceRunning = isLiveLocationServiceRunning();
        boolean hasLocationPermission = PermissionUtils.hasLocationPermission(context);
        OLog.log("LIVE_LOCATION INSIDE TF startSharingLiveLocationService(), " + isServiceRunning + " , appInBackground : " + appInBackground + " , APP appInBackground : " + OlaApp.isInBackground + " , Location permission : " + hasLocationPermission);
        return !isServiceRunning && !appInBackground && !OlaApp.isInBackground && hasLocationPermission;
    }

    private void hideDropHint(View footer) {
        dropHintHidden = true;
        bottomOverlayView.setVisibility(View.GONE);
    }

    /**
     * Null insets keep the previous value.
     */
    private void updateLocationCard(final Insets insets) {
        if (ObjectsUtils.isNonNull(insets)) {
            mapInsets = insets;
        }
    }

    /**
     * Does nothing until the bottom sheet layout manager is set.
     */
    private void prepareVisibleCards() {
        if (bottomSheetLayoutManager != null) {
            List<Integer> visibleCards = ScrollViewImpressionHandler.getVisibleCardPositions(bottomSheetLayoutManager, 0, 0, 0.5f);
            controller.prepareVisibleCards(visibleCards);
        }
    }

    static void setCardDetail(TrackRideFragment rideFragment, CardDetailResponse cardDetail) {
        rideFragment.cardDetail = cardDetail;
    }

    /**
     * An empty text or subtext counts as changed. Example: an empty subtext returns true even when
     * the text matches s.
     */
    private boolean isPipDetailsChanged(PipDetails pipDetails, String s, String s1) {
        return !ObjectsUtils.isNotEmpty(pipDetails.getText()) || !pipDetails.getText().equalsIgnoreCase(s) || !ObjectsUtils.isNotEmpty(pipDetails.getSubText()) || !pipDetails.getSubText().equalsIgnoreCase(s1);
    }

    /**
     * Returns null until configuration is loaded, when it has no URL metadata, or for an empty
     * message type.
     */
    private ConfigurationResponse.TabMetaDeta getTabMetaData(String messageType) {
        ConfigurationResponse appConfig = BookingRepository.getInstance().getConfigurationLive().f();
        if (appConfig != null && appConfig.urlMetaData != null && ObjectsUtils.isNotEmpty(messageType)) {
            return appConfig.urlMetaData.get(messageType);
        }
        return null;
    }

    /**
     * While a waypoint update is pending, the bottom views are hidden. Clearing the flag shows the
     * frame and the action image again but leaves the sheet container's visibility unchanged.
     */
    private void updateBottomViews() {
        if(trackRideViewModel.waypointUpdatePending){
            bottomCardFrame.setVisibility(View.GONE);
            actionImage.setVisibility(View.GONE);
            bottomSheetContainer.setVisibility(View.GONE);
        } else {
            bottomCardFrame.setVisibility(View.VISIBLE);
            actionImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is active in four states. isPreTripState below is the same set without IN_PROGRESS.
     */
    private boolean isBookingActive(@NonNull TrackResponseModel cardData) {
        TrackResponseModel.BookingDetail bookingDetail = cardData.getBookingDetails();
        return bookingDetail != null &&
                ("CALL_DRIVER".equalsIgnoreCase(bookingDetail.getBookingState()) ||
                        "CLIENT_LOCATED".equalsIgnoreCase(bookingDetail.getBookingState()) ||
                        "IN_PROGRESS".equalsIgnoreCase(bookingDetail.getBookingState()) ||
                        "SOFT_ALLOCATION".equalsIgnoreCase(bookingDetail.getBookingState()));
    }

    private void refreshSheetState() {
        dismissAllDialogs();
    }

    private void trackOlaCreditClick(String source) {
        PostpaidAnalytics.trackInstrumentChangedToPostpaid(trackRideViewModel.getFareText(), getOmUserType(), "ola_credit", source);
    }

    private void updateMapPadding() {
        applyMapPadding(rideViewModel.getMapInsets().f());
    }

    private void renderCards() {
        RecyclerView.LayoutManager layoutManager = bottomSheetLayoutManager;
        if (layoutManager != null && layoutManager.Q() > 0) {
            controller.prepareRenderedCards();
        }
    }

    static void setInfoSheetDialog(TrackRideFragment rideFragment, BottomSheetDialog dialog) {
        rideFragment.infoSheetDialog = dialog;
    }

    /**
     * The call is placed even without SOS data, but the police call event is only logged with it.
     */
    private void callPoliceDirect(String number) {
        trackSosEvent("call_police_direct_clicked");
        showSosOptions(false);
        callSos(number);
        if (sosData != null) {
            SosEventHelper.logPoliceCallEvent(sosData, getCurrentLocation());
        }
    }

    /**
     * Returns the first case-insensitive template match, or null for an empty list or no match.
     * template must be non-null.
     */
    private TrackResponseModel.CardCta findCardCta(String template) {
        List<TrackResponseModel.CardCta> ctaList = trackRideViewModel.getCardCtas();
        if (ObjectsUtils.isNotEmptyList(ctaList)) {
            for (TrackResponseModel.CardCta cta : ctaList) {
                if (template.equalsIgnoreCase(cta.getTemplate())) {
                    return cta;
                }
            }
        }
        return null;
    }

    private void centerOnDriverLocation() {
        if (ObjectsUtils.isNonNull(trackRideViewModel.getPickupLocationData())) {
            openNavigation(trackRideViewModel.getPickupLocationData().getLatLng());
        }
    }

    /**
     * Unlike the booking state checks, this comparison is case-sensitive.
     */
    private boolean isTripTypeT2() {
        return tripType != null && "T2".equals(tripType);
    }

    private void onSecondaryDialogDismissed(DialogInterface dialog) {
        cancelSheetDialog = null;
    }

    /**
     * While chat is visible, the main container and its children are hidden from accessibility
     * services, so screen readers skip the screen behind the chat.
     */
    private void updateAccessibility(final Boolean chatOpen) {
        garvoRo.onEvent();
        if (isChatFragmentVisible()) {
            mainContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            mainContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * The bottom padding follows the current peek height, so call this after the peek height
     * changes.
     */
    private void applyMapPadding(Insets insets) {
        if (ObjectsUtils.isNonNull(insets)) {
            mapViewModel.setCameraBounds(20, insets.top, 20, bottomSheetBehavior.getPeekHeight());
            olaMapViewModel.setPadding(20, insets.top, 20, bottomSheetBehavior.getPeekHeight());
        }
    }

    /**
     * Observers owned by this fragment are removed before the event value is reset.
     */
    private void removeObservers() {
        trackRideViewModel.chatViewModel.getChatEvents().q(this);
        trackRideViewModel.chatViewModel.getChatEvents().r(null);
    }

    static void setEventConsumed(TrackRideFragment rideFragment, boolean consumed) {
        rideFragment.eventConsumed = consumed;
    }

    /**
     * Idle also needs slideAnimator to be null, so the animator reference must be cleared when the
     * slide ends.
     */
    private boolean isSheetIdle() {
        return bottomCardFrame.getVisibility() == View.VISIBLE && slideAnimator == null;
    }

    /**
     * This uses the same first-match rule as findCardCta but returns only the URL.
     */
    private String getCtaUrl(String template) {
        List<TrackResponseModel.CardCta> ctaList = trackRideViewModel.getCardCtas();
        if (ObjectsUtils.isNotEmptyList(ctaList)) {
            for (TrackResponseModel.CardCta cta : ctaList) {
                if (template.equalsIgnoreCase(cta.getTemplate())) {
                    return cta.getCtaUrl();
                }
            }
        }
        return null;
    }

    /**
     * A null GPS state is ignored.
     */
    private void onGpsStateChanged(Boolean gpsEnabled) {
        if (gpsEnabled != null) {
            updateLiveLocationView();
            OLog.debug("LIVE_LOCATION --TRACK handleGpsState : " + gpsEnabled + " , " + AppUtils.isGpsEnabled(getContext()));
        }
    }

    private boolean isLiveLocationActive() {
        return mainActivityViewModel.isOlaMapActive() && !isLiveLocationPaused();
    }

    private void dismissTopSnackbar() {
        alertDialogManager.dismissDialog();
    }

    private void onHttpsError(HttpsErrorCodes errorCode) {}

    /**
     * The bottom padding is 40 dp converted to pixels. For example, at density 2.0 it is 80 px.
     */
    private void updateMapInsets(){
        int padding = (int) AppUtils.dpToPx(40f);
        mapViewModel.setCameraBounds(10, 10, 10, padding);
        olaMapViewModel.setPadding(10, 10, 10, padding);
    }

    // Defers the peek height update until the group has been laid out
    private void waitForLayout() {
        // A visible group with zero height has not been laid out yet. The listener removes itself
        // before refreshing, so the refresh runs once per call. A hidden or already measured group
        // is handled at once.
        if (contentGroup.getVisibility() == View.VISIBLE && contentGroup.getHeight() == 0) {
            contentGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getContentGroup(TrackRideFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    refreshPeekHeight(TrackRideFragment.this);
                }
            });
        } else {
            updatePeekHeight();
        }
    }

    static void setPendingFlag(TrackRideFragment rideFragment, Boolean flag) {
        rideFragment.pendingFlag = flag;
    }

    private boolean isPreTripState(String state) {
        return "CALL_DRIVER".equalsIgnoreCase(state) || "CLIENT_LOCATED".equalsIgnoreCase(state)
                || "SOFT_ALLOCATION".equalsIgnoreCase(state);
    }

    /**
     * Only enabled actions are handled, and each is disabled afterwards so the same object is not
     * shown twice.
     */
    private void handleRideAction(TrackRideInfo rideAction){
        if(ObjectsUtils.isNonNull(rideAction) && rideAction.enabled){
            rideConfig.wantToBeInPip(true);
            if("cancel_ride".equalsIgnoreCase(rideAction.reason)){
                dismissBottomSheetDialog();
            }
            // A successful drop update refreshes the view and closes any open dialog instead of
            // showing a message.
            if(isUpdateDropWaypointsAction(rideAction.reason)&& TrackRideInfo.ResultStatus.SUCCESS.equals(rideAction.result)){
                if (trackRideViewModel.getTrackResponse().f() != null) {
                    updateTrackRideView(trackRideViewModel.getTrackResponse().f());
                }
                applyPipFlag(false);
                analytics.trackWaypointsSuccess();
                alertDialogManager.dismissDialog();
                rideAction.enabled = false;
            } else {
                final String headerMsg = ObjectsUtils.isNotEmpty(rideAction.title)? rideAction.title : getEditDropMessage(rideAction.reason,rideAction.result);
                final String subTitle = ObjectsUtils.isNotEmpty(rideAction.subtitle)? replaceCardDetails(rideAction.subtitle) : getErrorMessage(rideAction.reason,rideAction.result);
                // Repricing is shown with the restore flag false and other drop update results
                // with it true. The header and subtitle built above are used only by the final
                // branch.
                if(isRepricing(rideAction.reason)){
                    showAfterDelay(rideAction,false);
                } else {
                    if(isUpdateDropWaypointsAction(rideAction.reason)){
                        showAfterDelay(rideAction,true);
                    } else {
                        applyPipFlag(false);
                        alertDialogManager.setDismissLocked(false);
                        alertDialogManager.showOkMessageWithImage(headerMsg,subTitle,getDialogImageRes(rideAction.result, rideAction.reason));
                    }
                }
                rideAction.enabled = false;
            }
        }
    }

    /**
     * Live location counts as paused in every booking state except CALL_DRIVER and CLIENT_LOCATED,
     * including a null state.
     */
    private boolean isLiveLocationPaused() {
        String status = trackRideViewModel.getBookingState();
        return !"CALL_DRIVER".equalsIgnoreCase(status) && !"CLIENT_LOCATED".equalsIgnoreCase(status);
    }

    private void dismissCancelDialog() {
        cancelDialog.dismiss();
        analytics.trackCoRiderCtaClick();
    }

    private void onRideInfoChanged(LiveLocationResponse liveLocationResponse) {
        if (liveLocationResponse != null) {
            startLiveLocationService(liveLocationResponse);
        }
    }

    /**
     * Sums the measured heights of the fixed sections, then adds the extra that depends on trip
     * type. Example: with 253 px of sections on a T2 trip at density 3.0, 364 dp adds 1092 px for
     * a total of 1345 px, which is then capped at fullSheetHeight. Returns early when the fragment
     * is detached, because the views may not be measured then.
     */
    private void updatePeekHeight() {
        if(!isAdded()) return;
        int peekHeight = tripInfoView.getHeight() + 0 +
                footerView.getHeight() +
                actionView.getHeight() +
                dividerView.getHeight() +
                brandingView.getHeight();

        if (getView() != null) {
            View weatherVideoView = getView().findViewById(R.id.weather_video_view);
            if (weatherVideoView != null) {
                peekHeight += weatherVideoView.getHeight();
            }
        }
        if (cardController.isFeedAndMapFlowEligible(trackRideViewModel.getTrackResponse().f())) {
            peekHeight = peekHeight + engagementHelper.getEngagementHeight();
        }
        peekHeight += bottomSheetContainer.getHeight();
        if (isTripTypeT2()) {
            peekHeight += (int) AppUtils.dpToPx(364f);
            if (peekHeight > fullSheetHeight) {
                peekHeight = fullSheetHeight;
            }
        } else {
            peekHeight += getBottomSheetPeekHeight();
            if (peekHeight > maxSheetHeight) {
                peekHeight = maxSheetHeight;
            }
        }

        // Only a changed height is applied, so repeated layout passes do not keep resetting the
        // map padding. setPeekHeight must run before updateMapPadding, because applyMapPadding
        // reads the peek height back from the behaviour.
        if (collapsedPeekHeight != peekHeight) {
            collapsedPeekHeight = peekHeight;
            bottomSheetBehavior.setPeekHeight(peekHeight);
            updateMapPadding();
            olaMapViewModel.setBottomPadding(collapsedPeekHeight);
        }
    }

    /**
     * This only sends when chat is open and getLicenseNumber() returns non-empty text.
     */
    private void sendArrivedMessage(String fareText) {
        String driverName = trackRideViewModel.getLicenseNumber();
        final ChatFragment fragment = findChatFragment();
        if (fragment != null && ObjectsUtils.isNotEmpty(driverName)) {
            fragment.onArrivedStateChanged(new ChatFragment.StateUpdateParams("Arrived", driverName, fareText, trackRideViewModel.hasInTripLocation()));
        }
    }

    static void setStateChanged(TrackRideFragment rideFragment, boolean changed) {
        rideFragment.stateChanged = changed;
    }

    /**
     * Nothing happens unless an instrument with an id and a subtype is selected. CHANGE_AND_PAY
     * with a supported wallet subtype pays with the CVV and headers. Everything else only changes
     * the payment method.
     */
    private void processInstrumentPayment() {
        if (ObjectsUtils.isNonNull(selectedInstrument) && ObjectsUtils.isNotEmpty(selectedInstrument.instrumentId) && ObjectsUtils.isNotEmpty(selectedInstrument.attributes.subType)) {
            if (PaymentFlow.CHANGE_AND_PAY == paymentMode && WalletUtils.isSupportedInstrument(selectedInstrument.attributes.subType)) {
                trackRideViewModel.paymentController.changeCardAndPay(selectedInstrument.instrumentId,
                        selectedInstrument.attributes.type,
                        selectedInstrument,
                        attrCvv,
                        trackRideViewModel.getFareText(),
                        getAuthToken(),
                        PaymentParameterProvider.getStandardHeaders(requireContext()),
                        PaymentParameterProvider.getPaymentParamsForSource(requireContext(), "intrip"));
            } else {
                paymentHandler.changePayment(trackRideViewModel.buildPaymentRequest(selectedInstrument.attributes.subType, selectedInstrument.instrumentId, trackRideViewModel.getBookingId(), rideViewModel.getRideCategory(), paymentMode.toString(), false));
            }
        }
    }
}
