/*
 * Shows the user's payment instruments and lets them pick a default, link or view wallets, add UPI
 * accounts and choose a UPI app, then leaves for discovery or finishes the host activity. onCreate
 * reads the arguments: currency, heading texts, sign-up and international flags, source screen,
 * flow and pickup. onViewCreated then builds the views, asks walletBalanceViewModel to load
 * instruments and subscribes to the results. A load result reaches onInstrumentsRefreshed, which
 * updates header and analytics and passes the options held by paymentOptionViewModel to
 * updateList, where a DiffUtil diff against paymentItems is dispatched to the adapter. Row actions
 * come in through onPaymentAction and onInstrumentAction, external flows return by request code in
 * onActivityResult, and success paths mostly call refreshWalletBalance to run the same loop again.
 */
package yoda.rearch.payment.sidemenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.ui.InstrumentDetailsFragment;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import com.razorpay.upi.UpiAccount;

import daltetia.utils.AccessibilityKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.extensions.FragmentExtensionsKt;
import yoda.payment.InstrumentListBuilder;
import yoda.payment.PaymentInstrumentLookup;
import yoda.payment.RazorpayManager;
import yoda.payment.listeners.AppStateListener;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.listeners.UpiAccountSelectionListener;
import yoda.payment.model.AppDetails;
import yoda.payment.model.Instrument;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.TransactionStatus;
import yoda.payment.model.UpiAccountKt;
import yoda.perf.SessionPreferences;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.core.DebugStateLogger;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.models.Insets;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.PaymentsRepository;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.utils.ObjectsUtils;
import yoda.utils.SimUtils;

/**
 * Gets row actions from PaymentInstrumentAdapter through onPaymentAction and onInstrumentAction,
 * and back presses from the host through onBackPressed.
 */
public class PaymentOptionsFragment
        extends BaseFragment
        implements PaymentInstrumentAdapter.OnPaymentActionListener, BackPressListener {
    /**
     * Set when the UPI account sheet is dismissed and cleared by the next onResume, which then
     * reloads instruments so accounts linked or removed while the sheet was up appear.
     */
    boolean refreshOnResume = false;
    /**
     * Passed to PaymentActionHandler for the VPA actions; when it fires, onUpiImported reloads
     * instruments and balances through refreshWalletBalance.
     */
    UpiResultListener refreshCallback = this::onUpiImported;
    private RecyclerView paymentList;
    private String currency;
    private View backButton;
    private View skipButton;
    private String heading;
    private String subHeading;
    private String sourceScreen;
    private String flow;
    /**
     * Together with isNotInternational this chooses between the Skip button for domestic sign-ups
     * and the do-it-later row for international ones.
     */
    private boolean isSignUp;
    private boolean isReactivated;
    private boolean isNotInternational;
    private MainActivityViewModel mainActivityViewModel;
    private RideServiceViewModel rideServiceViewModel;
    private WalletBalanceViewModel walletBalanceViewModel;
    private PaymentOptionViewModal paymentOptionViewModel;
    private PaymentInstrumentAdapter paymentAdapter;
    /**
     * Source of the card tokenization flag given to the adapter, the currency symbol for wallet
     * views and the card-setup flag written on skip or selection.
     */
    private CustomerSession paymentPreferences;
    private AppCompatTextView headingText;
    private AppCompatTextView subHeadingText;
    private ProgressDialogManager progressDialog;
    private MessageDialog errorDialog;
    private BottomSheetMessageDialog errorHandler;
    /**
     * The list last handed to the adapter; buildPaymentDiff reads it as the old side, so it must
     * be replaced only after the diff is computed.
     */
    private List<InstrumentItem> paymentItems;
    private SessionPreferences prefsHelper;
    private LocationData pickupLocation;
    /**
     * One-shot flag from the ola_pay_upi argument: the first updateList after onCreate starts the
     * UPI account flow on its own and then clears it.
     */
    private boolean olaUpi;
    /**
     * Separate spinner for that automatic UPI flow; created in updateList and hidden by the fetch
     * callbacks, the back button, onBackPressed and onDestroyView.
     */
    private ProgressDialogManager olaUpiProgressDialog;
    /**
     * Bound to the main looper so the delayed UPI flow runs on the UI thread; onDestroyView
     * removes its pending callbacks so the flow can't start after the view is gone.
     */
    private final Handler olaUpiHandler = new Handler(Looper.getMainLooper());
    private OlaUpiAccount defaultApp = null;

    /**
     * Kept as a separate method so the log call can take it as a lambda instead of a prebuilt
     * string.
     */
    private static String buildUpiLogMessage(Bundle bundle) {
        return "PaymentFragment " +
                "handelAddUpiAccountClick : " +
                "bundle : " +
                bundle;
    }

    /**
     * Compares paymentItems as the old list with newItems, with move detection on; a list for
     * which isNotEmptyList is false counts as size 0. Rows with no instrument on both sides, such
     * as the title-only do-it-later row, match each other both as items and as contents.
     */
    private DiffUtil.DiffResult buildPaymentDiff(final List<InstrumentItem> newItems) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return ObjectsUtils.isNotEmptyList(paymentItems) ? paymentItems.size() : 0;
            }

            @Override
            public int getNewListSize() {
                return ObjectsUtils.isNotEmptyList(newItems) ? newItems.size() : 0;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Contents match only when title, subtitle, instrument and its attributes are
                // non-null on the old side and equal to the new ones; an old row with a null
                // subtitle is therefore always rebound, even when the new row's subtitle is null
                // too.
                InstrumentItem oldItem = paymentItems != null ? paymentItems.get(oldItemPosition) : null;
                InstrumentItem newItem = newItems != null ? newItems.get(newItemPosition) : null;
                if (oldItem != null && oldItem.mInstrument == null && newItem != null && newItem.mInstrument == null) {
                    return true;
                }
                if (oldItem != null && newItem != null &&
                        oldItem.title != null && oldItem.title.equals(newItem.title) &&
                        oldItem.subTitle != null && oldItem.subTitle.equals(newItem.subTitle) &&
                        oldItem.mInstrument != null && oldItem.mInstrument.equals(newItem.mInstrument) &&
                        oldItem.mInstrument.attributes != null && oldItem.mInstrument.attributes.equals(newItem.mInstrument.attributes)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                InstrumentItem oldItem = paymentItems != null ? paymentItems.get(oldItemPosition) : null;
                InstrumentItem newItem = newItems != null ? newItems.get(newItemPosition) : null;
                if (oldItem != null && oldItem.mInstrument == null && newItem != null && newItem.mInstrument == null) {
                    return true;
                }
                // For setup rows instrumentId isn't compared; an equal instrument plus a matching
                // attributes.type decide.
                if (oldItem != null && newItem != null && oldItem.isSetup()) {
                    // setup items are matched by instrument type only
                    return oldItem.mInstrument != null && oldItem.mInstrument.equals(newItem.mInstrument) &&
                            oldItem.mInstrument.attributes != null && oldItem.mInstrument.attributes.type != null && oldItem.mInstrument.attributes.type.equals(newItem.mInstrument.attributes.type);
                }
                // Other rows are the same item only when the instruments are equal and the old one
                // has a non-null instrumentId equal to the new one.
                if (oldItem != null && newItem != null &&
                        oldItem.mInstrument != null && oldItem.mInstrument.equals(newItem.mInstrument) &&
                        oldItem.mInstrument.instrumentId != null && oldItem.mInstrument.instrumentId.equals(newItem.mInstrument.instrumentId)) {
                    return true;
                }
                return false;
            }
        }, true);
    }

    /**
     * Copies each pickup emitted by rideServiceViewModel into the current booking held by
     * DataManager; it leaves the pickupLocation field, which refreshWalletBalance sends,
     * unchanged. Skipped when the fragment has no context.
     */
    private void updatePickupLocation(LocationData locationData) {
        if (getContext() != null) {
            DataManager.getInstance(getContext()).getCurrentBooking().pickupLatLng = locationData.getLatLng();
        }
    }

    private OlaUpiAccount buildDefaultAppInfo(Bundle bundle) {
        if (bundle.getBoolean("account_linked")) {
            return new OlaUpiAccount(bundle.getString("title"),
                    bundle.getString("subTitle"),
                    bundle.getString("bankIfsc"), "");
        } else {
            return new OlaUpiAccount("",
                    bundle.getString("default_app_name"),
                    bundle.getString("default_app_package_name"), "");
        }
    }

    /**
     * Runs for each instrument load: hides the spinner, logs the screen-shown event only for a
     * non-null response, then lets the response override the header texts.
     */
    private void handleInstrumentList(InstrumentListResponse instrumentListResponse) {
        progressDialog.hide();
        if (instrumentListResponse != null) {
            trackPaymentScreenShown(
                    sourceScreen,
                    heading,
                    isReactivated,
                    hasUpiSetup()
            ); // for analytics: payment screen shown
        }
        updateHeader(instrumentListResponse);
    }

    /**
     * Feeds the automatic UPI flow. The profile's own instrument wins; otherwise the upi_account
     * instrument from the last payment result is used. bankIfsc is stored under
     * default_app_package_name and accountNumber under default_app_name, and buildDefaultAppInfo
     * reads them back under those keys. With no profile or no instrument an empty Bundle is
     * returned, never null.
     */
    private Bundle getOlaUpiBundle() {
        UserProfile value = BookingRepository.getInstance().getStateLive().getValue();
        if (value != null) {
            if (value.getInstrument() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("default_app_package_name", value.getInstrument().bankIfsc);
                bundle.putString("default_app_name", value.getInstrument().accountNumber);
                return bundle;
            }
            PaymentResponse paymentResponse = BookingRepository.getInstance()
                    .getPaymentResultLive().getValue();
            Instrument instrument = PaymentInstrumentLookup.findInstrument(paymentResponse, "upi_account");
            if (instrument != null) {
                Bundle bundle = new Bundle();
                bundle.putString("default_app_package_name", instrument.attributes.bankIfsc);
                bundle.putString("default_app_name", instrument.attributes.accountNumber);
                return bundle;
            }
        }
        return new Bundle();
    }

    /**
     * Feeds the segmentation_status analytics field from the latest payment result held in
     * BookingRepository.
     */
    private boolean hasUpiSetup() {
        PaymentResponse parsedResponse =
                BookingRepository.getInstance().getPaymentResultLive().getValue();
        return InstrumentListBuilder.isSegmentationValid(parsedResponse);
    }

    /**
     * Logs the click, shows progressDialog and fetches linked accounts; the account sheet opens
     * from the callback. The default entry is built before the asynchronous call, from the bundle
     * the row or the automatic flow supplied.
     */
    private void handleAddUpiAccountClick(Bundle bundle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", "Payments");
        Analytics.trackEvent("add_upi_account_clicked", map);
        progressDialog.show();
        OlaUpiAccount defaultApp = buildDefaultAppInfo(bundle);
        DebugLogKt.logLazy("RazorpayManager", () -> buildUpiLogMessage(bundle));
        RazorpayManager
                .INSTANCE
                .fetchLinkedAccounts(true, new ResultCallback<List<UpiAccount>>() {
                    @Override
                    public void onSuccess(List<UpiAccount> turboAccountList) {
                        // Set only when updateList started the automatic flow; linkUpiAccounts
                        // then hides progressDialog as well.
                        if (olaUpiProgressDialog != null) {
                            olaUpiProgressDialog.hide();
                        }
                        Log.e("ola_pay", "handelAddUpiAccountClick, CALL getLinkedTurboAccount(), onSuccess");
                        linkUpiAccounts(turboAccountList, defaultApp);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (olaUpiProgressDialog != null) {
                            olaUpiProgressDialog.hide();
                        }
                        Log.e("ola_pay", "handelAddUpiAccountClick, CALL getLinkedTurboAccount(), onError: " +
                                e.getMessage());
                        // On failure the sheet still opens, with no accounts and no default entry.
                        linkUpiAccounts(new ArrayList<>(), null);
                    }
                });
    }

    /**
     * Case-insensitive: a sourceScreen of signup or SIGNUP gives SIGN_UP; anything else, including
     * the empty default, gives null.
     */
    private String getSignupSource() {
        return "signup".equalsIgnoreCase(sourceScreen) ? "SIGN_UP" : null;
    }

    private void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled flow changes nothing. A parsed failure shows its
     * header and text in the bottom-sheet dialog; a success reloads instruments.
     */
    private void handleUpiResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentResultData paymentResult = PaymentResultParser.parseResult(data);
            if (!paymentResult.isSuccess()) {
                errorHandler.showOkMessage(
                        paymentResult.getHeader(),
                        paymentResult.getText()
                );
            } else {
                refreshWalletBalance();
            }
        }
    }

    /**
     * Reloads only when the result is a success and also asks for a status refresh; anything else
     * is silent here.
     */
    private void handleSetupResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentResultData paymentResult = PaymentResultParser.parseResult(data);
            if (paymentResult.isSuccess() && paymentResult.isRefreshStatus()) {
                refreshWalletBalance();
            }
        }
    }

    /**
     * The spinner is hidden before the isAdded check so it is cleared even on a detached fragment.
     * With error codes, a missing reason or text falls back to the generic string and OK leaves
     * for discovery; with none, both texts are generic and OK goes through
     * trackInstrumentListFailure, which also logs the dismissal and removes the fragment.
     */
    private void showInstrumentError(HttpsErrorCodes errorCodes) {
        progressDialog.hide();
        if (!isAdded()) return;
        if (errorCodes != null) {
            String header = errorCodes.getReason() != null ?
                    errorCodes.getReason() :
                    getContext().getString(R.string.generic_failure_header);
            String desc = errorCodes.getText() != null ?
                    errorCodes.getText() :
                    getContext().getString(R.string.generic_failure_desc);
            errorDialog.showOk(header, desc);
            errorDialog.setOkListener(() -> navigateToDiscovery());
        } else {
            errorDialog.showOk(getContext().getString(R.string.generic_failure_header),
                    getContext().getString(R.string.generic_failure_desc));
            errorDialog.setOkListener(() -> trackInstrumentListFailure());
        }
    }

    /**
     * A null response keeps the current header. Each text falls back on its own: header text X
     * with an empty sub-header shows X over the argument subHeading.
     */
    private void updateHeader(InstrumentListResponse instrumentListResponse) {
        if (instrumentListResponse != null) {
            setHeaderText(
                    ObjectsUtils.isNotEmpty(instrumentListResponse.headerText) ? instrumentListResponse.headerText : heading,
                    ObjectsUtils.isNotEmpty(instrumentListResponse.subHeaderText) ? instrumentListResponse.subHeaderText : subHeading
            );
        }
    }

    /**
     * Wallet link flows (1015, 1020, 1025) reload only on success; the result code isn't checked,
     * only the parsed data.
     */
    private void handleWalletLinkResult(Intent data) {
        PaymentResultData paymentResult = PaymentResultParser.parseResult(data);
        if (paymentResult.isSuccess()) {
            refreshWalletBalance();
        }
    }

    /**
     * Only domestic sign-ups get the Skip button; all others have it hidden, and international
     * sign-ups get a do-it-later row instead.
     */
    private void updateSkipButton() {
        if (shouldShowSkip()) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(v -> onSkipClicked(v));
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wallet view flows (1016, 1021, 1026) reload only when the wallet was delinked there.
     */
    private void handleWalletViewResult(Intent data) {
        PaymentResultData paymentResult = PaymentResultParser.parseResult(data);
        if (paymentResult.isWalletDelinked()) {
            refreshWalletBalance();
        }
    }

    /**
     * Checked again because the dialog's OK listener runs some time after the dialog was shown.
     */
    private void navigateToDiscovery() {
        if (isAdded() && getActivity() != null) {
            getNavigator().navigateTo(NavDestination.DISCOVERY_FROM_PAYMENTS);
        }
    }

    private void trackInstrumentListFailure() {
        if (isAdded() && getActivity() != null) {
            trackAndNavigate("Instrument List failure", NavDestination.DISCOVERY_FROM_PAYMENTS);
        }
    }

    /**
     * addGaidToMap calls requireContext, so it is routed through runIfContextAvailable rather than
     * called directly.
     */
    private void attachGaid(HashMap<String, String> map) {
        FragmentExtensionsKt.runIfContextAvailable(this, () -> addGaidToMap(map));
    }

    /**
     * Returns Unit so it fits the Kotlin function type the extension takes.
     */
    private Unit addGaidToMap(HashMap map) {
        map.put("gaid", GAIDUtils.getCachedGaid(requireContext()));
        return Unit.INSTANCE;
    }

    /**
     * True only for international sign-ups; updateList then keeps just visual-type-1 rows and
     * appends the do-it-later row.
     */
    private boolean shouldAddDoItLater() {
        return isSignUp && !isNotInternational;
    }

    /**
     * Order matters: currency must already be read for the options factory, and
     * mainActivityViewModel must exist before createRideServiceViewModel reads its mapPadding. The
     * main, wallet and ride-service models are scoped to the activity and outlive this fragment;
     * the options model belongs to the fragment.
     */
    private void initViewModels() {
        mainActivityViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        paymentOptionViewModel = new ViewModelProvider(this,
                new PaymentOptionViewModelFactory(StringUtils.resolveCurrency(currency), getContext()))
                .get(PaymentOptionViewModal.class);
        walletBalanceViewModel = new ViewModelProvider(requireActivity()).get(WalletBalanceViewModel.class);
        rideServiceViewModel = createRideServiceViewModel();
    }

    /**
     * Hides the automatic-UPI spinner first so it doesn't stay on screen after leaving.
     */
    private void onBackButtonClicked(View view) {
        if (olaUpiProgressDialog != null) olaUpiProgressDialog.hide();
        exitPaymentScreen();
    }

    /**
     * Must run before refreshWalletBalance, which shows the progressDialog created here. The
     * adapter reads the card tokenization flag, so onCreate must have set paymentPreferences. The
     * argument texts show until a load supplies others.
     */
    private void initViews(@NonNull View rootView) {
        progressDialog = new ProgressDialogManager(getContext());
        errorDialog = new MessageDialog(getContext());
        backButton = rootView.findViewById(R.id.payments_back);
        paymentList = (RecyclerView) rootView.findViewById(R.id.paymentList);
        headingText = (AppCompatTextView) rootView.findViewById(R.id.headingText);
        AccessibilityKt.setAppCompatTextViewHeading(headingText);
        subHeadingText = (AppCompatTextView) rootView.findViewById(R.id.subHeading);
        skipButton = rootView.findViewById(R.id.skip);
        if (backButton != null) {
            backButton.setOnClickListener(view -> onBackButtonClicked(view));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        paymentList.setLayoutManager(linearLayoutManager);
        paymentAdapter = new PaymentInstrumentAdapter(
                getContext(), this, currency, paymentPreferences.getCardTokenizationEnabled(),
                sourceScreen, isReactivated);
        paymentList.setAdapter(paymentAdapter);
        setHeaderText(heading, subHeading);
    }

    /**
     * Keeps rows whose getVisualType() is 1 and appends a title-only do-it-later row; when
     * isNotEmptyList is false the result holds just that row. A new list is built, so the view
     * model's list is not altered.
     */
    private List<InstrumentItem> addDoItLaterItem(List<InstrumentItem> instrumentList) {
        List<InstrumentItem> availableInstrumentList = new ArrayList<>();
        if (ObjectsUtils.isNotEmptyList(instrumentList)) {
            for (InstrumentItem instrument : instrumentList) {
                if (instrument.getVisualType() == 1) {
                    availableInstrumentList.add(instrument);
                }
            }
        }
        availableInstrumentList.add(new TitleOnlyInstrument(getString(R.string.do_it_later)));
        return availableInstrumentList;
    }

    /**
     * Can't be true together with shouldAddDoItLater: both need isSignUp and differ on
     * isNotInternational; outside sign-up neither applies.
     */
    private boolean shouldShowSkip() {
        return isSignUp && isNotInternational;
    }

    /**
     * In the allocation_setup flow back only removes this fragment without navigating; every other
     * flow also opens discovery.
     */
    private void trackBackPress() {
        if (ObjectsUtils.isNotEmpty(flow) && "allocation_setup".equalsIgnoreCase(flow)) {
            trackAndNavigate("Back Press", null);
        } else {
            trackAndNavigate("Back Press", NavDestination.DISCOVERY_FROM_PAYMENTS);
        }
    }

    /**
     * Paired with onResume and onPause: bottom navigation is hidden while this screen is in front
     * and shown again when it pauses; other host activities are left alone.
     */
    private void updateMainActivityVisibility(Boolean isShow) {
        Activity activity = getActivity();
        if (activity instanceof NewMainActivity) {
            if (isShow) {
                ((NewMainActivity) activity).showBottomNavigation();
            } else {
                ((NewMainActivity) activity).hideBottomNavigation();
            }
        }
    }

    private void onSkipClicked(View view) {
        skipPaymentSetup();
    }

    private void onUpiImported() {
        refreshWalletBalance();
    }

    /**
     * Only SUCCESS acts; other states are ignored. It clears the card-setup flag, removes the
     * fragment and opens discovery, then publishes the chosen item to rideServiceViewModel.
     */
    private void onInstrumentSelected(InstrumentItem instrument, Resource resource) {

        switch (resource.state) {
            case "SUCCESS":
                if (ObjectsUtils.isNonNull(paymentPreferences)) {
                    paymentPreferences.setPaymentCardInPref(false);
                }
                trackAndNavigate("INSTRUMENT_SELECTED", NavDestination.DISCOVERY_FROM_PAYMENTS);
                rideServiceViewModel.getPaymentSelectionLive().setValue(instrument);
                break;
        }


    }

    private void addUpiAccountFromBundle(Bundle bundle) {
        handleAddUpiAccountClick(bundle);
    }

    /**
     * Navigates to the instrument details destination with the row's bundle as its arguments.
     */
    private void openCashDetails(Bundle bundle) {
        InstrumentDetailsFragment.newInstance(bundle);
        getNavigator().navigateWithArgs(NavDestination.INSTRUMENT_DETAILS, bundle);
    }

    /**
     * Link requests carry the standard headers, source-specific payment params and the phone
     * number; the result comes back on 1020 into handleWalletLinkResult.
     */
    private void linkAmazonPayWallet() {
        PaymentAnalytics.sendAddWalletClicked(sourceScreen, "amazonpay_wallet");
        AmazonPayWalletIntentRequestObject amazonPayWalletIntentRequestObject = new AmazonPayWalletIntentRequestObject(IntentMode.LINK, PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), sourceScreen), UserProfile.phoneNumber());
        startActivityForResult(PaymentReactSdk.createIntent("amazonpay_wallet", requireContext(), amazonPayWalletIntentRequestObject), 1020);
    }

    /**
     * Same as the other link flows but also sends the device id; result code 1025.
     */
    private void linkPaytmWallet() {
        PaymentAnalytics.sendAddWalletClicked(sourceScreen, "paytm_wallet");
        PaytmWalletIntentRequest atmWalletIntentRequest = new PaytmWalletIntentRequest(com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.LINK, PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), sourceScreen), DeviceInfo.getDeviceId(), UserProfile.phoneNumber());
        startActivityForResult(PaymentReactSdk.createIntent("paytm_wallet", requireContext(), atmWalletIntentRequest), 1025);
    }

    /**
     * Result code 1015.
     */
    private void linkPhonePeWallet() {
        PaymentAnalytics.sendAddWalletClicked(sourceScreen, "phonepe_wallet");
        PhonepeWalletIntentRequestObject phonepeWalletIntentRequestObject = new PhonepeWalletIntentRequestObject(PhonepeWalletMode.LINK, PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), sourceScreen), UserProfile.phoneNumber());
        startActivityForResult(PaymentReactSdk.createIntent("phonepe_wallet", requireContext(), phonepeWalletIntentRequestObject), 1015);
    }

    /**
     * progressDialog is hidden first because the fetch that showed it has finished.
     */
    private void linkUpiAccounts(List<UpiAccount> list, OlaUpiAccount defaultApp) {
        progressDialog.hide();
        RazorpayManager.INSTANCE.showUpiAccountSheet(list, defaultApp, new UpiAccountSelectionListener() {
            @Override
            public void onAddNew() {
            }

            @Override
            public void onAccountSelected(@NonNull UpiAccount upiAccount) {
                // Registers the chosen account. A non-empty response header is toasted, and only
                // then do the allocation_setup and post_trip_setup flows exit. Success reloads
                // instruments for the pickup currently held by rideServiceViewModel, not the
                // pickupLocation argument.
                if (walletBalanceViewModel != null) {
                    walletBalanceViewModel.registerUpiAccount(UpiAccountKt.toOlaUpiAccount(upiAccount),
                            (success, response) -> {
                                if (ObjectsUtils.isNotEmpty(response.getHeader())) {
                                    Toast.makeText(getContext(), response.getHeader(), Toast.LENGTH_SHORT).show();
                                    // exit out of payments screen
                                    if (ObjectsUtils.isNotEmpty(flow) &&
                                            ("allocation_setup".equalsIgnoreCase(flow) ||
                                                    "post_trip_setup".equalsIgnoreCase(flow)))
                                        exitPaymentScreen();
                                }
                                if (success && walletBalanceViewModel != null) {
                                    walletBalanceViewModel.loadInstrumentsWithBalance(rideServiceViewModel.getPickupMediatorLive().getValue(), null);
                                }
                                return Unit.INSTANCE;
                            });
                }
            }

            // The sheet closes, also when its Manage opens the SDK's linked accounts: the list is loaded again when
            // Payments shows next, with what was removed or linked there.
            @Override
            public void onDismiss() {
                refreshOnResume = true;
            }
        });
    }

    /**
     * Observer for instrument loads: passing null makes updateList take the current options from
     * paymentOptionViewModel.
     */
    private void onInstrumentsRefreshed(InstrumentListResponse instrumentListResponse) {
        DebugLogKt.logCardDebug("Refresh list callback " + instrumentListResponse);
        handleInstrumentList(instrumentListResponse);
        updateList(null);
    }

    private void onInstrumentError(HttpsErrorCodes errorCodes) {
        showInstrumentError(errorCodes);
    }

    /**
     * Steps run in a fixed order: fall back to the view model's options, add the do-it-later row
     * if needed, mark UPI rows, diff against paymentItems, then store the new list as paymentItems
     * for the next diff.
     */
    private void updateList(List<InstrumentItem> instrumentItems) {
        progressDialog.hide();
        if (!ObjectsUtils.isNotEmptyList(instrumentItems)) {
            instrumentItems = paymentOptionViewModel.getOptions().getValue();
        }

        if (shouldAddDoItLater()) {
            instrumentItems = addDoItLaterItem(instrumentItems);
        }
        if (ObjectsUtils.isNotEmptyList(instrumentItems)) {
            RazorpayManager.INSTANCE.markUpiInstruments(instrumentItems);
        }
        DiffUtil.DiffResult result = buildPaymentDiff(instrumentItems);
        result.dispatchUpdatesTo(paymentAdapter);
        paymentAdapter.setItems(instrumentItems);
        paymentItems = instrumentItems;

        Bundle olaUpiBundle = getOlaUpiBundle();
        DebugLogKt.logIfDogfood("ola_pay", new StringBuilder()
                        .append("refreshList, ")
                        .append("isOlaUpi : ")
                        .append(olaUpi)
                        .append(" , olaUpiBundle : ")
                        .append(olaUpiBundle != null)
                        .toString());
        // getOlaUpiBundle always returns a Bundle, so only olaUpi decides; clearing it makes the
        // automatic flow run once per fragment instance, 500 ms after the first list update.
        if (olaUpi && olaUpiBundle != null) {
            olaUpiProgressDialog = new ProgressDialogManager(getContext());
            olaUpiProgressDialog.show();
            olaUpiHandler.postDelayed(() ->
                            addUpiAccountFromBundle(olaUpiBundle),
                    500);
            olaUpi = false;
        }
    }

    /**
     * View requests carry the instrument's attributes string, its balance from
     * walletBalanceViewModel and the currency symbol, which is null without preferences. Result
     * code 1026 into handleWalletViewResult.
     */
    private void viewPaytmWallet(String instrumentId, String instrumentAttributes) {
        PaytmWalletIntentRequest paytmIntentRequestObject = new PaytmWalletIntentRequest(com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.VIEW, PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), sourceScreen), instrumentAttributes, walletBalanceViewModel.getInstrumentBalance(instrumentId), getCurrencySymbol());
        startActivityForResult(PaymentReactSdk.createIntent("paytm_wallet", requireContext(), paytmIntentRequestObject), 1026);
    }

    /**
     * Result code 1021.
     */
    private void viewAmazonPayWallet(String instrumentId, String instrumentAttributes) {
        AmazonPayWalletIntentRequestObject amazonPayWalletIntentRequestObject = new AmazonPayWalletIntentRequestObject(IntentMode.VIEW, PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), sourceScreen), instrumentAttributes, walletBalanceViewModel.getInstrumentBalance(instrumentId), getCurrencySymbol());
        startActivityForResult(PaymentReactSdk.createIntent("amazonpay_wallet", requireContext(), amazonPayWalletIntentRequestObject), 1021);
    }

    /**
     * Result code 1016.
     */
    private void viewPhonePeWallet(String instrumentId, String instrumentAttributes) {
        PhonepeWalletIntentRequestObject phonePeWalletIntentRequestObject = new PhonepeWalletIntentRequestObject(PhonepeWalletMode.VIEW, PaymentParameterProvider.getStandardHeaders(requireContext()),
                PaymentParameterProvider.getPaymentParamsForSource(requireContext(), sourceScreen), instrumentAttributes, walletBalanceViewModel.getInstrumentBalance(instrumentId), getCurrencySymbol());
        startActivityForResult(PaymentReactSdk.createIntent("phonepe_wallet", requireContext(), phonePeWalletIntentRequestObject), 1016);
    }

    /**
     * Loads instruments and balances for the argument pickup, tagged SIGN_UP during sign-up, and
     * shows the spinner that the result or error handler later hides.
     */
    private void refreshWalletBalance() {
        walletBalanceViewModel.loadInstrumentsWithBalance(pickupLocation, getSignupSource());
        progressDialog.show();
    }

    /**
     * In the main activity the exit waits until it is resumed, then runs the back-press tracking
     * and navigation; in AddInstrumentActivity the activity finishes; any other host does nothing.
     */
    private void exitPaymentScreen() {
        Activity activity = getActivity();
        if (activity instanceof NewMainActivity) {
            ((NewMainActivity) activity).runWhenResumed(() -> trackBackPress());
        } else if (activity instanceof AddInstrumentActivity) {
            activity.finish();
        }
    }

    /**
     * An empty or null text hides its view instead of showing a blank line.
     */
    private void setHeaderText(String heading, String subHeading) {
        if (ObjectsUtils.isNotEmpty(heading)) {
            headingText.setText(heading);
            headingText.setVisibility(View.VISIBLE);
        } else {
            headingText.setVisibility(View.GONE);
        }

        if (ObjectsUtils.isNotEmpty(subHeading)) {
            subHeadingText.setText(subHeading);
            subHeadingText.setVisibility(View.VISIBLE);
        } else {
            subHeadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the dismissal type and removes this fragment; it navigates only when a destination is
     * given.
     */
    private void trackAndNavigate(String type, NavDestination destination) {
        PaymentAnalytics.sendFtuxDismissed(type);
        getNavigator().removeFragment(this);
        if (ObjectsUtils.isNonNull(destination))
            getNavigator().navigateTo(destination);
    }

    /**
     * Only the top inset is applied and the other sides are zeroed. It needs the view, so it runs
     * from onViewCreated.
     */
    private void applyTopPadding(Insets p) {
        getView().setPadding(0, p.top, 0, 0);
        getView().requestLayout();
    }

    /**
     * Zero insets mean no top padding.
     */
    public static PaymentOptionsFragment newInstance(Bundle b) {
        return newInstance(b, new Insets(0, 0, 0, 0));
    }

    /**
     * Insets are stored on the instance and read in onViewCreated; the arguments bundle carries
     * everything else.
     */
    public static PaymentOptionsFragment newInstance(Bundle b, Insets insets) {
        PaymentOptionsFragment f = new PaymentOptionsFragment();
        f.insets = insets;
        f.setArguments(b);
        return f;
    }

    /**
     * The activity is the owner, so the ride-service state is shared with the host; the factory
     * needs mainActivityViewModel.mapPadding.
     */
    private RideServiceViewModel createRideServiceViewModel() {
        return new ViewModelProvider(requireActivity(), new RideServiceViewModelFactory((AppCompatActivity) requireActivity(), mainActivityViewModel.mapPadding)).get(RideServiceViewModel.class);
    }

    /**
     * Observers use the view lifecycle so they stop with the view. LiveData hands over its latest
     * value on observe, so an instrument or options list already loaded reaches the handlers at
     * once; errors pass through EventObserver.
     */
    private void observeViewModels() {
        walletBalanceViewModel
                .getInstrumentsLiveData()
                .observe(getViewLifecycleOwner(),
                        this::onInstrumentsRefreshed);
        walletBalanceViewModel
                .getErrorLiveData()
                .observe(getViewLifecycleOwner(),
                        new EventObserver<>(this::onInstrumentError));

        paymentOptionViewModel.getOptions().observe(getViewLifecycleOwner(),
                this::updateList);

    }

    private String getCurrencySymbol() {
        return ObjectsUtils.isNonNull(paymentPreferences) ? paymentPreferences.getCurrencySymbol() : null;
    }

    /**
     * Sets the card-setup flag, logs the skip and leaves for discovery.
     */
    private void skipPaymentSetup() {
        if (ObjectsUtils.isNonNull(paymentPreferences))
            paymentPreferences.setPaymentCardInPref(true);
        updateSkipPref();
        trackAndNavigate("Skip", NavDestination.DISCOVERY_FROM_PAYMENTS);
    }

    /**
     * toastText is logged as text_shown. The SIM country is uppercased, the reactivated flag
     * becomes true or false, and the gaid is attached before the event is sent.
     */
    private void trackPaymentScreenShown(String source, String toastText,
                                         boolean isReactivated, boolean hasUpiSetup) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        analyticsMap.put("sim_iso_country", SimUtils.getSimCountryCode().toUpperCase());
        analyticsMap.put("source_screen", StringUtils.safeString(source));
        analyticsMap.put("text_shown", StringUtils.safeString(toastText));
        analyticsMap.put("device_id", DeviceInfo.getDeviceId());
        analyticsMap.put("reactivated", String.valueOf(isReactivated).toLowerCase());
        analyticsMap.put("segmentation_status", String.valueOf(hasUpiSetup));
        attachGaid(analyticsMap);
        Analytics.trackEvent("payment_screen_shown", analyticsMap);
    }

    /**
     * Sends the skip event with true for international users; no preference is written here.
     */
    private void updateSkipPref() {
        PaymentAnalytics.sendSkipClicked(!isNotInternational);
    }

    @Override
    public void onPaymentAction(String action, Bundle bundle) {
        switch (action) {
            case "ADDOM":
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction("ADDOM", bundle);
                break;
            // Same entry point the automatic flow in updateList reaches.
            case "UNI_UPI_ACCOUNT":
                handleAddUpiAccountClick(bundle);
                break;
            // Opens the UPI app sheet with the current default package. A chosen app is saved:
            // success shows a success dialog and reloads, failure shows a failure dialog, and
            // either way an event logs the old name, the new one and the outcome.
            case "CHOOSE_UPI_INTENT":
                PaymentAnalytics.sendUpiIntentSetupClicked(sourceScreen);
                final String defaultAppName = bundle.getString("default_app_name");
                final String defaultAppPkgName = bundle.getString("default_app_package_name");
                RazorpayManager
                        .INSTANCE
                        .showUpiIntentSheet(defaultAppPkgName, new AppStateListener() {
                            @Override
                            public void onAppChanged(AppDetails appDetails) {
                                if (ObjectsUtils.isNonNull(appDetails)) {
                                    walletBalanceViewModel.updateUpiAppDetails(appDetails, (success, response) -> {
                                        if (success) {
                                            Log.v("log_tag", "on app updated");
                                            RazorpayManager.INSTANCE.showStatusDialog(getContext(), TransactionStatus.SUCCESS, response.getHeader(), response.getSubText(), appDetails.getName());
                                            refreshWalletBalance();
                                        } else {
                                            Log.v("log_tag", "on app not updated");
                                            RazorpayManager.INSTANCE.showStatusDialog(getContext(), TransactionStatus.FAILURE, response.getHeader(), response.getSubText(), appDetails.getName());
                                        }
                                        String eventName = success ? TransactionStatus.SUCCESS.name() : TransactionStatus.FAILURE.name();
                                        String fromPayApp = appDetails.getName();
                                        // Runs of whitespace become one underscore before
                                        // lowercasing, so an app named My  Pay App is logged as
                                        // my_pay_app.
                                        fromPayApp = fromPayApp.replaceAll("\\s+", "_").toLowerCase();
                                        PaymentAnalytics.sendDefaultUpiAppSelected(defaultAppName, fromPayApp, eventName.toLowerCase());
                                        return Unit.INSTANCE;
                                    });

                                }
                            }

                            @Override
                            public void onStart() {
                                Log.v("log_tag", "on app cancelled");
                            }

                            @Override
                            public void onEnd() {
                                // Shows the NOT_FOUND status dialog with no header or text.
                                RazorpayManager.INSTANCE.showStatusDialog(getContext(), TransactionStatus.NOT_FOUND, null, null, "");
                            }
                        });
                break;
            case "OLA_CREDIT":
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction("OLA_CREDIT", bundle);
                break;
            case "ADDCARD":
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction("ADDCARD", bundle);
                break;
            case "DELETE_CARD":
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleAction("DELETE_CARD", bundle);
                break;
            case "AMAZONPAY_WALLET":
                // The view flows take instrument_id for the balance lookup and instrument_details
                // as the attributes string.
                String mode = bundle.getString("instrument_details");
                viewAmazonPayWallet(bundle.getString("instrument_id"), mode);
                break;
            case "PAYTM_WALLET":
                String wallet = bundle.getString("instrument_details");
                viewPaytmWallet(bundle.getString("instrument_id"), wallet);
                break;
            case "CASH":
                openCashDetails(bundle);
                break;
            case "VPA":
                // Existing VPAs pass their bundle; the import actions below pass none. All use
                // refreshCallback to reload when done.
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleVpaAction(action, bundle, refreshCallback);
                break;
            case "SETUP_EXTERNAL_VPA":
            case "ADD_EXTERNAL_VPA":
                Analytics.trackEvent("click on import VPA", StringUtils.eventAttributes("external", "Payments"));
                new PaymentActionHandler((AppCompatActivity) getActivity()).handleVpaAction(action, null, refreshCallback);
                break;
            case "LINKAMAZONPAYWALLET":
                linkAmazonPayWallet();
                break;
            case "LINKPAYTMWALLET":
                linkPaytmWallet();
                break;
            case "PHONEPE_WALLET":
                String phonepewallet = bundle.getString("instrument_details");
                viewPhonePeWallet(bundle.getString("instrument_id"), phonepewallet);
                break;
            case "LINKPHONEPEWALLET":
                linkPhonePeWallet();
                break;
            case "skip setup":
                // Acts like the back button, which hides the automatic-UPI spinner and exits, then
                // logs the skip; without a back button nothing happens.
                if (backButton != null) {
                    backButton.performClick();
                    updateSkipPref();
                }
                break;
            case "offers":
                getNavigator().navigateTo(NavDestination.PAYMENT_OFFER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInstrumentAction(String action, InstrumentItem instrumentItem) {
        // Sets the tapped instrument as default through a new PaymentsRepository per tap; its
        // result is observed with the fragment as owner, so onInstrumentSelected sees each state
        // it emits.
        PaymentsRepository _repository = new PaymentsRepository();
        Instrument instrument = instrumentItem.mInstrument;
        _repository.setDefaultInstrument(
                instrument.instrumentId,
                instrument.attributes.subType
        ).observe(this, resource -> onInstrumentSelected(instrumentItem, resource));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // During sign-up any RESULT_OK, whatever the request code, just exits through the back
        // button and skips the per-code handling. Otherwise 103 and 106 restart listening in
        // paymentOptionViewModel, 101 and 102 go to handleUpiResult and handleSetupResult, 109
        // reloads, and the wallet codes split into link (1015, 1020, 1025) and view (1016, 1021,
        // 1026). Unlisted codes are ignored.
        if (ObjectsUtils.isNotEmpty(sourceScreen)
                && sourceScreen.equalsIgnoreCase("signup")
                && resultCode == Activity.RESULT_OK
        ) {
            super.onActivityResult(requestCode, resultCode, data);
            if (backButton != null) {
                backButton.performClick();
            }
        } else {
            switch (requestCode) {
                case 103:
                case 106:
                    paymentOptionViewModel.startListening();
                    break;
                case 102:
                    handleSetupResult(resultCode, data);
                    break;
                case 101:
                    handleUpiResult(resultCode, data);
                    break;
                case 109:
                    refreshWalletBalance();
                    break;
                case 1016:
                    handleWalletViewResult(data);
                    break;
                case 1015:
                    handleWalletLinkResult(data);
                    break;
                case 1026:
                    handleWalletViewResult(data);
                    break;
                case 1025:
                    handleWalletLinkResult(data);
                    break;
                case 1021:
                    handleWalletViewResult(data);
                    break;
                case 1020:
                    handleWalletLinkResult(data);
                    break;

            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (olaUpiProgressDialog != null) olaUpiProgressDialog.hide();
        exitPaymentScreen();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugStateLogger.logSavedState(savedInstanceState, "payment_options");
        // Arguments come first: currency and sourceScreen default to empty strings, other strings
        // to null and flags to false. The view models follow so the options factory sees the
        // currency, and paymentPreferences must be set here because initViews reads it later.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currency = bundle.getString("PAYMENT_CONST_CURRENCY", "");
            heading = bundle.getString("PAYMENT_CONST_HEADING");
            subHeading = bundle.getString("PAYMENT_CONST_SUB_HEADING");
            isSignUp = bundle.getBoolean("PAYMENT_CONST_SIGN_UP");
            isNotInternational = bundle.getBoolean("PAYMENT_CONST_NOT_INTERNATIONAL");
            isReactivated = bundle.getBoolean("PAYMENT_REACTIVATED");
            sourceScreen = bundle.getString("PAYMENT_CONST_SOURCE_SCREEN", "");
            // The pickup arrives parceled and is unwrapped once; refreshWalletBalance sends this
            // value on every reload.
            pickupLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("PAYMENT_PICKUP_LOCATION"));
            olaUpi = bundle.getBoolean("ola_pay_upi");
            flow = bundle.getString("flow");
            DebugLogKt.logIfDogfood("ola_pay", "PaymentOptionsFragment, Oncreate : "+olaUpi);
        }
        initViewModels();
        paymentPreferences = CustomerSession.getInstance(getContext());
        errorHandler = new BottomSheetMessageDialog(requireContext());
        prefsHelper = new SessionPreferences(PreferenceManager.getDefaultSharedPreferences(getContext()));
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Starts copying pickups into the current booking before the layout is inflated.
        rideServiceViewModel.getPickupMediatorLive().observe(getViewLifecycleOwner(),
                this::updatePickupLocation);
        return inflater.inflate(R.layout.payment_options_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rideServiceViewModel.getPickupMediatorLive().removeObservers(this);
        // Cancels the pending automatic UPI call and hides its spinner so nothing touches the
        // destroyed view.
        olaUpiHandler.removeCallbacksAndMessages(null);
        if (olaUpiProgressDialog != null) olaUpiProgressDialog.hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateMainActivityVisibility(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMainActivityVisibility(false);
        // If the UPI sheet was dismissed, the flag is consumed here and instruments reload once.
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshWalletBalance();
        }
        // Two seconds after each resume the list scrolls back to its first row.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                paymentList.scrollToPosition(0);
            }
        }, 2000);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views and dialogs first, then the first load, padding, skip and back
        // buttons, and last the observers, which may deliver a cached list at once into the ready
        // adapter.
        initViews(view);
        refreshWalletBalance();
        applyTopPadding(insets);
        updateSkipButton();
        showBackButton();
        observeViewModels();
    }
}
