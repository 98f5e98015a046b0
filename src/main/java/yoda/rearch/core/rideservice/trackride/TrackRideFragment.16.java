package yoda.rearch.core.rideservice.trackride;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.CallPoliceCommand;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.garvoro.contracts.ContractListener;
import daltetia.widget.CurvedView;
import daltetia.widget.CustomLottieAnimationView;
import java.util.List;

import yoda.booking.model.PipDetails;
import yoda.payment.model.PaymentOffer;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.PipAnalytics;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardmodels.PaymentContainerData;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.feed.source.FeedSource;
import yoda.rearch.feed.source.FeedSourceEntry;
import yoda.rearch.feed.source.FeedSourceManager;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MapMarkerView;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.SoftAllocationMetadata;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.olamap.OlaSnippetOptions;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class TrackRideFragment extends BaseFragment implements BackPressListener,
        DebounceClickListener, ConnectivityListener, PaymentCard.TimerListener,
        MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        PaymentCard.CoinsListener {

    /**
     * Key used for the fixed pickup marker on the Ola map, for example
     * "fixed_pickup_point_TrackRideFragment".
     */
    private static final String fixedPickupPointKey = "fixed_pickup_point_" + TrackRideFragment.class.getSimpleName();

    private AppCompatTextView otpTextView;
    private AppCompatTextView otpTitleTextView;
    private AppCompatTextView etaLabelTextView;
    private AppCompatTextView otpTextT2;
    private AppCompatTextView otpTitleTextT2;
    private AppCompatImageView actionImage;
    private AppCompatImageView iconImage;
    private AppCompatImageView closeButton;
    private AppCompatImageView closeButton2;
    private FrameLayout bottomSheetContainer;
    private Handler handler;
    private TrackRideViewModel trackRideViewModel;
    private BottomSheetMessageDialog alertDialogManager;
    private PaymentCardContainer cardContainer;
    private RideServiceViewModel rideViewModel;
    private Context context;
    private LayoutInflater layoutInflater;
    private RoutePolylineAnimator mapHelper;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private MarkerViewController currentLocationData;
    private CustomLottieAnimationView lottieView;
    private CurvedView curvedView;
    private FrameLayout bottomCardFrame;
    private View headerView;
    private View detailView;
    private View bottomView;
    private Runnable pendingRunnable;
    private View loadingView;
    private LatLng dropLatLng;
    private LinearLayout actionsLayout;
    private TrackRideAnalytics analytics;
    private boolean isRideCompleted;
    private UserProfile coRiderSheet;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetDialog activeDialog;
    private BottomSheetDialog pipSheet;
    private BottomSheetDialog secondaryBottomSheetDialog;
    private boolean containerVisible;
    private TrackRideDelegate trackRideDelegate;
    private TrackRideController controller;
    private TrackRideNavigator.TrackRideActionListener navigator;
    private FeedSourceManager feedSource;
    private NewMessageInfo chatInfo;
    private ChatStripUiRenderer.SmartReplyState chatStripState;
    private ContractListener garvoRo;
    private MainActivityViewModel mainViewModel7;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private NestedScrollView bottomSheetScroll;
    private PaymentFlowController paymentHandler;
    private View bannerView;
    private CustomerSession appConfig;
    private final String fareTitleKey;
    Boolean consentSheetResult;

    private boolean isBackgrounded;

    /**
     * Four layouts are chosen by OTP presence, CLIENT_LOCATED state and trip type. With no OTP,
     * both the header and the detail views are hidden. Without a booking detail, the not-located
     * layouts are used.
     */
    private void updateOtpCard(TrackResponseModel.BookingDetail bookingDetail) {
        String otp = trackRideViewModel.getOtp();
        String otpTitle = trackRideViewModel.getOtpTitle();
        if (ObjectsUtils.isNotEmpty(otp)) {
            if (ObjectsUtils.isNonNull(bookingDetail) &&
                    "CLIENT_LOCATED".equalsIgnoreCase(bookingDetail.getBookingState())) {
                // At CLIENT_LOCATED a T2 trip shows only the detail view. The bottom, curved and
                // header views are hidden.
                if (isTripTypeT2()) {
                    bottomView.setVisibility(View.GONE);
                    curvedView.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    otpTextT2.setText(otp, TextView.BufferType.SPANNABLE);
                    // An empty OTP title falls back to the start_otp string in every layout.
                    otpTitleTextT2.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                            getString(R.string.start_otp) : otpTitle);
                } else {
                    // A located non-T2 ride gets the blue header with white text. The not-located
                    // case below uses the white header with violet text.
                    detailView.setVisibility(View.GONE);
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setBackgroundResource(R.drawable.bgr_card_blue_282e99);
                    otpTextView.setText(otp, TextView.BufferType.SPANNABLE);
                    otpTitleTextView.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                            getString(R.string.start_otp) : otpTitle);
                    otpTextView.setTextAppearance(getContext(), R.style.title_medium_20_white);
                    otpTitleTextView.setTextAppearance(getContext(), R.style.caption_regular_12_white);
                }
            } else if (isTripTypeT2()) {
                headerView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
                otpTextT2.setText(otp, TextView.BufferType.SPANNABLE);
                otpTitleTextT2.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                        getString(R.string.start_otp) : otpTitle);
            } else {
                detailView.setVisibility(View.GONE);
                headerView.setBackgroundResource(R.drawable.bgr_card_white);
                otpTextView.setTextAppearance(getContext(), R.style.title_medium_20_violet);
                otpTitleTextView.setTextAppearance(getContext(), R.style.caption_regular_12_black_54);
                otpTextView.setText(otp, TextView.BufferType.SPANNABLE);
                otpTitleTextView.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                        getString(R.string.start_otp) : otpTitle);
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            detailView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }
    }

    private void updatePipState(boolean status) {
        // The payment manager is told about PIP only when it exists and is attached. The payment
        // sheet is dismissed in every case.
        if (cardContainer.getPaymentManager() != null &&
                cardContainer.getPaymentManager().isAttached()) {
            cardContainer.getPaymentManager().onPipStateChanged(status);
        }
        paymentHandler.dismissSheet();
    }

    private int getOfferCardCount() {
        // Falls back to 3 offer cards until a configuration response is available.
        ConfigurationResponse configurationResponse = appConfig.getConfigurationResponse();
        if (ObjectsUtils.isNonNull(configurationResponse)) {
            return configurationResponse.getOfferCardDisplayCount();
        } else {
            return 3;
        }
    }

    // Switches the track screen into or out of picture-in-picture mode.
    private void togglePip(boolean isPipModeActive) {
        // Computed once for both branches. ETA parts "ETA" and "4 min" give "ETA 4 min".
        String etaDetails = getEtaText() + " " + getEtaValueText();
        if (isPipModeActive) {
            // When the configuration opts out of PIP, no PIP view is built. Track polling
            // restarts, the ride is flagged completed and the task goes to the back. That flag is
            // later reported when PIP closes after a relaunch.
            if (!appConfig.doesWantToBeInPip()) {
                OLog.log("PIP Track does not WantToBeInPip");
                trackRideViewModel.pollTrack(true);
                isRideCompleted = true;
                getActivity().moveTaskToBack(false);
            } else {
                collapseBottomSheet();
                PipAnalytics.trackPipOpened("TrackRide",
                        trackRideViewModel.getBookingState2(),
                        etaDetails,
                        trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId());
                updatePipState(false);
                dismissBottomSheetDialog();
                setPaymentContainerVisible(true);
                alertDialogManager.dismissDialog();
                Dialog dialog = pipSheet;
                if (dialog != null) {
                    dialog.dismiss();
                }
                containerVisible = false;
                // Trip polling stops and the track is refreshed once while the reduced PIP view is
                // up.
                trackRideViewModel.stopTripPolling();
                trackRideViewModel.refreshTrack(true);
                bottomCardFrame.setVisibility(View.GONE);
                bottomSheetScroll.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                actionImage.setVisibility(View.GONE);
                bottomSheetContainer.setVisibility(View.GONE);
                showBanner("PIP_VIEW_OPENED");
                showContent();
                updateMapInsets();
                closeButton2.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                dispatchPipEvent(new Event<>(true));
                clearMarkers();
                dismissPipDialog();
                dismissCoRiderDialog();
                dismissTrackDialog();
                // The camera is centred on the allocated cab at zoom 15 only on the Ola map and
                // only when the cab location is known. Otherwise the camera is left unchanged.
                if (mainViewModel7.isOlaMapActive()) {
                    olaMapViewModel.setInPipMode(true);
                    TrackResponseModel value = trackRideViewModel.getTrackResponse().getValue();
                    if (value != null) {
                        TrackResponseModel.AllocatedCabInfoDetails details = value.getAllocatedCabDetails();
                        if (details != null && details.getLocation() != null) {
                            olaMapViewModel.setCameraState(new OlaCameraState.Builder()
                                    .setTarget(new LatLng(details.getLocation().getLat(),
                                            details.getLocation().getLng()))
                                    .setZoom(15.0)
                                    .build());
                        }
                    }
                }
            }
        } else {
            // The flag is cleared here, so the relaunch variant is reported once each time it is
            // set. Every other close reports the plain closed event.
            if (isBackgrounded) {
                isBackgrounded = false;
                PipAnalytics.trackPipClosedAfterRelaunch("TrackRide", trackRideViewModel.getBookingState2(),
                        etaDetails,
                        trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId(),
                        isRideCompleted);
            } else {
                PipAnalytics.trackPipClosed("TrackRide", trackRideViewModel.getBookingState2(),
                        etaDetails,
                        trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId());
            }
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setHideable(false);
            }
            clearRouteOverlays();
            setPaymentContainerVisible(false);
            trackRideViewModel.stopLocationPolling();
            trackRideViewModel.pollTrack(true);
            applyMapPadding(rideViewModel.getDiscoveryLive().getValue());
            // T2 trips keep the bottom card frame hidden after leaving PIP.
            if (!isTripTypeT2()) {
                bottomCardFrame.setVisibility(View.VISIBLE);
            }
            bottomSheetScroll.setVisibility(View.VISIBLE);
            // The OTP card is not redrawn while the booking is in SOFT_ALLOCATION or has no state.
            if (ObjectsUtils.isNotEmpty(trackRideViewModel.getBookingState2()) &&
                    !trackRideViewModel.getBookingState2().equalsIgnoreCase("SOFT_ALLOCATION")) {
                updateOtpCard(trackRideViewModel.getBookingDetails());
            }
            actionImage.setVisibility(View.VISIBLE);
            setBottomViewVisible(false);
            updateStockOutCard(false, null);
            updateViewVisibility();
            olaMapViewModel.setInPipMode(false);
        }
    }

    private static void setInfoTexts(String title, String unit, View markerView) {
        ((TextView) markerView.findViewById(com.razorpay.R.id.title)).setText(title);
        ((TextView) markerView.findViewById(R.id.tv_unit)).setText(unit);
    }

    private void openAddOlaMoney() {
        navigator.navigate(TrackRideNavigator.TrackRideAction.ADD_OLA_MONEY, null);
    }

    private void showErrorToast(HttpsErrorCodes errorResponse) {
        // An empty error text falls back to the generic failure description. The view models are
        // observed again after the toast.
        String message = ObjectsUtils.isNotEmpty(errorResponse.getText()) ?
                errorResponse.getText() : getString(R.string.generic_failure_desc);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        dismissPipDialog();
        observeViewModels();
    }

    private void callSos(String phoneNo) {
        // A null phone number falls back to the configured SOS number. Any non-null value is used
        // as given.
        String sosNumber = phoneNo == null ? appConfig.getSOSNumber() : phoneNo;

        CallPoliceCommand callPoliceCmd = new CallPoliceCommand(sosNumber,
                requireActivity().getActivityResultRegistry(), requireActivity());
        // The command is added as an observer of this fragment's lifecycle before the call is
        // placed.
        getLifecycle().addObserver(callPoliceCmd);
        callPoliceCmd.call(getContext());
    }

    private void refreshCoinsCard() {
        TrackResponseModel response = trackRideViewModel.getTrackResponse().getValue();
        // Nothing is refreshed until a track response with coins redemption data exists.
        if (response == null || response.getCoinsRedemption() == null) {
            return;
        }
        for (FeedSourceEntry entry : feedSource.getEntries()) {
            // the payment data is built for every entry up to the payment one
            PaymentContainerData data = buildPaymentContainerData(response);
            // Only the first PAYMENT entry is updated. The model is rebuilt even when no data
            // could be built for it. If there is no PAYMENT entry, nothing is rebuilt.
            if (entry.source == FeedSource.PAYMENT) {
                if (ObjectsUtils.isNonNull(data)) {
                    entry.container.update(data);
                }
                controller.requestModelBuild();
                return;
            }
        }
    }

    private void dismissTrackDialog() {
        if (activeDialog != null) {
            // Analytics and label clearing happen only when the dialog is actually on screen.
            if (activeDialog.isShowing()) {
                analytics.trackPostTripPopupDismissed();
                activeDialog.dismiss();
                clearPaymentLabels();
            }
        }
    }

    private List<PaymentOffer> getPaymentOffers() {
        // Null until a payment result has been posted.
        PaymentResponse value = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (value != null) {
            return value.offers;
        }
        return null;
    }

    private void openPromotionUrl(String tag) {
        // Nothing happens without an activity, matching tab metadata and a non-empty redirection
        // URL.
        if (getActivity() != null) {
            ConfigurationResponse.TabMetaDeta metaDeta = getTabMetaData(tag);
            if (metaDeta != null) {
                if (ObjectsUtils.isNotEmpty(metaDeta.redirectionUrl)) {
                    DeepLinkHandler.handleDeepLinkWithHub(getActivity(),
                            Uri.parse(metaDeta.redirectionUrl), true, metaDeta.httpMethod,
                            metaDeta.postParams, "track_promotion_strip", null);
                }
            }
        }
    }

    private View inflateInfoView(String textOne, String textTwo, MapMarkerView markerView) {
        View view = layoutInflater.inflate(R.layout.info_in_trip, null);
        ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(textOne);
        ((TextView) view.findViewById(R.id.tv_unit)).setText(textTwo);
        return view;
    }

    private void refreshCards() {
        cardContainer.onPayNow();
    }

    private void handleCancel(BasicResponse2 response) {
        // The consent result is consumed once and reset to null. A true value starts live location
        // sharing. Ride type tracking is sent only when location services are on, but
        // sendLiveLocation runs either way.
        dismissPipDialog();
        if (consentSheetResult != null && consentSheetResult) {
            if (StringUtils.isLocationEnabled(getContext())) {
                rideViewModel.trackRideType("live_location", DeviceInfo.getDeviceId(),
                        appConfig.getCurrentCity());
            }
            sendLiveLocation();
        }
        consentSheetResult = null;
        observeViewModels();
    }

    private void showAlertDialog(String title, String message) {
        // Any showing message is closed first so only one is visible. Closing the new one resets
        // the ride state.
        if (alertDialogManager.isShowing()) {
            alertDialogManager.dismissDialog();
        }
        alertDialogManager.showMessageWithButton(title, message,
                getString(R.string.text_ok_caps));
        alertDialogManager.setCloseListener(this::onRideStateReset);
    }

    private void updatePickupMarker() {
        // The pickup comes from getPickupLatLng first, then the view model. With neither, no
        // marker is drawn.
        dropLatLng = getPickupLatLng();
        if (dropLatLng == null) {
            dropLatLng = trackRideViewModel.getPickupLatLng();
        }
        if (ObjectsUtils.isNonNull(dropLatLng)) {
            // During IN_PROGRESS, route overlays are cleared first. The pickup is then drawn as a
            // fixed marker on the Ola map or as a way-point marker otherwise.
            if ("IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState2())) {
                clearRouteOverlays();
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType markerType = getPickupMarkerType();
                    olaMapViewModel.addMarker(new OlaMarkerState
                            .OlaMarkerStateBuilder(fixedPickupPointKey, markerType)
                            .setPosition(dropLatLng)
                            .build());
                } else {
                    String eventName = getPickupEventName();
                    RearchUtils.observeOnce(mapViewModel.addMarkerWithId(buildWayPointMarker(eventName,
                            dropLatLng.latitude, dropLatLng.longitude), "track_pickup"),
                            this::setDriverMarker);
                }
            } else {
                drawPickupMarker(dropLatLng);
            }
        }
    }

    private void dismissAllDialogs() {
        dismissTrackDialog();
        openDiscovery();
    }

    private OlaSnippetOptions buildPipMarkerOptions(String bookingState,
                                                    String primaryText, String secondaryText) {
        OlaSnippetOptions.OlaSnippetOptionsBuilder builder =
                new OlaSnippetOptions.OlaSnippetOptionsBuilder("  " + primaryText + "  ");
        if (secondaryText != null) {
            builder.setSubText(secondaryText);
        }

        // bookingState must not be null, since a switch on a null String throws
        // NullPointerException. States not listed here keep the default builder with the padded
        // primary text and optional subtext.
        switch (bookingState) {
            case "SOFT_ALLOCATION":
                SoftAllocationMetadata.ValidityInfo validity = trackRideViewModel.getSoftAllocationValidity();
                if (validity != null) {
                    // This replaces the builder outright, so primaryText and secondaryText are
                    // dropped and the validity title and subtitle are shown instead.
                    builder = new OlaSnippetOptions.OlaSnippetOptionsBuilder(
                            validity.getTitle())
                            .setSubText(validity.getSubTitle())
                            .setBackgroundColor(getResources()
                                    .getString(R.color.dk_green))
                            .setRadius(4)
                            .setTextSize(12)
                            .setSubTextSize(16)
                            .setTextColor(getResources()
                                    .getString(R.color.dk_white))
                            .setStrokeWidth(1)
                            .setStrokeColor(getResources()
                                    .getString(R.color.color_3D000000));
                    break;
                }
                // without validity info no snippet is shown
            case "CLIENT_LOCATED":
                return null;
            case "CALL_DRIVER":
                builder.setBackgroundColor(getResources().getString(R.color.dk_green))
                        .setRadius(10)
                        .setTextSize(20)
                        .setSubTextSize(12)
                        .setTextColor(getResources().getString(R.color.dk_white))
                        .setStrokeWidth(1)
                        .setStrokeColor(getResources()
                                .getString(R.color.color_3D000000));
                break;

            case "call_driver_with_driver_offline":
                builder.setBackgroundColor(getResources().getString(R.color.dk_black_54))
                        .setRadius(10)
                        .setTextSize(20)
                        .setSubTextSize(12)
                        .setTextColor(getResources().getString(R.color.dk_white))
                        .setStrokeWidth(1)
                        .setStrokeColor(getResources().getString(R.color.dk_black_54));
                break;
        }
        return builder.build();
    }

    private void updateCardVisibility(Boolean isDetourOnly) {
        // isDetourOnly is unboxed here, so a null argument throws. Content is shown only when it
        // is true and no waypoint update is pending. Otherwise the loading view is shown. A
        // loading view left INVISIBLE matches neither check and is left as it is.
        if (isDetourOnly && !trackRideViewModel.waypointUpdatePending) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                showContent();
            }
        } else if (loadingView.getVisibility() == View.GONE) {
            showLoadingState();
        }
    }

    private void setMapLayerController(MarkerViewController controller) {
        currentLocationData = controller;
    }

    private void reloadCards() {
        cardContainer.onPayNow();
    }

    private void openNavigation(LatLng latLng) {
        // Opens Google Maps turn-by-turn in walking mode. For example, 12.97, 77.59 gives
        // "google.navigation:q=12.97,77.59&mode=w".
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" +
                latLng.latitude + "," + latLng.longitude + "&mode=w");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // The intent is bound to the Google Maps package, so without that app it does not resolve
        // and a toast is shown instead.
        if (ObjectsUtils.isNonNull(getActivity()) &&
                mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(mapIntent);
        } else {
            Toast.makeText(getContext(), R.string.map_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCashFtux(PaymentCardInfo nudgeInfo) {
        // The FTUX is marked shown before the card is built, so it appears at most once even if a
        // later step fails.
        if (!appConfig.isCashFtuxShown) {
            String stickyTitleText = getString(R.string.intrip_ftux_title);
            String stickySubtitleText = getString(R.string.intrip_ftux_subtext);
            View childView = (ViewGroup) layoutInflater.inflate(R.layout.intrip_ftux_card, null, false);
            appConfig.setIsCashFtuxShown(1);
            childView.setOnClickListener(v -> onPaymentCardAction(nudgeInfo, stickyTitleText, stickySubtitleText, v));
            showContainerView(childView);
            trackStickyShown(stickyTitleText, stickySubtitleText);
            showContainer();
        }
    }

    private void updateStockOutCard(boolean isShow, PipDetails stockOutItem) {
        if (ObjectsUtils.isNonNull(bannerView)) {
            // Banner visibility always follows isShow. Texts and image change only when the item
            // has both text and subtext, otherwise the previous ones stay.
            bannerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (ObjectsUtils.isNonNull(stockOutItem) &&
                    ObjectsUtils.isNotEmpty(stockOutItem.getText()) &&
                    ObjectsUtils.isNotEmpty(stockOutItem.getSubText())) {
                ((TextView) bannerView.findViewById(R.id.pip_stock_out_text))
                        .setText(stockOutItem.getText());
                ((TextView) bannerView.findViewById(R.id.pip_stock_out_subtext))
                        .setText(stockOutItem.getSubText());
                ((ImageView) bannerView.findViewById(R.id.pip_stock_out_image)).setImageDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.icr_cab_sedan));
            }
        }
    }

    private void resetChatStrip() {
        // Clears the message and returns to the default smart-reply state before the feed is told
        // to re-render.
        chatInfo = null;
        chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;
        garvoRo.onEvent();
    }

    private String getOmUserType() {
        // Empty string when no profile is set.
        return coRiderSheet != null ? coRiderSheet.getOmUserType() : "";
    }

    private void applyPipFlag(boolean isPipModeActive) {
        // The flag must be set before updateCardVisibility reads it. Entering PIP passes false,
        // which shows the loading view. Leaving PIP clears the flag and passes true, which brings
        // the content back if loading was visible.
        trackRideViewModel.waypointUpdatePending = isPipModeActive;
        updateCardVisibility(!isPipModeActive);
    }

    private View inflateDroppingView(MapMarkerView markerView) {
        return layoutInflater.inflate(R.layout.info_dropping_customer, null);
    }

    private void resetCardContainer() {
        cardContainer.onChangePaymentClicked();
    }

    private void openHelpLink(String uriFromDeepLink) {
        CallPoliceCommand callPoliceCmd = new CallPoliceCommand(uriFromDeepLink,
                requireActivity().getActivityResultRegistry(), requireActivity());
        getLifecycle().addObserver(callPoliceCmd);
        callPoliceCmd.call(getContext());

        SafetyAnalytics.trackCallInitiated();
    }

    private void showIntentError(Intent errorData) {
        // Header and message fall back independently to the generic strings. This happens when the
        // intent is null, has no extras, or lacks that extra.
        alertDialogManager.showOkMessage(
                errorData != null && errorData.getExtras() != null &&
                        errorData.getStringExtra("header") != null ?
                        errorData.getStringExtra("header") :
                        context.getString(R.string.generic_failure_header),
                errorData != null && errorData.getExtras() != null &&
                        errorData.getStringExtra("message") != null ?
                        errorData.getStringExtra("message") :
                        context.getString(R.string.generic_failure_desc));
    }

    private void setBackgroundTint(int color) {
        // The tint is skipped while the actions layout is not set.
        if (ObjectsUtils.isNonNull(actionsLayout)) {
            actionsLayout.setBackgroundColor(ContextCompat.getColor(context, color));
        }
    }

    private void scheduleChatReset() {
        // Handler() binds to the calling thread's looper, so the chat strip resets about 1.3 s
        // later on that thread.
        handler = new Handler();
        pendingRunnable = () -> resetChatStrip();
        handler.postDelayed(pendingRunnable, 1300);
    }

}
