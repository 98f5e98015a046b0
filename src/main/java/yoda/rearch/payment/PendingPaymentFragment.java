/*
 * Runs the screen that settles a customer's outstanding ride dues. It loads the due amount, the
 * billing breakup and a preselected instrument from PaymentsViewModel and shows them. On the pay
 * button it sends the selected instrument down one of several paths: an in-app postpaid screen, a
 * UPI flow controller, wallet blockers, wallet or card SDK activities, Razorpay UPI payments, or a
 * server-side initiation whose reply is checked in onPaymentStatus. Results come back through
 * LiveData observers, SDK callbacks and onActivityResult request codes, and most end in a status
 * check, a message dialog or popping the fragment. Fields such as selectedInstrument,
 * paymentDetail, requestId, statusFailed and resumePending carry state between these steps, and a
 * successful paymentDetail is needed before most payments or the payment sheet can start.
 */
package yoda.rearch.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import daltetia.utils.AccessibilityKt;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.PaymentStatusSheet;
import com.lorvinor.customer.payments.models.PendingPaymentFooterInfo;
import com.lorvinor.customer.payments.models.PostpaidBillingInfo;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.payments.ui.cards.NoCvvHelper;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.PostpaidActivatedActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.UpsellBottomsheet;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CreditTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentMode;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonepeWalletPackageHelper;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.lorvinor.upi.core.UPIPaymentParams;
import com.lorvinor.upi.core.UpiFlowController;
import com.lorvinor.upi.core.UpiSdkConfig;
import com.lorvinor.upi.rest.model.PaymentDetails;
import com.razorpay.upi.UpiAccount;

import daltetia.payment.PaymentParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.extensions.FragmentExtensionsKt;
import yoda.extensions.ImageViewExtensionsKt;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.extensions.StringUtils;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.RazorpayManager;
import yoda.payment.listeners.PaymentFlowListener;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.model.AppDetails;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.RazorpayBasePayload;
import yoda.payment.model.RazorpayPaymentData;
import yoda.payment.model.UpiAccountKt;
import yoda.perf.AuthManagerWrapper;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.models.Insets;
import yoda.rearch.models.PostpaidRecommendation;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.payments.AddAndUpdateCardRequest;
import yoda.rearch.models.wallet.InsufficientWalletBalanceData;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.factory.InstrumentsFactory;
import yoda.rearch.payment.vm.PaymentsViewModel;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.paymentsdkhelper.SingleClickLoaderHandler;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.InsufficientWalletBalanceBlockerAnalytics;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.rearch.wallet.WalletBlockerAction;
import yoda.rearch.DialogHelper;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Screen for clearing a pending (outstanding) payment.
 */
public class PendingPaymentFragment extends BaseFragment implements DebounceClickListener,
        BackPressListener, OlaMoneyCallback, InsufficientWalletBalanceBlocker.BlockerClickListener {
    /**
     * Instrument type read from the PP_INSTRUMENT_TYPE argument. payWithInstrument compares it
     * with OLA_CREDIT to decide whether an OM instrument opens the postpaid screen instead of
     * going through a normal payment.
     */
    private String instrumentType;
    /**
     * Currency read from the PP_CURRENCY argument. It is resubmitted to the view model after
     * request 101 succeeds, and every selectInstrument call writes it into CustomerSession, even
     * when it is null because the argument was missing.
     */
    private String currencyCode;
    private View fareBreakupView;
    private View paymentLoader;
    private View shimmerLoader;
    private TextView titleText;
    private TextView payUsingText;
    private TextView instrumentText;
    private TextView changeInstrumentText;
    private TextView dueAmountText;
    private AppCompatImageView instrumentIcon;
    private TextView headerText;
    private RecyclerView billingList;
    /**
     * Created together with the fragment so that setupBillingList can fill in its rows and footers
     * before attaching it to the RecyclerView.
     */
    private PendingPaymentBillingAdapter billingAdapter = new PendingPaymentBillingAdapter();
    private RidePaymentDetail paymentDetail;
    /**
     * One dialog is shared by every error, retry and UPI message. It is created in onCreateView,
     * so the callbacks that use it depend on the view having been created.
     */
    private DialogHelper errorDialog;
    /**
     * Upsell bottom sheet. showUpsellSheet creates it the first time and reuses it afterwards. It
     * is dismissed on result 546 and when onPaymentError shows a message, and retryOlaCredit makes
     * it non-cancelable while a credit payment runs.
     */
    private BottomSheetDialog bottomSheet;
    private TextView ctaText;
    private MainActivityViewModel mainViewModel;
    private RideServiceViewModel rideServiceViewModel;
    private WalletBalanceViewModel walletViewModel;
    private PaymentsViewModel paymentViewModel;
    private OlaClient olaClient;
    private PaymentListener paymentListener;
    private PaymentManager paymentManager;
    /**
     * Due amount parsed from paymentDetail.paymentAmount, and 0 until a non-empty amount arrives.
     * payWithInstrument compares it with the wallet balance, and onPaymentStatus passes it to the
     * postpaid-activated screen.
     */
    private double payAmount;
    /**
     * The blocker sheet shown most recently. It is dismissed before a new one is shown and by the
     * results of the payment sheet, wallet, UPI and 120 flows.
     */
    private InsufficientWalletBalanceBlocker walletBlocker;
    private FrameLayout postpaidStripLayout;
    private View upsellLayout;
    /**
     * Read once, when the fragment is constructed, from the repository LiveData's current value,
     * so it can be null. bindInstrument binds nothing while it is null, and the analytics calls
     * fall back to null or an empty user type.
     */
    private UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getUserProfileData().getValue();
    /**
     * Written by startUpiIntentPayment and startUpiAccountPayment and read by reportPaymentResult.
     * This lets the later status check name the same request that started the Razorpay flow.
     */
    private String requestId;
    /**
     * Comes from the "source" argument. It stays "" without arguments, but Bundle.getString
     * returns null when arguments exist without that key. It feeds analytics and the per-source
     * payment parameters of the wallet SDK requests.
     */
    private String source = "";
    /**
     * The instrument the pay button acts on. It is replaced only through selectInstrument, which
     * also binds it into the instrument row.
     */
    private Instrument selectedInstrument;
    /**
     * Built in onPaymentDetail only after a successful detail response. While it is null,
     * openPaymentSheet does nothing and selectInstrument cannot fall back to
     * paymentManager.findInstrument.
     */
    private InstrumentFilter paymentRequest;
    private View instrumentContainer;
    private View singleClickLabelView;

    /**
     * Timer that clears paymentViewModel.loading after the single-click interval, so the loader is
     * removed even if no reply resets it.
     */
    private SingleClickLoaderHandler loaderHandler = new SingleClickLoaderHandler();
    private UpiFlowController upiTransaction;
    /**
     * Paired with paymentRequest and built in the same success branch of onPaymentDetail. It
     * allows deferred options and is limited to the detail's currency.
     */
    private PaymentOptionFilter paymentOptions;
    /**
     * Handed to the PaymentsViewModel factory in onCreate, so it must exist as a field initializer
     * before onCreate runs.
     */
    private PaymentsViewModel.PaymentCallback viewModelFactoryCallbacks = new PendingPaymentListener(this);
    /**
     * Set in launchOmTransaction. The 125 result handling and handleTwoFactorResponse subtract it
     * from the current time to report OTP latency in milliseconds.
     */
    private long requestStartTime;
    /**
     * Set to true when a failure comes from the payment-status path (onPaymentFailure, or a null
     * status sheet). In that case onPaymentError skips the continue-clicked analytics event. The
     * flag is reset after the message is shown, but only while the fragment is added.
     */
    private boolean statusFailed;
    /**
     * Set when result 116 returns RESULT_OK. onResume then pops the fragment, so leaving waits
     * until the screen is in the foreground again.
     */
    private boolean resumePending;
    /**
     * Read only for request 113. When true and the result carries a message, the screen shows a
     * toast and refreshes instead of leaving.
     */
    private boolean showMessageOnResult;

    //callback for payment flow
    private final PaymentFlowListener paymentCallbacks = new PaymentFlowListener() {
        // A success callback does not finish the flow by itself. It logs success and then asks the
        // server for the payment status, whose answer arrives through the getPaymentStatus or
        // getPaymentError observers.
        @Override public void onComplete(@NonNull RazorpayPaymentData data) {
            PaymentAnalytics.sendUpiIntentPaymentStatus("payment success", "outstanding");
            reportPaymentResult(data, "upi_intent");
        }

        // Every event is logged as a failure, but it still goes through the same server status
        // check, so the server's status decides what the user sees.
        @Override public void onEvent(String eventName, @NonNull RazorpayPaymentData data) {
            PaymentAnalytics.sendUpiIntentPaymentStatus("payment failure", "outstanding");
            reportPaymentResult(data, "upi_intent");
        }

        // Any open dialog is closed first because errorDialog is shared. Closing this message
        // reopens the payment sheet so that another instrument can be picked.
        @Override public void onCancelled() {
            if(errorDialog.isDialogShowing()) errorDialog.dismissDialog();
            errorDialog.showMessageWithAction(getString(R.string.upi_app_not_found), getString(R.string.upi_app_not_found_message),
                    getString(R.string.change));
            errorDialog.setOnCloseListener(() -> reopenSheet());
        }

        private void reopenSheet() {
            openPaymentSheet();
        }
    };

    /**
     * Routes clicks by view id. For the pay button, an expired card starts an update request
     * instead of a payment, any other instrument goes through payWithInstrument, and the click is
     * ignored when the detail or the instrument is missing.
     */
    @Override public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.change_instrument:
                openPaymentSheet();
                break;
            case R.id.clear_pending_payment:
                // Expired card: each PaymentBreakup is copied field by field into the request's
                // breakup type. The result is wrapped with Parceler together with the user id and
                // handed to paymentManager.onInstrumentSelected. Without a detail or breakup list,
                // nothing happens.
                if(selectedInstrument != null && selectedInstrument.attributes != null
                        && selectedInstrument.attributes.expired) {
                    if (paymentDetail != null && paymentDetail.paymentBreakup != null) {
                        List<AddAndUpdateCardRequest.PaymentBreakup> breakupList = new ArrayList<>();
                        for(PaymentBreakup breakup : paymentDetail.paymentBreakup) {
                            breakupList.add(new AddAndUpdateCardRequest.PaymentBreakup(
                                    breakup.getVertical(), breakup.getAmount(), breakup.getCurrency(),
                                    breakup.getTransactionRefId(), breakup.getTransactionSubType()));
                        }
                        AddAndUpdateCardRequest.Payment payment = new AddAndUpdateCardRequest.Payment(
                                breakupList, paymentDetail.instrumentId, paymentDetail.paymentCurrency,
                                selectedInstrument.attributes.type);
                        Parcelable cardRequest = Parcels.wrap(new AddAndUpdateCardRequest(payment,
                                paymentViewModel.getUserId()));
                        paymentManager.onInstrumentSelected(selectedInstrument, cardRequest);
                    }
                } else if(paymentDetail != null && selectedInstrument != null) {
                    payWithInstrument();
                }
                break;
            case R.id.get_help:
                getNavigator().navigate(NavDestination.SUPPORT);
                break;
            case R.id.pending_payment_back:
                navigateBack();
                break;
            case R.id.pp_upsell_layout:
                // The upsell sheet opens only when the detail carries an upsell that is flagged to
                // show and has bottom-sheet data. Otherwise the click is ignored.
                if(paymentDetail != null && paymentDetail.omppUpsell != null
                        && paymentDetail.omppUpsell.showPPUpsell && paymentDetail.omppUpsell
                        .upsellBottomsheet != null) {
                    PaymentAnalytics.sendPpUpsellClicked();
                    showUpsellSheet(paymentDetail.omppUpsell.upsellBottomsheet);
                }
                break;
            case R.id.label_single_click:
                // Launching needs a selected instrument, because the single-click request is keyed
                // by its token.
                if (ObjectsUtils.isNotNull(selectedInstrument)) {
                    launchSingleClickCard(selectedInstrument.instrumentId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a VISA_SINGLE_CLICK card request from the standard headers, the "outstanding" payment
     * parameters and the instrument's token key. It is started with startActivity, so no result
     * returns to onActivityResult.
     */
    private void launchSingleClickCard(String instrumentId) {
        CardIntentRequest request = new CardIntentRequest(CardIntentMode.VISA_SINGLE_CLICK,
                BuildConfiguration.apiBaseUrl,
                PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), "outstanding"),
                paymentViewModel.getTokenKey(instrumentId), DortarixManager.isDortarixReady(), null, null);
        Intent intent = PaymentReactSdk.createIntent("card", requireContext(), request);
        startActivity(intent);
    }

    /**
     * Returns whether the fragment popped itself. False leaves the back press to the host, for
     * example when the fragment is detached or its state is already saved.
     */
    @Override public boolean onBackPressed() {
        return navigateBack();
    }

    /**
     * The order matters here. mainViewModel must exist before createRideViewModel, which reads its
     * mapPadding, and rideServiceViewModel must exist before the PaymentsViewModel factory passes
     * it in. The payments view model is scoped to this fragment, while the main, ride and wallet
     * view models are shared through the activity.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        olaClient = OlaClient.getInstance(getContext());
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
        rideServiceViewModel = createRideViewModel();
        walletViewModel = new ViewModelProvider(requireActivity()).get(WalletBalanceViewModel.class);
        paymentViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new PaymentsViewModel(rideServiceViewModel, viewModelFactoryCallbacks);
            }
        }).get(PaymentsViewModel.class);

        // Bundle.getString returns null for a missing key, so source can become null here even
        // though the field starts as "".
        if(getArguments() != null) {
            source = getArguments().getString("source");
        }

        PaymentAnalytics.sendPendingScreenShown(source);

    }

    /**
     * ViewModelProvider.get reuses an instance that already exists in the activity's store. The
     * factory, with its padding, is used only when none exists yet.
     */
    private RideServiceViewModel createRideViewModel() {
        return new ViewModelProvider(requireActivity(), new RideServiceViewModelFactory(
                (AppCompatActivity) requireActivity(), mainViewModel.mapPadding))
                .get(RideServiceViewModel.class);
    }

    /**
     * Inflates the layout, finds the views, wires the clicks and styles the progress bar, then
     * pads the root with the ride view model's current insets. LiveData delivers values only once
     * the view lifecycle starts, after this returns. So the paymentManager built right after
     * observeViewModels already exists when onEligibilityMap or onInstrumentList first runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_payment, container, false);
        errorDialog = new DialogHelper(getContext());

        titleText = view.findViewById(R.id.pending_payment_title);
        instrumentContainer = view.findViewById(R.id.payment_instrument_container);
        fareBreakupView = view.findViewById(R.id.pending_fare_break_up);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        paymentLoader = view.findViewById(R.id.payment_loader);
        payUsingText = view.findViewById(R.id.pay_using);
        instrumentText = view.findViewById(R.id.payment_instrument);
        instrumentIcon = view.findViewById(R.id.payment_instrument_icon);
        dueAmountText = view.findViewById(R.id.due_amount);
        headerText = view.findViewById(R.id.due_amount_text);
        billingList = view.findViewById(R.id.billing_breakup_list);
        upsellLayout = view.findViewById(R.id.pp_upsell_layout);
        postpaidStripLayout = view.findViewById(R.id.postpaid_strip_layout);
        singleClickLabelView = view.findViewById(R.id.label_single_click);
        singleClickLabelView.setOnClickListener(this::deBounceOnClick);
        ctaText = view.findViewById(R.id.clear_pending_payment);
        ctaText.setOnClickListener(this::onClick);
        view.findViewById(R.id.pending_payment_back).setOnClickListener(this::onClick);
        changeInstrumentText = view.findViewById(R.id.change_instrument);
        changeInstrumentText.setOnClickListener(this::onClick);

        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        BouncingDotsDrawable bouncingDotsDrawable = new BouncingDotsDrawable(getResources()
                .getDimensionPixelSize(R.dimen.margin_3), getResources().getColor(com.razorpay.R
                .color.white));
        progressBar.setIndeterminateDrawable(bouncingDotsDrawable);
        // Uses the insets value as it is right now. A null value leaves the layout's own padding
        // in place.
        applyPadding(view, paymentViewModel.getRideServiceViewModel().getInsets().getValue());
        observeViewModels();
        initPaymentManager();
        // Read after observeViewModels, which takes the same two arguments directly from the
        // bundle, so the data request does not depend on these fields.
        if (getArguments() != null) {
            instrumentType = getArguments().getString("PP_INSTRUMENT_TYPE");
            currencyCode = getArguments().getString("PP_CURRENCY");
        }
        // Refreshes the balances that payWithInstrument and the OM label read through
        // WalletBalanceHelper. onResume repeats this each time the screen returns.
        walletViewModel.refreshWalletBalance();
        AccessibilityKt.setTextViewHeading(titleText);

        return view;
    }

    /**
     * Creates the payment listener and the payment manager.
     */
    private void initPaymentManager() {
        // Of these callbacks, only onInstrumentRemoved acts: it passes the item's instrument to
        // selectInstrument, which binds it if it has a type. The others do nothing on this screen.
        paymentListener = new PaymentListener() {
            @Override
            public void onNavigate(NavDestination dstType, Bundle args) {
            }

            @Override
            public void onInstrumentSelected(InstrumentItem instrumentType, Bundle extras) {
            }

            @Override
            public void onInstrumentRemoved(InstrumentItem item) {
                selectInstrument(item.mInstrument);
            }

            @Override
            public void onEnabledChanged(boolean isEnabled) {

            }
        };

        // Starts with an empty eligibility map. onEligibilityMap later passes the real
        // per-instrument toggles through setToggles.
        paymentManager = buildPaymentManager(new HashMap<>());
    }

    /**
     * The sheet offers only saved instruments and wallets. Add-card, cash, corporate, postpaid and
     * offers are turned off, and the manager is marked as serving a pending payment.
     */
    private PaymentManager buildPaymentManager(Map<String, Boolean> toggleStates) {
        return new PaymentManager.Builder().enableSavedInstruments(true)
                .enableAddCard(false)
                .enableCash(false)
                .enableWallets(true)
                .enableCorporate(false)
                .enablePostpaid(false)
                .enableOffers(false)
                .setSource("payment outstanding")
                .setServiceType(rideServiceViewModel.getServiceType().getValue())
                .setEligibilityMap(toggleStates)
                .setPendingPayment(true)
                .setWalletViewModel(walletViewModel)
                .build(paymentViewModel.getRideServiceViewModel(), getActivity(), paymentListener, false, false);
    }

    /**
     * Everything here depends on fragment arguments. Without them, no observer is registered, no
     * detail is requested and no credit status is fetched.
     */
    private void observeViewModels() {
        if(getArguments() != null) {
            paymentViewModel.getRidePaymentDetail().observe(getViewLifecycleOwner(),
                    this::onPaymentDetail);
            paymentViewModel.getCardDetail().observe(getViewLifecycleOwner(), this::onPaymentStatus);
            paymentViewModel.getError().observe(getViewLifecycleOwner(), this::onPaymentError);
            paymentViewModel.getPaymentStatus().observe(getViewLifecycleOwner(), this::onPaymentStatusSheet);
            paymentViewModel.getPaymentError().observe(getViewLifecycleOwner(), this::onPaymentFailure);
            paymentViewModel.getPaymentResponse().observe(getViewLifecycleOwner(), response -> {
                this.onPaymentResponse(response);
            });
            paymentViewModel.getEligibilityMap().observe(getViewLifecycleOwner(), this::onEligibilityMap);
            paymentViewModel.loading.observe(getViewLifecycleOwner(), this::setLoaderVisible);
            // Passes the currency and instrument type from the arguments to the view model. The
            // detail observed through getRidePaymentDetail arrives in onPaymentDetail.
            paymentViewModel.submitPair(getArguments().getString("PP_CURRENCY"),
                    getArguments().getString("PP_INSTRUMENT_TYPE"));

            // The fragment is the callback for this request, so the reply comes back through
            // onSuccess or onFailure below.
            VolleyTag tag = new VolleyTag(OMPostpaidActivity.TAG, "PendingPayment", null);
            olaClient.fetchCreditStatus(this, tag);

            walletViewModel.getInstrumentsLiveData().observe(getViewLifecycleOwner(),
                    this::onInstrumentList);
        }
    }

    /**
     * Shows the server's status sheet when one is present: an image if it has an image URL,
     * otherwise an icon derived from the status. Without a sheet, the plain header and text appear
     * with an OK button. A null response, or a detached activity, is instead treated as a
     * status-path failure through statusFailed and onPaymentError.
     */
    private void onPaymentStatusSheet(PaymentStatusResponse response) {
        if (null != response && null != getActivity()) {
            if (null != paymentLoader) {
                paymentLoader.setVisibility(View.GONE);
            }
            BottomMessageDialog dialog = new BottomMessageDialog(getActivity());
            PaymentStatusSheet statusSheet = response.paymentStatusSheet;
            int iconId = PaymentInstrumentUtils.getStatusIconRes(response.status);

            String action = statusSheet != null ? statusSheet.getAction() : null;
            if (statusSheet != null) {
                dialog.setActionListener(() -> {
                    onSheetAction(action);
                });

                if (ObjectsUtils.isNotEmpty(statusSheet.getImgUrl())) {
                    dialog.showWithImageUrl(statusSheet.getHeader(), statusSheet.getSubheader(),
                            statusSheet.getCtaText(), statusSheet.getImgUrl());
                } else {
                    dialog.showWithButtonAndIcon(statusSheet.getHeader(), statusSheet.getSubheader(),
                            statusSheet.getCtaText(), iconId);
                }
            } else {
                dialog.showWithButtonAndIcon(response.header, response.text,
                        getContext().getString(R.string.ok), iconId);
            }
            PaymentAnalytics.sendPaymentStatusValidation("pending_payment", response.status, action);
        } else {
            statusFailed = true;
            onPaymentError(null);
        }
    }

    /**
     * A CHANGE_PAYMENT action opens the payment sheet. The back navigation that follows runs for
     * every action, including empty ones.
     */
    private void onSheetAction(String action) {
        if (ObjectsUtils.isNotEmpty(action)
                && WalletBlockerAction.CHANGE_PAYMENT.toString().equalsIgnoreCase(action)) {
            openPaymentSheet();
        }
        navigateBack();
    }

    /**
     * Fetches the instrument list for the current pickup location and passes each emitted
     * resource, with the original request code, to onCreditResponse. Each call observes a newly
     * returned LiveData.
     */
    private void fetchLocationAndCredit(int requestCode) {
        rideServiceViewModel.getPaymentsRepo().fetchInstrumentList(rideServiceViewModel
                .getPickupMediatorLive().getValue()).observe(getViewLifecycleOwner(), resource -> {
            onCreditResponse(requestCode, resource);
        });
    }

    /**
     * Routes results by request code. Codes started from this fragment are 105 (postpaid screen),
     * 125 (OTP), 546 (postpaid activated), 1012 (card SDK) and 1018, 1023 and 1028 (wallet SDKs).
     * The remaining codes are handled the same way whenever their results arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a successful result, instruments are reloaded with balances for the pickup
            // location, and the currency and type are resubmitted so the detail is fetched again.
            case 101:
                if (Activity.RESULT_OK == resultCode) {
                    LocationData pickupdata = rideServiceViewModel
                            .getPickupMediatorLive().getValue();
                    walletViewModel.loadInstrumentsWithBalance(pickupdata, null);
                    paymentViewModel.submitPair(currencyCode, instrumentType);
                }
                break;
            case 105:
                if (resultCode == Activity.RESULT_OK) {
                    navigateBack();
                }
                break;
            // Success shows a toast and refreshes only when showMessageOnResult is set and the
            // result carries a non-empty message. Otherwise the screen is left.
            case 113:
                if (resultCode == Activity.RESULT_OK) {
                    if(showMessageOnResult && ObjectsUtils.isNotNull(data)
                            && ObjectsUtils.isNotNull(data.getExtras()) &&
                            ObjectsUtils.isNotEmpty(data.getStringExtra("message"))) {
                        showToast(data.getStringExtra("message"));
                        paymentViewModel.refresh();
                    } else {
                        // Popping while not resumed is postponed: the observer pops on the next
                        // onResume, when the fragment manager can act on it.
                        if(isResumed()) {
                            navigateBack();
                        } else {
                            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                                @Override
                                public void onResume(@NonNull LifecycleOwner owner) {
                                    navigateBack();
                                }
                            });
                        }
                    }
                } else if (data != null && data.getExtras() != null) {
                    // Missing extras fall back to the generic failure header and description. A
                    // failed result with no extras at all shows nothing.
                    String header = data.getExtras() != null && data.getStringExtra("header") != null
                            ? data.getStringExtra("header")
                            : getString(R.string.generic_failure_header);
                    String message = data.getExtras() != null && data.getStringExtra("message") != null
                            ? data.getStringExtra("message")
                            : getString(R.string.generic_failure_desc);
                    showMessage(header, message, R.drawable.icr_failure_dialog_image_shadow, null);
                }
                break;
            // RESULT_OK only marks resumePending, and the pop happens in onResume. RESULT_CANCELED
            // reopens the payment sheet, and other codes are ignored.
            case 116:
                if (resultCode == Activity.RESULT_OK) {
                    resumePending = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    openPaymentSheet();
                }
                break;
            case 120:
                // Runs whatever the result code is, but only while a blocker exists. The blocker
                // is dismissed and the payment is started on the server through payWithSelected.
                if(walletBlocker != null) {
                    walletBlocker.dismissSheet();
                    payWithSelected();
                }
                break;
            case 546:
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                }
                navigateBack();
                break;
            // The three link-wallet codes share one handler, which reloads instruments only when
            // the result parses as a success.
            case 1015:
            case 1020:
            case 1025:
                handleLinkWalletResult(data);
                break;
            case 124:
                fetchLocationAndCredit(requestCode);
                break;
            // A RESULT_OK carrying extras is handed to handleTwoFactorResponse. RESULT_OK without
            // extras logs an OTP failure with its elapsed time and shows the generic failure.
            // Other result codes are ignored.
            case 125:
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null && data.getExtras() != null) {
                        TwoFactorUserResponse userResponse = (TwoFactorUserResponse) data.getExtras().
                                getSerializable("transaction_details");
                        handleTwoFactorResponse(userResponse);

                    } else {
                        PaymentAnalytics.sendOtpValidation("pending_payment", "Failure", getString(R.string.generic_failure_desc), null, System.currentTimeMillis() - requestStartTime);
                        showFailure(getString(R.string.generic_failure_header),
                                getString(R.string.generic_failure_desc), R.drawable.icr_failure_dialog_image_shadow);
                    }
                }
                break;
            case 1011:
                // The two card codes differ only in how they leave after a non-failure result:
                // 1011 pops after 500 ms, while 1012 (-1) pops at once.
                handleCardResult(resultCode, data, 500);
                break;
            case 1012:
                handleCardResult(resultCode, data, -1);
                break;
            case 1017:
                handleUpiResult(data);
                break;
            // The three wallet launchers start with 1018, 1023 and 1028, and all of their results
            // go through the same handler with a 500 ms delay.
            case 1018:
            case 1023:
            case 1028:
                handlePaytmResult(resultCode, data, 500);
                break;
            case 1022:
                handlePaymentSheetResult(data, requestCode);
                break;
            case 1027:
                handleWalletResult(data, requestCode);
                break;
            default:
                break;
        }

    }

    /**
     * Handles the result returned by the payment sheet.
     * @param data result from the payment sdk.
     * @param requestCode request code the sdk was started with.
     */
    private void handlePaymentSheetResult(Intent data, int requestCode) {
        // Also hides the loader and dismisses any blocker. A successful result refreshes balances,
        // and a non-success result asking for "payment_sheet" reopens the sheet. Anything else
        // leaves the screen as it is.
        paymentLoader.setVisibility(View.GONE);
        if(walletBlocker != null) {
            walletBlocker.dismissSheet();
        }
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        if (resultData.isSuccess()) {
            walletViewModel.refreshWalletBalance();
        } else if("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            openPaymentSheet();
        }
    }

    /**
     * Same steps as handlePaymentSheetResult: hide the loader, dismiss the blocker, refresh
     * balances on success, and reopen the sheet when the result asks for "payment_sheet".
     */
    private void handleWalletResult(Intent data, int requestCode) {
        paymentLoader.setVisibility(View.GONE);
        if(walletBlocker != null) {
            walletBlocker.dismissSheet();
        }
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        if (resultData.isSuccess()) {
            walletViewModel.refreshWalletBalance();
        } else if("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            openPaymentSheet();
        }
    }

    private void handleUpiResult(Intent data) {
        paymentLoader.setVisibility(View.GONE);
        if(walletBlocker != null) {
            walletBlocker.dismissSheet();
        }
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        // A successful result repeats the payment with the same instrument.
        if (resultData.isSuccess()) {
            payWithInstrument();
        } else if (resultData.isFailure() && "payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            openPaymentSheet();
        } else if (resultData.isFailure()) {
            // A failure whose show screen is phonepe_play_store opens the store listing for the
            // package name held in the customer configuration.
            if("phonepe_play_store".equalsIgnoreCase(resultData.getShowScreen())) {
                PhonepeWalletPackageHelper.openPlayStore(getActivity(), CustomerSession.getInstance
                        (getContext()).getConfigurationResponse().getPhonepePackage());
            } else if("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
                openPaymentSheet();
            }
        }
    }

    /**
     * With RESULT_OK, a success clears the pending request and a failure shows the result's own
     * header and text. Anything not marked as a failure pops the fragment, after the given delay
     * in milliseconds when it is positive. RESULT_CANCELED shows the generic failure, and other
     * codes do nothing.
     */
    private void handlePaytmResult(int resultCode, Intent data, int delay) {
        if(resultCode == Activity.RESULT_OK) {
            PaymentResultData resultData = PaymentResultParser.parseResult(data);
            if (resultData.isSuccess()) {
                clearPendingRequest();
            }
            if (resultData.isFailure()) {
                showFailure(resultData.getHeader(), resultData.getText(), 0);
            } else if (delay > 0) {
                requireView().postDelayed(this::navigateBack, delay);
            } else {
                navigateBack();
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            showFailure(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc), R.drawable.icr_failure_dialog_image_shadow);
        }
    }

    /**
     * The result code is not consulted. For example, a non-failure result with delay 500 posts
     * navigateBack 500 ms later on the view's handler, while delay -1 pops immediately. A failure
     * shows its message and stays on the screen.
     */
    private void handleCardResult(int resultCode, Intent data, int delay) {
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        if (resultData.isSuccess()) {
            clearPendingRequest();
        }
        if (resultData.isFailure()) {
            showFailure(resultData.getHeader(), resultData.getText(), 0);
        } else if (delay > 0) {
            requireView().postDelayed(this::navigateBack, delay);
        } else {
            navigateBack();
        }
    }

    /**
     * Only request 124 leads anywhere, to launchOlaCreditFlow. Other codes fall through without
     * effect.
     */
    private void handleCreditResult(int requestCode) {
        switch (requestCode) {
            case 124:
                launchOlaCreditFlow();
                break;
        }
    }

    /**
     * Reloads instruments with balances for the pickup location only when linking succeeded. A
     * failed link changes nothing on screen.
     */
    private void handleLinkWalletResult(Intent data) {
        PaymentResultData resultData = PaymentResultParser.parseResult(data);
        DebugLogKt.logDebug(" handleLinkWalletResult() => " + resultData.isSuccess());
        LocationData pickupdata = rideServiceViewModel.getPickupMediatorLive().getValue();
        if (resultData.isSuccess()) {
            walletViewModel.loadInstrumentsWithBalance(pickupdata, null);
        }
    }

    // Blacklists the pending payment request id in the communication hub
    private void clearPendingRequest() {
        String paymentRequestId = null;
        if (getArguments() != null) {
            paymentRequestId = getArguments().getString("PP_REQUEST_ID");
        }
        // Without a PP_REQUEST_ID argument nothing is blacklisted. Every successful path calls
        // this before leaving.
        if (paymentRequestId != null) {
            HubManager.getInstance().addToBlackList(paymentRequestId);
        }
    }

    @Override
    public void onChangeInstrument(String msg) {
        launchOlaCreditFlow();
    }

    /**
     * Looks up the credit instrument through the instrument type lookup, selects it and retries
     * payment with credit. When there is no such instrument, only the failure event is tracked and
     * the screen stays unchanged.
     */
    private void launchOlaCreditFlow() {
        Instrument card = findOlaCreditInstrument();
        if (ObjectsUtils.isNotNull(card)) {
            PostpaidAnalytics.trackSwitchToPostpaidStripClickedResponse("success");
            selectInstrument(card);
            retryOlaCredit();
        } else {
            PostpaidAnalytics.trackSwitchToPostpaidStripClickedResponse("failure");
        }
    }

    /**
     * Starts the no-CVV card flow in PAY_OUTSTANDING mode. This happens only when the view model
     * finds a card for the id and the token key is non-empty, otherwise nothing starts.
     */
    private void startCardPayment(String payMode, String instrumentId, String breakups, String
            totalAmount, String tokenKey, String currency) {
        Instrument card = paymentViewModel.getCardInstrument(instrumentId);
        if(ObjectsUtils.isNotNull(card) && ObjectsUtils.isNotEmpty(tokenKey)) {
            PaymentSdkDetail paymentSdkDetail = new PaymentSdkDetail(CardIntentMode.PAY_OUTSTANDING,
                    totalAmount, tokenKey, breakups, payMode, instrumentId, null);
            NoCvvHelper.launchWithoutCvv(getActivity(),
                    "payment outstanding",
                    "AUTH_CAPTURE", paymentSdkDetail);
        }
    }

    /**
     * Every reply hides the loaders. Only reply 675 carrying a CreditTransferResponse pops the
     * screen.
     */
    @Override public void onSuccess(OlaResponse result) {
        hideLoaders();
        if (result.which == 675 && result.data instanceof CreditTransferResponse) {
            navigateBack();
        }
    }

    /**
     * Only reply 675 reports the failure and shows the credit-payment failure dialog. Other failed
     * replies just hide the loaders.
     */
    @Override public void onFailure(OlaResponse result) {
        hideLoaders();
        if (result.which == 675) {
            Analytics.trackEvent("Ola credit payment failure shown");
            errorDialog.showMessage(getString(R.string.payment_failed),
                    getString(R.string.credit_payment_failed_text));
        }
    }

    /**
     * The shimmer always goes, but the payment loader stays while paymentViewModel.loading is
     * true, so an ongoing payment is not hidden by an unrelated reply.
     */
    private void hideLoaders() {
        shimmerLoader.setVisibility(View.GONE);
        if(!LiveDataExtensionsKt.getValueOrDefault(paymentViewModel.loading, Boolean.FALSE)) {
            paymentLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same spacing on the left, right and bottom of every row and none on top. For
     * example, with 16 px, adjacent rows are 16 px apart, taken from the bottom of the upper row.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;

        /**
         * Uses the given dimension resource as the left, right and bottom spacing of each item.
         *
         * @param dimenId dimension resource for the spacing
         */
        public SpacingItemDecoration(@NonNull Context context, int dimenId) {
            this(context.getResources().getDimensionPixelSize(dimenId));
        }

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Runs only while a context is available. The rows and footers are set before the adapter is
     * attached.
     */
    private void setupBillingList() {
        if (getContext() != null) {
            Context context = getContext();
            billingList.setLayoutManager(new LinearLayoutManager(context));
            SpacingItemDecoration decoration = new SpacingItemDecoration(context, R.dimen.dk_margin_16);
            billingList.addItemDecoration(decoration);
            setBillingItems(paymentDetail);
            setFooterLines(paymentDetail);
            billingList.setAdapter(billingAdapter);
        }
    }

    /**
     * Copies each footer into a new object with its header, CTA text and CTA URL. When the detail
     * or its footer list is null, the adapter's footers are left untouched.
     */
    private void setFooterLines(RidePaymentDetail paymentDetail) {
        if(paymentDetail != null && paymentDetail.footerLineInfo != null) {
            ArrayList<PendingPaymentFooterInfo> items = new ArrayList<>();
            for(PendingPaymentFooterInfo item : paymentDetail.footerLineInfo) {
                items.add(new PendingPaymentFooterInfo(item.getHeaderText(), item.getCtaText(), item
                        .getCtaUrl()));
            }
            billingAdapter.setFooterItems(items);
        }
    }

    /**
     * Display items come first, then the postpaid billing lines, each turned into a label and
     * value pair. A null detail or list adds nothing, so the adapter can receive an empty list.
     */
    private void setBillingItems(@Nullable RidePaymentDetail paymentDetail) {
        ArrayList<PostpaidBillingInfo> items = new ArrayList<>();
        if (paymentDetail != null && paymentDetail.displayItems != null) {
            for (RidePaymentDetail.DisplayItem item : paymentDetail.displayItems) {
                items.add(new PostpaidBillingInfo(item.label, item.value));
            }
        }
        if (paymentDetail != null && paymentDetail.postpaidBillingInfo != null) {
            for (PostpaidBillingInfo info : paymentDetail.postpaidBillingInfo) {
                items.add(new PostpaidBillingInfo(info.getText(), info.getValue()));
            }
        }
        billingAdapter.setItems(items);
    }

    /**
     * Only a status equal to "Success" (ignoring case) fills the screen: paymentDetail, the two
     * filters, the texts, the billing list, the preselected instrument, the upsell and the
     * postpaid strip. Any other or null detail shows a message whose dismissal may leave the
     * screen.
     */
    private void onPaymentDetail(RidePaymentDetail ridePaymentDetail) {
        shimmerLoader.setVisibility(View.GONE);
        boolean isUpsellLayoutVisible = false;
        if (ridePaymentDetail != null && "Success".equalsIgnoreCase(ridePaymentDetail.status)) {
            instrumentContainer.setVisibility(View.VISIBLE);
            fareBreakupView.setVisibility(View.VISIBLE);
            paymentDetail = ridePaymentDetail;
            paymentRequest = InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(ridePaymentDetail.paymentCurrencyCode)
                    .build();

            paymentOptions = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withDeferredAllowed(true)
                    .withCurrency(ridePaymentDetail.paymentCurrencyCode)
                    .build();
            titleText.setText(ridePaymentDetail.footerText);
            ctaText.setText(ridePaymentDetail.ctaText);
            // Shows the currency and amount strings joined directly with no separator, so a
            // currency symbol followed by "250" shows as that symbol followed by 250.
            dueAmountText.setText(ridePaymentDetail.paymentCurrency + ridePaymentDetail.paymentAmount);
            if (ObjectsUtils.isNotEmpty(ridePaymentDetail.paymentAmount)) {
                // Only a non-empty amount is parsed. A non-numeric amount makes Double.parseDouble
                // throw NumberFormatException.
                payAmount = Double.parseDouble(ridePaymentDetail.paymentAmount);
            }
            headerText.setText(ridePaymentDetail.header);
            setupBillingList();
            payUsingText.setText(ridePaymentDetail.paymentTitle);
            // Hiding the breakup removes the pay-using row, the instrument text and the change
            // link together. A separate flag can hide just the change link.
            if (ridePaymentDetail.hidePaymentBreakup) {
                payUsingText.setVisibility(View.GONE);
                instrumentText.setVisibility(View.GONE);
                changeInstrumentText.setVisibility(View.GONE);
            }
            if (!ridePaymentDetail.isChangeInstrumentAllowed) {
                changeInstrumentText.setVisibility(View.GONE);
            }

            if (ObjectsUtils.isNotEmptyMap(ridePaymentDetail.mInstrumentDetailsMap)) {
                // Uses the first entry the map's iterator returns. The id is copied from the key
                // into the instrument before selecting it, so that selectInstrument and
                // bindInstrument see an id.
                String instrumentId = 
                        ridePaymentDetail.mInstrumentDetailsMap.entrySet().iterator().next().getKey();
                Instrument instrumentDetails = ridePaymentDetail.mInstrumentDetailsMap.get(instrumentId);
                if (instrumentDetails != null) {
                    instrumentDetails.instrumentId = instrumentId;
                    selectInstrument(instrumentDetails);
                }
            }
            
            // The upsell shows only while the stored display count is below maxDisplayCount, and
            // each showing increments it. With a maximum of 3, it appears for counts 0, 1 and 2,
            // and is hidden from the fourth loaded detail on.
            if (ridePaymentDetail.omppUpsell != null
                    && ridePaymentDetail.omppUpsell.showPPUpsell
                    && CustomerSession.getInstance(requireContext()).getPPUpsellCount() < ridePaymentDetail.omppUpsell.maxDisplayCount) {
                if (upsellLayout.getVisibility() == View.GONE) {
                    upsellLayout.setVisibility(View.VISIBLE);
                }
                Context context = getContext();

                isUpsellLayoutVisible = true;
                CustomerSession.getInstance(context).incrementPPUpsellCount();
                if (context != null) {
                    ImageView upsellImage = upsellLayout.findViewById(R.id.om_postpaid_img);
                    // The image path is the upsell base URL, then the density bucket from Utils,
                    // then index.png, joined with File.separator. A placeholder drawable is shown
                    // until the image loads.
                    Glide.with(context)
                            .load(ridePaymentDetail.omppUpsell.upsellImgUrl + File.separator +
                                    Utils.getDensityBucket(context) + File.separator + "index.png")
                            .apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(context,
                                    R.drawable.ola_money_postpaid)))
                            .into(upsellImage);

                    TextView upsellText = upsellLayout.findViewById(R.id.pp_upsell_text);
                    upsellText.setText(Utils.formatHtml(context, ridePaymentDetail.omppUpsell.upsellText));
                }
                upsellLayout.setOnClickListener(this);
            } else if (upsellLayout != null){
                upsellLayout.setVisibility(View.GONE);
            }
            showPostpaidStrip(ridePaymentDetail.postpaidRecommendation);
            PaymentAnalytics.sendPendingCardResponse(true, isUpsellLayoutVisible);
        } else {
            PaymentAnalytics.sendPendingCardResponse(false, isUpsellLayoutVisible);
            // Uses the detail's reason and text when they are non-empty, falling back to the
            // connection-timeout strings. Dismissing calls onInsufficientDismiss, which leaves
            // only if the instrument container is not visible.
            String header = "", desc = "";
            if(ridePaymentDetail != null) {
                header = ridePaymentDetail.reason;
                desc = ridePaymentDetail.text;
            }
            if(!ObjectsUtils.isNotEmpty(header)) {
                header = getString(R.string.connection_time_out_error_title);
            }
            if(!ObjectsUtils.isNotEmpty(desc)) {
                desc = getString(R.string.connection_time_out_error_desc);
            }
            String finalHeader = header;
            String finalDesc = desc;
            showMessage(finalHeader, finalDesc, R.drawable.icr_failure_dialog_image_shadow,
                    () -> onInsufficientDismiss());
        }
    }

    /**
     * A null recommendation hides the strip. Otherwise a strip model is filled from it, and its
     * action chooses between the switch-to-postpaid and choose-postpaid shown events. Clicks go to
     * handleStripAction together with the clicked action string.
     */
    private void showPostpaidStrip(PostpaidRecommendation recommendation) {
        if(ObjectsUtils.isNotNull(recommendation)) {
            OutstandingPostPaidStripSheet stripSheet = new OutstandingPostPaidStripSheet(getContext());
            OutstandingPostPaidStripSheet.PostPaidStripModel model = new OutstandingPostPaidStripSheet.PostPaidStripModel();
            model.setCtaUrl(recommendation.getAction());
            model.setHeaderText(recommendation.getHeader());
            model.setText(recommendation.getText());
            model.setCtaText(recommendation.getCta());
            model.setListener((strip) -> handleStripAction(recommendation, strip));
            if("activation".equalsIgnoreCase(recommendation.getAction())) {
                String amount = paymentDetail != null ? paymentDetail.paymentAmount : null;
                String payType = userProfile != null ? userProfile.getOmUserType() : null;
                String payMode = selectedInstrument != null ? selectedInstrument.attributes.type : null;
                PostpaidAnalytics.trackSwitchToPostpaidStripShown(amount,
                        payType, payMode, recommendation.getHeader(),
                        "outstanding_page");
            } else {
                String amount = paymentDetail != null ? paymentDetail.paymentAmount : null;
                String payType = userProfile != null ? userProfile.getOmUserType() : null;
                String payMode = selectedInstrument != null ? selectedInstrument.attributes.type : null;
                PostpaidAnalytics.trackChoosePostpaidStripShown(amount,
                        payType, payMode, recommendation.getHeader(),
                        "outstanding_page");
            }
            stripSheet.bind(model);
            addPostpaidStrip(stripSheet.getParentLayout());
        } else {
            postpaidStripLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A View that already has a parent cannot be added to another ViewGroup (addView throws
     * IllegalStateException), so it is first detached by clearing its old parent.
     */
    private void addPostpaidStrip(View stripsheet) {
        if(ObjectsUtils.isNotNull(stripsheet)) {
            if(stripsheet.getParent() != null) {
                 ((ViewGroup)stripsheet.getParent()).removeAllViews();
            }
            postpaidStripLayout.addView(stripsheet);
            postpaidStripLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "payment" selects the credit instrument and starts a server payment at once, but only if
     * that instrument exists. "activation" starts the accept-credit intent from the host activity
     * with request code 124. Other actions do nothing.
     */
    private void handleStripAction(PostpaidRecommendation recommendation, String action) {
        if (action.equals("payment")) {
            Instrument instrument = findOlaCreditInstrument();
            if (ObjectsUtils.isNotNull(instrument)) {
                String amount = paymentDetail != null ? paymentDetail.paymentAmount : null;
                String payType = userProfile != null ? userProfile.getOmUserType() : null;
                String payMode = selectedInstrument != null ? selectedInstrument.attributes.type : null;
                PostpaidAnalytics.trackChoosePostpaidStripClicked(amount,
                        payType, payMode, recommendation.getHeader(),
                        "outstanding_page");
                selectInstrument(instrument);
                payWithSelected();
            }
        } else if (action.equals("activation")) {
            String amount = paymentDetail != null ? paymentDetail.paymentAmount : null;
            String payType = userProfile != null ? userProfile.getOmUserType() : null;
            String payMode = selectedInstrument != null ? selectedInstrument.attributes.type : null;
            PostpaidAnalytics.trackSwitchToPostpaidStripClicked(amount,
                    payType, payMode, recommendation.getHeader(),
                    "outstanding_page");
            FragmentActivity activity = getActivity();
            String ppUrl = userProfile != null ? userProfile.ppUrlConfig() : null;
            Intent intent = OlaClient.buildAcceptCreditIntent(activity, "outstanding_page", ppUrl);
            getActivity().startActivityForResult(intent, 124);
        }
    }

    /**
     * Returns null when no instrument id is registered for the "ola_credit" type, or when looking
     * up that id finds nothing.
     */
    private Instrument findOlaCreditInstrument() {
        Instrument creditInstrument = null;
        String creditInstrumentId = PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
        if (ObjectsUtils.isNotEmpty(creditInstrumentId)) {
            creditInstrument = PaymentInstrumentUtils.findInstrumentById
                    (creditInstrumentId);
        }

        return creditInstrument;
    }

    /**
     * Padding comes from the ride view model's insets. A null value keeps the layout's padding.
     */
    private void applyPadding(View view, Insets insets) {
        if(ObjectsUtils.isNotNull(insets)) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    /**
     * The order of checks decides the path. An instrument without attributes gets the generic
     * failure. Credit dues paid with OM open the postpaid screen. VPA uses the UPI controller. An
     * inactive wallet and a short wallet each show a blocker. Types the React SDK can handle go to
     * dispatchPayment. Anything else is initiated on the server.
     */
    private void payWithInstrument() {
        errorDialog.dismissDialog();
        if (selectedInstrument == null || selectedInstrument.attributes == null) {
            showGenericFailure();
        } else {
            // A balance of -1 means it is unknown, and the shortfall check below is then skipped.
            long balance = WalletBalanceHelper.getWalletBalance(selectedInstrument.instrumentId);
            if (paymentDetail != null && "OLA_CREDIT".equalsIgnoreCase(instrumentType)
                    && "OM".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                Analytics.trackEvent("Clear Ola credit clicked");
                Intent intent = new Intent(getActivity(), OMPostpaidActivity.class);
                intent.putExtra("launch_state", 3);
                intent.putExtra("show_biometric", true);
                intent.putExtra("source", "hard_block");
                // Returns before the analytics and the loader, so this path shows no loader. A
                // RESULT_OK from the postpaid screen pops this fragment.
                startActivityForResult(intent, 105);
                return;
            }
            PaymentAnalytics.sendContinueToPayClicked(source, selectedInstrument.attributes);
            paymentLoader.setVisibility(View.VISIBLE);

            if("VPA".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                if (paymentDetail != null) {
                    startUpiTransaction(paymentDetail.paymentBreakup, paymentDetail.paymentAmount);
                }
            } else if (!WalletBalanceHelper.isInstrumentActive
                    (selectedInstrument.instrumentId)) {
                if (paymentDetail != null) {
                    showInsufficientBalance(selectedInstrument, null, paymentDetail.omInactiveSheet);
                }
            } else if (WalletBalanceHelper.isSupportedWalletType(selectedInstrument
                    .attributes.type) && balance != -1L
                    && balance < payAmount) {
                if (paymentDetail != null) {
                    showInsufficientBalance(selectedInstrument,
                            paymentDetail.inSufficientBalanceData, null);
                }
            } else if (ObjectsUtils.isNotEmpty(selectedInstrument.attributes.type)
                    && PaymentReactSdk
                    .canHandlePayment(this.selectedInstrument.attributes.type,
                            paymentViewModel.createSdkConfig())
                    && ObjectsUtils.isNotNull(paymentDetail)) {
                dispatchPayment(this.selectedInstrument.instrumentId,
                        this.selectedInstrument.attributes.type, paymentDetail);
            } else {
                payWithSelected();
            }
        }
    }

    /**
     * The payment is initiated on the server with the detail's currency, breakups, source and the
     * default WebView user agent. The reply arrives through getCardDetail in onPaymentStatus.
     */
    private void payWithSelected() {
        if (selectedInstrument != null && paymentDetail != null) {
            paymentLoader.setVisibility(View.VISIBLE);
            paymentViewModel.initiatePayment(selectedInstrument,
                    paymentDetail.paymentCurrencyCode,
                    paymentDetail.paymentBreakup, new WebView(getContext()).getSettings()
                            .getUserAgentString(),
                    source, "");
        }
    }

    /**
     * The checks run in order and only the first match acts. A pay mode that none of the four
     * wallet checks accepts launches nothing.
     */
    private void dispatchPayment(String instrumentId, String payMode, RidePaymentDetail paymentDetail) {
        if (WalletUtils.isSupportedInstrument(payMode)) {
            startBreakupPayment(instrumentId, payMode, paymentDetail);
        } else if (WalletUtils.isPhonePeWallet(payMode)) {
            startPhonePeWallet(instrumentId, payMode, paymentDetail.paymentBreakup);
        } else if (WalletUtils.isAmazonPayWallet(payMode)) {
            startAmazonPay(instrumentId, payMode, paymentDetail.paymentBreakup);
        } else if (WalletUtils.isPaytmWallet(payMode)) {
            startPaytmWallet(instrumentId, payMode, paymentDetail.paymentBreakup);
        }
    }

    /**
     * Launches only when both the instrument id and its token key are non-empty. The breakups are
     * sent as a Gson JSON string, and the result returns under 1023 to handlePaytmResult.
     */
    private void startAmazonPay(String instrumentId, String payMode, List<PaymentBreakup> breakups) {
        String tokenKey = paymentViewModel.getTokenKey(instrumentId);
        if (ObjectsUtils.isNotEmpty(instrumentId) && ObjectsUtils.isNotEmpty(tokenKey)) {
            String breakupString = new Gson().toJson(breakups);
            AmazonPayWalletIntentRequestObject intentRequest =
                    new AmazonPayWalletIntentRequestObject(IntentMode.PAY_OUTSTANDING,
                    PaymentParameterProvider.getStandardHeaders(requireContext()),
                    PaymentParameterProvider.getPaymentParamsForSource(requireContext(), source),
                    tokenKey, breakupString, payMode, instrumentId);
            Intent intent = PaymentReactSdk.createIntent("amazonpay_wallet", requireContext(),
                    intentRequest);
            startActivityForResult(intent, 1023);
        }
    }

    /**
     * Same requirements as startAmazonPay. The result returns under 1018 to handlePaytmResult.
     */
    private void startPhonePeWallet(String instrumentId, String payMode, List<PaymentBreakup> breakups) {
        String tokenKey = paymentViewModel.getTokenKey(instrumentId);
        if (ObjectsUtils.isNotEmpty(instrumentId) && ObjectsUtils.isNotEmpty(tokenKey)) {
            String breakupString = new Gson().toJson(breakups);
            PhonepeWalletIntentRequestObject intentRequest =
                    new PhonepeWalletIntentRequestObject(PhonepeWalletMode.PAY_OUTSTANDING,
                            PaymentParameterProvider.getStandardHeaders(requireContext()),
                            PaymentParameterProvider.getPaymentParamsForSource(requireContext(), source),
                            tokenKey, breakupString, payMode, instrumentId);
            Intent intent = PaymentReactSdk.createIntent("phonepe_wallet", requireContext(),
                    intentRequest);
            startActivityForResult(intent, 1018);
        }
    }

    /**
     * Same requirements as the other wallet launchers. The result returns under 1028 to
     * handlePaytmResult.
     */
    private void startPaytmWallet(String instrumentId, String payMode, List<PaymentBreakup> breakups) {
        String tokenKey = paymentViewModel.getTokenKey(instrumentId);
        if (ObjectsUtils.isNotEmpty(instrumentId) && ObjectsUtils.isNotEmpty(tokenKey)) {
            String breakupString = new Gson().toJson(breakups);
            PaytmWalletIntentRequest intentRequest =
                    new PaytmWalletIntentRequest(com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.PAY_OUTSTANDING,
                    PaymentParameterProvider.getStandardHeaders(requireContext()),
                    PaymentParameterProvider.getPaymentParamsForSource(requireContext(), source),
                    tokenKey, breakupString, payMode, instrumentId);
            Intent intent = PaymentReactSdk.createIntent("paytm_wallet", requireContext(),
                    intentRequest);
            startActivityForResult(intent, 1028);
        }
    }

    /**
     * An empty instrument id stops the flow. Cards the SDK supports go to launchPaymentSdk, and
     * other instruments go to the no-CVV card flow, both with the breakups as JSON.
     */
    private void startBreakupPayment(String instrumentId, String payMode, RidePaymentDetail
            paymentDetail) {
        if(ObjectsUtils.isEmpty(instrumentId)) {
            return;
        }
        String tokenKey = paymentViewModel.getTokenKey(instrumentId);
        String breakupString = new Gson().toJson(paymentDetail.paymentBreakup);
        if (paymentViewModel.isSdkSupportedCard(instrumentId)) {
            launchPaymentSdk(payMode, instrumentId, breakupString, tokenKey, paymentDetail
                    .paymentAmount);
        } else {
            startCardPayment(payMode, instrumentId, breakupString, paymentDetail.paymentAmount,
                    tokenKey, paymentViewModel.getCurrency());
        }
    }

    /**
     * Displays an error message dialog.
     * @param header message header
     * @param desc message description
     * @param icon icon drawable shown in the dialog.
     */
    private void showFailure(@NonNull String header, @NonNull String desc, int icon) {
        showMessage(header, desc, icon, null);
    }

    /**
     *  Shows the generic failure message.
     */
    private void showGenericFailure() {
        showMessage(getString(com.razorpay.R.string.failure),
                getString(R.string.generic_failure_desc),
                R.drawable.icr_failure_dialog_image_shadow, null);
    }

    /**
     * The pay mode also picks which SDK screen is created. The result comes back under 1012, so
     * after a non-failure result handleCardResult pops the screen without delay.
     */
    private void launchPaymentSdk(String payMode, String instrumentId, String breakupJson,
                                 String tokenKey, String amount) {
        CardIntentRequest request = new CardIntentRequest(CardIntentMode.PAY_OUTSTANDING,
                BuildConfiguration.apiBaseUrl,
                PaymentParameterProvider.getStandardHeaders(getContext()),
                PaymentParameterProvider.getPaymentParamsForSource(getContext(), "outstanding"),
                tokenKey, DortarixManager.isDortarixReady(), payMode, instrumentId, amount, breakupJson);
        Intent intent = PaymentReactSdk.createIntent(payMode, requireContext(), request);
        startActivityForResult(intent, 1012);
    }

    /**
     * Refreshes the sheet's instruments and then rebinds the current selection, so balance-based
     * labels such as the OM wallet text follow the newest data.
     */
    private void onInstrumentList(InstrumentListResponse listResponse) {
        paymentManager.refreshInstruments();
        if (null != selectedInstrument) bindInstrument(selectedInstrument);
    }

    /**
     * Nothing is bound while the type or userProfile is null, but the single-click label is still
     * updated. The type is upper-cased, so "vpa" and "VPA" take the same branch.
     */
    private void bindInstrument(Instrument instrument) {
        InstrumentAttributes attributes = instrument.attributes;
        if (attributes.type != null && null != userProfile) {
            ctaText.setText(getActivity().getString(R.string.continue_to_pay_rearch));
            switch (attributes.type.toUpperCase()) {
                case "VPA":
                    instrumentText.setText(attributes.title);
                    instrumentIcon.setImageDrawable(AppCompatResources.getDrawable
                            (getContext(), PaymentUtils.getInstrumentIcon
                                    (attributes.type)));
                    break;
                case "OM":
                    setOmBalance(WalletBalanceHelper
                            .getWalletBalance(instrument.instrumentId));
                    instrumentIcon.setImageDrawable(AppCompatResources.getDrawable
                            (getContext(), PaymentUtils.getInstrumentIcon
                                    (attributes.type)));
                    break;
                case "OLA_CREDIT":
                    instrumentText.setText(String.format(getString(R.string
                                    .string_rs_string), attributes.title,
                            String.valueOf(userProfile.getOlaCreditBalance())));
                    instrumentIcon.setImageDrawable(AppCompatResources.getDrawable
                            (getContext(), PaymentUtils.getInstrumentIcon
                                    (attributes.type)));
                    break;
                case "PREPAID_CARD":
                case "CARD": {
                    String cardTitle;
                    cardTitle = ObjectsUtils.isNotEmpty(attributes.titleWithNickName) ?
                            attributes.titleWithNickName : attributes.title;
                    // An expired card shows the detail's CTA text instead of continue-to-pay. The
                    // title line is followed by the session's expired text, colored red across its
                    // whole length.
                    if (attributes.expired) {
                        if(paymentDetail != null) {
                            ctaText.setText(paymentDetail.ctaText);
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(cardTitle);
                        builder.append("\n");
                        String expiredCardText = CustomerSession.getInstance(getActivity())
                                .getExpiredCardText();
                        SpannableString expiredText = new SpannableString(expiredCardText);
                        expiredText.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(getActivity(), R.color.dk_red)),
                                0, expiredCardText.length(), 0);
                        builder.append(expiredText);
                        instrumentText.setText(builder);
                    } else {
                        instrumentText.setText(cardTitle);
                    }
                    instrumentIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(),
                            PaymentUtils.getCardBrandIcon(attributes.brand)));
                    break;
                }
                case "UPI_INTENT": {
                    // The UPI app is found by package name. When it is not installed or found, a
                    // not-found text and a placeholder shape are shown.
                    AppDetails appDetails = RazorpayManager.INSTANCE
                            .findUpiApp(attributes.upiPackageName);
                    if (null != appDetails) {
                        instrumentText.setText(appDetails.getName());
                        instrumentIcon.setImageBitmap(appDetails.getIconImage());
                    } else {
                        instrumentText.setText(getString(R.string.upi_app_not_found));
                        instrumentIcon.setImageResource(R.drawable.rect_darkhint_solid_button_10);
                    }
                } break;
                case "UPI_ACCOUNT": {
                    // The stored title, subtitle, IFSC and icon URL are matched against the
                    // accounts the UPI SDK has linked. A match shows its full account details and
                    // bank logo.
                    OlaUpiAccount account = new OlaUpiAccount(attributes.title, attributes.subTitle,
                            attributes.bankIfsc, attributes.iconUrl);
                    UpiAccount upiAccount = RazorpayManager.INSTANCE.matchLinkedAccount(account);
                    if (null != upiAccount) {
                        instrumentText.setText(UpiAccountKt.getFullAccountDetailsText(upiAccount));
                        ImageViewExtensionsKt.loadImage(instrumentIcon, upiAccount.getBankLogoURL(),
                                R.drawable.rect_darkhint_solid_button_10);
                    } else {
                        instrumentText.setText(getString(R.string.upi_account_not_found));
                        instrumentIcon.setImageResource(R.drawable.rect_darkhint_solid_button_10);
                    }
                } break;
                default:
                    instrumentText.setText(attributes.title);
                    instrumentIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(),
                            PaymentUtils.getInstrumentIcon(attributes.type)));
                    break;
            }
        }
        updateInstrumentVisibility(instrument.instrumentId);
    }

    /**
     * The label changes only when both the id and the eligibility map are non-empty. A true entry
     * shows it, and a false or missing entry hides it. Otherwise the label keeps its current
     * visibility.
     */
    private void updateInstrumentVisibility(String instrumentId) {
        Map<String, Boolean> toggleMap = paymentViewModel.getEligibilityMap().getValue();
        if (ObjectsUtils.isNotEmpty(instrumentId) && ObjectsUtils.isNotEmptyMap(toggleMap)) {
           Boolean isSingleClick = toggleMap.get(instrumentId);
           if (null != isSingleClick && isSingleClick) {
               singleClickLabelView.setVisibility(View.VISIBLE);
           } else {
               singleClickLabelView.setVisibility(View.GONE);
           }
        }
    }

    /**
     * -1 means the balance is unknown and shows the plain wallet label. Any other value, including
     * 0, is formatted into the compact balance text.
     */
    private void setOmBalance(Long balance) {
        if (balance != -1L) {
            instrumentText.setText(String.format(getString(R.string.ola_money_compact),
                    String.valueOf(balance)));
        } else {
            instrumentText.setText(getString(R.string.ola_money_wallet));
        }
    }

    /**
     * Passes the toggles to the payment manager and updates the single-click label for the current
     * selection.
     */
    private void onEligibilityMap(Map<String, Boolean> eligibilityMap) {
        Log.e("Card_Debug", "PP Eligibility " + eligibilityMap.size());
        paymentManager.setToggles(eligibilityMap, true);
        if (ObjectsUtils.isNotNull(selectedInstrument)) {
            updateInstrumentVisibility(selectedInstrument.instrumentId);
        }
    }

    /**
     * One of three outcomes follows. Shortfall data with a type and a primary CTA shows the
     * balance blocker. Inactive-wallet data with a CTA shows the inactive blocker. Otherwise the
     * missing data is tracked and a select-another-mode message appears. Any earlier blocker is
     * dismissed first while the fragment is added.
     */
    private void showInsufficientBalance(Instrument instrument,
                                         AllocationFailureResponse.InsufficientBalanceData inssuficientData,
                                         AllocationFailureResponse.InsufficientBalanceData omInactiveSheet) {
        if(isAdded() && walletBlocker != null) {
            walletBlocker.dismissSheet();
        }
        paymentLoader.setVisibility(View.GONE);
        String instrumentType = instrument != null && instrument.attributes != null
                ? instrument.attributes.type : null;
        String instrumentId = instrument != null ? instrument.instrumentId : null;
        if(ObjectsUtils.isNotNull(inssuficientData) && ObjectsUtils.isNotEmpty(instrumentType)
                && PaymentInstrumentUtils.hasPrimaryCta(inssuficientData.ctaObject)) {
            // Example: a due of 300 and an effective balance of 120 give a shortfall of "180".
            // When the data's balance is -1, the cached wallet balance is used instead.
            long effectiveBalance = inssuficientData.effectiveBalance == -1 ?
                    WalletBalanceHelper.getWalletBalance(instrumentId) : inssuficientData.effectiveBalance;
            int tripPayable = StringUtils.parseIntAmount(paymentDetail != null ? paymentDetail
                    .paymentAmount : "0");
            InsufficientWalletBalanceData data = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(instrumentType)
                    .tripAmount(tripPayable)
                    .rideStatus("completed")
                    .walletBalance(String.valueOf(effectiveBalance == -1 ? 0 : effectiveBalance))
                    .header(inssuficientData.header)
                    .insufficientOMBalance(String.valueOf(tripPayable - effectiveBalance))
                    .insufficientOmBalanceTemplate("wallet_balance_hard_blocker")
                    .upfrontAmount(tripPayable)
                    .subHeader(inssuficientData.subHeader)
                    .ctaObject(inssuficientData.ctaObject)
                    .instrumentId(PaymentInstrumentUtils.findInstrumentIdByType(instrumentType))
                    .sourceScreen("pending_payment")
                    .build();
            walletBlocker = new InsufficientWalletBalanceBlocker(getActivity(),
                    data, this);
            walletBlocker.show();
        } else if(ObjectsUtils.isNotNull(omInactiveSheet) && PaymentInstrumentUtils.INSTANCE.hasInsufficientBalanceCta
                (omInactiveSheet)) {
            InsufficientWalletBalanceData data = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(instrumentType)
                    .rideStatus("completed")
                    .header(omInactiveSheet.header)
                    .subHeader(omInactiveSheet.subHeader)
                    .ctaObject(omInactiveSheet.ctaObject)
                    .sourceScreen("pending_payment")
                    .reason("WALLET_INACTIVE")
                    .build();
            walletBlocker = new InsufficientWalletBalanceBlocker(getActivity(),
                    data, this);
            walletBlocker.show();
        } else {
            Gson gson = new Gson();
            // Whichever of the two data objects exists, or an empty string, is logged as JSON
            // before the generic message appears.
            InsufficientWalletBalanceBlockerAnalytics.Companion.trackMissingData(gson.toJson(inssuficientData != null ? inssuficientData
                    : omInactiveSheet != null ? omInactiveSheet : ""));
            showMessage(getString(R.string.generic_failure_header),
                    getString(R.string.select_another_pay_mode), 0, null);
        }
    }

    /**
     * Handles the server reply to a payment initiation. A completed flow clears the dues and
     * leaves. UPI instruments start the matching Razorpay flow, OM starts the OTP screen, and
     * other types just hide the loader. A FAILURE reply to INITIATE_PAYMENT may open a blocker.
     */
    private void onPaymentStatus(CardDetailResponse response) {
        PaymentAnalytics.sendPendingContinueClicked(source, true, getOmUserType(), response != null ?
                response.status : "");
        if (response != null) {
            boolean showSuccessMessage = true;
            boolean hideLoader = false;
            if (!"FAILURE".equalsIgnoreCase(response.status)) {
                if (response.flowCompleted) {
                    clearPendingRequest();
                    // Activate-and-pay replies reset the stored payment mode, mark the repository
                    // ready and clear the cached profile before opening the activated screen. Its
                    // result, 546, dismisses the upsell sheet and leaves.
                    if ("v3/payment/activate_and_pay"
                            .equals(response.requestTag)) {
                        Context context = requireContext();
                        CustomerSession.getInstance(context).setPaymentMode(null);
                        BookingRepository.getInstance().setReady(true);
                        ConfigFetcher.getInstance(context).clearCache("profile_data");
                        Intent intent = new Intent(context, PostpaidActivatedActivity.class);
                        intent.putExtra("payment_amount", payAmount);
                        startActivityForResult(intent, 546);
                    } else {
                        navigateBack();
                    }
                    hideLoader = true;
                    showSuccessMessage = false;
                } else if (selectedInstrument != null && ("upi_intent".equalsIgnoreCase(selectedInstrument.attributes.type) ||
                        "upi_account".equalsIgnoreCase
                                (selectedInstrument.attributes.type))) {
                    // Both an order id and a request id are needed to start the Razorpay flow, and
                    // a missing one shows the generic failure. The loader is left alone here
                    // because the flow's callbacks finish the payment.
                    if (ObjectsUtils.isNotEmpty(response.orderId) &&
                            ObjectsUtils.isNotEmpty(response.requestId)) {
                        if ("upi_intent".equalsIgnoreCase
                                (selectedInstrument.attributes.type)) {
                            startUpiIntentPayment(response.orderId, response.requestId);
                        } else {
                            startUpiAccountPayment(response.orderId, response.requestId);
                        }
                    } else {
                        showFailure(getString(R.string.generic_failure_header),
                                getString(R.string.generic_failure_desc), R.drawable
                                        .icr_failure_dialog_image_shadow);
                    }
                    showSuccessMessage = false;
                } else if (selectedInstrument != null &&
                        "OM".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                    // OM payments go through OTP with the transaction id and request id. If either
                    // is empty, the generic failure is shown instead.
                    if (ObjectsUtils.isNotEmpty(response.transactionId) &&
                            ObjectsUtils.isNotEmpty(response.requestId)) {
                        launchOmTransaction(response.transactionId, response.requestId);
                        hideLoader = true;
                    } else {
                        showGenericFailure();
                        showSuccessMessage = false;
                        hideLoader = true;
                    }
                } else {
                    showSuccessMessage = false;
                    hideLoader = true;
                }
                PaymentAnalytics.sendTransactionValidated("pending_payment", "SUCCESS",
                        showSuccessMessage);
                if (hideLoader) {
                    paymentLoader.setVisibility(View.GONE);
                }
            } else if ("INITIATE_PAYMENT".equalsIgnoreCase(response.requestType)) {
                AllocationFailureResponse.InsufficientBalanceData inssuficientData = response
                        .inSufficientBalanceData;
                if (inssuficientData != null || response.omInactiveSheet != null) {
                    showInsufficientBalance(selectedInstrument, inssuficientData, response.omInactiveSheet);
                }
            }
        }
    }

    /**
     * Sends the amount in the smallest currency unit. For example, an amount parsed as 250 becomes
     * 25000. Without a detail, the amount is 0 and the currency is empty. The request id is kept
     * so reportPaymentResult can check this payment later.
     */
    private void startUpiIntentPayment(String orderId, String requestId) {
        UserProfile profile = UserProfile.getInstance();
        this.requestId = requestId;
        // Parsed into an int before scaling, so the smallest-unit amount is always a whole number
        // of units multiplied by 100.
        int payAmount = StringUtils.parseIntAmount(this.paymentDetail != null ? paymentDetail.paymentAmount : "0");
        int payAmountInPaisa = paymentDetail != null ? payAmount * 100 : 0;
        String currency = paymentDetail != null ? paymentDetail.paymentCurrencyCode : "";
        String phoneNumber = profile != null ? profile.getPhoneNumber() : "";
        String email = profile != null
                && null != profile.getUserLoginEmail() ? profile.getUserLoginEmail() : "";
        String upiPackageName = selectedInstrument != null && null != selectedInstrument
                .attributes ? selectedInstrument.attributes.upiPackageName : "";
        RazorpayBasePayload payload = new RazorpayBasePayload(payAmountInPaisa, currency,
                phoneNumber, email, upiPackageName, orderId, requestId);
        RazorpayManager.INSTANCE.startIntentPayment(payload, paymentCallbacks);
    }

    private void startUpiAccountPayment(String orderId, String requestId) {
        UserProfile profile = UserProfile.getInstance();
        String phoneNumber = profile != null ? profile.getPhoneNumber() : "";
        String email = profile != null
                && null != profile.getUserLoginEmail() ? profile.getUserLoginEmail() : "";
        // Stored before the linked accounts are fetched, because the turbo payment callbacks
        // report through reportPaymentResult using this field.
        this.requestId = requestId;
        int payAmount = StringUtils.parseIntAmount(this.paymentDetail != null ? paymentDetail.paymentAmount : "0");
        //amount in paise
        int payAmountInPaisa = paymentDetail != null ? payAmount * 100 : 0;
        String currency = paymentDetail != null ? paymentDetail.paymentCurrencyCode : "";
        RazorpayBasePayload payload = new RazorpayBasePayload(payAmountInPaisa, currency,
                phoneNumber, email, null, orderId, requestId);
        // fetching linked account
        RazorpayManager.INSTANCE.fetchLinkedAccounts(false, new ResultCallback<List<UpiAccount>>() {

            @Override
            public void onSuccess(List<UpiAccount> ignore) {
                //match the selected instrument with the linked accounts of the upi sdk.
                OlaUpiAccount olaUpiAccount = new OlaUpiAccount(selectedInstrument.attributes.title,
                        selectedInstrument.attributes.subTitle, selectedInstrument.attributes.bankIfsc,
                        "");
                UpiAccount account = RazorpayManager.INSTANCE.matchLinkedAccount(olaUpiAccount);
                if(ObjectsUtils.isNotNull(account)) {
                    // Completion and every event both lead to a server status check. A cancelled
                    // turbo payment does nothing.
                    RazorpayManager.INSTANCE.startTurboPayment(account,payload, new PaymentFlowListener() {
                        @Override
                        public void onComplete(@NonNull RazorpayPaymentData data) {
                            reportPaymentResult(data, "upi_account");
                        }

                        @Override
                        public void onEvent(String eventName,@NonNull RazorpayPaymentData data) {
                            reportPaymentResult(data, "upi_account");
                        }

                        @Override
                        public void onCancelled() { }
                    });
                } else {
                    // When no linked account matches, a not-found message appears, and closing it
                    // reopens the payment sheet.
                    if(errorDialog.isDialogShowing()) errorDialog.dismissDialog();
                    errorDialog.showMessageWithAction(getString(R.string.upi_account_not_found), getString(R.string.upi_account_not_found_message),
                            getString(R.string.change));
                    errorDialog.setOnCloseListener(() -> reopenSheet());
                }
            }

            @Override public void onError(Exception exp) { }
            private void reopenSheet() {
                openPaymentSheet();
            }
        });
    }

    /**
     * Pairs the SDK's order id with the request id stored when the flow began. The view model's
     * answer comes back through the status sheet or payment error observers.
     */
    private void reportPaymentResult(@NonNull RazorpayPaymentData data, String instrumentType) {
        PaymentStatusRequest2 request2 = new PaymentStatusRequest2(data.getOrderId(), this.requestId, instrumentType, null);
        paymentViewModel.checkPaymentStatus(request2);
    }

    /**
     * Records the start time for OTP latency and masks the phone number. The pattern replaces
     * every character that still has at least four characters after it, so 12345678 becomes
     * ****5678. An empty number becomes ****. The OTP screen reports back under 125.
     */
    private void launchOmTransaction(String transactionUid, String requestId) {
        requestStartTime = System.currentTimeMillis();
        PaymentAnalytics.sendOtpScreenTriggered("pending_payment");
        String userPhone = UserProfile.getInstance().getPhoneNumber();
        if (ObjectsUtils.isNotEmpty(userPhone)) {
                userPhone = userPhone.replaceAll(".(?=.{4})", "*");
        } else {
            userPhone = "****";
        }
        UserDetails paymentUserDetails = new UserDetails(userPhone, requestId,
                transactionUid, getTwoFactorThreshold());
        startActivityForResult(OlaClient.buildUserDetailsIntent(getContext(),
                paymentUserDetails), 125);
    }

    /**
     * Does nothing once the activity is gone or finishing. When user details are present, a
     * payment status check starts with the instrument's subtype. An error response's message and
     * code are only reported to analytics, and a null response shows the generic failure.
     */
    private void handleTwoFactorResponse(TwoFactorUserResponse userResponse) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogHelper dialog = new DialogHelper(getActivity());
            String message = null;
            String errorCode = null;
            String transactionStatus = null;
            if (userResponse != null) {
                transactionStatus = userResponse.getTransactionStatus();
                UserDetails userDetails = userResponse.getUserDetails();
                if (userDetails != null) {
                    paymentLoader.setVisibility(View.VISIBLE);
                    PaymentStatusRequest2 request = new PaymentStatusRequest2(userDetails.getMTransactionID(),
                            userDetails.getMRequestId(),
                            selectedInstrument != null ? selectedInstrument.attributes.subType : null, null);
                    paymentViewModel.checkPaymentStatus(request);
                }
                ErrorResponse errorResponse = userResponse.getErrorResponse();
                if (errorResponse != null) {
                    message = errorResponse.message;
                    errorCode = errorResponse.errorCode;
                }
            } else {
                dialog.showMessage(getString(R.string.generic_failure_header),
                        getString(R.string.generic_failure_desc));
            }
            PaymentAnalytics.sendOtpValidation("pending_payment", transactionStatus, message, errorCode,
                    System.currentTimeMillis() - requestStartTime);
        }
    }

    /**
     * Opens the sheet with the current instrument preselected, or "" when none is selected. It
     * needs both filters, which exist only after a successful detail.
     */
    private void openPaymentSheet() {
        String instrumentId = selectedInstrument != null ? selectedInstrument.instrumentId : "";
        if(paymentRequest != null && paymentOptions != null) {
            paymentManager.showPaymentSheetWithParams(paymentRequest, paymentOptions, instrumentId, null, null, null, buildPaymentParams());
        }
    }

    /**
     * Marks the failure as coming from the status path before showing it, so onPaymentError skips
     * the continue-clicked event.
     */
    private void onPaymentFailure(HttpsErrorCodes errorCode) {
        PaymentAnalytics.sendPaymentStatusValidation("pending_payment", "FAILED", null);
        statusFailed = true;
        onPaymentError(errorCode);
    }

    /**
     * A null code becomes the connection-timeout header and text. The message's close handler
     * leaves the screen only if the details never loaded. While the fragment is not added, only
     * the analytics and the shimmer change, and statusFailed keeps its value.
     */
    private void onPaymentError(HttpsErrorCodes errorCode) {
        if(!statusFailed) {
            PaymentAnalytics.sendPendingContinueClicked(source, false, getOmUserType(), errorCode != null ? errorCode.status : "");
        }
        PaymentAnalytics.sendTransactionValidated("pending_payment", "FAILED", null);
        shimmerLoader.setVisibility(View.GONE);
        if (isAdded()) {
            if(bottomSheet != null) {
                bottomSheet.dismiss();
            }
            if(errorCode == null) {
                errorCode = new HttpsErrorCodes(
                        getString(R.string.connection_time_out_error_title),
                        getString(R.string.connection_time_out_error_desc));
            }
            showMessage(errorCode.getHeader(), errorCode.getText(),
                    R.drawable.icr_failure_dialog_image_shadow, () -> onRetryFailed());
            statusFailed = false;
        }
    }

    private String getOmUserType() {
        return userProfile != null ? userProfile.getOmUserType() : "";
    }

    /**
     * Stores the new payment details in the view model and then opens the sheet, which reads the
     * updated options.
     */
    private void onPaymentResponse(PaymentResponse paymentResponse) {
        paymentViewModel.setPaymentDetails(paymentResponse);
        openPaymentSheet();
    }

    /**
     * Only SUCCESS and FAILURE states act, and other states such as in-progress ones are ignored.
     * On success, the payment response is stored in both the repository and the session before
     * handleCreditResult continues with the credit flow.
     */
    private void onCreditResponse(int requestCode, Resource result) {
        if(result != null && "SUCCESS".equals(result.state)) {
            InstrumentListResponse listResponse = (InstrumentListResponse) result.getData();
            if(listResponse == null) {
                return;
            }
            PaymentResponse response = listResponse.paymentResponse;
            if(response != null) {
                BookingRepository.getInstance().setPaymentResult(response);
                CustomerSession.getInstance(getContext()).setPaymentDetails(response);
                handleCreditResult(requestCode);
                PostpaidAnalytics.trackActivateNowInstrumentList(userProfile != null ? userProfile.getOmUserType() : null,
                        "ola_credit", "success", "outstanding_page");
            }
        } else if(result != null && "FAILURE".equals(result.state)){
            PostpaidAnalytics.trackActivateNowInstrumentList(userProfile != null ? userProfile.getOmUserType() : null,
                    "ola_credit", "failure", "outstanding_page");
            errorDialog.showMessage(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }
    }

    /**
     * Hides the loaders and shows a long custom-layout toast stretched across the bottom of the
     * screen, built on the application context.
     */
    private void showToast(String message) {
        hideLoaders();
        View view = getLayoutInflater().inflate(R.layout.new_toast_layout, null);
        TextView toastMessage = view.findViewById(R.id.toast_text);
        toastMessage.setText(message);
        Toast toast = new Toast(getContext().getApplicationContext());
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    public PaymentParams buildPaymentParams() {
        PaymentParams params = new PaymentParams();
        if(ObjectsUtils.isNotNull(paymentDetail)) {
            params.expiryTime = StringUtils.parseLongAmount(paymentDetail.paymentAmount);
        }
        params.status = -1;
        return params;
    }

    /**
     * Returns 0 when no configuration response is cached.
     */
    public long getTwoFactorThreshold() {
        ConfigurationResponse configurationResponse = CustomerSession.getInstance(getContext()).
                getConfigurationResponse();
        return configurationResponse != null ? configurationResponse.om2faThreshold : 0;
    }

    private boolean navigateBack() {
        // getParentFragmentManager throws IllegalStateException when the fragment
        // is not added, so that is checked first.
        if(isAdded() && getParentFragmentManager() != null && !getParentFragmentManager()
                    .isStateSaved()) {
            // popBackStack after the state has been saved throws IllegalStateException, so in that
            // case the pop is skipped and false is returned.
            getParentFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    /**
     * Once the details have loaded, the instrument container is visible and dismissing keeps the
     * user on the screen. Before that there is nothing to pay, so the screen is left.
     */
    private void onInsufficientDismiss() {
        if(instrumentContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        navigateBack();
    }

    /**
     * Uses the same rule as onInsufficientDismiss: the screen is left only if the instrument
     * container is not visible.
     */
    private void onRetryFailed() {
        if(instrumentContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        navigateBack();
    }

    /**
     * Does nothing while the fragment is not added. Otherwise it hides the payment loader, closes
     * any message already shown and sets the given close listener, which may be null, before
     * showing the new one.
     */
    private void showMessage(@NonNull String s1, @NonNull String s2, int icon,
                             DialogHelper.OnCloseListener listener) {
        if(isAdded()) {
            paymentLoader.setVisibility(View.GONE);
            errorDialog.dismissDialog();
            errorDialog.setOnCloseListener(listener).showOkMessageWithImage(s1, s2, icon);
        }
    }

    /**
     * Showing the loader also schedules resetLoaderFlag after the single-click interval, which
     * later sets loading back to false. Hiding it cancels any pending reset. Either way the
     * payment manager's loading state follows.
     */
    private void setLoaderVisible(Boolean isVisible) {
        if(isVisible) {
            paymentLoader.setVisibility(View.VISIBLE);
            loaderHandler.postDelayed(this::resetLoaderFlag, SingleClickLoaderHandler
                    .getClickInterval());
        } else {
            paymentLoader.setVisibility(View.GONE);
            loaderHandler.removeCallbacksAndMessages(null);
        }
        paymentManager.setLoading(isVisible);
    }

    private void resetLoaderFlag() {
        paymentViewModel.loading.setValue(Boolean.FALSE);
    }

    /**
     * Balances are refreshed on every return to the screen. A pending result from request 116 pops
     * the fragment here.
     */
    @Override
    public void onResume() {
        super.onResume();
        walletViewModel.refreshWalletBalance();
        if(resumePending) {
            navigateBack();
        }
    }

    /**
     * Hands the instrument id, user ids, amount and the breakups converted to the UPI SDK's format
     * to a new UpiFlowController, then starts an external transaction. The controller reports
     * failure, pending or success through the listener below.
     */
    private void startUpiTransaction(List<PaymentBreakup> breakups, String amount) {
        UserProfile userProfile = UserProfile.getInstance(getContext());
        UPIPaymentParams params = new UPIPaymentParams();

        PaymentDetails paymentDetails = new PaymentDetails();
        if(selectedInstrument != null && selectedInstrument.attributes != null) {
            params.instrumentId = selectedInstrument.instrumentId;
        }
        paymentDetails.userId = userProfile.getClearUserId();
        paymentDetails.version = "7.3.4";
        paymentDetails.paymentBreakups = toSdkBreakups(breakups);
        params.paymentDetails = paymentDetails;
        params.userId = userProfile.getUserId();
        params.emailId = "";
        params.mobileNo = "";
        params.totalAmount = amount;
        params.transactionDetail = "";

        upiTransaction = new UpiFlowController(getActivity(), new UpiFlowController.UpiActionListener() {
            @Override
            public void onFailure(UpiFlowController.UpiAction upiAction, Object o) {
                // Failure data is taken as a String and shown only when it is non-empty and the
                // fragment is still attached.
                String data = (String) o;
                if (!TextUtils.isEmpty(data) && FragmentExtensionsKt.isFragmentAttached(PendingPaymentFragment.this)) {
                    showMessage(getString(com.razorpay.R.string.failure), data, R
                            .drawable.icr_failure_dialog_image_shadow, null);
                }
            }

            @Override
            public void onPending(UpiFlowController.UpiAction upiAction, Object o) {
                paymentLoader.setVisibility(View.GONE);
                String header = getString(R.string.upi_pending_header);
                String message = getString(R.string.upi_pending_text);
                if(o != null) {
                    // Pending data is read as a map. Non-empty display_header and display_message
                    // entries replace the default pending texts.
                    HashMap<String, String> data = (HashMap<String, String>) o;
                    String dataHeader = data.get("display_header");
                    String dataMessage = data.get("display_message");
                    header = ObjectsUtils.isNotEmpty(dataHeader) ? dataHeader : header;
                    message = ObjectsUtils.isNotEmpty(dataMessage) ? dataMessage : message;
                }
                showMessage(header, message, 0, null);
            }

            @Override
            public void onSuccess(UpiFlowController.UpiAction upiAction, Object o) { //this called after polling responded
                paymentLoader.setVisibility(View.GONE);
                navigateBack();
            }
        }, new UpiFlowController.UpiConfigProvider() {
            @Override public UpiSdkConfig getConfig() {
                return new UpiSdkConfig(AuthManagerWrapper.Companion.getAuthManager(),
                        com.lorvinor.customer.upi.UpiNetworkHandler.getInstance(DataManager.getInstance(getContext())),
                        false);
            }
        });
        upiTransaction.handleAction(UpiFlowController.UpiAction.TRANSACTION_EXTERNAL_INITIATE, params);
    }

    /**
     * Copies every field, including the five udf values, into the SDK's breakup type, keeping the
     * list order. A null input list throws NullPointerException in the loop.
     */
    private List<PaymentDetails.PaymentBreakup> toSdkBreakups(List<PaymentBreakup> oslBreakups) {
        List<PaymentDetails.PaymentBreakup> sdkBreakups = new ArrayList<>();
        for(PaymentBreakup breakup : oslBreakups) {
            PaymentDetails.PaymentBreakup sdkBreakup = new PaymentDetails.PaymentBreakup();
            sdkBreakup.amount = breakup.getAmount();
            sdkBreakup.currency = breakup.getCurrency();
            sdkBreakup.transactionRefId = breakup.getTransactionRefId();
            sdkBreakup.transactionSubType = breakup.getTransactionSubType();
            sdkBreakup.vertical = breakup.getVertical();
            sdkBreakup.udf1 = breakup.getUdf1();
            sdkBreakup.udf2 = breakup.getUdf2();
            sdkBreakup.udf3 = breakup.getUdf3();
            sdkBreakup.udf4 = breakup.getUdf4();
            sdkBreakup.udf5 = breakup.getUdf5();
            sdkBreakups.add(sdkBreakup);
        }

        return sdkBreakups;
    }

    /**
     * Called back by the insufficient-balance blocker. Continuing only hides the payment loader.
     */
    @Override public void onContinueBooking(@NotNull String action) {
        paymentLoader.setVisibility(View.GONE);
    }
    /**
     * Called back by the blocker when the user asks to change the method. It hides the loader and
     * reopens the sheet.
     */
    @Override public void onChangePaymentMethod() {
        paymentLoader.setVisibility(View.GONE);
        openPaymentSheet();
    }

    /**
     * Fills the upsell layout with HTML-formatted texts, an optional image and one view per
     * message, then shows it as a cancelable bottom sheet. A missing image URL hides the image
     * view.
     */
    private void showUpsellSheet(UpsellBottomsheet sheetData) {
        if(getContext() == null) {
            return;
        }
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = R.layout.layout_pp_upsell_bottomsheet;

        View view = inflater.inflate(layoutId, null, false);
        TextView headerTxt = view.findViewById(R.id.header);
        headerTxt.setText(Utils.formatHtml(context, sheetData.header));
        TextView subHeaderTxt = view.findViewById(R.id.sub_header);
        subHeaderTxt.setText(Utils.formatHtml(context, sheetData.subHeader));
        subHeaderTxt.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView imgView = view.findViewById(com.razorpay.R.id.icon);
        if (!TextUtils.isEmpty(sheetData.imgUrl)) {
            Glide.with(context).load(Utils.buildImageUrl(context, sheetData.imgUrl))
                    .apply(RequestOptions.placeholderOf(R.drawable.rect_divider_v2))
                    .into(imgView);
        } else {
            imgView.setVisibility(View.GONE);
        }

        // Adds a view for each message of the sheet
        LinearLayout messageContainer = view.findViewById(R.id.message_container);
        for (int i = 0; i < sheetData.messages.length; i++) {
            View child = Utils.createMessageView(context, messageContainer, sheetData.messages[i]);
            messageContainer.addView(child);
        }

        TextView buttonAction = null;
        TextView knowMoreText = view.findViewById(R.id.know_more_text);
        knowMoreText.setText(Utils.formatHtml(context, sheetData.knowMoreUrl));
        knowMoreText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tncText = view.findViewById(R.id.tnc_text);
        tncText.setText(Utils.formatHtml(context, sheetData.tncUrl));
        tncText.setMovementMethod(LinkMovementMethod.getInstance());

        buttonAction = view.findViewById(R.id.positive_button);
        buttonAction.setText(Utils.formatHtml(context, sheetData.ctaText));
        // The first call creates the sheet with onUpsellPositive on the button. Later calls reuse
        // it through showSheetWithButtons with onUpsellNegative. Both handlers lead to
        // retryOlaCredit.
        if(bottomSheet == null) {
            bottomSheet = CommonUtils.createModalDialog(getContext(), view, buttonAction, view1 ->
                            onUpsellPositive(view1), null,
                    null, null);
        } else {
            CommonUtils.showSheetWithButtons(bottomSheet, view, buttonAction, view1 ->
                    onUpsellNegative(view1), null,
                    null, null, false);
        }
        if(bottomSheet != null) {
            bottomSheet.setCancelable(true);
        }
    }

    private void onUpsellNegative(View view) {
        retryOlaCredit();
    }

    private void onUpsellPositive(View view) {
        retryOlaCredit();
    }

    /**
     * Pays the dues with credit using a bare instrument that has only the ola_credit subtype set.
     * The upsell sheet becomes non-cancelable while the request runs. Without a detail, only the
     * analytics event is sent.
     */
    private void retryOlaCredit() {
        PaymentAnalytics.sendActivatePayClicked();
        if(paymentDetail != null) {
            if(bottomSheet != null) {
                bottomSheet.setCancelable(false);
            }
            paymentLoader.setVisibility(View.VISIBLE);
            Instrument instrument = new Instrument();
            instrument.attributes = new InstrumentAttributes();
            instrument.attributes.subType = "ola_credit";
            paymentViewModel.payWithOlaCredit(instrument, paymentDetail.paymentCurrencyCode,
                    paymentDetail.paymentBreakup, new WebView(getContext()).getSettings().
                    getUserAgentString());
        }

    }

    /**
     * An instrument without a type is replaced by paymentManager.findInstrument, but only when
     * nothing is selected yet and both filters exist. Otherwise it is dropped and the current
     * selection stays. The chosen instrument is bound only while the fragment is added. The
     * session's payment mode follows the selection, and its currency is set on every call.
     */
    private void selectInstrument(Instrument instrument) {
        if(!ObjectsUtils.isNotEmpty(instrument.attributes.type)) {
            if (selectedInstrument == null && paymentRequest != null && paymentOptions != null) {
                instrument = paymentManager.findInstrument(paymentRequest, paymentOptions);
            } else {
                instrument = null;
            }
        }
        if(instrument != null && isAdded()) {
            selectedInstrument = instrument;
            selectedInstrument.instrumentId = instrument.instrumentId;
            bindInstrument(selectedInstrument);
        }
        if (ObjectsUtils.isNotNull(selectedInstrument)) {
            CustomerSession.getInstance(getContext()).setPaymentMode(InstrumentsFactory
                    .createInstrument(selectedInstrument));
        }
        CustomerSession.getInstance(getContext()).setCurrency(currencyCode);
    }
}
