package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.chatsdk.contracts.MqttPayloadData;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.LocationUtils;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.razorpay.upi.UpiAccount;
import daltetia.widget.CurvedView;
import daltetia.widget.CustomLottieAnimationView;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import quanolor.clicklistener.DebounceClickListener;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.extensions.FragmentExtensionsKt;
import yoda.nogps.NoGpsState;
import yoda.payment.RazorpayManager;
import yoda.payment.listeners.AppStateListener;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.listeners.UpiAccountSelectionListener;
import yoda.payment.model.AppDetails;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.TransactionStatus;
import yoda.payment.model.UpiAccountKt;
import yoda.payment.model.UpiIntentUpdateResponse;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.feedback.FeedbackFragment;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatFragment;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.core.rideservice.trackride.chat.model.SocketMessageInfo;
import yoda.rearch.feed.impression.ScrollViewImpressionHandler;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.map.MapMarkerView;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.track.BookingMetaData;
import yoda.rearch.models.track.DtmfResponse;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.RideEngagement;
import yoda.rearch.models.track.SoftAllocation;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.TypedLatLng;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;

public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener, ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    /**
     * NA means no safety action is waiting for GPS.
     */
    public enum SafetyMode {NA, SAFETY, EMERGENCY}

    private Context context;
    private LayoutInflater layoutInflater;
    private CustomerSession appConfig;
    private PaymentFlowController paymentHandler;
    private EpoxyRecyclerView epoxyRecyclerView;
    private TrackRideAnalytics analytics;
    private BottomSheetDialog cancelSheet;
    private AppCompatTextView fareTextView;
    private BottomSheetDialog bottomSheetDialog3;
    private BottomSheetMessageDialog alertDialogManager;
    private boolean isRideCompleted;
    private InboxCardContainer discoveryManager;
    private BottomSheetDialog nogpsSheet;
    private UpdateLocationInTrack updateLocationInTrack;
    private RideServiceViewModel rideViewModel;
    private WalletBalanceViewModel walletBalanceViewModel;
    private InsufficientWalletBalanceBlocker walletBlockerSheet;
    private TrackRideViewModel trackRideViewModel;
    private LatLng pickupLatLng;
    private MarkerMover mapMarkerHelper;
    private View bottomPanel;
    private View bottomView;
    private CurvedView curvedView;
    private TextView currentLocationView;
    private FeedbackFragment feedbackFragment;
    private BottomSheetDialog expandedSheet;
    private AppCompatTextView infoTextView;
    private View headerView;
    private View dividerView;
    private View directionCard2;
    private AppCompatImageView closeButton2;
    private View contentView;
    private AppCompatImageView callImageView;
    private List<MarkerObject> markers;
    /**
     * The safety action to resume once GPS is turned on.
     */
    private SafetyMode isInTrip;
    private String pendingCancelReason;
    private NewMessageInfo chatInfo;
    private ChatStripUiRenderer.SmartReplyState chatStripState;
    private ContractListener garvoRo;
    private ResponseListener<DtmfResponse, HttpsErrorCodes> dtmfCallback;

    /**
     * Always caches the view model's current update-location into the field as a side effect, even
     * when the ids differ. A null track or a null track id never matches.
     */
    private boolean isSameUpdateLocation(String id) {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        updateLocationInTrack = track;
        if (track != null) {
            String trackId = track.getId();
            if (trackId != null && trackId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void fetchDtmfDetails() {
        trackRideViewModel.getRideController().fetchDtmf(trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId(),
                trackRideViewModel.getDriverId(), trackRideViewModel.getCity(), dtmfCallback);
    }

    /**
     * The live-location icon is shown only when the track response asks for it. The sharing
     * service is started at most once, since a running service is left alone. Stored credentials
     * are used when present; otherwise they are requested through trackRideType. If the response
     * is null, the icon is hidden and sharing is left untouched.
     */
    private void updateLiveLocationView() {
        TrackResponseModel trackResponseModel = trackRideViewModel.getTrackResponse().f();

        if (trackResponseModel != null && trackResponseModel.getShowLiveLocationView()) {
            callImageView.setVisibility(View.VISIBLE);

            if (trackResponseModel.getLiveLocationSharingEnabled() && LocationUtils.isLocationEnabled(getContext())) {
                if (!isLiveLocationServiceRunning()) {
                    Event<LiveLocationResponse> event = rideViewModel.getCredentialsEvent().f();
                    if (event != null && event.peekContent() != null) {
                        startLiveLocationService(event.peekContent());
                    } else {
                        rideViewModel.trackRideType("live_location", DeviceInfo.getDeviceId(), appConfig.getCurrentCity());
                    }
                }
                callImageView.setImageResource(R.drawable.icr_live_location_enabled);
            } else {
                // When sharing is disabled but location is on, sharing is not stopped here.
                // updateLocationSharing then decides from the customer-pings flag.
                if (!LocationUtils.isLocationEnabled(getContext())) {
                    stopLiveLocationSharing();
                }
                callImageView.setImageResource(R.drawable.icr_live_location_disabled);
                updateLocationSharing(trackResponseModel);
            }
        } else {
            callImageView.setVisibility(View.GONE);
            updateLocationSharing(trackResponseModel);
        }
    }

    private void onToolTipClicked(View view) {
        startEditPickup("tool_tip");
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        hideKeyboard();
    }

    /**
     * Campaigns already requested are removed before the list is handed to the container. Cards
     * are rendered before visible ones are prepared, so impressions see the new set.
     */
    private void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> list) {
        ScrollViewImpressionHandler.removeRequestedCampaigns(list);
        discoveryManager.setCampaigns(list, appConfig.trackedImpression);
        renderCards();
        prepareVisibleCards();
    }

    /**
     * T2 trips hide the bottom and curved backgrounds. Other trips paint the list white.
     */
    private void applyBackgroundState() {
        if (isTripTypeT2()) {
            bottomView.setVisibility(View.GONE);
            curvedView.setVisibility(View.GONE);
        } else {
            epoxyRecyclerView.setBackgroundResource(R.color.dk_white);
        }
    }

    private void onLocationUpdated(Location location) {
        if (ObjectsUtils.isNonNull(location)) {
            pickupLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            refreshRouteView();
        }
    }

    static void setTrackAnalytics(TrackRideFragment fragment, TrackRideAnalytics trackRideAnalytics) {
        fragment.analytics = trackRideAnalytics;
    }

    /**
     * The popup is shown only once linked accounts are refreshed. Otherwise this call only ensures
     * a UPI account and shows nothing.
     */
    private void handlePostTripPayment(TrackResponseModel.PaymentPopupCard paymentPopupCard) {
        if (RazorpayManager.INSTANCE.isAccountsRefreshed()) {
            DebugLogKt.logIfDogfood("post_trip_payment", "Account linked");
            showPostTripPayment(paymentPopupCard);
            return;
        }
        ensureUpiAccount();
    }

    /**
     * One dialog instance is reused for every call, so showing a new view replaces the previous
     * content. The content must be set before BottomSheetBehavior.from, because the view's parent
     * exists only after setContentView. With hiding turned off, the sheet closes only by an
     * outside touch or back.
     */
    private BottomSheetDialog showBottomSheet(View view) {
        BottomSheetBehavior<View> instance;
        if (cancelSheet == null) {
            cancelSheet = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        }
        cancelSheet.setContentView(view);
        cancelSheet.setCanceledOnTouchOutside(true);
        instance = BottomSheetBehavior.from((View) view.getParent());
        instance.setState(BottomSheetBehavior.STATE_EXPANDED);
        instance.setHideable(false);
        return cancelSheet;
    }

    /**
     * A null response changes nothing. Sharing stops whenever pings are off or device location is
     * off, even if the service was never started.
     */
    private void updateLocationSharing(TrackResponseModel trackResponseModel) {
        if (trackResponseModel != null) {
            if (trackResponseModel.getCustomerLocationPings() && LocationUtils.isLocationEnabled(getContext())) {
                if (!isLiveLocationServiceRunning()) {
                    Event<LiveLocationResponse> event = rideViewModel.getCredentialsEvent().f();
                    if (event != null && event.peekContent() != null) {
                        startLiveLocationService(event.peekContent());
                    } else {
                        rideViewModel.trackRideType("live_location", DeviceInfo.getDeviceId(), appConfig.getCurrentCity());
                    }
                }
            } else {
                stopLiveLocationSharing();
            }
        }
    }

    /**
     * No state, or picture-in-picture mode, yields an empty transparent view. When edit pickup is
     * allowed, the edit-pickup bubble replaces every state. The marker's own info-window click is
     * turned off, so only the inflated view handles taps.
     */
    private View getInfoWindow(String state, String title, String unit, MapMarkerView markerView) {
        if (ObjectsUtils.isNonEmpty(state) && !trackRideViewModel.isInPipMode()) {
            if (isEditPickupAllowed()) {
                markerView.setInfoWindowClickable(false);
                View view = layoutInflater.inflate(R.layout.popup_edit_pickup, null);
                ((TextView) view.findViewById(R.id.eta)).setText(title);
                view.setOnClickListener(this::onToolTipClicked);
                return view;
            }
            switch (state) {
                case "CALL_DRIVER": {
                    View view = layoutInflater.inflate(R.layout.info_driver_arriving, null);
                    ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(title);
                    ((TextView) view.findViewById(R.id.unit)).setText(unit);
                    return view;
                }
                case "call_driver_with_driver_offline": {
                    View view = layoutInflater.inflate(R.layout.info_driver_offline, null);
                    ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(title);
                    ((TextView) view.findViewById(R.id.unit)).setText(unit);
                    return view;
                }
                case "CLIENT_LOCATED":
                    return layoutInflater.inflate(R.layout.info_client_located, null);
                case "SOFT_ALLOCATION": {
                    View view = layoutInflater.inflate(R.layout.info_soft_allocation, null);
                    SoftAllocation.Info info = trackRideViewModel.getSoftAllocationInfo();
                    // Without soft-allocation info, the layout keeps its default texts.
                    if (info != null) {
                        ((TextView) view.findViewById(R.id.unit)).setText(info.getSubTitle());
                        ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(info.getTitle());
                    }
                    return view;
                }
                // Unknown states fall through to the transparent view.
                default:
                    break;
            }
        }
        return layoutInflater.inflate(R.layout.transparent_view, null);
    }

    /**
     * The open flag is set before expanding, so listeners see the sheet as open even if
     * expandedSheet is null.
     */
    private void onSheetShown(DialogInterface dialogInterface) {
        TrackRideSheetState.setSheetOpen(true);
        if (ObjectsUtils.isNonNull(expandedSheet)) {
            BottomSheetBehavior.from((FrameLayout) expandedSheet.findViewById(com.razorpay.R.id.design_bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // Resumes the safety action that was waiting for GPS to be turned on.
    private void onGpsEnabled(Boolean enabled) {
        // A null or false value does nothing. Only SAFETY and EMERGENCY resume a flow, and the
        // emergency flow gets the reason stored earlier in pendingCancelReason.
        if (enabled != null && enabled) {
            OLog.debug("*** NO GPS onLocationEnabled on track");
            switch (isInTrip) {
                case SAFETY:
                    startSafetyFlow();
                    break;
                case EMERGENCY:
                    startEmergencyFlow(pendingCancelReason);
                    break;
                default:
                    break;
            }
            // Runs after the pending flow has started, whatever the mode was, including NA.
            NoGpsState.INSTANCE.getGpsEnabledEvent().r(null);
        }
    }

    /**
     * Both directions use the same 300 ms slide, so old and new texts move together.
     */
    private void setSwitcherAnimations(TextSwitcher switcher) {
        Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        inAnimation.setDuration(300L);
        outAnimation.setDuration(300L);
        switcher.setInAnimation(inAnimation);
        switcher.setOutAnimation(outAnimation);
    }

    /**
     * The emergency pulse is refreshed only for a booking that has a stored SOS state.
     */
    private void refreshSosState(boolean sosActive) {
        if (CustomerSession.getInstance(requireActivity()).getSosState(trackRideViewModel.getBookingId()) != null) {
            startEmergencyPulse(sosActive);
        }
    }

    static void resetTracking(TrackRideFragment fragment) {
        fragment.dismissBottomSheetDialog();
    }

    /**
     * Closes every dialog this screen may own before leaving. In picture-in-picture mode the ride
     * is marked completed and the task is sent back, but only while the activity is alive. The PiP
     * wish is cleared in every case.
     */
    private void onLeaveScreen() {
        hideKeyboard();
        if (alertDialogManager != null) {
            alertDialogManager.close();
        }
        if (feedbackFragment != null) {
            feedbackFragment.dismiss();
        }
        if (nogpsSheet != null) {
            nogpsSheet.dismiss();
        }
        if (bottomSheetDialog3 != null && bottomSheetDialog3.isShowing()) {
            bottomSheetDialog3.dismiss();
        }
        if (trackRideViewModel.isInPipMode() && FragmentExtensionsKt.isActivityAlive(getActivity())) {
            isRideCompleted = true;
            getActivity().moveTaskToBack(false);
        }
        appConfig.wantToBeInPip(false);
    }

    private String getEtaValue() {
        TrackResponseModel.EtaInfoModel etaInfoModel = trackRideViewModel.getEtaInfo();
        return ObjectsUtils.isNonNull(etaInfoModel) ? etaInfoModel.getValue() : null;
    }

    /**
     * The close button is shown only when neither the divider nor the direction card is visible.
     * Live-location state is refreshed on every call.
     */
    private void updateViewVisibility() {
        if (dividerView.getVisibility() == View.VISIBLE || directionCard2.getVisibility() == View.VISIBLE) {
            closeButton2.setVisibility(View.GONE);
        } else {
            closeButton2.setVisibility(View.VISIBLE);
        }
        updateLiveLocationView();
    }

    /**
     * Markers are dropped while the list is null.
     */
    private void addMarker(MarkerObject markerObject) {
        if (markers != null) {
            markers.add(markerObject);
        }
    }

    private void onAutoClosed() {
        showBanner("AUTO_CLOSED");
    }

    /**
     * Only the drag start turns loading on; other labels are ignored.
     */
    private void onMapGestureEvent(LocationLabel locationLabel) {
        String label = locationLabel.label;
        switch (label) {
            case "drag_start":
                trackRideViewModel.getLoading().r(Boolean.TRUE);
                break;
            default:
                break;
        }
    }

    /**
     * A repeat count of -1 loops the animation without end. It is loaded and shown in a stopped
     * state, so the caller must start it.
     */
    private void startWalkInAnimation(CustomLottieAnimationView customLottieAnimationView) {
        customLottieAnimationView.setAnimation(R.raw.walkin_animation_white);
        customLottieAnimationView.stopAnimation();
        customLottieAnimationView.setRepeatCount(-1);
        customLottieAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * The text comes from the current ETA info, not from the eta argument. The argument is passed
     * through unchanged, and nothing is sent unless the chat screen exists.
     */
    private void sendEtaChatMessage(String eta) {
        String text = getEtaValue() + " " + getEtaUnit() + " away";
        ChatFragment chatFragment = findChatFragment();
        if (chatFragment != null && ObjectsUtils.isNonEmpty(text)) {
            chatFragment.onArrivedStateChanged(new ChatFragment.StateUpdateParams(null, text, eta, trackRideViewModel.hasInTripLocation()));
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(48);
            KeyboardAwarePopupWindow.hideKeyboard(getActivity());
        }
    }

    static void applyFlagState(TrackRideFragment fragment, boolean pipState) {
        fragment.updatePipState(pipState);
    }

    private void markSessionActive() {
        trackRideViewModel.chatHelper.getCloseChatEvent().r(Boolean.TRUE);
    }

    private String getEtaUnit() {
        TrackResponseModel.EtaInfoModel etaInfoModel = trackRideViewModel.getEtaInfo();
        return ObjectsUtils.isNonNull(etaInfoModel) ? etaInfoModel.getUnit() : null;
    }

    /**
     * The message is marked handled even when it was skipped because chat is open or already
     * handled. This keeps the same message from being raised again. Only a non-empty message
     * replaces the strip, but the feed contract is notified either way.
     */
    private void handleChatMessage(SocketMessageInfo socketMessageInfo) {
        if (!socketMessageInfo.getHandled() && !isChatFragmentVisible()) {
            NewMessageInfo messageInfo = socketMessageInfo.getTrackRideStripNewMessageInfo();

            if (ObjectsUtils.isNonEmpty(messageInfo.getMessage())) {
                chatInfo = messageInfo;
                chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;
            }
            garvoRo.onEvent();
        }
        socketMessageInfo.setHandled(true);
    }

    /**
     * The toast is shown only when chat has been reported down while its screen is visible.
     */
    private void onChatStatusChanged(Boolean enabled) {
        if (enabled != null && !enabled && isChatFragmentVisible()) {
            markSessionActive();
            showToast("Sorry! please try again later");
        }
        trackRideViewModel.chatHelper.getChatConnectionStatus().q(getViewLifecycleOwner());
    }

    /**
     * Posts to the calling thread's looper and shows the auto-closed banner one second later.
     */
    private void scheduleAutoClose() {
        new Handler().postDelayed(this::onAutoClosed, 1000L);
    }

    /**
     * A null payload or an empty message is ignored. The template id fills both template fields of
     * the strip message.
     */
    private void onChatMessageReceived(MqttPayloadData payload) {
        if (payload != null && !payload.getMessage().isEmpty()) {
            NewMessageInfo newMessageInfo = new NewMessageInfo(payload.getMessage(), payload.getTemplateId(),
                    new BookingMetaData(null, payload.getChannelId()), payload.getTemplateId(), "Okay", true);
            SocketMessageInfo socketMessageInfo = new SocketMessageInfo(false, newMessageInfo);
            handleChatMessage(socketMessageInfo);
            trackRideViewModel.chatHelper.getMqttMessage().r(null);
        }
    }

    /**
     * The loading flag is cleared on both error and success. On success the sheet preselects the
     * account that matches the booking's payment mode and instrument id. Choosing "add new" or
     * dismissing does nothing here.
     */
    private void loadUpiAccounts() {
        paymentHandler.setLoading(true);
        RazorpayManager.INSTANCE.fetchLinkedAccounts(true, new ResultCallback<List<UpiAccount>>() {
            @Override
            public void onError(Exception exception) {
                getPaymentHandler(TrackRideFragment.this).setLoading(false);
            }

            @Override
            public void onSuccess(List<UpiAccount> result) {
                getPaymentHandler(TrackRideFragment.this).setLoading(false);
                PaymentCardInfo paymentDetails = getBookingData(TrackRideFragment.this).getPaymentDetails();
                OlaUpiAccount selectedAccount = getCardContainer(TrackRideFragment.this).getUpiAccountDetails(paymentDetails.getPaymentMode(), paymentDetails.getInstrumentId());
                UpiAccountSelectionListener listener = new UpiAccountSelectionListener() {
                    @Override
                    public void onAddNew() {

                    }

                    @Override
                    public void onAccountSelected(@NonNull UpiAccount account) {
                        getWalletBalanceViewModel(TrackRideFragment.this).registerUpiAccount(UpiAccountKt.toOlaUpiAccount(account), (status, message) -> {
                            // The response header is toasted whatever the outcome. Instruments are
                            // reloaded only when registration succeeded.
                            Toast.makeText(getHostContext(TrackRideFragment.this), message.getHeader(), Toast.LENGTH_SHORT).show();
                            if (status) {
                                getWalletBalanceViewModel(TrackRideFragment.this).loadInstrumentsWithBalance(getRideViewModel(TrackRideFragment.this).getPickupMediatorLive().f(), null);
                            }
                            return Unit.INSTANCE;
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                };
                RazorpayManager.INSTANCE.showUpiAccountSheet(result, selectedAccount, listener);
            }
        });
    }

    /**
     * The toast appears only when no new screens are available and an error message exists.
     */
    private void showTrackError(RideEngagement rideEngagement) {
        if (rideEngagement != null && !rideEngagement.getNewScreensAvailable()
                && ObjectsUtils.isNonEmpty(rideEngagement.getErrorMessage())) {
            Toast.makeText(getContext(), rideEngagement.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    static void restartTrackingState(TrackRideFragment fragment) {
        fragment.dismissAllDialogs();
    }

    private void clearChatState() {
        trackRideViewModel.chatHelper.clearChat();
    }

    /**
     * If the put fails, an empty object is returned instead of throwing.
     */
    private JSONObject buildSessionJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("session_id", CustomerSession.getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Unsupported instruments are ignored without feedback.
     */
    private void startPayment(String instrumentId, String mode, String flowType) {
        if (WalletUtils.isSupportedInstrument(instrumentId)) {
            trackRideViewModel.paymentController.initiatePayment(instrumentId, mode, appConfig.getPaymentDetails(), trackRideViewModel.getFareText(), getAuthToken(), PaymentParameterProvider.getStandardHeaders(requireContext()), PaymentParameterProvider.getPaymentParamsForSource(requireContext(), "intrip"));
        }
    }

    /**
     * Does nothing while the location data or the address view is null.
     */
    private void setAddressText(String type, LocationData locationData) {
        if (locationData != null && currentLocationView != null) {
            currentLocationView.setText(locationData.mAddress);
        }
    }

    /**
     * Visibility is forced every frame so that a fade starting from a hidden panel becomes
     * visible.
     */
    private void onFadeAnimationUpdate(ValueAnimator animator) {
        float alpha = (Float) animator.getAnimatedValue();
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.setAlpha(alpha);
    }

    /**
     * Only the drag start turns loading on; other types are ignored.
     */
    private void onDragStart(TypedLatLng typedLatLng) {
        String type = typedLatLng.getType();
        switch (type) {
            case "drag_start":
                trackRideViewModel.getLoading().r(Boolean.TRUE);
                break;
        }
    }

    /**
     * Without an intent instrument, both the default type and the package name are passed on as
     * null. Ending the intent flow without an app change shows a NOT_FOUND status.
     */
    private void loadDefaultPaymentInstrument() {
        PaymentAnalytics.trackUpiIntentOpened("trackride");
        RazorpayManager razorpayManager = RazorpayManager.INSTANCE;
        Instrument intentInstrument = razorpayManager.getUpiIntentInstrument();
        String defaultType;
        String packageName;
        if (intentInstrument != null) {
            InstrumentAttributes attributes = intentInstrument.attributes;
            defaultType = attributes.defaultInstrumentType;
            packageName = attributes.upiPackageName;
        } else {
            defaultType = null;
            packageName = null;
        }
        final String type = defaultType;
        razorpayManager.showUpiIntentSheet(packageName, new AppStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                RazorpayManager.INSTANCE.showStatusDialog(TrackRideFragment.this.getContext(), TransactionStatus.NOT_FOUND, null, null, null);
            }

            @Override
            public void onAppChanged(AppDetails appDetails) {
                getWalletBalanceViewModel(TrackRideFragment.this).updateUpiAppDetails(appDetails, (status, updateResponse) -> {
                    if (ObjectsUtils.isNonNull(appDetails)) {
                        if (status) {
                            RazorpayManager.INSTANCE.showStatusDialog(TrackRideFragment.this.getContext(), TransactionStatus.SUCCESS, updateResponse.getHeader(), updateResponse.getSubText(), appDetails.getName());
                            getWalletBalanceViewModel(TrackRideFragment.this).loadInstrumentsWithBalance(getRideViewModel(TrackRideFragment.this).getPickupMediatorLive().f(), null);
                        } else {
                            RazorpayManager.INSTANCE.showStatusDialog(TrackRideFragment.this.getContext(), TransactionStatus.FAILURE, updateResponse.getHeader(), updateResponse.getSubText(), appDetails.getName());
                        }
                        String statusName = (status ? TransactionStatus.SUCCESS : TransactionStatus.FAILURE).name();
                        // App names are logged with whitespace runs turned into underscores and
                        // lower-cased. For example, "Pay App  X" becomes "pay_app_x", and the
                        // status becomes "success" or "failure".
                        PaymentAnalytics.sendDefaultUpiAppSelected(type, appDetails.getName().replaceAll("\\s+", "_").toLowerCase(),
                                statusName.toLowerCase());
                    }
                    return Unit.INSTANCE;
                });
            }
        });
    }

    /**
     * A state update is sent only when a chat screen exists and a licence number is known.
     */
    private void sendInProgressChatMessage(String eta) {
        String licenseNumber = trackRideViewModel.getLicenseNumber();
        ChatFragment chatFragment = findChatFragment();

        if (chatFragment != null && ObjectsUtils.isNonEmpty(licenseNumber)) {
            chatFragment.onArrivedStateChanged(new ChatFragment.StateUpdateParams("inprogress", licenseNumber, eta, trackRideViewModel.hasInTripLocation()));
        }
    }

}
