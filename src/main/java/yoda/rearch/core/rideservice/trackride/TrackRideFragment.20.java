package yoda.rearch.core.rideservice.trackride;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PreClosurePaymentConfig;
import com.lorvinor.customer.model.TrackRideSession;
import yoda.rearch.payment.PaymentListener;
import com.lorvinor.customer.payments.models.PaymentStatusSheet;
import com.lorvinor.customer.payments.utils.PaymentStateManager;
import com.lorvinor.customer.ui.TrackRideListener;
import com.lorvinor.customer.ui.trackride.DropLocationDialog;
import com.lorvinor.customer.utils.ApplicationUtils;
import com.lorvinor.customer.utils.ScrollHandler;
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse;
import daltetia.widget.CustomLottieAnimationView;

import java.lang.ref.WeakReference;
import java.util.List;
import yoda.extensions.AppAnalytics;
import yoda.nogps.NoGpsManager;
import yoda.payment.PaymentSession;
import yoda.rearch.core.ConfigRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.trackride.branding.BrandingViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.TrackRideCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatViewModel;
import yoda.rearch.core.rideservice.trackride.payments.PaymentsViewModel;
import yoda.rearch.core.rideservice.trackride.payments.contracts.PaymentsCallback;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentEventLogger;
import yoda.rearch.payment.PaymentHelper;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.pickupdirectionnotes.PickupNotesManager;
import yoda.rearch.ui.topsnackbar.TopSnackbar;
import yoda.rearch.ui.topsnackbar.TopSnackbarListener;
import yoda.rearch.wallet.WalletBlocker;
import yoda.trackride.bottomsheetdialog.PaymentStatusBottomSheet;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.ClickListener;

/**
 * Screen that shows and controls an ongoing ride.
 */
public class TrackRideFragment extends BaseFragment implements TrackRideListener,
        ClickListener, TopSnackbarListener,
        PaymentCard.PaymentStatusListener,
        MarkerObject.LottieViewPositionListener,
        WalletBlocker.Listener,
        PaymentCard.PaymentActionListener {
    /**
     * The request codes here must stay distinct from each other and from the literal codes matched
     * in onActivityResult (101, 109, 111, 112, 113, 122, 123), because results are dispatched by
     * code alone.
     */
    private static final int REQUEST_CODE_SELECT_LOCATION = 1017;
    private static final int REQUEST_CODE_CANCEL_RIDE = 101;
    private static final int REQUEST_CODE_REOPEN_RIDE = 1012;
    private static final int REQUEST_CODE_RATE_RIDE = 1011;
    private static final int REQUEST_CODE_REMOVE_COUPON = 1013;
    private static final int REQUEST_CODE_PAYMENT_PROCESS = 1014;
    private static final int REQUEST_CODE_INSTRUMENT_REGISTRATION = 1015;
    private static final int REQUEST_CODE_TWO_FACTOR_AUTH = 125;
    private static final int REQUEST_CODE_PAYMENT_ACCEPT_OFFER = 1020;
    private static final int REQUEST_CODE_REGISTRATION_INSTRUMENT_COUPON = 1022;
    private static final int REQUEST_CODE_FASTAG_ACTIVATION = 1025;
    private static final int REQUEST_CODE_TAG_ON = 120;
    private static final int REQUEST_CODE_TAG_OFF = 121;
    private static final int REQUEST_CODE_PAYMENT_COUPON_ON = 1027;

    private DropLocationDialog mDialog;

    private SosViewModel sosViewModel;
    private SosStateController sosState;
    private List<h_2> waypoints;
    private h_2 mNewLocation;
    private h_2 mOldPickupLocation;

    private View lottieView;
    private DeepLinkInfo deepLinkInfo;
    private TrackRideSession mTrackRide;
    private String deepLinkSecondaryPage;

    public enum SafetyMode {
        NA,
        SAFETY,
        EMERGENCY
    }

    private CustomLottieAnimationView lottieViewer;

    private BroadcastReceiver broadcastReceiver;

    private View snackbar;
    boolean isRefreshing;
    private WalletBalanceViewModel walletViewModel;
    private TrackRideAnalytics analytics;
    private AppCompatTextView supportTextView;
    private MainActivityViewModel mainViewModel7;
    private LayoutInflater inflater;
    private DataManager dataManager;
    private ApplicationUtils applicationUtils;
    private TrackRideCardContainer animatorSetLayout;
    private TrackRideViewModel trackRideViewModel;
    private RideServiceViewModel rideServiceViewModel;
    private OlaMapViewModel olaMapViewModel;
    private Context activityContext;
    private View overlayView;
    private boolean isAskDriverSelected;

    private final String TAG_NAME;
    private boolean isActivityStopped;
    private final int TRACK_RIDE_REFRESH_FAILED;
    private boolean isBackgrounded;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private boolean isCallDriverTracked;
    private PaymentListener pipPaymentListener;
    private boolean isDialogShowing;
    private PaymentHelper paymentManager;
    private WalletBlocker walletBlocker;
    private PaymentStateManager paymentStateManager;
    private ScrollHandler scrollHandler;
    /**
     * Start time in milliseconds for the duration logged with a two-factor failure.
     */
    private long mClickTime;

    private PollEventsManager pollEventsManager;
    private boolean isAutoRefresh;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    private Handler deepLinkHandler;
    private Runnable deepLinkRunnable;
    private String couponAmount;
    private String fareText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // These three codes share one path. Loading is cleared and handlePaymentSuccess runs
            // whatever the result code is.
            case REQUEST_CODE_RATE_RIDE:
            case REQUEST_CODE_REOPEN_RIDE:
            case REQUEST_CODE_PAYMENT_PROCESS:
                trackRideViewModel.setLoading(false);
                handlePaymentSuccess(data);
                break;

            case 111:
            case 112:
                // Result 105 resets the state. Any other result, including a cancel, is passed to
                // handleAuthResult as an "AUTH_CAPTURE" result.
                if (resultCode == 105) {
                    resetState();
                } else paymentStateManager.handleAuthResult(data, "AUTH_CAPTURE");
                break;
            case REQUEST_CODE_TWO_FACTOR_AUTH:
                // Only RESULT_OK is handled. Other results fall through with no log and no toast.
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null && data.getExtras() != null) {
                        TwoFactorUserResponse result = (TwoFactorUserResponse) data.getExtras().getSerializable("transaction_details");
                        onTwoFactorResponse(result);
                    } else {
                        // The logged duration is the milliseconds since mClickTime. For example, a
                        // click at 10000 and a result at 12500 log 2500.
                        PaymentEventLogger.logPaymentStatus("track_ride",
                                "FAILURE",
                                getString(R.string.generic_failure_desc), null, (System.currentTimeMillis() - mClickTime));
                        showToast(getString(R.string.generic_failure_desc));
                    }
                }
                break;
            case 113:
                // All four checks must pass. A result with no message or no header is dropped
                // without resetting any state.
                if (ObjectsUtils.isNotNull(data) && ObjectsUtils.isNotNull(data.getExtras()) && ObjectsUtils.isNotEmpty(data.getStringExtra("message")) && ObjectsUtils.isNotEmpty(data.getStringExtra("header"))) {
                    observePayment(requestCode);
                    resetState();
                    showIntentError(data);
                }
                break;
            case REQUEST_CODE_CANCEL_RIDE:
                // -1 is Activity.RESULT_OK. The balance is fetched again before choosing between
                // the know-more view and a plain card refresh.
                if (resultCode == -1) {
                    walletViewModel.fetchBalance(
                            (LocationData) rideServiceViewModel.getPickupLocation().f(), null);
                    observePayment(requestCode);

                    if (data != null && data.getExtras() != null
                            && data.getBooleanExtra("know_more_click", false)) {
                        // PiP is turned off before the know-more view is shown.
                        updatePipState(false);
                        animatorSetLayout.showKnowMore(trackRideViewModel.getRideDetails());
                    } else animatorSetLayout.refreshCards();
                } else if (data != null && data.getExtras() != null) {
                    showIntentError(data);
                }
                break;
            case 109:
                if (Activity.RESULT_OK == resultCode) {
                    animatorSetLayout.knowMoreViewed = true;
                    observePayment(requestCode);
                }
                break;
            case REQUEST_CODE_SELECT_LOCATION:
                handleLocationResult(data);
                break;

            case REQUEST_CODE_TAG_ON:
            case REQUEST_CODE_TAG_OFF:
                // With no walletBlocker, the whole tag result is ignored and the loading state is
                // left as it was.
                if (walletBlocker != null) {
                    walletBlocker.hide();
                    trackRideViewModel.setLoading(false);
                    // Retries only when a retry is pending and the prepaid wallet is still
                    // pending. The flag is cleared after retrying so a later tag result does not
                    // retry the same payment again.
                    if(null != animatorSetLayout && null != paymentStateManager &&
                            paymentStateManager.retryPending && isPrePaidWalletPending()) {
                        animatorSetLayout.retryPayment();
                        paymentStateManager.retryPending = false;
                    }
                    else {
                        // Otherwise the listener is registered again through a WeakReference
                        // before payment resumes, so that registration does not by itself keep the
                        // listener alive.
                        registerPaymentListener(new WeakReference<>(pipPaymentListener));
                        processInstrumentPayment();
                    }
                }
                break;
            case 122:
            case 123:
                observePayment(requestCode);
                break;
            case REQUEST_CODE_PAYMENT_ACCEPT_OFFER:
            case REQUEST_CODE_FASTAG_ACTIVATION:
            case REQUEST_CODE_INSTRUMENT_REGISTRATION:
                handlePaymentIntent(data);
                break;
            case REQUEST_CODE_REGISTRATION_INSTRUMENT_COUPON:
                handleCouponResult(data);
                break;
            case REQUEST_CODE_PAYMENT_COUPON_ON:
                handlePaymentResult(data);
                break;

            // Removing a coupon changes what is payable, so the balance is fetched again before
            // the success handling that is shared with the payment codes.
            case REQUEST_CODE_REMOVE_COUPON:
                walletViewModel.fetchBalance((LocationData) rideServiceViewModel.getPickupLocation().f(), null);
                trackRideViewModel.setLoading(false);
                handlePaymentSuccess(data);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attaching context for use outside calls that can reach requireContext.
        activityContext = context;
    }

    @Override
    public boolean onBackPressed() {
        isAskDriverSelected = false;
        // Back is always consumed here. The first press closes a visible overlay, and any other
        // press only turns off PiP.
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            return true;
        }
        updatePipState(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deepLinkInfo = DataManager.getInstance(getContext()).getDeepLinkInfo();
        deepLinkSecondaryPage = deepLinkInfo.getSecondaryPage(false);
        dataManager = DataManager.getInstance(getContext());
        applicationUtils = new ApplicationUtils(getContext());
        pollEventsManager = new PollEventsManager();
        registerReceiver();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_ride, container, false);
        this.inflater = inflater;
        AppAnalytics.trackScreen(requireContext(), "TrackRide");
        // Resets the payment session each time the view is built, so payment state does not carry
        // over from an earlier view.
        PaymentSession.Companion.reset();
        isRefreshing = isDefaultPeekHeightEnabled();
        initFragmentState();
        initServices();
        resetTrackingSession();
        bindViews(view);
        // These calls read rideServiceViewModel and analytics, which are not assigned in onAttach
        // or onCreate, so the setup calls above must run first.
        updateLocationCard(rideServiceViewModel.getTrackRideData().f());
        applyMapPadding(rideServiceViewModel.getTrackRideData().f());
        observeViewModels2();
        readArguments();
        updateCardVisibility(false);
        showTopSnackbar();
        analytics.trackScreenOpened();
        AccessibilityUtils.setContentDescription(view.findViewById(R.id.profile_icon), R.string.acc_hamburger_icon);
        AccessibilityUtils.setContentDescription(view.findViewById(R.id.current_btn), R.string.current_btn_description);
        AccessibilityUtils.setContentDescription(view.findViewById(R.id.btn_navigate), R.string.direction_btn_description);
        // onViewCreated binds sosState, so sosState must be built here in onCreateView. Closing
        // from the SOS host restarts track ride, and its dialogs use the child fragment manager.
        sosState = new SosStateController(sosViewModel, new TrackRideHost() {
            @NonNull
            @Override
            public FragmentManager getFragmentManager() {
                return getChildFragmentManager();
            }

            @NonNull
            @Override
            public TrackRideNavigator.NavigationHandler getNavigator() {
                return TrackRideFragment.navigatorOf(TrackRideFragment.this);
            }

            @Override
            public void close() {
                restartTrackRide();
            }

            @Override
            public Context getContext() {
                return requireContext();
            }
        }, new TrackRideStateListener() {
            @Override
            public boolean isEnabled() {
                // SOS actions are enabled only while the booking status is "request_forwarded",
                // compared ignoring case.
                return "request_forwarded".equalsIgnoreCase(TrackRideFragment.viewModelOf(TrackRideFragment.this).getBookingStatus());
            }

            @Override
            public void onAction() {
                TrackRideFragment.viewModelOf(TrackRideFragment.this).setLoading(true);
            }

            @Override
            public boolean isVisible() {
                return TrackRideFragment.viewModelOf(TrackRideFragment.this).isSosActive();
            }
        });
        // Observes with the view lifecycle, so observation ends when the view is destroyed and a
        // new view does not add a second observer.
        sosState.observe(getViewLifecycleOwner());
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes a pending deep link callback so it cannot run after the fragment is destroyed.
        if (deepLinkHandler != null && deepLinkRunnable != null)
            deepLinkHandler.removeCallbacks(deepLinkRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        detachListeners();
        animatorSetLayout.unbind();
        animatorSetLayout.clear();
        TopSnackbar.dismiss();
        trackRideViewModel.stopTracking();
        // Tracking and the polling timer are stopped in onStop as well. Stopping them again here
        // covers the view being destroyed without a matching stop.
        trackRideViewModel.pollingTimer.cancel();
        sosState.release();
        resetTrackRideState();
        paymentManager = null;
        mDialog.dismiss();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
        }
        dismissCoRiderDialog();
        dismissTrackDialog();
        NoGpsManager.INSTANCE
                .getGpsState()
                .q(this);
        NoGpsManager.INSTANCE
                .getGpsState()
                .r(null);
        NoGpsManager.INSTANCE
                .getLocationState()
                .q(this);
        NoGpsManager.INSTANCE
                .getLocationState()
                .r(null);
        analytics.trackScreenClosed();
        trackRideViewModel.subscriptions.dispose();
        cleanData(new Event<>(Boolean.TRUE));
        dismissAllDialogs();
        pollEventsManager.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLottie();
        isBackgrounded = true;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode) {
        super.onPictureInPictureModeChanged(isInPipMode);
        OLog.debug("PIP Track onPictureInPictureModeChanged-" + (isInPipMode));
        // mTrackRide must be non-null before any PiP change arrives.
        mTrackRide.setIsinPIPMode(isInPipMode);
        togglePip(isInPipMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetNavigation();
        // Visibility and active state are set to true here and set back to false in onStop, so
        // they hold only while the screen is resumed.
        mainViewModel7.getTrackRideVisibility().r(true);
        mainViewModel7.setTrackRideActive(true);
        trackRideViewModel.resumeTracking();
        observeChatMessages();
        updatePeekState(true, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSosState(true);
        // On start, PiP is restored if the view model still records PiP mode. Otherwise the card
        // sheet is hidden.
        if (trackRideViewModel.isInPipMode()) {
            togglePip(true);
        } else {
            hideCardSheet();
        }
        // isAutoRefresh is true from onStop until the next onStart, marking the time the screen
        // spends in the background.
        isAutoRefresh = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        isCallDriverTracked = false;
        isDialogShowing = false;
        isActivityStopped = true;
        mainViewModel7.getTrackRideVisibility().r(false);
        mainViewModel7.setTrackRideActive(false);
        cancelAnimation();
        ((NewMainActivity) requireActivity()).onTrackRideStopped();
        trackRideViewModel.pauseTracking();
        trackRideViewModel.stopTracking();
        trackRideViewModel.pollingTimer.cancel();
        removeObservers();
        isAutoRefresh = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sosState.bindView(view, getViewLifecycleOwner());
        OLog.debug("Track Ride Screen");
        setupScrollListeners();
        olaMapViewModel.setTrackingEnabled(false);
    }

    @Override
    public void onContinueBooking(String bookingId) {
        // Continuing a booking restarts the instrument payment flow.
        processInstrumentPayment();
    }

    public void bindPaymentStatusSheet(@NonNull PaymentStatusBottomSheet paymentStatusSheet,
                                       PaymentStatusSheet paymentStatusSheetModel, int leftDrawable) {
        // A non-empty image URL takes precedence. Otherwise the sheet shows the CTA with
        // leftDrawable.
        if (ObjectsUtils.isNotEmpty(paymentStatusSheetModel.getImgUrl())) {
            paymentStatusSheet.showWithImageUrl(paymentStatusSheetModel.getHeader(),
                    paymentStatusSheetModel.getSubheader(),
                    paymentStatusSheetModel.getCtaText(),
                    paymentStatusSheetModel.getImgUrl());
        } else {
            paymentStatusSheet.showWithButtonAndIcon(paymentStatusSheetModel.getHeader(),
                    paymentStatusSheetModel.getSubheader(),
                    paymentStatusSheetModel.getCtaText(),
                    leftDrawable);
        }
    }

    @Override
    public void onChangePaymentMethod() {
        animatorSetLayout.refreshCards();
    }

    public void bindPreClosurePayment(@NonNull PaymentStatusBottomSheet paymentStatusSheetContainer) {
        // Only the pre-closure config is null-checked. The configuration response itself must be
        // non-null.
        ConfigurationResponse configurationResponse = (ConfigurationResponse) ConfigRepository.getInstance().getConfiguration().f();

        PreClosurePaymentConfig preClosurePaymentConfig = configurationResponse.getPreClosurePaymentConfig();

        // With no pre-closure config, the sheet is not shown and no action listener is set.
        if (ObjectsUtils.isNotNull(preClosurePaymentConfig)) {
            String fare = "";
            // fareText must be non-null. If it is empty, "{{fare}}" is replaced with nothing. For
            // example, "Pay {{fare}}" with fareText "250" becomes "Pay 250", and every occurrence
            // is replaced.
            if (!fareText.isEmpty()) {
                fare = fareText;
            }
            String header = "";
            if (preClosurePaymentConfig.getHeader() != null) {
                header = preClosurePaymentConfig.getHeader().replace("{{fare}}", fare);
            }
            String subheader = "";
            if (preClosurePaymentConfig.getSubHeader() != null) {
                subheader = preClosurePaymentConfig.getSubHeader();
            }
            String iconUrl = "";
            if (preClosurePaymentConfig.getIconUrl() != null) {
                iconUrl = preClosurePaymentConfig.getIconUrl();
            }
            String offerIconUrl = "";
            if (preClosurePaymentConfig.getOfferIconUrl() != null) {
                offerIconUrl = preClosurePaymentConfig.getOfferIconUrl();
            }
            String offerText = "";
            if (preClosurePaymentConfig.getOfferText() != null) {
                // couponAmount must be non-null whenever the offer text is present, because
                // String.replace throws on a null replacement.
                offerText = preClosurePaymentConfig.getOfferText().replace("{{coupon_amt}}", couponAmount);
            }
            String ctaText = "";
            if (preClosurePaymentConfig.getCtaText() != null) {
                ctaText = preClosurePaymentConfig.getCtaText();
            }
            // This colour is used when the config gives no offer text colour.
            String offerTextColor = "#118840";
            if (preClosurePaymentConfig.getOfferTextColor() != null) {
                offerTextColor = preClosurePaymentConfig.getOfferTextColor();
            }

            paymentStatusSheetContainer.setActionListener(this::onPreClosureCtaClicked);

            paymentStatusSheetContainer.showWithInfo(header, subheader, ctaText, iconUrl, offerText, offerTextColor, offerIconUrl);
        }
    }

    /**
     * create ignores modelClass and always builds a TrackRideViewModel, so this factory must only
     * be asked for that class.
     */
    private static class TrackRideViewModelFactory implements ViewModelProvider.Factory {
        private final RideServiceViewModel rideViewModel;
        private final ChatViewModel chatViewModel;
        private final BrandingViewModel brandingViewModel;
        private final PaymentsViewModel paymentViewModel;
        private final TrackRideNavigator.NavigationHandler navigationHandler;
        private final PickupNotesManager pickupNoteManager;

        public TrackRideViewModelFactory(RideServiceViewModel rideViewModel,
                                         ChatViewModel chatViewModel,
                                         BrandingViewModel brandingViewModel,
                                         PaymentsViewModel paymentViewModel,
                                         TrackRideNavigator.NavigationHandler navigationHandler,
                                         PickupNotesManager pickupNoteManager) {
            this.rideViewModel = rideViewModel;
            this.chatViewModel = chatViewModel;
            this.brandingViewModel = brandingViewModel;
            this.paymentViewModel = paymentViewModel;
            this.navigationHandler = navigationHandler;
            this.pickupNoteManager = pickupNoteManager;
        }


        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new TrackRideViewModel(rideViewModel,
                    chatViewModel,
                    brandingViewModel,
                    paymentViewModel,
                    navigationHandler,
                    pickupNoteManager);
        }
    }

    /**
     * Like the factory above, this always returns a PaymentsViewModel whatever class is requested.
     */
    private static class PaymentsViewModelFactory implements ViewModelProvider.Factory {
        private final PaymentsCallback callback;

        public PaymentsViewModelFactory(PaymentsCallback callback) {
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PaymentsViewModel(callback);
        }
    }
}
