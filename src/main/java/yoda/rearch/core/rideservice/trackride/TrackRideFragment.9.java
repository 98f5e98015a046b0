package yoda.rearch.core.rideservice.trackride;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.model.trackride.AllotmentMode;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.FeatureCardAdapter;
import com.lorvinor.tracker.ShareLiveLocationService;
import daltetia.Track.InTripPayCard;
import java.util.List;
import yoda.extensions.ImageViewExtensionsKt;
import yoda.extensions.ServiceUtils;
import yoda.location.LocationTracker;
import yoda.nogps.NoGpsState;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.CoinsViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.trackride.branding.BrandingViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatTemplateStore;
import yoda.rearch.core.rideservice.trackride.payments.PaymentsViewModel;
import yoda.rearch.core.rideservice.trackride.payments.contracts.PaymentsContract;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Insets;
import yoda.rearch.models.track.ChatInfo;
import yoda.rearch.models.track.ChatTemplateResponseModel;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.WalletBlockerSheet;
import yoda.trackride.PaymentStatusUtils;
import yoda.utils.AndroidVersionBuild;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class TrackRideFragment extends BaseFragment implements
        BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        WalletBlockerSheet.BlockerClickListener, PaymentCard.CoinsListener {

    /**
     * showPickupMarker and showPickupLocation both add their pickup markers under this same key.
     */
    private static final String fixedPickupPointKey = "fixed_pickup_point_" + TrackRideFragment.class.getSimpleName();
    private static final String walkingPolylineTag = "walking_polyline_" + TrackRideFragment.class.getSimpleName();
    private TrackRideAnalytics analytics;
    private boolean hasLoggedTracking;
    private boolean hasDriverAssigned;
    private boolean isCancelPending;
    private PollEventsManager pollEventsManager;
    private TrackViewModel cardController;
    private TrackRideController controller;
    private WalletBalanceViewModel walletBalanceViewModel;
    private RecyclerView brandingList;
    private boolean backPressHandled;
    private View brandingView;
    private AppCompatImageView brandingImage;
    private TextSwitcher brandingSwitcher;
    private CoinsViewModel coinsViewModel;
    private boolean hasBrandingCta;
    private TrackRideViewModel trackRideViewModel;
    private DeepLinkInfo deepLinkInfo;
    private String dropAddress;
    private InboxCardContainer discoveryManager;
    private CustomerSession appConfig;
    private int currentState;
    private PaymentCardContainer cardContainer;
    private com.lorvinor.customer.cards.PaymentOption cardsAdapter;
    private Context context;
    private RideServiceViewModel rideViewModel;
    private MapViewModel mapViewModel;
    private h_2 pickupLatLng;
    private OlaMapViewModel olaMapViewModel;
    BottomSheetDialog rideSheet;
    private BottomSheetMessageDialog alertDialogManager;
    private MainActivityViewModel mainViewModel7;
    private com.lorvinor.garvoro.contracts.ContractListener garvoRo;
    private MarkerMover mapMarkerHelper;
    private List<h_2> routePoints2;
    private Boolean gpsState;
    private LiveData<MarkerViewController> markerLiveData2;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private View backgroundView;
    private FrameLayout bottomSheetContainer;
    private AppCompatTextView headerText;
    private View secondaryView;
    private View footerView;
    private AppCompatTextView subHeaderText;
    private final String screenTag;
    private int collapsedPeekHeight;

    /**
     * create ignores modelClass and always builds a PaymentsViewModel, so this factory may only be
     * used to request that class.
     */
    private static class PaymentsViewModelFactory implements ViewModelProvider.Factory {
        private final PaymentsContract contract;

        public PaymentsViewModelFactory(PaymentsContract contract) {
            this.contract = contract;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PaymentsViewModel(contract);
        }
    }

    private boolean isLiveLocationServiceRunning() {
        return ServiceUtils.isServiceRunning(ShareLiveLocationService.class, getContext());
    }

    /**
     * Only a non-null redemption result triggers a track poll.
     */
    private void clearPendingPayment(BasicResponse2 basicResponse) {
        if (basicResponse != null) {
            trackRideViewModel.pollTrack(false);
        }
    }

    private void sendChatTemplate(ChatTemplateResponseModel chatTemplateResponseModel) {
        trackRideViewModel.chatViewModel.getChatTemplateData().r(chatTemplateResponseModel);
    }

    /**
     * Every subscription is bound to getViewLifecycleOwner(), which throws when the fragment has
     * no view. So this must run only after the view is created, and again for each new view.
     */
    private void observeViewModels2() {
        trackRideViewModel.getTrackResponse().k(getViewLifecycleOwner(), this::updateTrackRide);
        trackRideViewModel.getNotFoundEvents().k(getViewLifecycleOwner(), new EventObserver<>(this::onRouteRefresh));
        trackRideViewModel.getLoading().k(getViewLifecycleOwner(), this::onLoadingChanged);
        cardController.getRideCancelResponse().k(getViewLifecycleOwner(), this::onRideCancelled);
        trackRideViewModel.getCardSuccess().k(getViewLifecycleOwner(), this::trackOlaCreditClick);
        trackRideViewModel.getCardError().k(getViewLifecycleOwner(), this::showErrorDialog);
        trackRideViewModel.getCardDetail().k(getViewLifecycleOwner(), this::showPaymentResponse);
        trackRideViewModel.getPreCancelResult().k(getViewLifecycleOwner(), this::onPreCancelLoaded);
        // handleRideAction receives both the track-ride events and the cancel status events on the
        // next line.
        trackRideViewModel.getTrackRideEvents().k(getViewLifecycleOwner(), this::handleRideAction);
        cardController.getCancelStatusEvents().k(getViewLifecycleOwner(), this::handleRideAction);
        trackRideViewModel.getTrackLoaded().k(getViewLifecycleOwner(), this::updateCardVisibility);
        trackRideViewModel.getCampaigns().k(getViewLifecycleOwner(), this::updateCampaignCards);
        trackRideViewModel.chatViewModel.getAccessibilityState().k(getViewLifecycleOwner(), this::updateAccessibility);
        mapViewModel.getMapEvents().k(getViewLifecycleOwner(), new EventObserver<>(this::handleMapChange));
        olaMapViewModel.getEvents().k(getViewLifecycleOwner(), new EventObserver<>(this::onDragStart));
        LocationTracker.INSTANCE.currentLocation().k(getViewLifecycleOwner(), this::onLocationUpdated);
        rideViewModel.getNearbyLocationsEventLive().k(getViewLifecycleOwner(), new EventObserver<>(this::updateLocations));
        ChatTemplateStore.INSTANCE.getChatTemplateEvents().k(getViewLifecycleOwner(), this::sendChatTemplate);
        trackRideViewModel.brandingViewModel.getBrandingMessageLiveData().k(getViewLifecycleOwner(), this::showBranding);
        trackRideViewModel.paymentController.getSingleClickLoadingState().k(getViewLifecycleOwner(), this::setSingleClickLoading);
        // The wallet load uses the pickup value at the moment of this call. Later pickup changes
        // do not reload it from here.
        walletBalanceViewModel.loadInstrumentsWithBalance((LocationData) rideViewModel.getPickupMediatorLive().f(), null);
        walletBalanceViewModel.getWalletBalanceLiveData().k(getViewLifecycleOwner(), this::applyPaymentMethod);
        trackRideViewModel.repricingResult.k(getViewLifecycleOwner(), this::dismissBottomSheetDialog);
        rideViewModel.getCredentialsEvent().k(getViewLifecycleOwner(), new EventObserver<>(this::onRideInfoChanged));
        rideViewModel.getCredentialsErrorEvent().k(getViewLifecycleOwner(), new EventObserver<>(this::onHttpsError));
        NoGpsState.INSTANCE.getNudgeVisibleData().k(getViewLifecycleOwner(), this::onGpsStateChanged);
        trackRideViewModel.getSosErrors().k(getViewLifecycleOwner(), this::handleErrorCodes);
        cardController.getPurchaseSuccess().k(getViewLifecycleOwner(), this::handleValidResponse);
        cardController.getPurchaseError().k(getViewLifecycleOwner(), this::reportPurchaseFailure);
        cardController.getRideEngagementLiveData().k(getViewLifecycleOwner(), new EventObserver<>(this::onTrackInfoChanged));
        cardController.getDeeplinkEvents().k(getViewLifecycleOwner(), new EventObserver<>(this::handleDeepLink));
        coinsViewModel.getRedemptionResult().k(getViewLifecycleOwner(), this::clearPendingPayment);
        coinsViewModel.getErrorMessage().k(getViewLifecycleOwner(), this::handleErrorMessage);

    }

    /**
     * The mover is stopped and dropped before the polyline is removed, so a later walking route
     * gets a new mover. The polyline removal runs even when there was no mover.
     */
    private void removeWalkingPolyline() {
        if (ObjectsUtils.b(mapMarkerHelper)) {
            mapMarkerHelper.stop();
            mapMarkerHelper = null;
        }
        olaMapViewModel.removePolyline(walkingPolylineTag);
    }

    /**
     * trackLoaded is reported at most once per fragment instance.
     */
    private void reportRideStarted() {
        if (!hasDriverAssigned) {
            hasDriverAssigned = true;
            analytics.trackLoaded();
        }
    }

    static WalletBalanceViewModel getWalletBalanceViewModel(TrackRideFragment trackRideFragment) {
        return trackRideFragment.walletBalanceViewModel;
    }

    /**
     * With the Ola map active, the pickup becomes a marker state under fixedPickupPointKey;
     * otherwise it becomes a marker view. T2 trips get the plain marker and no info snippet. Both
     * helpers take str3 first, then str and str2.
     */
    private void showPickupMarker(h_2 latLng2, String str, String str2, String str3) {
        if (mainViewModel7.isOlaMapActive()) {
            MarkerType pickupMarkerType = getPickupMarkerType();
            OlaMarkerState.OlaMarkerStateBuilder position =
                    new OlaMarkerState.OlaMarkerStateBuilder(fixedPickupPointKey, pickupMarkerType)
                            .setPosition(latLng2);
            if (!isTripTypeT2()) {
                position.setSnippetOptions(buildPipMarkerOptions(str3, str, str2));
            }
            olaMapViewModel.addMarker(position.build());
        } else {
            MarkerViewOptions markerViewOptions = new MarkerViewOptions();
            if (isTripTypeT2()) {
                markerViewOptions.setZIndex(com.lorvinor.customer.R.layout.pickup_parcel);
            } else {
                markerViewOptions.setZIndex(com.lorvinor.customer.R.layout.pickup_round);
                markerViewOptions.setOverlay(true);
                int screenWidth = DeviceInfo.getScreenWidth();
                Insets insets = windowInsets;
                // Unlike collapseBottomSheet, this reads bottomSheetBehavior with no check, so it
                // must already be set. The last value is the screen height less the sheet's peek
                // height: a 2000 px screen with a 600 px peek gives 1400. A missing windowInsets
                // gives 0 for the third value.
                markerViewOptions.setPadding(0, screenWidth, insets != null ? insets.top : 0, DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
                markerViewOptions.setStyle(markerView -> createInfoMarkerView(str3, str, str2, markerView));
            }
            // String.valueOf turns a null str into the tag "null". The new LiveData replaces the
            // previous one in markerLiveData2.
            markerLiveData2 = mapViewModel.addMarkerViewDirect(markerViewOptions.setPosition(latLng2).setTag(String.valueOf(str))
                    .setOffset(.5f, .5f).setAnimated(true).setDuration(100).setDelay(150).setRadius(0.5f));
        }
    }

    /**
     * The dialog is built once and reused, and each call swaps in the given content view. A peek
     * height of -1 keeps the current peek. The sheet opens collapsed, cannot be hidden by swiping,
     * and still closes on an outside touch.
     */
    private BottomSheetDialog showBottomSheetDialog(View view, int i) {
        if (rideSheet == null) {
            rideSheet = new BottomSheetDialog(context, com.lorvinor.customer.R.style.bottomSheetDialogStyle);
        }
        rideSheet.setContentView(view);
        rideSheet.setCanceledOnTouchOutside(true);
        // setContentView must run before this line, because BottomSheetBehavior.from reads the
        // behavior from the view's new parent inside the dialog and throws when that parent has
        // none.
        BottomSheetBehavior from = BottomSheetBehavior.from((View) view.getParent());
        from.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (i != -1) {
            from.setPeekHeight(i);
        }
        from.setHideable(false);
        return rideSheet;
    }

    /**
     * Any non-null error message refreshes the coins card; its text is not used here.
     */
    private void handleErrorMessage(String str) {
        if (str != null) {
            refreshCoinsCard();
        }
    }

    private boolean canShowPaymentCard() {
        return isPaymentPending() && trackRideViewModel.shouldShowEditPickupTooltip();
    }

    /**
     * Skipped until cardContainer exists. garvoRo is notified only after the container has
     * the balance.
     */
    private void applyPaymentMethod(WalletBalanceResponse walletBalanceResponse) {
        PaymentCardContainer paymentCardContainer = cardContainer;
        if (paymentCardContainer != null) {
            paymentCardContainer.onWalletBalanceLoaded(walletBalanceResponse);
            garvoRo.onEvent();
        }
    }

    /**
     * Unlike the dialog sheet, this one becomes hideable. The peek height is reset before the
     * state change, so the collapsed sheet uses collapsedPeekHeight.
     */
    private void collapseBottomSheet() {
        BottomSheetBehavior<NestedScrollView> bottomSheetBehavior = this.bottomSheetBehavior;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setPeekHeight(this.collapsedPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The same "Sticky Shown" string is both checked and added. While pollEventsManager holds it,
     * the sticky card is reported at most once, and only while the container is visible.
     */
    private void showStickyPayment(InTripPayCard.UiModel uiModel) {
        if (this.bottomSheetContainer.getVisibility() == View.VISIBLE && !this.pollEventsManager.containsEvent("Sticky Shown")) {
            this.trackRideViewModel.paymentController.onStickyCardShown(uiModel.title, uiModel.subtitle, uiModel.primaryAction, false);
            this.pollEventsManager.addEvent("Sticky Shown");
        }
    }

    public enum SafetyMode {
        NA,
        SAFETY,
        EMERGENCY
    }

    /**
     * Sets backPressHandled on the given fragment.
     */
    static void setCardVisibleFlag(TrackRideFragment trackRideFragment, boolean z) {
        trackRideFragment.backPressHandled = z;
    }

    /**
     * Route overlays are cleared before the pickup marker is added. Nothing at all happens when
     * ObjectsUtils.b rejects the position.
     */
    private void showPickupLocation(h_2 latLng2) {
        if (ObjectsUtils.b(latLng2)) {
            clearRouteOverlays();
            if (mainViewModel7.isOlaMapActive()) {
                olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedPickupPointKey, MarkerType.PICKUP)
                        .setPosition(latLng2)
                        .build());
            } else {
                markerLiveData2 = mapViewModel.addMarkerViewDirect(new MarkerViewOptions()
                        .setZIndex(com.lorvinor.customer.R.layout.eta_marker_retry).setPosition(latLng2)
                        .setOffset(.5f, 1f)
                        .setOverlay(true)
                        .setDuration(100).setDelay(150).setRadius(0.5f));
            }
        }
    }

    /**
     * With no track response yet, the mode is POST_ALLOTMENT. Only soft allocation info in the
     * latest response gives SOFT_ALLOTMENT.
     */
    private AllotmentMode getAllotmentType() {
        TrackResponseModel trackResponseModel = (TrackResponseModel) trackRideViewModel.getTrackResponse().f();
        if (trackResponseModel != null && trackResponseModel.getSoftAllocationInfo() != null) {
            return AllotmentMode.SOFT_ALLOTMENT;
        } else {
            return AllotmentMode.POST_ALLOTMENT;
        }
    }

    /**
     * A value "1.2" with unit "km" gives "1.2 km". If either part fails ObjectsUtils.c, the result
     * is an empty string.
     */
    private String getDryRunDistanceText() {
        TrackResponseModel.DryRunDistanceModel dryRunDistance = trackRideViewModel.getDryRunDistance();
        if (ObjectsUtils.b(dryRunDistance) && ObjectsUtils.c(dryRunDistance.getValue()) && ObjectsUtils.c(dryRunDistance.getUnit())) {
            return dryRunDistance.getValue()+" "+dryRunDistance.getUnit();
        }
        return "";
    }

    /**
     * dropAddress holds the pending deep-link action. It is cleared after the switch, so each
     * action runs at most once, and unknown values are consumed too.
     */
    private void handlePendingDeepLink() {
        if (ObjectsUtils.c(dropAddress)) {
            DeepLinkInfo deepLinkInfo = this.deepLinkInfo;
            deepLinkInfo.getSecondaryPage(true);
            String str = dropAddress;
            switch (str) {
                case "call_driver":
                    String driverContactNumber = trackRideViewModel.getDriverContactNumber();
                    if (ObjectsUtils.c(driverContactNumber)) {
                        // The call is deferred by 1000 ms on a Handler for the current thread's
                        // looper. The number is captured now, not re-read when the delay ends.
                        new Handler().postDelayed(() -> onRideActionSelected(driverContactNumber), 1000);
                    } else {
                        // With no driver number, the action is reported as failed.
                        AppActionsTracker.reportActionStatus(false, getActivity());
                    }
                    break;
                case "guardian":
                    showGuardianAlert();
                    break;
                case "chat_window":
                    // Chat opens only when a track response exists and has chat enabled. Driver
                    // name and vehicle number go into the bundle only when those details are
                    // present.
                    TrackResponseModel value = (TrackResponseModel) trackRideViewModel.getTrackResponse().f();
                    if (ObjectsUtils.b(value) && value.isChatEnabled()) {
                        Bundle bundle = new Bundle();
                        TrackResponseModel.DriverDetail driverDetail = value.getDriverDetails();
                        if (ObjectsUtils.b(driverDetail)) {
                            bundle.putString("driver_name", driverDetail.getName());
                        }
                        TrackResponseModel.VehicleDetails vehicleDetails = value.getVehicleDetails();
                        if (ObjectsUtils.b(vehicleDetails)) {
                            bundle.putString("vehicle_number", vehicleDetails.getLicenseNumberText());
                        }
                        bundle.putString("booking_state", trackRideViewModel.getBookingState2());
                        openChatScreen(bundle, trackRideViewModel.chatViewModel.getChatInfo(), false);
                    }
                    break;
                case "sos":
                    startSosFlow("deeplink");
                    break;
                case "guardian_info":
                    getNavigator().navigateTo(NavDestination.GUARDIAN_ALERT, null);
                    break;
                case "cancel_reservation":
                    // Cancel is also deferred by 1000 ms.
                    new Handler().postDelayed(() -> handleCancelRide(), 1000);
                    break;
                case "payment_sheet":
                    // The UTM source is marked handled after it is passed on, so it is used once.
                    cardContainer.onChangePaymentWithMessage(deepLinkInfo.getUtmSource());
                    deepLinkInfo.setUtmSourceHandled();
                    break;
                default:
                    break;
            }
            dropAddress = null;
        }
    }

    /**
     * An update is needed only while the payment is not completed, and only if gpsState is exactly
     * FALSE (null does not count) or the selected instrument id is non-empty and differs from the
     * card's. The id check ignores case, so "abc" against "ABC" asks for no update.
     */
    private boolean isPaymentUpdateRequired(PaymentCardInfo paymentCardInfo) {
        return ObjectsUtils.b(paymentCardInfo)
                && !PaymentStatusUtils.isPaymentCompleted(paymentCardInfo.getPaymentStatus())
                && (Boolean.FALSE.equals(gpsState)
                || (cardsAdapter != null &&
                !TextUtils.isEmpty(cardsAdapter.getInstrumentId())
                && !cardsAdapter.getInstrumentId().equalsIgnoreCase(paymentCardInfo.getInstrumentId())));
    }

    /**
     * The dialog is dismissed first. Only the "bike_package" category opens parcel details; any
     * other category, or null, opens discovery.
     */
    private void refreshRideState() {
        alertDialogManager.dismissDialog();
        if (trackRideViewModel.getCategoryId() != null && trackRideViewModel.getCategoryId().equals("bike_package"))
            openParcelDetails();
        else
            openDiscovery();
    }

    /**
     * The view is rebuilt, and view analytics logged, only when the new message differs from the
     * shown text, ignoring case. A repeat of the same message changes nothing except re-setting
     * the click listener. The cast needs the switcher to hold AppCompatTextView children.
     */
    private void showBranding(BrandingViewModel.BrandingMessageViewData brandingMessage) {
        if (ObjectsUtils.b(brandingMessage) && ObjectsUtils.c(brandingMessage.getMessage()) && !isTripTypeT2()) {
            String currentMessage = ((AppCompatTextView) this.brandingSwitcher.getCurrentView()).getText().toString();
            String message = brandingMessage.getMessage();
            if (ObjectsUtils.c(message) && !message.equalsIgnoreCase(currentMessage)) {
                brandingView.setVisibility(View.VISIBLE);
                if (!brandingMessage.isNested() && !ObjectsUtils.a(brandingMessage.getIconUrl())) {
                    brandingImage.setVisibility(View.VISIBLE);
                    ImageViewExtensionsKt.loadImage(brandingImage, brandingMessage.getIconUrl(), com.lorvinor.customer.R.drawable.bgr_gray_placeholder);
                } else {
                    brandingImage.setVisibility(View.GONE);
                }
                if (ObjectsUtils.c(brandingMessage.getCta())) {
                    analytics.trackEnggComm(brandingMessage.getCta());
                    brandingView.findViewById(com.lorvinor.customer.R.id.branding_cta).setVisibility(View.VISIBLE);
                } else {
                    brandingView.findViewById(com.lorvinor.customer.R.id.branding_cta).setVisibility(View.GONE);
                }
                if (brandingMessage.getExpandedView() != null && brandingMessage.getExpandedView().getText() != null && !brandingMessage.getExpandedView().getText().isEmpty()) {
                    brandingList.setVisibility(View.VISIBLE);
                    if (brandingMessage.getExpandedView().getCtaDetails() != null && brandingMessage.getExpandedView().getCtaDetails().getUrl() != null && !brandingMessage.getExpandedView().getCtaDetails().getUrl().isEmpty()) {
                        // Only ever set to true here. A later message without a CTA URL leaves it
                        // true.
                        hasBrandingCta = true;
                    }
                    FeatureCardAdapter featureCardAdapter = new FeatureCardAdapter(getActivity(), brandingMessage.getExpandedView().getText(), brandingMessage.getExpandedView().getCtaDetails(), trackRideViewModel.getBookingState2());
                    brandingList.setItemAnimator(new DefaultItemAnimator());
                    brandingList.setAdapter(featureCardAdapter);
                } else {
                    brandingList.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_8),
                        getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_12),
                        0,
                        getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_12));
                brandingSwitcher.setLayoutParams(layoutParams);
                brandingSwitcher.setText(brandingMessage.getMessage());
                // The safety colour is applied after setText, to the view now shown. The CTA tint
                // is applied only where background tint is supported.
                if (trackRideViewModel.isSafetyEnabled()) {
                    ((AppCompatTextView) brandingSwitcher.getCurrentView()).setTextColor(getResources().getColor(com.lorvinor.customer.R.color.faded_red));
                    if (AndroidVersionBuild.companion.supportsBackgroundTint())
                        brandingView.findViewById(com.lorvinor.customer.R.id.branding_cta)
                                .setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(com.lorvinor.customer.R.color.faded_red)));
                }
                // The message view is logged only when pickupLatLng passes ObjectsUtils.b.
                if (ObjectsUtils.b(pickupLatLng)) {
                    TrackRideViewModel trackRideViewModel = this.trackRideViewModel;
                    trackRideViewModel.brandingViewModel.logMessageView(brandingMessage, trackRideViewModel.getBookingId(), trackRideViewModel.getBookingState2(), String.valueOf(pickupLatLng.a), String.valueOf(pickupLatLng.b), brandingList.getVisibility() == View.VISIBLE);
                }
            }
            brandingView.setOnClickListener(this);
        } else {
            brandingView.setVisibility(View.GONE);
            brandingSwitcher.setText(null);
        }
    }

    /**
     * The booking id is stored only when both live-location flags are on. Otherwise it is cleared,
     * so an earlier id does not remain.
     */
    private void updateLiveLocation(TrackResponseModel trackResponseModel) {
        if (trackResponseModel.getShowLiveLocationView()
                && trackResponseModel.getLiveLocationSharingEnabled()) {
            appConfig.setBookingIdForLiveLocation(trackResponseModel.getBookingDetails().getBookingId());
        } else {
            appConfig.setBookingIdForLiveLocation(null);
        }
    }

    /**
     * Trip-ended analytics are sent at most once, and only after isCancelPending is set.
     */
    private void reportTrackingShown() {
        if (!hasLoggedTracking && isCancelPending) {
            hasLoggedTracking = true;
            analytics.trackTripEnded(getStatusMessage(), trackRideViewModel.getWaypointLocations());
        }
    }

    /**
     * Writes currentState on the given fragment.
     */
    static void setSheetState(TrackRideFragment trackRideFragment, int i) {
        trackRideFragment.currentState = i;
    }

    /**
     * Does nothing without a view, since getViewLifecycleOwner() would throw. Each observer is
     * added only when h() on that source returns false.
     */
    private void observeRideUpdates() {
        if (getView() != null) {
            if (!rideViewModel.getBlockerSheetEvent().h()) {
                rideViewModel.getBlockerSheetEvent()
                        .k(getViewLifecycleOwner(), new EventObserver<>(this::handleCancel));
            }
            if (!rideViewModel.getBlockerErrorEvent().h()) {
                rideViewModel.getBlockerErrorEvent().k(getViewLifecycleOwner(), new EventObserver<>(this::showErrorToast));
            }
        }
    }

    /**
     * Falls back to the booking id when chatInfo is null or its channel id fails ObjectsUtils.c.
     */
    private String getChatChannelId(ChatInfo chatInfo) {
        String str = "";
        if (chatInfo != null) {
            str = chatInfo.getChatChannelId();
        }
        return !ObjectsUtils.c(str) ? trackRideViewModel.getBookingId() : str;
    }
}
