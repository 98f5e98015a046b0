package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.databinding.PickupNotesDialogBinding;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DefaultAnimationListener;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.viewpagerdotsindicator.DotsIndicator;
import org.parceler.Parcels;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.utils.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import yoda.payment.model.Instrument;
import yoda.payment.model.RazorpayPaymentData;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.dialog.DirectionsBottomSheetDialog;
import yoda.rearch.core.rideservice.trackride.model.SafetyCardsAdapter;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.models.track.RideEngagement;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.models.track.VoiceNoteResponse;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.payment.PaymentStatusRequest2;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;

public class TrackRideFragment extends BaseFragment
        implements BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {
    private TrackRideViewModel trackRideViewModel;
    private CustomerSession appConfig;
    private CardView cardView;
    private AppCompatImageView animatedImage;
    private DotsIndicator dotsIndicator;
    private ViewPager2 cardPager;
    private SafetyCardsAdapter cardAdapter;
    private TextView arrivalText, currentLocationView, cancelActionView, carDescriptionView;
    private ImageView arrowImageView;
    private TrackRideController controller;
    private EpoxyRecyclerView epoxyRecyclerView;
    private final String etaTitleKey;
    private ProgressDialogManager locationHelper;
    private View progressView;
    /**
     * Post-trip payment sheet. While it is showing, no second one is created and new cards only
     * update its status.
     */
    private BottomSheetDialog activeDialog;
    private boolean isLoadingRoute;
    private TrackRideAnalytics analytics;
    /**
     * Shared by the contact-police and emergency sheets. Opening either one replaces the reference
     * held here.
     */
    private BottomSheetDialog bottomSheetDialog3;
    private LayoutInflater layoutInflater;
    private View overlayView;
    private ValueAnimator slideAnimator;
    private Context context;
    private TextView pipSubtext;
    private AppCompatTextView headerText, subtitleText;
    /**
     * mapTag holds the post-trip fare and driverTag the payment offer amount.
     */
    private String mapTag, driverTag;
    private RoutePolylineAnimator mapHelper;
    private PaymentCardContainer cardContainer;
    private View loadingView;
    ConstraintLayout bottomPanelLayout;

    private AppCompatTextView cancelTextView;
    private MarkerObject driverMarker;
    private LiveData<MarkerViewController> cabMarkerLiveData;
    private ShimmerFrameLayout shimmerLayout;
    private PaymentFlowController paymentHandler;
    /**
     * Pickup notes and voice note sheet. A new one is built only when none is currently showing.
     */
    private BottomSheetDialog driverSheet;
    private DeepLinkInfo deepLinkInfo;
    /**
     * Audio url of the voice note whose upload was last started.
     */
    String pendingRouteUrl;
    private PostTripPaymentSheet failureListener;
    private WalletBalanceViewModel walletBalanceViewModel;
    private AppCompatImageView closeButton2;
    private String lastPaymentAction;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private final int requestCode;
    private EmergencyDialogView.EmergencyActionListener emergencyListener;

    /**
     * Opens the pickup notes and voice note sheet, prefilled from the view model. If the sheet is
     * already showing, the call is a no-op.
     */
    private void showDirectionsDialog() {
        if (driverSheet == null || !driverSheet.isShowing()) {
            driverSheet = new BottomSheetDialog(requireContext(), com.lorvinor.customer.R.style.bottomSheetDialogStyle);
            // ADJUST_PAN pans the window rather than resizing it, so the focused notes field stays
            // in view above the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            PickupNotesDialogBinding binding = PickupNotesDialogBinding.inflate(inflater, null, false);
            final DirectionsBottomSheetDialog directionsDialog = new DirectionsBottomSheetDialog(binding, getActivity(),
                    getResultRegistry(), this);
            DirectionsBottomSheetDialog.UiModel uiModel = new DirectionsBottomSheetDialog.UiModel();
            uiModel.setNotesAction(getPickupNotesAction());
            Event<VoiceNoteResponse> voiceNoteResponse = trackRideViewModel.voiceNoteEvent.getValue();
            TrackRideUpdateType trackRideUpdateType = TrackRideUpdateType.NEW;
            String link = null;
            String documentId = null;
            // An already uploaded voice note is edited instead of starting a new recording
            if (voiceNoteResponse != null && voiceNoteResponse.peekContent() != null) {
                link = voiceNoteResponse.peekContent().getLink();
                documentId = voiceNoteResponse.peekContent().getDocumentId();
                trackRideUpdateType = TrackRideUpdateType.UPDATE;
            } else {
                // A fresh id is generated each time the sheet opens without an uploaded note, so
                // two recordings never share a document id.
                documentId = "audio_" + UUID.randomUUID();
            }
            uiModel.setPickUpNotes(new DirectionsBottomSheetDialog.PickUpNotesModel(trackRideViewModel.getPickupNoteText(), trackRideViewModel.isPickupRouteRefreshEnabled()));
            uiModel.setVoiceNotes(new DirectionsBottomSheetDialog.VoiceNotesModel(link, documentId, trackRideUpdateType, getVoiceNoteRecordDuration()));
            uiModel.setCallback(new DirectionsBottomSheetDialog.VoiceNoteCallback() {
                @Override
                public void onNotesSaved(String apiFlow, DirectionsBottomSheetDialog.PickUpNotesModel pickUpNotesModel, DirectionsBottomSheetDialog.VoiceNotesModel voiceNotesModel, String audioUrl, boolean shouldLogAudioDocumentEvent) {
                    setFullSheetShown(TrackRideFragment.this, true);
                    boolean shouldRefreshPickupRoute = false;
                    String homeNavDeeplink = "";
                    final String notes;
                    // With no notes, or empty notes, the route refresh flag stays false and an
                    // empty note string is sent.
                    if (ObjectsUtils.isNotNull(pickUpNotesModel) && ObjectsUtils.isNotEmpty(pickUpNotesModel.getNotes())) {
                        shouldRefreshPickupRoute = pickUpNotesModel.shouldRefreshRoute();
                        notes = pickUpNotesModel.getNotes();
                    } else {
                        notes = "";
                    }
                    final String audioDocumentId;
                    if (voiceNotesModel != null && ObjectsUtils.isNotEmpty(voiceNotesModel.getDocumentId())) {
                        audioDocumentId = voiceNotesModel.getDocumentId();
                    } else {
                        audioDocumentId = "";
                    }
                    LiveData<Event<VoiceNoteResponse>> voiceNoteEvent = getBookingData(TrackRideFragment.this).voiceNoteEvent;
                    // The stored voice note is acknowledged only when the caller asks for it and
                    // the note carries a non-empty document id.
                    if (shouldLogAudioDocumentEvent && ObjectsUtils.isNotNull(voiceNoteEvent) && ObjectsUtils.isNotNull(voiceNoteEvent.getValue())
                            && ObjectsUtils.isNotNull(voiceNoteEvent.getValue().peekContent()) && ObjectsUtils.isNotEmpty(voiceNoteEvent.getValue().peekContent().getDocumentId())) {
                        getBookingData(TrackRideFragment.this).acknowledgeDocument(voiceNoteEvent.getValue().peekContent().getDocumentId(), "voice_note");
                    }
                    Event<VoiceNoteResponse> voiceNoteAudioUrl = getBookingData(TrackRideFragment.this).documentEvent.getValue();
                    // pendingRouteUrl is set, and the upload started, only when the document event
                    // holds a non-empty link and an audio url was produced. Otherwise the previous
                    // value stays.
                    if (voiceNoteAudioUrl != null && ObjectsUtils.isNotNull(voiceNoteAudioUrl.peekContent()) && audioUrl != null) {
                        String backDeeplink = voiceNoteAudioUrl.peekContent().getLink();
                        if (ObjectsUtils.isNotEmpty(backDeeplink)) {
                            pendingRouteUrl = audioUrl;
                            getBookingData(TrackRideFragment.this).uploadDocument(backDeeplink, audioUrl);
                        }
                    }
                    // When shouldLogAudioDocumentEvent is true, homeNavDeeplink is passed, and it
                    // is always an empty string here. Otherwise the voice note's document id is
                    // sent, and it may also be empty.
                    getBookingData(TrackRideFragment.this).requestRepricing(notes, shouldRefreshPickupRoute, apiFlow, !shouldLogAudioDocumentEvent ? audioDocumentId : homeNavDeeplink);
                    getAnalytics(TrackRideFragment.this).trackPickupNotesSaved(notes, shouldRefreshPickupRoute, getBookingData(TrackRideFragment.this).getPickupLocationData(),
                            getBookingData(TrackRideFragment.this).getPickupNotes(), audioDocumentId);
                }

                @Override
                public void onDocumentReady(String apiFlow, String audioUrl) {
                    if (apiFlow != null) {
                        getBookingData(TrackRideFragment.this).sendDocument(apiFlow, audioUrl);
                    }
                }
            });
            driverSheet.setOnCancelListener(dialogInterface -> onDialogDismissed(dialogInterface));
            directionsDialog.bind(uiModel);
            driverSheet.setOnShowListener(dialogInterface -> onBottomSheetDismissed(dialogInterface));
            driverSheet.setContentView(binding.rootLayout);
            driverSheet.setCanceledOnTouchOutside(true);
            driverSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The recording is cleared on every dismiss unless isLoadingRoute has been set
                    // to true while the sheet was open. It is reset to false just before each
                    // show.
                    if (!isDirectionsDismissed(TrackRideFragment.this)) {
                        directionsDialog.clearRecording();
                    }
                    RideNoteAnalytics.logPickupNoteDialog(false);
                }
            });

            // Reset before showing, so by default a dismiss discards any unsaved recording.
            isLoadingRoute = false;
            driverSheet.show();
        }
    }

    /**
     * GONE, not INVISIBLE, so the hidden view takes no layout space. Nothing happens if the view
     * does not exist.
     */
    private void setBottomViewVisible(boolean isVisible) {
        if (ObjectsUtils.isNotNull(progressView)) {
            progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Returns isLoadingRoute. True keeps the recording when the directions sheet is dismissed.
     */
    static boolean isDirectionsDismissed(TrackRideFragment pickupNotesDialog) {
        return pickupNotesDialog.isLoadingRoute;
    }

    static boolean isBikeTrip(TrackRideFragment fragment) {
        return fragment.isTripTypeT2();
    }

    /**
     * Any open bottom sheet is dismissed first. Nothing is shown until a track response exists.
     */
    private void showContactPoliceDialog() {
        dismissBottomSheetDialog();
        if (trackRideViewModel.getTrackResponse().getValue() != null) {
            TrackResponseModel track = trackRideViewModel.getTrackResponse().getValue();
            View dialogLayout = layoutInflater.inflate(com.lorvinor.customer.R.layout.dialog_contact_police, null, false);
            carDescriptionView = dialogLayout.findViewById(com.lorvinor.customer.R.id.car_description);
            arrowImageView = dialogLayout.findViewById(com.lorvinor.customer.R.id.car_image);
            if (track.getVehicleDetails() != null) {
                // This builds text such as "White Sedan • AB12CD3456": colour, model, a bullet,
                // then the licence number.
                String carDetails = track.getVehicleDetails().getColor() + " "
                        + track.getVehicleDetails().getCarModel()
                        + " \u2022 " + track.getVehicleDetails().getLicenseNumberText();
                carDescriptionView.setText(carDetails);
                GlideHelper.withContext(dialogLayout.getContext())
                        .load(track.getVehicleDetails().getImgUrl())
                        .into(arrowImageView);
            }
            // The address is resolved with Geocoder on a background pool. setAddressText receives
            // the result and is reached only through a weak reference, and the resolver is handed
            // the not-found string.
            Location location = getCurrentLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                currentLocationView = dialogLayout.findViewById(com.lorvinor.customer.R.id.current_location);
                AddressResolver.LocationResultListener locationListener = this::setAddressText;
                AddressResolver locationResolver = new AddressResolver(new Geocoder(getContext(), Locale.getDefault()), latLng, getString(com.lorvinor.customer.R.string.booking_address_not_found),
                        new WeakReference<AddressResolver.LocationResultListener>(locationListener));
                ThreadPools.INSTANCE.post("queryAddress", locationResolver);
            }
            cancelActionView = dialogLayout.findViewById(com.razorpay.R.id.cancel_action);
            cancelActionView.setOnClickListener(this);
            arrivalText = dialogLayout.findViewById(com.lorvinor.customer.R.id.call_police_action);
            // The SOS label is set only when country details exist. Otherwise the layout's own
            // text stays.
            if (track.getCountryDetails() != null) {
                arrivalText.setText(appConfig.getSOSText());
            }
            arrivalText.setOnClickListener(this);
            bottomSheetDialog3 = showBottomSheetDialog(dialogLayout, -1);
            bottomSheetDialog3.setOnDismissListener(dialogInterface -> ignoreDismiss(dialogInterface));
            bottomSheetDialog3.show();
        }
    }

    /**
     * Prefers the nickname title and falls back to the plain title. It returns an empty string,
     * never null, when the key, the instrument or its attributes are absent.
     */
    private String getInstrumentTitle(String instrumentKey) {
        String instrumentTitle = null;
        HashMap<String, Instrument> instruments = trackRideViewModel.getInstruments();
        if (ObjectsUtils.hasEntries(instruments) && instruments.containsKey(instrumentKey)) {
            Instrument targetInstrument = instruments.get(instrumentKey);
            if (ObjectsUtils.isNotNull(targetInstrument) && targetInstrument.attributes != null) {
                if (ObjectsUtils.isNotEmpty(targetInstrument.attributes.titleWithNickName)) {
                    instrumentTitle = targetInstrument.attributes.titleWithNickName;
                } else {
                    instrumentTitle = targetInstrument.attributes.title;
                }
            }
        }
        return ObjectsUtils.isNotEmpty(instrumentTitle) ? instrumentTitle : "";
    }


    private void onTrackInfoChanged(RideEngagement rideEngagement) {
        if (rideEngagement != null) {
            showTrackError(rideEngagement);
        }
    }

    private void setMarkerObject(MarkerObject obj) {
        this.driverMarker = obj;
    }

    private void refreshRideCards() {
        cardContainer.onPayNow();
    }

    /**
     * T2 trips use the bike package pickup marker and the parcel event name below.
     */
    private MarkerType getPickupMarkerType() {
        return isTripTypeT2() ? MarkerType.BIKE_PACKAGE_PICKUP : MarkerType.PICKUP;
    }

    private void showPostTripPayment(TrackResponseModel.PaymentPopupCard paymentCard) {
        // A new payment sheet is built only when none is showing, the card has a pay deadline
        // still in the future, and instrument attributes are available. A card whose deadline has
        // passed falls through without showing anything.
        if ((activeDialog == null || !activeDialog.isShowing()) && ObjectsUtils.isNotNull(paymentCard) && ObjectsUtils.isNotNull(paymentCard.getOnlinePayEndTime())
                && ObjectsUtils.isNotNull(trackRideViewModel.getInstrumentAttributes()) && paymentCard.getOnlinePayEndTime() > System.currentTimeMillis()) {
            DebugLogKt.logIfDogfood("post_trip_payment", "postTripPaymentDialog : " + (activeDialog == null) +
                    " / showing :" + (activeDialog == null ? "null" : !activeDialog.isShowing()));
            activeDialog = new BottomSheetDialog(requireActivity(), com.lorvinor.customer.R.style.bottomSheetDialogStyle);
            if (ObjectsUtils.isNotNull(paymentCard)) {
                if (ObjectsUtils.isNotNull(paymentCard.getPaymentOffer())) {
                    if (ObjectsUtils.isNotEmpty(paymentCard.getPaymentOffer().getAmount())) {
                        // driverTag and mapTag are overwritten only by non-empty values, so an
                        // earlier offer amount or fare survives a card that lacks one.
                        driverTag = paymentCard.getPaymentOffer().getAmount();
                    }
                }
                if (ObjectsUtils.isNotEmpty(paymentCard.getFare())) {
                    mapTag = paymentCard.getFare();
                }
            }
            failureListener = new PostTripPaymentSheet(requireActivity(), paymentCard,
                    trackRideViewModel.getInstrumentAttributes(),
                    new PostTripPaymentSheet.PostTripPaymentListener() {
                        @Override
                        public void onTimerExpired() {
                            // Once the pay window runs out, tracking state is restarted.
                            restartTrackingState(TrackRideFragment.this);
                            getAnalytics(TrackRideFragment.this).trackPostTripTimerEnd();
                        }

                        @Override
                        public void onPayNowClicked(String instrumentKey) {
                            // Pay now does nothing unless both the stored instrument key and the
                            // booking id are non-empty.
                            if (ObjectsUtils.isNotEmpty(getBookingData(TrackRideFragment.this).getInstrumentKey())
                                    && ObjectsUtils.isNotEmpty(getBookingData(TrackRideFragment.this).getBookingId())) {
                                getAnalytics(TrackRideFragment.this).trackPostTripPayNowClicked();
                                getPaymentHelper(TrackRideFragment.this).setInstrument(instrumentKey,
                                        getBookingData(TrackRideFragment.this).getInstrumentKey(), getBookingData(TrackRideFragment.this).getBookingId(), false, false, "", true);
                            }
                        }

                        @Override
                        public void onSetupUpiClicked() {
                            Bundle rideInfo = buildPipArgs(TrackRideFragment.this, true);
                            TrackRideFragment.this.getNavigator().navigate(NavDestination.PAYMENTS, rideInfo);
                            getAnalytics(TrackRideFragment.this).trackPostTripUpiSetupClicked();
                        }

                        @Override
                        public void onPayByCashClicked() {
                            getAnalytics(TrackRideFragment.this).trackPostTripCashClicked();
                            getTrackViewModelOf(TrackRideFragment.this).updatePurchase(
                                    getBookingData(TrackRideFragment.this).getBookingId(),
                                    getBookingData(TrackRideFragment.this).getPaymentPopupCard());
                        }
                    });
            failureListener.show();
            View failureView = failureListener.getContentView();
            // The user cannot close the sheet with back or an outside tap. It changes through the
            // listener callbacks or the timer.
            activeDialog.setCancelable(false);
            activeDialog.setCanceledOnTouchOutside(false);
            activeDialog.setContentView(failureView);
            activeDialog.show();
            analytics.trackPostTripPopupShown();
        } else if (activeDialog != null && activeDialog.isShowing()) {
            if (ObjectsUtils.isNotEmpty(paymentCard.getPaymentStatus())) {
                failureListener.updateStatus(paymentCard.getPaymentStatus());
            }
        }
    }

    /**
     * Nothing happens when the PiP subtext view is absent, and the same holds for setStatusText2.
     */
    private void setStatusTextColor(int colorRes) {
        if (ObjectsUtils.isNotNull(pipSubtext)) {
            pipSubtext.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    static DotsIndicator getDotsIndicator(TrackRideFragment pickupNotesDialog) {
        return pickupNotesDialog.dotsIndicator;
    }

    static void resetRideCards(TrackRideFragment pickupNotesDialog) {
        pickupNotesDialog.openWayPointsSearch();
    }

    /**
     * Sections of the emergency sheet are filled only for the parts of the emergency info that are
     * present. With no info at all, the model stays empty.
     */
    private void showEmergencyDialog() {
        View sosView = layoutInflater.inflate(EmergencyDialogView.Companion.getLayoutId(), null);
        EmergencyDialogView emergencyDialogView = new EmergencyDialogView(requireContext(), sosView, emergencyListener);
        bottomSheetDialog3 = showBottomSheet(emergencyDialogView.getView());
        bottomSheetDialog3.setOnDismissListener(dialogInterface -> onEmergencyDismissed(dialogInterface));
        EmergencyDialogView.UiModel uiModel = new EmergencyDialogView.UiModel();
        TrackResponseModel.EmergencyInfo info = trackRideViewModel.getEmergencyInfo();
        if (ObjectsUtils.isNotNull(info)) {
            uiModel.setTitle(info.getHeader());
            uiModel.setSubtitle(info.getText());
            uiModel.setDialogIconUrl(info.getImageUrl());
            TrackResponseModel.CallPolice callPolice = info.getCallPolice();
            if (callPolice != null) {
                EmergencyDialogView.InfoData infoData = new EmergencyDialogView.InfoData();
                infoData.setTitle(callPolice.getHeader());
                infoData.setSubtext(callPolice.getText());
                infoData.setIconUrl(callPolice.getImageUrl());
                infoData.setActionType(callPolice.getAction());
                infoData.setPhoneNumber(callPolice.getPhoneNumber());
                infoData.setTextColor2(callPolice.getHeaderTextColour());
                infoData.setPoliceIntegrated(callPolice.isPoliceIntegratedCity());
                // Calling the police is turned into message-only mode when the response disables
                // calling.
                infoData.setMessageOnly(callPolice.getDisableCallPolice());
                infoData.setDisableText(callPolice.getDisableText());
                uiModel.setPrimaryInfo(infoData);
            }
            TrackResponseModel.InfoDetails shareDetails = info.getShareDetails();
            if (shareDetails != null) {
                EmergencyDialogView.InfoData infoData = new EmergencyDialogView.InfoData();
                infoData.setTitle(shareDetails.getHeader());
                infoData.setSubtext(shareDetails.getText());
                infoData.setIconUrl(shareDetails.getImageUrl());
                infoData.setTextColor2(shareDetails.getHeaderTextColour());
                uiModel.setShareTripInfo(infoData);
            }
            TrackResponseModel.InfoDetails callSafetyLine = info.getCallSafetyLine();
            if (callSafetyLine != null) {
                EmergencyDialogView.InfoData infoData = new EmergencyDialogView.InfoData();
                infoData.setTitle(callSafetyLine.getHeader());
                infoData.setSubtext(callSafetyLine.getText());
                infoData.setIconUrl(callSafetyLine.getImageUrl());
                infoData.setTextColor2(callSafetyLine.getHeaderTextColour());
                uiModel.setSafetyLineInfo(infoData);
            }
        }
        // The model is bound before show so the sheet never appears empty.
        emergencyDialogView.bind(uiModel);
        bottomSheetDialog3.show();
    }


    /**
     * The ola_pay_upi key is added only when true, so readers see it as absent rather than false
     * otherwise.
     */
    private Bundle buildPaymentBundle(boolean olaPayUpi) {
        Bundle bundle = new Bundle();
        bundle.putString("PAYMENT_CONST_CURRENCY", appConfig.getLaunchCurrencyCode());
        bundle.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        bundle.putString("PAYMENT_CONST_HEADING", getContext().getString(com.lorvinor.customer.R.string.payment_method));
        bundle.putString("PAYMENT_CONST_SOURCE_SCREEN", "hamburger".toLowerCase());
        bundle.putString("booking_id", trackRideViewModel.getBookingId());
        bundle.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(trackRideViewModel.getPickupLocationData()));
        if (olaPayUpi) {
            bundle.putBoolean("ola_pay_upi", olaPayUpi);
        }
        bundle.putString("flow", "post_trip_setup");
        return bundle;
    }

    private void submitPayment(RazorpayPaymentData paymentData, String orderId) {
        // Loading is switched off before the status check is issued.
        paymentHandler.setLoading(false);
        paymentHandler.checkPaymentStatus(new PaymentStatusRequest2(paymentData.getOrderId(), paymentData.getRequestId(), orderId, null));
    }

    private void setMapSettings(RoutePolylineAnimator helper) {
        mapHelper = helper;
    }

    private void clearRideCards() {
        cardContainer.onChangePaymentClicked();
    }

    private String getPickupEventName() {
        return isTripTypeT2() ? "track_pickup_parcel" : "track_pickup";
    }


    /**
     * Cards are not animated in picture-in-picture mode, and the header and panel are left as they
     * are.
     */
    private void animateCardsIn(ArrayList<Long> intervals) {
        if (trackRideViewModel.isInPipMode()) {
            return;
        }
        headerText.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.VISIBLE);

        // Pivot types of 1 are Animation.RELATIVE_TO_SELF, so pivot (1f, -0.3f) is the right edge
        // and 30% of the view's height above its top. On a 200px-tall card the scale grows from
        // 60px above the top-right corner.
        ScaleAnimation animationCard = new ScaleAnimation(0f, 1f,
                0f, 1f, 1, 1f, 1, -0.3f);
        // The image runs 30 ms longer than the card (530 vs 500), so it settles just after the
        // card. fillAfter keeps both at full scale once done.
        animationCard.setDuration(500);
        animationCard.setFillAfter(true);
        cardView.startAnimation(animationCard);

        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, 1, 1f, 1,
                -0.3f);
        animation.setDuration(530);
        animation.setFillAfter(true);
        animatedImage.setAnimation(animation);
        cardPager.setAdapter(cardAdapter);
        // The indicator receives the per-page intervals, and its listener triggers
        // scheduleAutoClose.
        dotsIndicator.setAnimationDuration(intervals);
        dotsIndicator.setViewPager2(cardPager);
        dotsIndicator.setAnimationListener(() -> scheduleAutoClose());
        animationCard.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The header is hidden again when the card animation actually starts, in case it
                // was made visible after the earlier hide.
                if (getHeaderTextView(TrackRideFragment.this).getVisibility() == View.VISIBLE)
                    getHeaderTextView(TrackRideFragment.this).setVisibility(View.GONE);

            }
        });
    }

    private void setStatusText2(String text) {
        if (ObjectsUtils.isNotNull(pipSubtext)) {
            pipSubtext.setText(text);
        }
    }

    static EpoxyRecyclerView getRecyclerView(TrackRideFragment pickupNotesDialog) {
        return pickupNotesDialog.epoxyRecyclerView;
    }

    static void toggleSheet(TrackRideFragment pickupNotesDialog, boolean isExp) {
        pickupNotesDialog.sendSosRequest(isExp);
    }

    private void openSupport() {
        Bundle arguments = new Bundle();
        arguments.putString("booking_id", trackRideViewModel.getBookingId());
        arguments.putString("brand", trackRideViewModel.getCategoryId());
        TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.SUPPORT, getActivity(), arguments);
    }
}
