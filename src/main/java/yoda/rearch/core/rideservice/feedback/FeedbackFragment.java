/*
 * Shows the post-ride rating dialog, where the user picks stars, reasons from FeedbackViewModel's
 * reason map, an optional comment and an optional driver tip. onCreateView must set up the view
 * models before the UI, the observers and the payment state, because they all read
 * feedbackViewModel. A submit either posts the rating (with any tip) through submitDriverRating,
 * or launches a wallet payment activity whose result comes back through onActivityResult. A
 * pending UPI collect shows an acceptance panel, with a countdown and server polling driven by
 * pollHandler messages. The same dialog hosts the safety entry points: the SOS layout, the
 * emergency bottom sheet, and the police and safety-line requests made through the SOS repository.
 */
package yoda.rearch.core.rideservice.feedback;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.CallPoliceCommand;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.BannerStrip;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.DriverTipPaymentResponse;
import com.lorvinor.customer.model.FeedbackMetaData;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.InfoDetails;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PaymentPollResponse;
import com.lorvinor.customer.model.PaymentResponse2;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.TimerConfigData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.amazonpaywallet.utils.WalletDimensions;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.paytmwallet.utils.PaytmWalletIconSizes;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletSizes;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.squareup.phrase.Phrase;

import daltetia.BannerInfoViewType1;
import daltetia.feedback.SimpleRatingBar;
import daltetia.model.CategoryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.parceler.Parcels;

import yoda.extensions.ToastExtensionsKt;
import yoda.nogps.GpsStateManager;
import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.core.rideservice.safety.SafetyUtils;
import yoda.rearch.core.rideservice.safety.SosEmergencyAnalytics;
import yoda.rearch.core.rideservice.safety.SosEmergencyLayout;
import yoda.rearch.core.rideservice.trackride.EmergencyDialogView;
import yoda.rearch.inapprating.InAppRatingManager;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.track.DtmfResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.sos.SosIntentBuilder;
import yoda.sos.model.SosData;
import yoda.sos.ui.SosCountdownActivity;
import yoda.ui.GreyProgressDialog;
import yoda.utils.ObjectsUtils;
import yoda.utils.ui.AnimationController;
import quanolor.clicklistener.DebounceClickListener;

public class FeedbackFragment extends DialogFragment implements DebounceClickListener,
        PaymentCallbacks, Handler.Callback, SosEmergencyLayout.SosActionListener {

    /**
     * Static, so it is shared by every instance. It is set only when a started countdown had time
     * left, and cleared by cancelUpiTimer, so a second fragment cannot start a parallel countdown.
     */
    private static boolean timerRunning;
    /**
     * Static countdown for the UPI acceptance panel. cancelUpiTimer cancels and nulls it, and
     * onDestroyView calls that so the timer does not keep writing into destroyed views.
     */
    private static CountDownTimer countDownTimer;
    private static final String ARG_SOURCE = "source";
    /**
     * Comes first from the "source" argument. bindInitialState replaces it with inbox.source when
     * that has text. The value "track_ride" hides the get-support button.
     */
    private String source = "";
    /**
     * Whole-star rating: readArguments truncates the float argument (for example 4.7f becomes 4),
     * and onRatingChanged updates it. Zero means no star has been chosen.
     */
    private int selectedRating;
    private boolean isAutomaticTrigger;
    private MainActivityViewModel mainActivityViewModel;
    private RideServiceViewModel rideServiceViewModel;
    private FeedbackViewModel feedbackViewModel;

    private AppCompatImageView closeButton;
    private AppCompatTextView descriptionText;
    private AppCompatTextView titleText;

    private ConstraintLayout feedbackParent;
    private AppCompatTextView rateRideTitle;
    private AppCompatTextView rateRideSubtitle;
    private SimpleRatingBar ratingBar;
    private RecyclerView reasonsRecycler;
    private FeedbackAdapter reasonsAdapter;
    private AppCompatEditText feedbackEditText;
    private AppCompatTextView submitButton, getSupportButton;
    private AppCompatTextView supportText;
    private ViewGroup buttonLayout;
    private View notchView;
    private boolean ratingSubmitted = false;
    private AppCompatImageView carImage;
    private AppCompatImageView driverImage;

    private FrameLayout coinLayout;

    /**
     * Reason texts in the order the user picked them; these are joined into the submitted
     * "reasons" string. selectedReasonMap keys adapter positions instead, and getSelectedReasons
     * reads it. onRatingChanged resets both.
     */
    private List<String> selectedReasons;
    private HashMap<Integer, Boolean> selectedReasonMap;
    private NestedScrollView scrollView;
    /**
     * Set on submit and read by dismiss to decide on the in-app rating prompt. resetAndDismiss
     * nulls it, so closing without submitting never prompts.
     */
    private String ratingValue;
    /**
     * Runs the delayed FTUX hide. onStop and dismissSafetyOverlay remove everything queued on it.
     */
    private Handler uiHandler = new Handler();
    private ViewGroup feedbackParentLayout;
    private BottomSheetDialog bottomSheet;
    private ProgressDialogManager progressDialogManager;
    private ViewGroup sheetParentView;
    private DismissCallback dismissCallback;
    private boolean dismissOnResume;
    /**
     * When true, onDismiss publishes tipPaymentResponse to the service config. handlePollResult
     * clears it once a UPI poll reaches a final status, because that path publishes the tipping
     * status itself.
     */
    private boolean notifyOnDismiss = true;
    private AnimationController animationController;
    private GreyProgressDialog progressDialog;
    /**
     * Cancelling the progress dialog closes the whole feedback dialog, not just the spinner.
     */
    private final GreyProgressDialog.CancelCallback cancelCallback = () -> dismiss();
    //tipping related views
    private ConstraintLayout tippingLayout;
    private AppCompatTextView tippingTitleText;
    private AppCompatTextView tippingDescriptionText;
    private RecyclerView tippingRecycler;
    /**
     * Index of the chosen tip chip, -1 for none. TippingAdapter receives it when setupTipping
     * builds the list.
     */
    private int selectedTipIndex = -1;
    private String paymentMode;
    private AppCompatImageView paymentModeImage;
    private AppCompatTextView paymentModeText;
    private String instrumentId;
    /**
     * Zero means no tip. onTipChanged sets it and clears it again when the same amount is tapped
     * twice, and submitRating uses it to choose the submit path.
     */
    private double tipAmount;
    /**
     * Copied from the inbox at submit time. markCampaignDone needs it to close the campaign once a
     * payment or rating succeeds.
     */
    private String campaignId;
    private BottomSheetDialog emergencyBottomSheet;
    /**
     * Rebuilt by setSosAction before each emergency action, so it always carries the latest action
     * and booking ids.
     */
    private SosData sosData;
    private String currencySymbol;
    private ConstraintLayout safetyFtuxLayout;
    /**
     * Taken from the inbox. It chooses between the floating close button and the header close
     * button, and it blocks the tap-outside close.
     */
    private boolean fullscreenPopUp = false;
    private SosEmergencyLayout sosLayout;
    private FeedbackViewHolder.FeedbackItemListener itemListener =
            (reason, position, selected) -> handleReasonSelected(reason, position, selected);
    private AppCompatImageView closeFab;

    @SuppressLint("ResourceType")
    private SimpleRatingBar.OnRatingBarChangeListener ratingChangeListener =
            (simpleRatingBar, rating, fromUser) -> onRatingChanged(simpleRatingBar, rating, fromUser);
    /**
     * Kept so setupTipping can remove the previous decoration before adding a new one; otherwise
     * repeated setup would stack the spacing.
     */
    private SpacingItemDecoration itemDecoration;
    private BottomSheetMessageDialog dialogHelper;
    private PaymentFlowController paymentFlowController;
    /**
     * Latest successful poll result; handlePollResource stores it before checking the payment
     * status.
     */
    private PaymentPollResponse pollResponse;
    /**
     * Bound to this fragment as Handler.Callback, so poll messages (what 989) arrive in
     * handleMessage. cancelPoll clears it.
     */
    private Handler pollHandler;
    private View upiAcceptanceLayout;
    private AppCompatTextView upiTimerText;
    private BottomSheetMessageDialog messageDialog;
    /**
     * Response of a successful rating submission. showUpiCollect will not run without it, and
     * onDismiss forwards it.
     */
    private DriverTipPaymentResponse tipPaymentResponse;

    /**
     * Result of the safety-line token request. Only a response with a phone number closes the
     * emergency sheet and dials; anything else is just recorded. The loader is hidden in every
     * outcome.
     */
    private ResponseListener<DtmfResponse, HttpsErrorCodes> callPoliceListener = new ResponseListener<DtmfResponse, HttpsErrorCodes>() {

        @Override
        public void onSuccess(DtmfResponse response) {
            hideLoader();
            if (response != null && ObjectsUtils.hasText(response.getPhoneNumber())) {
                SafetyAnalytics.trackDtmfResponse("Success", true);
                dismissDialogSafely();
                placeCall(response.getPhoneNumber());
            } else {
                SafetyAnalytics.trackDtmfResponse("Success", false);
            }
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes error) {
            hideLoader();
            SafetyAnalytics.trackDtmfResponse("Failed", false);
        }
    };


    private EmergencyDialogView.EmergencyActionListener emergencyActionListener = new EmergencyDialogView.EmergencyActionListener() {

        @Override
        public void onSafetyLineClick() {
            SafetyAnalytics.trackCallSafetyLineClick();
            showLoader();
            sendCallPoliceRequest();
        }

        @Override
        public void onShareTripClick() {
            SafetyAnalytics.trackNotifyEmergencyContacts();
            dismissDialogSafely();
            setSosAction("call_ec");
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_FROM_EMERGENCY_FLOW", true);
            bundle.putParcelable("SOS_DATA", Parcels.wrap(sosData));
            mainActivityViewModel.getNavigationPresenter().navigateForResult(FeedbackFragment.class.getName(),
                    NavDestination.EMERGENCY_CONTACTS, 1225, bundle);
            resetAndDismiss();
        }

        @Override
        public void onCallPolice(@NotNull String message, boolean isEnabled, String bookingId, String errorMessage, int disableButtonCount) {
            SafetyAnalytics.trackCallPoliceClick(isEnabled);
            setSosAction("call_police_and_no_ivr_play");
            feedbackViewModel.markCallPoliceClicked();
            sendSosData();
            if (isEnabled) {
                CustomerSession customerSession = DataManager.getInstance(getContext()).getCustomerSession();
                if (ObjectsUtils.hasText(bookingId) && bookingId.equalsIgnoreCase(customerSession.getSOSBookingId()) &&
                        customerSession.getSosBookingDisableTextCount() < disableButtonCount) {
                    showPoliceConfirmation();
                } else if (ObjectsUtils.hasText(errorMessage)) {
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                callSosNumber(message);
            }
            dismissDialogSafely();
        }

        @Override
        public void onDismiss() {
            dismissDialogSafely();
        }
    };

    /**
     * A success increments the session counter that onCallPolice compares with disableButtonCount.
     * A failure toasts the error's text, then its message, then the generic text, whichever is
     * first to have content.
     */
    private ResponseListener<SosResponse, HttpsErrorCodes> sosRequestListener = new ResponseListener<SosResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(SosResponse response) {
            SafetyAnalytics.trackInformPoliceApiResponse("Success");
            dialogHelper.hideLoader();
            showSosSuccess(response);
            CustomerSession customerSession = getCustomerSession();
            customerSession.setSosBookingDisableTextCount(customerSession.getSosBookingDisableTextCount() + 1);
        }

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes callbackError) {
            String errorMessage = null;
            if (callbackError != null) {
                if (ObjectsUtils.hasText(callbackError.getText())) {
                    errorMessage = callbackError.getText();
                } else if (ObjectsUtils.hasText(callbackError.getMessage())) {
                    errorMessage = callbackError.getMessage();
                }
            }
            if (!ObjectsUtils.hasText(errorMessage)) {
                errorMessage = getString(R.string.generic_failure_desc);
            }
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            SafetyAnalytics.trackInformPoliceApiResponse("Failure");
            dialogHelper.hideLoader();
        }
    };

    /**
     * A failure resubmits the SOS with isAutomatic false, passing the same listeners again; a
     * success does nothing here because sosRequestListener handles the result.
     */
    private ResponseListener<SosResponse, HttpsErrorCodes> submitFailureListener = new ResponseListener<SosResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(SosResponse response) {
        }

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes callbackError) {
            submitFeedback(false);
        }
    };

    /**
     * The keys here must match readArguments. No source is set, so source stays empty unless the
     * inbox provides one.
     */
    public static Bundle createArgs(boolean automatic, float rating) {
        Bundle bundle = new Bundle();
        bundle.putFloat("rating", rating);
        bundle.putBoolean("is_automatic_trigger", automatic);
        return bundle;
    }

    /**
     * Package-level accessor so ScrollToTopRunnable can reach the private scroll view.
     */
    static NestedScrollView getScrollView(FeedbackFragment fragment) {
        return fragment.scrollView;
    }

    /**
     * Creates the progress manager on first use; hideLoader does nothing until it exists.
     */
    private void showLoader() {
        if (progressDialogManager == null) {
            progressDialogManager = new ProgressDialogManager(getContext());
        }
        if (progressDialogManager != null) {
            progressDialogManager.show();
        }
    }

    /**
     * Copies the strip's text, colours and icon into a banner model with a fixed corner radius of
     * 6 and returns the inflated view.
     */
    private View createBannerView(BannerStrip stripModel) {

        BannerInfoViewType1 bannerView = new BannerInfoViewType1(requireContext());
        CategoryInfo.BannerInfo bannerInfo = new CategoryInfo.BannerInfo();
        bannerInfo.text = stripModel.getText();
        bannerInfo.textColor = stripModel.getTextColor();
        bannerInfo.iconUrl = stripModel.getIconUrl();
        bannerInfo.backgroundColor = stripModel.getBgColor();
        bannerInfo.cornerRadius = 6;
        bannerView.bind(bannerInfo);
        return bannerView.getView();
    }

    /**
     * The framework recreates fragments through this no-argument constructor; arguments must go
     * through newInstance.
     */
    public FeedbackFragment() {
    }

    public static FeedbackFragment newInstance(Bundle bundle) {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        feedbackFragment.setArguments(bundle);
        return feedbackFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be NewMainActivity, because its display sizes the animation controller.
        // initViewModels has to come first: initUi, observeViewModel and loadPaymentInfo all read
        // feedbackViewModel or the views.
        View rootView = inflater.inflate(R.layout.new_fragment_feedback, container, false);
        animationController = new AnimationController(((NewMainActivity) getContext()).getWindowManager().getDefaultDisplay());
        initViewModels();
        initUi(rootView);
        observeViewModel();
        initPayment();
        readArguments();
        loadPaymentInfo();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an inbox nothing can be bound, and bindHeader reads inbox.bannerStrip, so the
        // dialog records the state and closes before binding.
        if (feedbackViewModel.getFeedbackInbox() == null) {
            ServiceAnalytics.trackInvalidState(getClass().getSimpleName());
            dismiss();
            return;
        }
        feedbackViewModel.loadFeedbackInbox();
        bindViews();
        bindInitialState();
    }

    /**
     * Sends the SOS with the profile's location and user id; both are null when no profile is
     * stored. sosRequestListener handles success, and submitFailureListener handles failure.
     */
    private void submitFeedback(boolean isAutomatic) {
        UserProfile profile = DataManager.getInstance(getContext()).getUserInfo();
        Location location = null;
        String userId = null;
        if (profile != null) {
            location = profile.getUserLocation();
            userId = profile.getUserId();
        }
        feedbackViewModel.getSosRepository().triggerSos(isAutomatic, sosData, location, userId,
                sosRequestListener, submitFailureListener);
    }

    private HashMap<String, ArrayList<String>> buildReasonMap() {
        HashMap<String, ArrayList<String>> reasonMap = new HashMap<>();
        List<String> reasons = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.driver_rating_reasons)));
        // Provide the same reasons for every star count
        for (int i = 1; i < 6; i++) {
            // All five star keys share one list object, so changing the list for one rating
            // changes it for all. The cast holds because the list was built as an ArrayList.
            reasonMap.put(String.valueOf(i), (ArrayList<String>) reasons);
        }
        return reasonMap;
    }

    private void initViewModels() {
        // Activity-scoped, and it must exist before createViewModel, which hands it to the
        // factory.
        rideServiceViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        feedbackViewModel = createViewModel();
    }

    private void initPayment() {
        currencySymbol = getCustomerSession().getCurrencySymbol();
        pollHandler = new Handler(this);
        // Tipping payment controller, with this fragment receiving the PaymentCallbacks.
        paymentFlowController = PaymentFlowController.create((AppCompatActivity) getActivity(), "driver_tipping",
                null, "", this);
        mainActivityViewModel = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
    }

    private void observeViewModel() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed even
        // though the view model lives on.
        feedbackViewModel.getReasonsMap().observe(getViewLifecycleOwner(), this::onReasonMapChanged);
        feedbackViewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), this::showProgress);
        feedbackViewModel.getMetadataLiveData().observe(getViewLifecycleOwner(), this::bindMetadata);
        GpsStateManager.INSTANCE.getLocationEnabled().observe(getViewLifecycleOwner(), this::onLocationEnabled);
    }

    /**
     * Builds the safety-line token request from the inbox and the device's current location. With
     * no inbox, every argument stays null.
     */
    private void sendCallPoliceRequest() {
        FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();
        String bookingId = null;
        String crn = null;
        LocationData location = null;
        String countryCode = null;
        if (inbox != null) {
            bookingId = inbox.bookingId;
            crn = inbox.crn;
            Location currentLocation = DataManager.getInstance(getContext()).getCurrentLocation();
            location = new LocationData("", new LatLng(
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude())
            );
            countryCode = inbox.countryCode;
        }
        feedbackViewModel.getSosRepository()
                .getDtmfToken(bookingId, crn, location, countryCode, callPoliceListener);
    }

    /**
     * A successful result with a "message" extra closes the dialog. A successful result without
     * one pops the back stack now if the fragment is resumed, or otherwise at its next resume. A
     * failed result with extras shows its header and message, falling back to the generic texts.
     */
    private void handleSupportResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (ObjectsUtils.isNotNull(data) && ObjectsUtils.isNotNull(data.getExtras())
                    && ObjectsUtils.hasText(data.getStringExtra("message"))) {
                hideLoadingAndDismiss();
            } else if (isResumed()) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            } else {
                // Leave the screen once the fragment is back in the foreground
                getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onResume(@NonNull LifecycleOwner owner) {
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }
        } else if (data != null && data.getExtras() != null) {
            feedbackViewModel.isLoading.setValue(Boolean.FALSE);
            showFailureDialog(data.getExtras() != null && data.getStringExtra("header") != null
                            ? data.getStringExtra("header") : getString(R.string.generic_failure_header),
                    data.getExtras() != null && data.getStringExtra("message") != null
                            ? data.getStringExtra("message") : getString(R.string.generic_failure_desc),
                    R.drawable.icr_failure_dialog_image_shadow, this::dismiss);
        }
    }

    /**
     * Forwards GPS on/off changes so the SOS layout can react to location availability.
     */
    private void onLocationEnabled(Boolean isEnabled) {
        sosLayout.onLocationEnabled(isEnabled);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (dismissOnResume) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!sosLayout.activateIfSosActive(true)
                && feedbackViewModel.isSafetyIssueSelected(getSelectedReasons(), selectedRating)
                && sosLayout.getVisibility() == View.VISIBLE) {
            sosLayout.startPulse(false, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        sosLayout.stopPulse();
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        cancelUpiTimer();
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        trackFeedbackInteraction();
        if (upiAcceptanceLayout.getVisibility() == View.VISIBLE) {
            cancelUpiTimer();
            cancelPoll();
            upiAcceptanceLayout.setVisibility(View.GONE);
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (tipPaymentResponse != null && notifyOnDismiss) {
            rideServiceViewModel.getServiceConfig().setValue(tipPaymentResponse);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        requestInAppRating(ratingValue);
    }

    private void readArguments() {
        if (getArguments() != null) {
            source = getArguments().getString(ARG_SOURCE);
            // Truncates the float rating; for example 3.9f becomes 3.
            selectedRating = (int) getArguments().getFloat("rating", 0.0F);
            isAutomaticTrigger = getArguments().getBoolean("is_automatic_trigger", false);
        }
    }

    /**
     * Runs for user and programmatic changes. It resets the reasons, the comment box and the
     * safety hints, loads the reasons for the new star count, refreshes the description, the
     * support and reason visibility and the submit state, then expands the sheet to full screen
     * and scrolls to the bottom.
     */
    private void onRatingChanged(SimpleRatingBar ratingBar,
                                 float rating,
                                 boolean fromUser) {
        // Re-tapping the star that is already selected (for example 4 while 4 is set) changes
        // nothing; programmatic calls always go through.
        if (selectedRating == rating && fromUser && rating > 0) {
            return;
        }
        updateRatingText(fromUser);
        selectedReasons.clear();

        ratingBar.setFillColor(getResources().getColor(R.color.dk_rating_star_selected_golden));
        ratingBar.setPressedFillColor(getResources().getColor(R.color.dk_rating_star_selected_golden));

        getSupportButton.setText(ObjectsUtils.hasText(feedbackViewModel.getSupportCtaText()) ? feedbackViewModel.getSupportCtaText()
                : getContext().getString(R.string.get_support));
        supportText.setText(ObjectsUtils.hasText(feedbackViewModel.getSupportText()) ? feedbackViewModel.getSupportText()
                : getContext().getString(R.string.support_text));
        feedbackEditText.setVisibility(View.GONE);
        selectedReasonMap = new HashMap<>();
        resetSafetyViews();
        selectedRating = (int) rating;
        if (feedbackViewModel.getReasonsMap().getValue() != null) {
            // Raw cast, because the LiveData holds the reason map that buildReasonMap produced.
            updateReasons(selectedRating, (HashMap) feedbackViewModel.getReasonsMap().getValue());
        }
        buttonLayout.setVisibility(View.VISIBLE);

        updateDescription(selectedRating);
        updateGetSupportVisibility(selectedRating);
        if (AccessibilityUtils.isAccessibilityEnabled(getContext())) {
            AccessibilityUtils.announceText(ratingBar,
                    Phrase.from(getContext()
                            .getString(R.string.you_rated_with_stars))
                            .put("rating", selectedRating)
                            .format()
                            .toString()
            );
        }
        // Submit needs at least one star; onTipChanged can also enable it.
        submitButton.setEnabled(selectedRating > 0);
        updateTipSelection(selectedRating, tipAmount);
        rateRideTitle.setVisibility(selectedRating > 0 ? View.GONE : View.VISIBLE);
        // Once the title is hidden, the rating bar gets top and bottom margins to fill the freed
        // space.
        if (selectedRating > 0 && rateRideTitle.getVisibility() != View.VISIBLE) {
            setMargins(ratingBar, 0,
                    getResources().getDimensionPixelSize(R.dimen.dk_margin_24),
                    0, getResources().getDimensionPixelSize(R.dimen.dk_margin_35));
        }
        // A user clearing the bar to zero gets one star instead, which calls this listener again.
        if (fromUser && selectedRating == 0) {
            this.ratingBar.setRating(1.0f);
        }

        // Assumes the sheet's parent is a ConstraintLayout; the cast fails otherwise. Both
        // dimensions become MATCH_PARENT so the rated sheet takes the full screen.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sheetParentView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        sheetParentView.setLayoutParams(params);

        notchView.animate().alpha(0).start();
        closeButton.setVisibility(View.VISIBLE);
        closeFab.setVisibility(View.GONE);
        // Posted so the scroll happens after the new reasons have been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
                feedbackEditText.clearFocus();
            }
        });
    }

    /**
     * Relabels submit as "update" only for a user change on a booking that already has a rating,
     * either in the inbox metadata or in the inbox itself.
     */
    private void updateRatingText(boolean fromUser) {
        FeedbackInbox feedbackInbox = feedbackViewModel.getFeedbackInbox();
        FeedbackMetaData feedbackMetadata = ObjectsUtils.isNotNull(feedbackInbox) ? feedbackInbox.feedbackMetadata : null;
        if (fromUser && (feedbackMetadata != null && feedbackMetadata.getRating() > 0 ||
                feedbackInbox != null && feedbackInbox.rating > 0)) {
            submitButton.setText(R.string.update);
        }
    }

    private void initUi(View view) {
        selectedReasonMap = new HashMap<>();
        reasonsRecycler = view.findViewById(R.id.feedback_reasons);
        tippingRecycler = view.findViewById(R.id.rv_tipping);
        scrollView = view.findViewById(R.id.scroll_layout);
        rateRideTitle = view.findViewById(R.id.tv_rate_ride);
        rateRideSubtitle = view.findViewById(R.id.tv_rate_ride_subtitle);
        ratingBar = view.findViewById(R.id.new_rating_bar);
        closeButton = view.findViewById(R.id.feedback_close);
        submitButton = view.findViewById(R.id.submit_rating);
        getSupportButton = view.findViewById(R.id.get_support);
        supportText = view.findViewById(R.id.support_text);
        titleText = view.findViewById(com.razorpay.R.id.title);
        feedbackEditText = view.findViewById(R.id.tv_feedback);
        carImage = view.findViewById(R.id.img_car);
        driverImage = view.findViewById(R.id.img_driver);
        descriptionText = view.findViewById(R.id.tv_description);
        tippingTitleText = view.findViewById(R.id.tipping_title);
        tippingDescriptionText = view.findViewById(R.id.tipping_description);
        tippingLayout = view.findViewById(R.id.tipping_layout);
        paymentModeImage = view.findViewById(R.id.payment_mode_image_view);
        paymentModeText = view.findViewById(R.id.payment_mode_text);
        closeFab = view.findViewById(R.id.fab_close);
        feedbackParentLayout = view.findViewById(R.id.feedback_parent_layout);
        sheetParentView = view.findViewById(R.id.sheet_parent_view);
        buttonLayout = view.findViewById(R.id.btn_layout);
        coinLayout = view.findViewById(R.id.coin_layout);
        feedbackParent = view.findViewById(R.id.feedback_parent);
        dialogHelper = new BottomSheetMessageDialog(requireContext());
        upiAcceptanceLayout = view.findViewById(R.id.vpa_acceptance_layout);
        upiTimerText = upiAcceptanceLayout.findViewById(R.id.acceptance_time_left);
        messageDialog = new BottomSheetMessageDialog(requireContext());
        selectedReasons = new ArrayList<>();
        // Reasons are laid out in a two-column grid.
        reasonsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        reasonsAdapter = new FeedbackAdapter(itemListener);
        reasonsRecycler.setAdapter(reasonsAdapter);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getSupportButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        closeFab.setOnClickListener(this);
        feedbackParentLayout.setOnClickListener(this);
        feedbackEditText.setOnFocusChangeListener(this::onFeedbackFocusChanged);
        // Disabled until a star or a tip is chosen.
        submitButton.setEnabled(false);
        progressDialog = new GreyProgressDialog();
        progressDialog.setBackgroundColorRes(com.razorpay.R.color.transparent);
        progressDialog.setCancelCallback(cancelCallback);
        // Watches scrolling so the close button gains a background once the content scrolls under
        // it.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::updateCloseElevation);
        notchView = view.findViewById(R.id.notch);
        sosLayout = view.findViewById(R.id.ride_sos_emergency);
        safetyFtuxLayout = view.findViewById(R.id.safety_ftux_layout);
    }

    public void bindViews() {
        bindHeader();
        populateView();
    }

    /**
     * Records whether tips were offered; the tipping block is filled only when the inbox has a
     * non-empty tip list.
     */
    private void populateView() {
        String bannerText = null;
        FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();

        if (ObjectsUtils.isNotNull(inbox) && ObjectsUtils.isNotNull(inbox.bannerStrip)) {
            bannerText = inbox.bannerStrip.getText();
        }
        if (ObjectsUtils.isNotNull(inbox) && hasTips(inbox)) {
            FeedbackAnalytics.trackRatingScreenShown(true, isAutomaticTrigger, bannerText);
            if (ObjectsUtils.isNotNull(inbox.driverTipping)) {
                tippingTitleText.setText(inbox.driverTipping.getTippingTitle());
                tippingDescriptionText.setText(inbox.driverTipping.getHeader());
            }
            paymentModeImage.setImageResource(getPaymentIcon(paymentMode));
            setupTipping(inbox);
        } else {
            FeedbackAnalytics.trackRatingScreenShown(false, isAutomaticTrigger, bannerText);
        }
    }

    /**
     * Always shows the SOS layout, but binds data only when the timer config for the ride end time
     * carries a toolkit flag.
     */
    private void bindSafetyLayout(DriverRatingResponse.Metadata metadata) {
        sosLayout.setVisibility(View.VISIBLE);
        FeedbackInbox feedbackInbox = feedbackViewModel.getFeedbackInbox();
        if (feedbackInbox != null) {
            TimerConfigData configData = findTimerConfig();
            if (configData != null && configData.isSafetyToolkitEnabled() != null) {
                sosLayout.bindData(configData.isSafetyToolkitEnabled(), feedbackInbox.vehicleDetails, feedbackInbox.bookingId,
                        feedbackInbox.categoryId, this, metadata);
            }
        }
    }

    /**
     * onViewCreated returns early when the inbox is missing, so the banner lookup below always has
     * an inbox.
     */
    private void bindHeader() {
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(),
                        new RoundedCorners((int) requireContext().getResources()
                                .getDimension(R.dimen.dk_margin_25)));
        FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();
        if (inbox != null) {
            titleText.setText(inbox.rateTitle);
            rateRideTitle.setText(inbox.rateRideHeader);
            rateRideSubtitle.setText(inbox.rateRideSubHeader);
            if (selectedRating > 0) {
                ratingBar.setRating(selectedRating);
            }
            GlideHelper.withView(driverImage).load(inbox.driverUrl).apply(options)
                    .placeholder(R.drawable.icr_driver_default_image).into(driverImage);
            driverImage.setVisibility(View.VISIBLE);
            carImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dk_const_80);
            carImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dk_const_44);
            carImage.setPadding(0, 0, 0, 0);
            // For this category the car image is hidden but still keeps its space.
            if ("bike_package".equalsIgnoreCase(inbox.categoryId)) {
                carImage.setVisibility(View.INVISIBLE);
            }
            GlideHelper.withView(carImage).load(inbox.cabUrl).placeholder(R.drawable.icr_cab_sedan).into(carImage);
        }
        bindBannerStrip(inbox.bannerStrip);
    }

    /**
     * Each call appends another banner view without removing earlier ones.
     */
    private void bindBannerStrip(BannerStrip strip) {
        if (ObjectsUtils.isNotNull(strip)) {
            coinLayout.setVisibility(View.VISIBLE);
            coinLayout.addView(createBannerView(strip));
        } else {
            coinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The inbox's source overrides the argument; "track_ride" hides get support before any rating
     * is chosen.
     */
    private void bindInitialState() {
        if (feedbackViewModel != null && feedbackViewModel.getFeedbackInbox() != null) {
            FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();
            if (inbox != null) {
                fullscreenPopUp = inbox.fullscreenPopUp;
                if (ObjectsUtils.hasText(inbox.source)) {
                    source = inbox.source;
                }
            }
        }
        if ("track_ride".equalsIgnoreCase(source)) {
            getSupportButton.setVisibility(View.GONE);
        } else {
            getSupportButton.setVisibility(View.VISIBLE);
        }
        submitButton.setVisibility(View.VISIBLE);
        updateCloseButton();
        if (selectedRating > 0) {
            ratingBar.setRating(selectedRating);
        }
    }

    /**
     * Showing goes through showIfNotShown, so repeated loading values do not stack dialogs.
     */
    private void showProgress(Boolean isLoading) {
        progressDialog.setCancelable(true);
        if (isLoading) {
            progressDialog.showIfNotShown(getChildFragmentManager());
        } else {
            progressDialog.dismiss();
        }
    }

    private void updateCloseButton() {
        if (fullscreenPopUp) {
            closeFab.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            closeFab.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deBounceOnClick(View view) {
        trackFeedbackInteraction();
        switch (view.getId()) {
            case R.id.fab_close:
            case R.id.feedback_close:
                trackClose(view.getId());
                resetAndDismiss();
                break;
            case R.id.feedback_parent_layout:
                // Tapping outside the sheet closes it only in the non-fullscreen layout.
                if (!fullscreenPopUp) {
                    trackCloseEvent("rating_fullscreen_close");
                    resetAndDismiss();
                }
                break;
            case R.id.get_support:
                openSupport(false);
                break;
            case R.id.submit_rating:
                if (StringUtils.isNetworkAvailable(getActivity())) {
                    // For example, four stars gives "4.0"; it is kept in ratingValue for the
                    // in-app rating check in dismiss. Reasons become a comma list, or null when
                    // none is picked.
                    String rating = ratingValue = getRatingString();
                    String reasons = ObjectsUtils.hasItems(selectedReasons) ? TextUtils.join(",", selectedReasons) : null;
                    FeedbackAnalytics.trackTipSubmitted(tipAmount, getRatingString(), source, getReasonsString(), getFeedbackText());
                    FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();
                    if (inbox != null) {
                        campaignId = inbox.campaignId;
                    }
                    submitRating(rating, reasons);
                    // The feedback repository is cleared right after the submit starts, so a
                    // recreated screen will not offer the same feedback again.
                    rideServiceViewModel.clearFeedbackRepository();
                    break;
                }
                // Offline submits only show a toast and leave the dialog open.
                ToastExtensionsKt.showToast(getActivity(), getString(R.string.no_internet_text),
                        getResources().getDimensionPixelSize(R.dimen.margin_68));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the booking, an interaction flag and the campaign on the profile held in
     * BookingRepository. Nothing is stored without a profile or an inbox.
     */
    private void trackFeedbackInteraction() {
        FeedbackInbox feedbackInbox = feedbackViewModel.getFeedbackInbox();
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null && feedbackInbox != null) {
            HashMap<String, Object> feedbackInteractionMap = new HashMap<>();
            feedbackInteractionMap.put("bid", feedbackInbox.bookingId);
            feedbackInteractionMap.put("feedback_interaction", Boolean.TRUE);
            feedbackInteractionMap.put("campaign_id", feedbackInbox.campaignId);
            userProfile.setFeedbackInteraction(feedbackInteractionMap);
        }
    }

    private void trackClose(int viewId) {
        if (viewId == R.id.fab_close) {
            trackCloseEvent("rating_fullscreen_close");
        } else {
            trackCloseEvent("rating_screen_close");
        }
    }

    private void trackCloseEvent(String event) {
        FeedbackAnalytics.trackFeedbackEvent(event, fullscreenPopUp, isAutomaticTrigger, source, tipAmount,
                getRatingString(), getReasonsString(), getFeedbackText());
    }

    /*
    * Rating shown on the bar, or "NA" when no star is selected.
    * */
    private String getRatingString() {
        if (ratingBar.getRating() > 0) {
            // For example, five stars gives "5.0", the value requestInAppRating looks for.
            return String.valueOf(ratingBar.getRating());
        } else {
            return "NA";
        }
    }

    /*
    * Selected reasons joined by commas, or "NA" when none is selected.
    * */
    private String getReasonsString() {

        if (ObjectsUtils.hasItems(selectedReasons)) {
            return TextUtils.join(",", selectedReasons);
        } else {
            return "NA";
        }
    }

    /**
     * Keeps the text list and the position map in step. A deselect removes the first matching
     * text. It then updates the support copy, shows the comment box when the view model requires a
     * comment, and refreshes the safety hints.
     */
    private void handleReasonSelected(String reason, int position, boolean selected) {
        if (selected) {
            selectedReasons.add(reason);
            selectedReasonMap.put(position, Boolean.TRUE);
        } else {
            selectedReasons.remove(reason);
            selectedReasonMap.put(position, Boolean.FALSE);
        }
        // The view model receives positions as strings, not texts, from getSelectedReasons.
        FeedbackAnalytics.trackSafetyAttributeSelected(feedbackViewModel.isSafetyIssueSelected(getSelectedReasons(), selectedRating));
        if (feedbackViewModel.isSafetyIssueSelected(getSelectedReasons(), selectedRating)) {
            getSupportButton.setText(ObjectsUtils.hasText(feedbackViewModel.getSafetySupportCtaText())
                    ? feedbackViewModel.getSafetySupportCtaText() : getString(R.string.get_support));
            supportText.setText(ObjectsUtils.hasText(feedbackViewModel.getSafetySupportText())
                    ? feedbackViewModel.getSafetySupportText() : getString(R.string.support_text));
        } else {
            getSupportButton.setText(ObjectsUtils.hasText(feedbackViewModel.getSupportCtaText())
                    ? feedbackViewModel.getSupportCtaText() : getString(R.string.get_support));
            supportText.setText(ObjectsUtils.hasText(feedbackViewModel.getSupportText())
                    ? feedbackViewModel.getSupportText() : getString(R.string.support_text));
        }
        animationController.scrollToView(scrollView, feedbackEditText);
        if (selectedReasons.size() > 0 && feedbackViewModel.isCommentRequired(getSelectedReasons(), selectedRating)) {
            feedbackEditText.setVisibility(View.VISIBLE);
            // Posted so the scroll to the top runs after the comment box becomes visible.
            scrollView.post(new ScrollToTopRunnable(this));
        } else {
            feedbackEditText.setVisibility(View.GONE);
        }
        handleSafetyVisibility();
    }

    /**
     * Safety reasons start the SOS pulse and the first-use hint only while the SOS layout is
     * visible; anything else clears them.
     */
    private void handleSafetyVisibility() {
        if (feedbackViewModel.isSafetyIssueSelected(getSelectedReasons(), selectedRating)
                && sosLayout.getVisibility() == View.VISIBLE) {
            sosLayout.startPulse(false, false);
            sosLayout.startPulse(false, false);
            showSafetyFtux();
        } else {
            resetSafetyViews();
        }
    }

    /**
     * Fades the safety FTUX overlay over the platform's medium animation time.
     */
    private void animateAlpha(float from, float to, Animator.AnimatorListener animatorListener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(safetyFtuxLayout, "alpha", from, to);
        animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    /**
     * Uses the server's description map when it has entries. Otherwise ratings 1 to 3 map to "what
     * went wrong" and 4 to 5 to "what went well". The result is handed to the view model factory.
     */
    private Map<String, String> getDescriptionMap() {
        CustomerSession customerSession = DataManager.getInstance(getContext()).getCustomerSession();
        Map<String, String> tempMap = null;
        if (ObjectsUtils.isNotNull(customerSession)
                && ObjectsUtils.isNotNull(customerSession.getConfigurationResponse())) {
            tempMap = customerSession.getConfigurationResponse().feedbackDescriptionMap;
        }
        if (!ObjectsUtils.hasEntries(tempMap)) {
            final String belowText = getContext().getString(R.string.what_went_wrong);
            final String aboveText = getContext().getString(R.string.what_went_well);
            tempMap = new HashMap<>();
            tempMap.put("1", belowText);
            tempMap.put("2", belowText);
            tempMap.put("3", belowText);
            tempMap.put("4", aboveText);
            tempMap.put("5", aboveText);
        }
        return tempMap;
    }

    private void sendSosData() {
        if (sosData != null) {
            feedbackViewModel.sendSos(sosData);
        }
    }

    /**
     * Shows the hint once per profile, and never while SOS is active. It hides itself after 4000
     * ms; positionSafetyFtux records that it was shown.
     */
    private void showSafetyFtux() {
        UserProfile userProfile = DataManager.getInstance(getContext()).getUserInfo();
        if (!userProfile.isRideEndSafetyFTUXShown() && !sosLayout.isSosActive()) {
            safetyFtuxLayout.setVisibility(View.VISIBLE);
            animateAlpha(0.0F, 1.0F, null);
            positionSafetyFtux(userProfile);
            uiHandler.postDelayed(this::hideSafetyFtuxDelayed, 4000L);
        }
    }

    /**
     * Sets GONE only when the fade ends. Clearing uiHandler here also cancels the pending
     * auto-hide.
     */
    private void dismissSafetyOverlay() {
        if (safetyFtuxLayout.getVisibility() == View.VISIBLE) {
            animateAlpha(1.0F, 0.0F, new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    safetyFtuxLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The pulse keeps running while SOS is active.
     */
    public void resetSafetyViews() {
        dismissSafetyOverlay();
        if (!sosLayout.isSosActive()) {
            sosLayout.stopPulse();
        }
    }

    /**
     * A rating of zero or less uses the list for "1". A missing or empty list leaves the adapter
     * unchanged.
     */
    private void updateReasons(int rating, HashMap<String, ArrayList<String>> reasonsMap) {
        ArrayList<String> reasons = reasonsMap.get(String.valueOf(rating <= 0 ? 1 : rating));
        if (ObjectsUtils.hasItems(reasons)) {
            reasonsAdapter.setItems(reasons);
        }
    }

    /**
     * A zero rating leaves the previous description in place.
     */
    private void updateDescription(int currentRating) {
        if (currentRating > 0) {
            String description = (String) feedbackViewModel.getExtraParams().get(String.valueOf(currentRating));
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For example, five stars hides support and four shows it, unless the source is "track_ride".
     */
    private void updateGetSupportVisibility(int currentRating) {
        getSupportButton.setVisibility(currentRating < 5 && !"track_ride".equalsIgnoreCase(source)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Scoped to this fragment. It needs resources, so it runs only once the fragment is attached.
     */
    private FeedbackViewModel createViewModel() {
        return ViewModelProviders.of(this,
                new FeedbackViewModelFactory(rideServiceViewModel, buildReasonMap(),
                        getDescriptionMap())).get(FeedbackViewModel.class);
    }

    /**
     * Waits for the SOS layout's layout pass, then sets the hint's right margin to half the
     * layout's width plus a margin dimension. For example, a width of 120 px and a dimension of 30
     * px give 90 px. The listener removes itself, so this runs once.
     */
    private void positionSafetyFtux(UserProfile userProfile) {
        ViewTreeObserver viewTreeObserver = sosLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // Anchor the FTUX bubble next to the SOS button once it has been laid out
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    sosLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = sosLayout.getWidth();
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ConstraintLayout.LayoutParams) safetyFtuxLayout.getLayoutParams();
                    layoutParams.rightMargin = width / 2 + getResources()
                            .getDimensionPixelSize(R.dimen.dk_margin_10);
                    safetyFtuxLayout.setLayoutParams(layoutParams);
                    userProfile.setIsRideEndSafetyFTUXShown(true);
                }
            });
        }
    }

    /**
     * The delayed hide can fire after detach, so it does nothing then.
     */
    private void hideSafetyFtuxDelayed() {
        if (isAdded()) {
            dismissSafetyOverlay();
        }
    }

    /**
     * While the comment box has focus the window pans so the keyboard does not cover it; on focus
     * loss the keyboard is hidden and panning stops.
     */
    private void onFeedbackFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            StringUtils.hideKeyboard(view);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Past 100 px of scroll the close button gets a white circle and raised elevation; near the
     * top it goes flat again.
     */
    private void updateCloseElevation() {
        if (scrollView.getScrollY() > 100) {
            closeButton.setBackgroundResource(R.drawable.circle_white);
            closeButton.setElevation(8.0F);
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(null);
        } else {
            closeButton.setBackgroundDrawable(null);
            closeButton.setElevation(1.0F);
        }
    }

    /**
     * Uses the bar's current rating, so a reason map arriving late still fills the grid for the
     * chosen star.
     */
    private void onReasonMapChanged(HashMap<String, ArrayList<String>> stringArrayListHashMap) {
        updateReasons((int) ratingBar.getRating(), stringArrayListHashMap);
    }

    /**
     * Refreshes the support copy when metadata arrives, then binds the SOS layout with it.
     */
    private void bindMetadata(DriverRatingResponse.Metadata metadata) {
        getSupportButton.setText(ObjectsUtils.hasText(feedbackViewModel.getSupportCtaText()) ? feedbackViewModel.getSupportCtaText()
                : getContext().getString(R.string.get_support));
        supportText.setText(ObjectsUtils.hasText(feedbackViewModel.getSupportText()) ? feedbackViewModel.getSupportText()
                : getContext().getString(R.string.support_text));
        bindSafetyLayout(metadata);
    }

    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Called only when hasTips holds, so tipCount is at least 1 and the width division is safe.
     */
    private void setupTipping(FeedbackInbox inbox) {
        int tipCount = ObjectsUtils.isNotNull(inbox.driverTipping) && ObjectsUtils.hasItems(inbox.driverTipping.getTips())
                ? inbox.driverTipping.getTips().size() : 0;
        tippingLayout.setVisibility(View.VISIBLE);
        tippingRecycler.setLayoutManager(new LinearLayoutManager(requireContext(),
                RecyclerView.HORIZONTAL, false) {
            // Splits the recycler width evenly after the gaps; for example, a width of 1000, a gap
            // of 24 and 4 tips give (1000 - 72) / 4 = 232 px each.
            private int getTipWidth() {
                return (getWidth() - (tipCount - 1) * getResources()
                        .getDimensionPixelSize(R.dimen.dk_margin_8)) / tipCount;
            }

            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                lp.width = getTipWidth();
                return true;
            }
        });
        TippingAdapter tippingAdapter = new TippingAdapter(selectedTipIndex, this::onTipChanged);
        if (itemDecoration != null) {
            tippingRecycler.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new SpacingItemDecoration(requireContext(), R.dimen.dk_margin_8);
        tippingRecycler.addItemDecoration(itemDecoration);
        if (ObjectsUtils.isNotNull(inbox.driverTipping)) {
            tippingAdapter.setTips(inbox.driverTipping.getTips());
        }
        tippingRecycler.setAdapter(tippingAdapter);
    }

    /**
     * Card modes show bullets and the last four characters of the title, so "Card 1234" becomes
     * "•••• 1234". Other modes show the title as it is.
     */
    private void showPaymentMode(PaymentResponse response) {
        if (response != null && response.instruments != null) {
            Instrument instrument = response.instruments.get(instrumentId);
            if (instrument != null && instrument.attributes != null) {
                if (!"credit_card".equalsIgnoreCase(paymentMode) &&
                        !"debit_card".equalsIgnoreCase(paymentMode)) {
                    paymentModeText.setText(instrument.attributes.title);
                } else {
                    String title = instrument.attributes.title;
                    if (ObjectsUtils.hasText(title)) {
                        String cardEnding = title.substring(title.length() - 4);
                        paymentModeText.setText("\u2022\u2022\u2022\u2022 " + cardEnding);
                    }
                }
            }
        }
    }

    /**
     * Reads the tip mode and instrument from the inbox, then labels the payment row from the view
     * model's payment details.
     */
    private void loadPaymentInfo() {
        FeedbackInbox feedbackInbox = feedbackViewModel.getFeedbackInbox();
        if (feedbackInbox != null && feedbackInbox.driverTipping != null) {
            paymentMode = feedbackInbox.driverTipping.getPaymentMode();
            instrumentId = String.valueOf(feedbackInbox.driverTipping.getEntityInstrumentId());
            showPaymentMode(feedbackViewModel.getPaymentDetails());
        }
    }

    /**
     * Tapping a new amount selects it and enables submit; tapping the same amount again clears the
     * tip to 0 but keeps the index and the enabled state. For example, 20 then 20 gives 0.
     */
    private void onTipChanged(double amount, int position) {
        if (tipAmount != amount) {
            submitButton.setEnabled(true);
            tipAmount = amount;
            selectedTipIndex = position;
        } else {
            tipAmount = 0.0;
        }
        FeedbackAnalytics.trackTipAmountChosen(tipAmount);
    }

    /**
     * True for the three wallet modes WalletUtils recognises; only these go through a payment
     * activity.
     */
    private boolean isUpiPaymentMode(String paymentMode) {
        return WalletUtils.isPhonePeWallet(paymentMode) || WalletUtils.isAmazonPayWallet(paymentMode)
                || WalletUtils.isPaytmWallet(paymentMode);
    }

    /**
     * The amount only feeds analytics; visibility depends on the rating alone.
     */
    private void updateTipSelection(int rating, double amount) {
        if (rating > 0) {
            FeedbackAnalytics.trackRatingReasonShown(rating, amount);
            reasonsRecycler.setVisibility(View.VISIBLE);
        } else {
            reasonsRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A tip paid by one of the three wallets goes through a payment activity. All other cases,
     * with or without a tip, go through the server call, which carries tipAmount.
     */
    private void submitRating(String rating, String reason) {
        if (tipAmount <= 0) {
            submitRatingToServer(rating, reason);
        } else if (isUpiPaymentMode(paymentMode)) {
            submitTipPayment(rating, reason);
        } else {
            submitRatingToServer(rating, reason);
        }
    }

    /**
     * The user agent comes from a new WebView. The result LiveData is observed with this fragment
     * as owner and handled by handleSubmitResult.
     */
    private void submitRatingToServer(final String rating, final String reason) {
        feedbackViewModel.submitDriverRating(tipAmount, rating, feedbackEditText.getText().toString().trim(), reason,
                TextUtils.join(",", getSelectedReasons()),
                new WebView(requireContext()).getSettings().getUserAgentString())
                .observe(this, this::handleSubmitResult);
    }

    /**
     * SUCCESS stores the response, closes the campaign and notifies the callback. A payment still
     * pending goes to handlePaymentResponse, while DONE, FAILED or no payment closes the dialog.
     * FAILURE shows the generic dialog, and LOADING shows the spinner.
     */
    private void handleSubmitResult(Resource resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS": {
                    tipPaymentResponse = (DriverTipPaymentResponse) resource.getData();
                    FeedbackAnalytics.trackTippingSucceeded();
                    PaymentResponse2 paymentResponse = resource.getData() != null
                            ? ((DriverTipPaymentResponse) resource.getData()).getPaymentResponse() : null;
                    markCampaignDone();
                    if (dismissCallback != null) {
                        dismissCallback.onDismiss();
                    }
                    if (ObjectsUtils.isNotNull(paymentResponse)) {
                        if (!"DONE".equalsIgnoreCase(paymentResponse.getPaymentStatus())
                                && !"FAILED".equalsIgnoreCase(paymentResponse.getPaymentStatus())) {
                            handlePaymentResponse(paymentResponse);
                            break;
                        }
                        dismiss();
                        break;
                    }
                    dismiss();
                    break;
                }
                case "FAILURE":
                    FeedbackAnalytics.trackTippingFailed();
                    showFailureDialog(getString(R.string.generic_failure_header),
                            getString(R.string.generic_failure_desc),
                            R.drawable.icr_failure_dialog_image_shadow, this::dismiss);
                    break;
                case "LOADING":
                    feedbackViewModel.isLoading.setValue(Boolean.TRUE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * VPA with collect enabled opens the UPI panel. The two modes in the second check close the
     * dialog. Other modes take neither branch and leave the dialog open.
     */
    private void handlePaymentResponse(PaymentResponse2 response) {
        if (ObjectsUtils.isNotNull(response) && ObjectsUtils.hasText(paymentMode)) {
            if ("VPA".equalsIgnoreCase(paymentMode) && feedbackViewModel.isUpiCollectEnabled()) {
                handleUpiCollect(response);
            }
            if ("ola_money".equalsIgnoreCase(paymentMode) || "OLA_CREDIT".equalsIgnoreCase(paymentMode)) {
                dismiss();
            }
        }
    }

    /**
     * Builds the rating params and the tipping gateway attributes, then hands them to the wallet
     * launcher that matches paymentMode.
     */
    private void submitTipPayment(String rating, String reason) {
        String feedbackText = ObjectsUtils.isNotNull(feedbackEditText.getText())
                ? feedbackEditText.getText().toString().trim() : null;
        Map<String, String> params = feedbackViewModel.buildSubmitParams(rating, feedbackText, reason,
                TextUtils.join(",", getSelectedReasons()));
        Map<String, Object> pgAttributes = feedbackViewModel.buildTippingParams(tipAmount,
                new WebView(requireContext()).getSettings().getUserAgentString());
        startTipPayment(instrumentId, paymentMode, params, pgAttributes);
    }

    /**
     * Each wallet has its own request code (1019, 1024, 1029), and onActivityResult sends all
     * three to handlePaymentResult.
     */
    private void startTipPayment(String instrumentId, String paymentMode,
                                 Map<String, String> params,
                                 Map<String, Object> pgAttributes) {
        if (WalletUtils.isPhonePeWallet(paymentMode)) {
            startPhonePePayment(instrumentId, paymentMode, params, pgAttributes);
        } else if (WalletUtils.isAmazonPayWallet(paymentMode)) {
            startAmazonPayment(instrumentId, paymentMode, params, pgAttributes);
        } else if (WalletUtils.isPaytmWallet(paymentMode)) {
            startPaytmPayment(instrumentId, paymentMode, params, pgAttributes);
        }
    }

    /**
     * Without an instrument or a mode it returns silently. Otherwise the params and attributes are
     * serialised to JSON and sent, with the base URL, headers, booking and user id, in a
     * tipping-mode intent.
     */
    private void startAmazonPayment(String instrumentId, String paymentMode,
                                    Map<String, String> params,
                                    Map<String, Object> pgAttributes) {
        if (!ObjectsUtils.hasText(instrumentId) || !ObjectsUtils.hasText(paymentMode)) {
            return;
        }

        String paymentData = new Gson().toJson(params);
        String feedData = new Gson().toJson(pgAttributes);
        FeedbackInbox model = feedbackViewModel.getFeedbackInbox();
        String bookingId = null;
        if (model != null) {
            bookingId = model.bookingId;
        }
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();

        AmazonPayWalletIntentRequestObject intentData = new AmazonPayWalletIntentRequestObject(
                com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode.TIPPING, BuildConfiguration.baseUrl,
                PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getHeadersForSource(requireContext(), source),
                paymentMode, instrumentId, bookingId,
                userProfile != null ? userProfile.getUserId() : null, paymentData, feedData);

        Intent intent = PaymentReactSdk.createIntent(paymentMode, requireContext(), intentData);
        final int requestCode = 1024;
        startActivityForResult(intent, requestCode);
    }


    /**
     * Same flow as startAmazonPayment, using this wallet's request object and request code 1019.
     */
    private void startPhonePePayment(String instrumentId, String paymentMode,
                                     Map<String, String> params,
                                     Map<String, Object> pgAttributes) {

        if (!ObjectsUtils.hasText(instrumentId) || !ObjectsUtils.hasText(paymentMode)) {
            return;
        }
        String paymentData = new Gson().toJson(params);
        String feedData = new Gson().toJson(pgAttributes);
        FeedbackInbox model = feedbackViewModel.getFeedbackInbox();
        String bookingId = null;
        if (model != null) {
            bookingId = model.bookingId;
        }
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();

        PhonepeWalletIntentRequestObject intentData = new PhonepeWalletIntentRequestObject(
                PhonepeWalletMode.TIPPING, BuildConfiguration.baseUrl,
                PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getHeadersForSource(requireContext(), source),
                paymentMode, instrumentId, bookingId,
                userProfile != null ? userProfile.getUserId() : null, paymentData, feedData);
        Intent intent = PaymentReactSdk.createIntent(paymentMode, requireContext(), intentData);
        final int requestCode = 1019;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same flow as startAmazonPayment, using this wallet's request object and request code 1029.
     */
    private void startPaytmPayment(String instrumentId, String paymentMode,
                                   Map<String, String> params,
                                   Map<String, Object> pgAttributes) {
        if (!ObjectsUtils.hasText(instrumentId) || !ObjectsUtils.hasText(paymentMode)) {
            return;
        }
        String paymentData = new Gson().toJson(params);
        String feedData = new Gson().toJson(pgAttributes);
        FeedbackInbox model = feedbackViewModel.getFeedbackInbox();
        String bookingId = null;
        if (model != null) {
            bookingId = model.bookingId;
        }
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();

        PaytmWalletIntentRequest intentData = new PaytmWalletIntentRequest(
                com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.TIPPING, BuildConfiguration.baseUrl,
                PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getHeadersForSource(requireContext(), source),
                paymentMode, instrumentId, bookingId,
                userProfile != null ? userProfile.getUserId() : null, paymentData, feedData);

        Intent intent = PaymentReactSdk.createIntent(paymentMode, requireContext(), intentData);
        final int requestCode = 1029;
        startActivityForResult(intent, requestCode);
    }

    /**
     * A null result leaves the dialog open. Otherwise the campaign closes on success, the result
     * text goes to the shared tipping status, and the dialog closes.
     */
    private void handlePaymentResult(Intent data) {
        if (data != null) {
            PaymentResultData result = PaymentResultParser.parseResult(data);
            if (result.isSuccess()) {
                markCampaignDone();
                FeedbackAnalytics.trackTippingSucceeded();
            } else {
                FeedbackAnalytics.trackTippingFailed();
            }
            rideServiceViewModel.getTippingStatus().setValue(new Event<>(result.getText()));
            hideLoadingAndDismiss();
        }
    }

    private void markCampaignDone() {
        if (!TextUtils.isEmpty(campaignId)) {
            CommunicationHub.updateCampaignStatus(campaignId, "forever", "never");
        }
    }

    /**
     * Needs a prior submit response. An already visible panel ignores repeat calls, so polling and
     * the timer start only once.
     */
    private void showUpiCollect(PaymentResponse2 response) {
        if (tipPaymentResponse == null || response == null) {
            return;
        }
        if (upiAcceptanceLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        feedbackViewModel.isLoading.setValue(Boolean.FALSE);
        pollPaymentStatus(response.getRequestId());
        startUpiTimer(response.getUpiCollectTimer());
        upiAcceptanceLayout.setVisibility(View.VISIBLE);
        feedbackParent.setVisibility(View.GONE);
        PaymentPayload paymentPayload = response.getPaymentPayload();
        if (paymentPayload != null) {
            ((AppCompatTextView) upiAcceptanceLayout.findViewById(R.id.acceptance_title))
                    .setText(paymentPayload.displayMessage);
        }
        upiAcceptanceLayout.findViewById(R.id.upi_close_btn).setOnClickListener(
                (v) -> onUpiCloseClicked(v)
        );
    }

    /**
     * timer is an absolute epoch-millisecond deadline. For example, a deadline 125000 ms away
     * ticks "2:05" first. The running flag is set only if time was left.
     */
    private void startUpiTimer(long timer) {
        if (!timerRunning) {
            long millis = timer;
            long remaining = millis - System.currentTimeMillis();
            countDownTimer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds within the current minute: for 125000 ms, 125 minus 2 × 60 = 5.
                    // Values below 10 use the single-digit format.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    String text = seconds < 10 ? getString(R.string.countdown_timer_single_digit_format) :
                            getString(R.string.countdown_timer_format);
                    String timerText = String.format("%s", String.format(text,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), seconds));
                    upiTimerText.setText(timerText);
                }

                @Override
                public void onFinish() {
                    // When the deadline passes, the panel shows the processing text, stops polling
                    // and closes.
                    upiTimerText.setText(requireContext().getString(R.string.processing_payment));
                    cancelUpiTimer();
                    cancelPoll();
                    dismiss();
                }
            };
            countDownTimer.start();
            if (remaining > 0) {
                timerRunning = true;
            }
        }
    }

    /**
     * Closing the panel stops polling and the timer, restores the feedback view, then dismisses.
     */
    private void onUpiCloseClicked(View v) {
        cancelPoll();
        cancelUpiTimer();
        upiAcceptanceLayout.setVisibility(View.GONE);
        feedbackParent.setVisibility(View.VISIBLE);
        dismiss();
    }

    /**
     * A null id starts no poll; each poll result goes to handlePollResource.
     */
    private void pollPaymentStatus(String requestId) {
        if (requestId != null) {
            feedbackViewModel.fetchFeedbackOptions(requestId).observe(this, this::handlePollResource);
        }
    }

    /**
     * Only SUCCESS and FAILURE act; any other state waits for the next emission.
     */
    private void handlePollResource(Resource resource) {
        String status = resource.state;
        if (!status.equals("SUCCESS")) {
            if (status.equals("FAILURE")) {
                cancelPoll();
            }
        } else {
            pollResponse = (PaymentPollResponse) resource.getData();
            handlePollResult(pollResponse);
        }
    }

    /**
     * Later polls use the demand id from the previous response, not the original request id.
     */
    private void pollAgain(PaymentPollResponse response) {
        pollPaymentStatus(response.getDemandId());
    }

    /**
     * At most one poll message is queued at a time.
     */
    private void schedulePoll(PaymentPollResponse response) {
        if (!pollHandler.hasMessages(989)) {
            Message message = Message.obtain();
            message.obj = response;
            message.what = 989;
            pollHandler.sendMessage(message);
        }
    }

    /**
     * Returns false, so the Handler still runs its own handleMessage after this.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 989) {
            Object obj = message.obj;
            if (obj != null) {
                PaymentPollResponse response = (PaymentPollResponse) obj;
                // Poll again after the delay requested by the server
                pollHandler.postDelayed(() -> pollAgain(response),
                        TimeUnit.SECONDS.toMillis(response.getPollAfterInSeconds()));
            }
        }
        return false;
    }

    /**
     * Non-final statuses schedule another poll. DONE or FAILED stops everything, publishes the
     * server's status text and closes, with notifyOnDismiss cleared so onDismiss does not
     * republish.
     */
    private void handlePollResult(PaymentPollResponse response) {
        if (response == null) {
            return;
        }
        String status = response.getPaymentStatus();
        if (!"DONE".equalsIgnoreCase(status) && !"FAILED".equalsIgnoreCase(status)) {
            schedulePoll(response);
            return;
        }
        notifyOnDismiss = false;
        cancelPoll();
        cancelUpiTimer();
        if ("DONE".equalsIgnoreCase(status)) {
            FeedbackAnalytics.trackTippingSucceeded();
        } else if ("FAILED".equalsIgnoreCase(status)) {
            FeedbackAnalytics.trackTippingFailed();
        }
        rideServiceViewModel.getTippingStatus().setValue(
                new Event<>(response.getPaymentResponse().getDriverTippingStatus().getStatusText()));
        dismiss();
    }

    private void cancelUpiTimer() {
        if (ObjectsUtils.isNotNull(countDownTimer)) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timerRunning = false;
    }

    /**
     * Removes both the queued 989 message and any delayed pollAgain runnable.
     */
    private void cancelPoll() {
        pollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A collect needs a positive deadline; otherwise the generic failure dialog is shown and
     * closing it dismisses.
     */
    private void handleUpiCollect(PaymentResponse2 response) {
        if (response != null && response.getUpiCollectTimer() > 0L) {
            showUpiCollect(response);
        } else {
            feedbackViewModel.isLoading.setValue(Boolean.FALSE);
            showFailureDialog(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc),
                    R.drawable.icr_failure_dialog_image_shadow,
                    (BottomSheetMessageDialog.OnCloseListener) FeedbackFragment.this::dismiss);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            hideLoadingAndDismiss();
        } else if (requestCode == 113) {
            handleSupportResult(resultCode, data);
        } else if (requestCode == 1019 || requestCode == 1024 || requestCode == 1029) {
            handlePaymentResult(data);
        }
    }

    /**
     * Skipped when detached. Any earlier message dialog is closed before the new one opens.
     */
    private void showFailureDialog(@NonNull String header,
                                   @NonNull String text,
                                   int imageResource,
                                   BottomSheetMessageDialog.OnCloseListener closeListener) {
        if (!isAdded()) {
            return;
        }

        feedbackViewModel.isLoading.setValue(Boolean.FALSE);
        messageDialog.dismiss();
        messageDialog.setOnCloseListener(closeListener)
                .showOkMessageWithImage(header, text, imageResource);
    }

    private String getFeedbackText() {
        if (ObjectsUtils.isNotNull(feedbackEditText.getText())) {
            return feedbackEditText.getText().toString().trim();
        } else {
            return "NA";
        }
    }

    private boolean hasTips(FeedbackInbox inbox) {
        return inbox != null && inbox.driverTipping != null && inbox.driverTipping.getTips() != null
                && inbox.driverTipping.getTips().size() > 0;
    }

    /**
     * Needs a server header; the CTA defaults to "OK" and the icon to empty text. Without a header
     * the dialog just closes.
     */
    private void showSosSuccess(SosResponse response) {
        if (response != null && ObjectsUtils.hasText(response.getHeader())) {
            SafetyAnalytics.trackCallPoliceSuccessDialogShown();
            String cta = ObjectsUtils.hasText(response.getCtaText()) ? response.getCtaText() : "OK";
            String icon = ObjectsUtils.hasText(response.getIconUrl()) ? response.getIconUrl() : "";
            dialogHelper.showMessageWithImageAndTitle(response.getHeader(), response.getText(), cta, icon, R.drawable.ic_dialog_success);
            dialogHelper.setOnCloseListener((BottomSheetMessageDialog.OnCloseListener) FeedbackFragment.this::dismissDialog);
        } else {
            dialogHelper.dismiss();
        }
    }

    private void dismissDialog() {
        dialogHelper.dismiss();
    }

    /**
     * Shown only when the configuration carries a police confirmation. Its positive action submits
     * the SOS as automatic, and sosRequestListener hides the loader it shows.
     */
    private void showPoliceConfirmation() {

        ConfigurationResponse configurationResponse =
                (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configurationResponse != null) {
            ConfigurationResponse.EmergencyConfig emergencyConfig =
                    configurationResponse.emergencyConfig;
            if (emergencyConfig != null &&
                    emergencyConfig.callPoliceConfirmation != null) {

                InfoDetails policeConfirmation =
                        emergencyConfig.callPoliceConfirmation;

                SafetyAnalytics.trackCallPoliceConfirmationDialogShown();

                dialogHelper.setPositiveVisible(true);
                dialogHelper.showCustomMessage(
                        policeConfirmation.getText(), policeConfirmation.getSubText(),
                        policeConfirmation.getPositiveCta(),
                        policeConfirmation.getNegativeCta(),
                        policeConfirmation.getIconUrl(),
                        R.drawable.ic_placeholder_medium, true);

                dialogHelper.setActionListener(new BottomSheetMessageDialog.ActionListener() {
                    @Override
                    public void onSecondAction() {
                        SafetyAnalytics.trackCallPoliceNegativeCtaClick();
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onFirstAction() {
                        dialogHelper.showLoader();
                        SafetyAnalytics.trackCallPolicePositiveCtaClick();
                        submitFeedback(true);
                    }
                });
                dialogHelper.setCancelable(true);
            }
        }
    }

    /**
     * The command is added as a lifecycle observer before call so its result registration follows
     * this fragment.
     */
    private void placeCall(String phoneNumber) {
        CallPoliceCommand callCommand = new CallPoliceCommand(phoneNumber,
                requireActivity().getActivityResultRegistry(), requireActivity());
        getLifecycle().addObserver(callCommand);
        callCommand.call(getContext());
        SafetyAnalytics.trackDialerWithDtmfNumberOpened();
    }

    /**
     * A null number falls back to the session's SOS number when that has text.
     */
    private void callSosNumber(String sosNumber) {
        CustomerSession customerSession =
                DataManager.getInstance(getContext()).getCustomerSession();
        String phoneNumber = sosNumber;
        if (phoneNumber == null && customerSession != null && ObjectsUtils.hasText(customerSession.getSOSNumber())) {
            phoneNumber = customerSession.getSOSNumber();
        }
        CallPoliceCommand customerSupportCallCommand = new CallPoliceCommand(phoneNumber,
                requireActivity().getActivityResultRegistry(), requireActivity());
        getLifecycle().addObserver(customerSupportCallCommand);
        customerSupportCallCommand.call(getContext());
    }

    private void hideLoader() {
        if (progressDialogManager != null) {
            progressDialogManager.hide();
        }
    }

    private void hideLoadingAndDismiss() {
        feedbackViewModel.isLoading.setValue(Boolean.FALSE);
        dismiss();
    }

    /**
     * Clearing ratingValue means this close never triggers the in-app rating.
     */
    private void resetAndDismiss() {
        rideServiceViewModel.clearFeedbackRepository();
        ratingValue = null;
        dismiss();
    }

    private void requestInAppRating(String rating) {
        if (getActivity() != null && "5.0".equalsIgnoreCase(rating)) {
            new InAppRatingManager(getActivity()).triggerInAppRating("driver_rating");
        }
    }

    /**
     * Always tags the track-ride screen; booking and category ids are added only when an inbox
     * exists.
     */
    private void setSosAction(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
        FeedbackInbox model = feedbackViewModel.getFeedbackInbox();
        if (model != null) {
            bundle.putString("category_id", model.categoryId);
            bundle.putString("booking_id", model.bookingId);
        }
        sosData = new SosData(bundle);
        sosData.setAction(action);
    }

    private CustomerSession getCustomerSession() {
        return DataManager.getInstance(getContext()).getCustomerSession();
    }

    /**
     * Views without margin params are left unchanged.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Picks the config entry that applies to the ride end time; returns null when there is no
     * metadata or no matching entry.
     */
    private TimerConfigData findTimerConfig() {
        FeedbackInbox feedbackInbox = feedbackViewModel.getFeedbackInbox();
        if (feedbackInbox != null &&
                feedbackInbox.feedbackMetadata != null) {
            FeedbackMetaData feedbackMetaData =
                    feedbackInbox.feedbackMetadata;
            HashMap<Long, TimerConfigData> configEntryHashMap =
                    feedbackMetaData.getTimerConfig();
            SafetyUtils.TimerConfigEntry entry =
                    new SafetyUtils().getCurrentTimerConfig(configEntryHashMap, feedbackMetaData.getRideEndTime());
            if (entry != null && entry.getTimerConfigData() != null) {
                return entry.getTimerConfigData();
            }
        }
        return null;
    }

    private void dismissDialogSafely() {
        if (ObjectsUtils.isNotNull(emergencyBottomSheet)) {
            emergencyBottomSheet.dismiss();
        }
    }

    /**
     * Dropping the reference turns later dismissDialogSafely calls into no-ops.
     */
    private void onBottomSheetDismissed(DialogInterface dialog) {
        emergencyBottomSheet = null;
    }

    /**
     * Reuses one dialog. The parent lookup works only after setContentView, and the sheet opens
     * fully expanded and cannot be swiped away.
     */
    private BottomSheetDialog showBottomSheet(View layout) {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(requireContext(),
                    R.style.bottomSheetDialogStyle);
        }
        bottomSheet.setContentView(layout);
        bottomSheet.setCanceledOnTouchOutside(true);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) layout.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setHideable(false);
        return bottomSheet;
    }

    /**
     * Maps the police, share-trip and safety-line sections into the view model when present. A
     * null info still shows the sheet, with an empty model.
     */
    private void showEmergencyDialog(TrackResponseModel.EmergencyInfo info, String bookingId) {
        View layout = getLayoutInflater().inflate(EmergencyDialogView.Companion.getLayoutRes(), null);
        EmergencyDialogView dialogView = new EmergencyDialogView(requireContext(), layout, emergencyActionListener);
        emergencyBottomSheet = showBottomSheet(dialogView.getView());
        emergencyBottomSheet.setOnDismissListener(this::onBottomSheetDismissed);
        EmergencyDialogView.UiModel model = new EmergencyDialogView.UiModel();
        if (ObjectsUtils.isNotNull(info)) {
            model.setTitle(info.getHeader());
            model.setSubtitle(info.getText());
            model.setDialogIconUrl(info.getImageUrl());
            model.setBookingId(bookingId);
            TrackResponseModel.CallPolice callPolice = info.getCallPolice();
            if (callPolice != null) {
                EmergencyDialogView.InfoData data = new EmergencyDialogView.InfoData();
                data.setTitle(callPolice.getHeader());
                data.setSubtext(callPolice.getText());
                data.setIconUrl(callPolice.getImageUrl());
                data.setActionType(callPolice.getAction());
                data.setPhoneNumber(callPolice.getPhoneNumber());
                data.setTextColor(callPolice.getHeaderTextColour());
                data.setPoliceIntegrated(callPolice.isPoliceIntegratedCity());
                data.setMessageOnly(callPolice.getDisableCallPolice());
                data.setDisableText(callPolice.getDisableText());
                data.setDisableTextCount(callPolice.getDisableTextCount());
                model.setPrimaryInfo(data);
            }
            TrackResponseModel.InfoDetails shareDetails = info.getShareDetails();
            if (shareDetails != null) {
                EmergencyDialogView.InfoData data = new EmergencyDialogView.InfoData();
                data.setTitle(shareDetails.getHeader());
                data.setSubtext(shareDetails.getText());
                data.setIconUrl(shareDetails.getImageUrl());
                data.setTextColor(shareDetails.getHeaderTextColour());
                model.setShareTripInfo(data);
            }
            TrackResponseModel.InfoDetails callSafetyLine = info.getCallSafetyLine();
            if (callSafetyLine != null) {
                EmergencyDialogView.InfoData data = new EmergencyDialogView.InfoData();
                data.setTitle(callSafetyLine.getHeader());
                data.setSubtext(callSafetyLine.getText());
                data.setIconUrl(callSafetyLine.getImageUrl());
                data.setTextColor(callSafetyLine.getHeaderTextColour());
                model.setSafetyLineInfo(data);
            }
        }
        dialogView.bind(model);
        emergencyBottomSheet.show();
    }

    /**
     * Returns selected adapter positions as strings, not texts, in HashMap iteration order; for
     * example {0: true, 2: false, 3: true} gives "0" and "3".
     */
    public ArrayList<String> getSelectedReasons() {
        ArrayList<String> reasons = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : selectedReasonMap.entrySet()) {
            if (entry.getValue().booleanValue()) {
                reasons.add(String.valueOf(entry.getKey()));
            }
        }
        return reasons;
    }

    @Override
    public void launchSosFlow(View view, Bundle bundle) {
        SosCountdownActivity.start(view, requireActivity(), bundle);
    }

    /**
     * Adds user, device, booking and brand params. With a safety reason selected it opens the view
     * model's safety page with the tracking id; otherwise it opens the rides page.
     */
    public void openSupport(boolean fromSafety) {
        HashMap<String, String> params = new HashMap<>();
        SelfServeHelper helper = new SelfServeHelper();
        DataManager manager = DataManager.getInstance(getContext());
        helper.addUserInfo(manager, params);
        helper.addDeviceInfo(manager, params);
        if (fromSafety) {
            SosEmergencyAnalytics.trackSupportScreenClicked();
        } else {
            FeedbackAnalytics.trackRatingSupportClicked();
        }
        FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();
        if (ObjectsUtils.isNotNull(inbox)) {
            String bookingId = inbox.bookingId;
            if (ObjectsUtils.hasText(bookingId)) {
                params.put("booking_id", String.valueOf(bookingId));
            }
            String categoryId = inbox.categoryId;
            if (ObjectsUtils.hasText(categoryId)) {
                params.put("brand", categoryId);
            }
        }
        if (feedbackViewModel.isSafetyIssueSelected(getSelectedReasons(), selectedRating) && ObjectsUtils.isNotNull(inbox)) {
            params.put("ss_act", feedbackViewModel.buildTrackingId(inbox));
            helper.openPage(getActivity(), feedbackViewModel.getSafetyParam(), params);
        } else {
            helper.openPage(getActivity(), "my rides", params);
        }
    }

    /**
     * Matching ignores case; an empty or unknown mode gets the placeholder drawable.
     */
    public int getPaymentIcon(String paymentMode) {
        if (ObjectsUtils.hasText(paymentMode)) {
            switch (paymentMode.toLowerCase()) {
                case "prepaid_card":
                    return 2131232353;
                case "phonepe_wallet":
                    return PhonePeWalletSizes.getIcon();
                case "ola_money":
                    return R.drawable.icr_om;
                case "amazonpay_wallet":
                    return WalletDimensions.getIcon();
                case "credit_card":
                case "debit_card":
                    return R.drawable.icr_card;
                case "vpa":
                    return 2131232486;
                case "paytm_wallet":
                    return PaytmWalletIconSizes.getIcon();
                case "ola_credit":
                    return R.drawable.icr_post_paid;
                default:
                    break;
            }
        }
        return R.drawable.drawable_mock_image;
    }

    /**
     * Called from the SOS layout, so it counts as a safety support entry.
     */
    @Override
    public void openSupport() {
        openSupport(true);
    }

    /**
     * Needs booking and category ids. The session's SOS counter restarts for a new booking, then
     * the emergency sheet is shown when the inbox has emergency info; otherwise the SOS screen is
     * launched.
     */
    @Override
    public void openEmergencyFlow() {
        FeedbackInbox inbox = feedbackViewModel.getFeedbackInbox();
        if (inbox != null && ObjectsUtils.hasText(inbox.bookingId) && ObjectsUtils.hasText(inbox.categoryId)) {
            CustomerSession customerSession = getCustomerSession();
            // Reset the SOS text counter when this is a different booking
            if (!inbox.bookingId.equalsIgnoreCase(customerSession.getSOSBookingId())
                    || ObjectsUtils.isEmpty(customerSession.getSOSBookingId())) {
                customerSession.setSosBookingDisableTextCount(0);
                customerSession.setSosBookingId(inbox.bookingId);
            }
            TrackResponseModel.EmergencyInfo emergencyInfo = inbox.emergencyInfo;
            if (emergencyInfo != null) {
                showEmergencyDialog(emergencyInfo, inbox.bookingId);
                SafetyAnalytics.trackEmergencyDialogShown("feedback");
            } else {
                SosIntentBuilder.create(getContext()).setBookingId(inbox.bookingId).setCategoryId(inbox.categoryId)
                        .setSource("ride_end").setFeedbackData(inbox)
                        .setSafetyReasonSelected(feedbackViewModel.isSafetyIssueSelected(getSelectedReasons(), selectedRating))
                        .setSafetyParamString(feedbackViewModel.buildTrackingId(inbox))
                        .setSafetyParam(feedbackViewModel.getSafetyParam()).launch();
            }
        }
    }

    @Override
    public void onPaymentResponse(JsonObject response) {
    }

    public interface DismissCallback {
        public void onDismiss();
    }

    /**
     * Adds right spacing to every item except the last; for example, 4 tips get gaps after the
     * first three.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.right = spacing;
            }
        }

        public SpacingItemDecoration(@NonNull Context context, int dimenRes) {
            this(context.getResources().getDimensionPixelSize(dimenRes));
        }
    }

    /**
     * Lets the fragment-scoped FeedbackViewModel receive the shared view model and the reason and
     * description maps at creation.
     */
    private static class FeedbackViewModelFactory implements ViewModelProvider.Factory {
        private final RideServiceViewModel rideServiceViewModel;
        private final HashMap<String, ArrayList<String>> reasonsMap;
        private final Map<String, String> descriptionMap;

        public FeedbackViewModelFactory(RideServiceViewModel rideServiceViewModel,
                                        HashMap<String, ArrayList<String>> reasonsMap,
                                        Map<String, String> descriptionMap) {
            this.rideServiceViewModel = rideServiceViewModel;
            this.reasonsMap = reasonsMap;
            this.descriptionMap = descriptionMap;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new FeedbackViewModel(rideServiceViewModel, reasonsMap, descriptionMap);
        }
    }

}
