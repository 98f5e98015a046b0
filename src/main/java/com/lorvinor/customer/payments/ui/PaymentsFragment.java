/*
 * Shows the user's saved payment instruments and wires each one to its add, delete or detail flow.
 * When the view is created it asks the payment service for payment details, and
 * paymentStatusCallback receives the answer. On success it stores the PaymentResponse in
 * paymentConfig and starts both balance fetches, and each of those ends in refreshPaymentList,
 * which rebuilds the adapter rows from InstrumentRepository using a DiffUtil diff. Adapter clicks
 * go through onPaymentOptionClicked to PaymentActionHandler, to activities or to a detail
 * fragment, and their results come back through onActivityResult, which either fetches again or
 * rebuilds the list. The fragment also observes the process lifecycle, so that returning to the
 * foreground re-fetches while a vpa instrument is still authpending.
 */
package com.lorvinor.customer.payments.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.CardEventTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.jio.api.JioRequestManager;
import com.lorvinor.customer.jio.models.JioBalanceResponse;
import com.lorvinor.customer.jio.network.JioBalanceFetcher;
import com.lorvinor.customer.jiowallet.ui.JioMainActivity;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.paymentflow.helpers.PaymentOptionsAdapter;
import com.lorvinor.customer.paymentflow.helpers.PaymentOptionsAdapter.PaymentOptionsListener;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.PaymentResultHandler;
import com.lorvinor.customer.utils.DialogHelper2;
import com.ixtatix.progressdialog.ProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.analytics.Analytics;
import core.payment.InstrumentRepository;
import core.payment.InstrumentRequest;
import core.payment.PaymentRequest;
import core.payment.PaypalLinker;

import payflow.paypal.link.ui.listeners.PaypalLinkListener;

import yoda.payment.http.PaymentApi;
import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.InstrumentTypeProperties;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.TypeDetails;
import yoda.payment.ui.PaypalDetailsActivity;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

/**
 * Plays three listener roles: adapter clicks and updates, the process-wide lifecycle
 * (onStart(LifecycleOwner) fires on app foregrounding, not on this fragment's start), and the
 * result of PayPal linking.
 */
public class PaymentsFragment extends Fragment implements PaymentOptionsListener, DefaultLifecycleObserver, PaypalLinkListener {
    /**
     * Shown before each payment-details fetch or PayPal link; hidden only by paymentStatusCallback
     * or onPaypalFailure.
     */
    private ProgressDialogHelper progressDialog;
    /**
     * Set in onCreate, cleared in onDestroyView and taken again in onViewCreated, so the callbacks
     * null-check it before starting another fetch.
     */
    private AppComponent appComponent;
    private RecyclerView paymentsRecyclerView;
    private PaymentOptionsAdapter paymentsAdapter;
    /**
     * Rows currently held by the adapter; they are the old side of the diff in buildDiffResult and
     * are replaced only by refreshPaymentList. While null they count as an empty list.
     */
    private List<InstrumentItem> paymentOptions;
    /**
     * Created lazily wherever a wallet balance fetch is needed.
     */
    private OlaMoneyBalanceLoader paymentEventHelper;
    private JioBalanceFetcher jioBalanceRequest;
    private JioRequestManager jioRequestManager;
    /**
     * Holds the last PaymentResponse, written by paymentStatusCallback and read back by
     * openAddCardScreen and onStart; it also supplies the launch currency used for the list and
     * for hasAddableCard.
     */
    private CustomerSession paymentConfig;
    /**
     * A LifecycleRegistry replays ON_START to an observer added while the process is already
     * started, so the first onStart call arrives right after onCreate; this flag turns that
     * replayed call into a no-op.
     */
    boolean firstStart = true;
    /**
     * Set by newInstance before the fragment is attached, and copied in onCreate into fragmentArgs
     * and the adapter; it is not kept in the fragment's arguments bundle.
     */
    public String currencyCode;
    private DialogHelper2 errorDialog;
    /**
     * Shared bundle for the add-card actions; openAddCardScreen writes ADD_CARD_FLOW_TYPE into it,
     * so that value stays for later uses of the same bundle.
     */
    Bundle fragmentArgs;
    private UserProfile customerProfile;
    private Toolbar toolbar;
    /**
     * Screen requested on entry, read once in onCreate; openAddCardScreen consumes it and sets it
     * to null, so later successful fetches do not open it again.
     */
    private String secondaryPage;
    /**
     * Kept from onAttach as the fallback for refreshPaymentList when getContext() returns null.
     */
    private Context context;

    /**
     * Both outcomes rebuild the list, so it is redrawn even when the balance call fails. The
     * loader gets only a WeakReference, so this field is what keeps the listener alive.
     */
    private BalanceLoadListener walletListener = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double amount) {
            refreshPaymentList();
        }

        @Override
        public void onFailure() {
            refreshPaymentList();
        }
    };

    /**
     * On success stores the balance as a string in the profile and then rebuilds the list; a null
     * response or a failure leaves the list untouched.
     */
    private ResultCallback jioBalanceCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            JioBalanceResponse jioBalResp = (JioBalanceResponse) response;
            if (jioBalResp != null) {
                customerProfile.setJioBalance(String.valueOf(jioBalResp.balance));
                refreshPaymentList();
            }
        }

        @Override
        public void onFailure(Throwable error) {

        }
    };

    /**
     * Receives every fetchPaymentDetails call made by this fragment and is the normal place where
     * the progress dialog is hidden.
     */
    private ResultCallback paymentStatusCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            // Results that arrive after the fragment has left its host are dropped, because the
            // steps below need a context and the dialogs.
            if (!isAdded()) {
                return;
            }

            progressDialog.hide();
            InstrumentListResponse paymentResultResponse =
                    (InstrumentListResponse) response;
            if (paymentResultResponse != null) {
                // A status of "FAILURE" in any letter case, or a missing paymentResponse, goes to
                // the error dialog with the server's reason and text; any other status with a
                // response is treated as success.
                if ((!"FAILURE".equalsIgnoreCase(paymentResultResponse.status)) &&
                        paymentResultResponse.paymentResponse != null) {
                    PaymentResponse paymentResponse =
                            paymentResultResponse.paymentResponse;
                    // Stored first, because openAddCardScreen reads the response back from
                    // paymentConfig rather than taking it as an argument.
                    paymentConfig.setPaymentDetails(paymentResponse);
                    // The list is not rebuilt here directly; it is redrawn when each balance
                    // callback returns, once for the wallet loader in every case and once more for
                    // the Jio fetch when it succeeds with a response.
                    fetchJioBalance();
                    if (paymentEventHelper == null) {
                        paymentEventHelper = new OlaMoneyBalanceLoader(getContext());
                    }
                    paymentEventHelper.fetchBalance(new WeakReference<>(walletListener));
                    // Opens the screen requested on entry, at most once, because openAddCardScreen
                    // clears secondaryPage.
                    if (StringUtils.isNonEmpty(secondaryPage)) {
                        openAddCardScreen();
                    }
                    // Logs the analytics event only when the repository offers a card type that
                    // can be added in the launch currency.
                    if (hasAddableCard()) {
                        trackAddCardShown();
                    }
                } else {
                    errorDialog.show(paymentResultResponse.reason,
                            paymentResultResponse.text);
                    // Pressing OK switches a MainActivity host to the "BMR" tab; other hosts just
                    // close the dialog.
                    errorDialog.setOkListener(() -> {
                        if (isAdded() && getActivity() != null &&
                                getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).navigator.selectTab("BMR");
                        }
                    });
                }
                // Leaves a loader in place even on the error branch, where no balance fetch was
                // started.
                if (paymentEventHelper == null) {
                    paymentEventHelper = new OlaMoneyBalanceLoader(getContext());
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }
            progressDialog.hide();
            // ErrorMapper turns the throwable into server error codes; a null result, or a missing
            // reason or text, falls back to the generic strings.
            HttpsErrorCodes errResp = ErrorMapper.parseError(error);
            if (errResp != null) {
                errorDialog.show((errResp != null && errResp.getReason() != null) ?
                        errResp.getReason()
                        :
                        getContext().getString(R.string.generic_failure_header),
                        (errResp != null && errResp.getText() != null) ? errResp.getText()
                                : getContext().getString(R.string.generic_failure_desc));
                errorDialog.setOkListener(() -> {
                    if (isAdded() && getActivity() != null &&
                            getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).navigator.selectTab("BMR");
                    }
                });

            } else {
                // Shown when the error could not be parsed at all; OK then behaves as in the
                // branches above.
                errorDialog.show(getContext().getString(R.string.generic_failure_header),
                        getContext().getString(R.string.generic_failure_desc));
                errorDialog.setOkListener(() -> {
                    if (isAdded() && getActivity() != null &&
                            getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).navigator.selectTab("BMR");
                    }
                });

            }
        }
    };

    /**
     * The switch is case-sensitive, so only exactly "addcard" becomes "ADDCARD"; every other value
     * yields "", which no option or case below matches. A null argument would throw, so callers
     * pass a non-empty value.
     */
    private String toCardType(String addcard) {
        String result = "";
        switch (addcard) {

            case "addcard":
                result = "ADDCARD";
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Set by newInstance and applied as top padding once the view exists.
     */
    private ScreenInsets windowInsets;


    /**
     * Given to the VPA flows; when a flow reports a result, payment details are fetched again so
     * the row state is current.
     */
    UpiResultListener actionCallback = new UpiResultListener() {
        @Override
        public void onResult() {
            if (appComponent != null) {
                appComponent
                        .getPaymentService()
                        .fetchPaymentDetails(paymentStatusCallback);
                progressDialog.show();
            }
        }
    };

    /**
     * The dialog is shown even if the component check fails; it is hidden again through
     * onPaypalFailure. Linking reads the currency from the CustomerSession singleton rather than
     * from this fragment's currencyCode.
     */
    private void startPaypalFlow() {
        progressDialog.show();
        if (StringUtils.isValid(appComponent)) {
            PaymentApi paymentsService =
                    appComponent.getService(PaymentApi.class);
            new PaypalLinker().startLinking(
                    CustomerSession.getInstance(getContext()).getCurrencyCode(),
                    (AppCompatActivity) getActivity(), paymentsService,
                    this,
                    "payments".toLowerCase());
        }
    }


    /**
     * Turns secondaryPage into an option name and opens the matching add flow only if that name is
     * among the current rows. Example: "addcard" with a response that already holds cards becomes
     * "ADDCARD", then "ADDANOTHERCARD"; if paymentOptions contains that option, the first CARD
     * type's flow type goes into fragmentArgs and handleAction("ADDCARD") runs.
     */
    private void openAddCardScreen() {
        String paymentTypeName = toCardType(secondaryPage);
        PaymentResponse pResponse =
                paymentConfig.getPaymentDetails();
        if (pResponse != null) {
            if (ErrorMapper.hasCards(pResponse)) {
                if ("ADDCARD"
                        .equalsIgnoreCase(paymentTypeName)) {
                    paymentTypeName = "ADDANOTHERCARD";
                } else if ("ADDPREPAIDCARD"
                        .equalsIgnoreCase(paymentTypeName)) {
                    paymentTypeName = "ADDANOTHERPREPAIDCARD";
                }
            }
        }
        // Checked against paymentOptions as last set by refreshPaymentList, which runs only after
        // a balance callback returns.
        if (ErrorMapper.hasOption(paymentOptions, paymentTypeName)) {
            PaymentActionHandler paymentFlow;
            // Both variants of a card kind dispatch the same action; only the type looked up for
            // ADD_CARD_FLOW_TYPE differs.
            switch (paymentTypeName) {
                case "ADDCARD":
                case "ADDANOTHERCARD":
                    TypeDetails paymentTypeDetails =
                            findPaymentType(pResponse,
                                    "CARD");
                    if (paymentTypeDetails != null) {
                        InstrumentTypeProperties property =
                                paymentTypeDetails.getProperty();
                        if (property != null) {
                            fragmentArgs.putString("ADD_CARD_FLOW_TYPE",
                                    property.getAddCardFlowType());
                        }
                    }
                    paymentFlow = new PaymentActionHandler(
                            (AppCompatActivity) getActivity());
                    paymentFlow.handleAction("ADDCARD",
                            fragmentArgs);
                    break;

                case "ADDPREPAIDCARD":
                case "ADDANOTHERPREPAIDCARD":
                    paymentTypeDetails = findPaymentType(pResponse,
                            "PREPAID_CARD");
                    if (paymentTypeDetails != null) {
                        InstrumentTypeProperties property =
                                paymentTypeDetails.getProperty();
                        if (property != null) {
                            fragmentArgs.putString("ADD_CARD_FLOW_TYPE",
                                    property.getAddCardFlowType());
                        }
                    }
                    paymentFlow = new PaymentActionHandler((AppCompatActivity) getActivity());
                    paymentFlow.handleAction("ADDPREPAIDCARD", fragmentArgs);
                    break;
            }
        }
        // Cleared whether or not a screen was opened, so the request is tried once.
        secondaryPage = null;
    }

    /**
     * Returns true as soon as any CARD type allows adding more cards and its availability rule
     * lists the launch currency. Example: a type with canAddMore and currencies [USD, EUR] gives
     * true when the launch currency is EUR and false when it is GBP. Any missing property, setup,
     * rule or list makes that type count as not addable.
     */
    private boolean hasAddableCard() {
        boolean isAddableCard = false;
        List<TypeDetails> cardsTypes =
                InstrumentRepository.getInstance(getContext())
                        .getTypeDetails("CARD");
        if (cardsTypes != null) {
            for (TypeDetails cardType : cardsTypes) {
                InstrumentTypeProperties cardProperty = cardType.getProperty();
                if (cardProperty != null && cardProperty.getCanAddMore()) {
                    if (cardType.getSetups() != null) {
                        AvailabilityRule availabilityRules =
                                cardType.getSetups().getAvailabilityRule();
                        if (availabilityRules != null) {
                            List<String> currency =
                                    availabilityRules.getCurrency();
                            if (currency != null) {
                                if (currency.contains(
                                        paymentConfig
                                                .getLaunchCurrencyCode())) {
                                    isAddableCard = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isAddableCard;
    }

    /**
     * Fetches again only when the component passes the validity check; the result comes back
     * through paymentStatusCallback.
     */
    private void reloadPayments() {
        if (StringUtils.isValid(appComponent)) {
            appComponent
                    .getPaymentService()
                    .fetchPaymentDetails(paymentStatusCallback);
            progressDialog.show();
        }
    }

    /**
     * Builds the rows for the profile flow in the launch currency, reading them from the
     * repository synchronously, and applies them to the adapter as a diff.
     */
    private void refreshPaymentList() {
        PaymentRequest paymentRequest =
                PaymentRequest.builder().flowType(PaymentFlowType.profile).build();
        InstrumentRequest.Builder reqBuilder = InstrumentRequest.builder();
        reqBuilder = reqBuilder.flowType(
                PaymentFlowType.profile);
        reqBuilder.currencyCode(paymentConfig.getLaunchCurrencyCode());
        List<InstrumentItem> newData =
                InstrumentRepository.getInstance(getContext() != null ? getContext() : context)
                        .getInstruments(paymentRequest, reqBuilder.build());
        // The diff has to be computed before paymentOptions is replaced, because its callback
        // reads paymentOptions as the old list.
        DiffUtil.DiffResult result = buildDiffResult(newData);
        paymentOptions = newData;
        result.dispatchUpdatesTo(paymentsAdapter);
        // Gives the adapter the same list the diff was dispatched for, so the positions it was
        // told about match its data.
        paymentsAdapter.setOptions(paymentOptions);
    }

    private void trackAddCardShown() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Source", "Payment Screen");
        Analytics.trackEvent("Add Card Shown", map);
    }

    /**
     * Tagged requests can be cancelled together; onStop cancels this same tag.
     */
    private void fetchJioBalance() {
        if (jioBalanceRequest == null) {
            jioBalanceRequest = new JioBalanceFetcher(getContext());
        }
        jioBalanceRequest.fetchBalance(new WeakReference<>(jioBalanceCallback),
                "jio_balance_request_tag");
    }

    /**
     * The adapter reports that instruments changed, so the whole details fetch runs again.
     */
    @Override
    public void onPaymentsUpdated() {
        reloadPayments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // On OK, rebuilds the list and hands the returned intent to PaymentResultHandler;
                // otherwise an error is shown only when the intent carries extras.
                if (resultCode == Activity.RESULT_OK) {
                    refreshPaymentList();
                    PaymentResultHandler resultHandler =
                            new PaymentResultHandler(getContext(), data);
                    resultHandler.handle();
                } else if (data != null && data.getExtras() != null) {
                    ErrorMapper.showError(data, errorDialog, getContext());
                }
                break;

            case 102:
                // Only resultCode 200 with a live component fetches again; any other outcome just
                // rebuilds the rows from the repository's current data.
                if (resultCode == 200 && appComponent != null) {
                    appComponent.getPaymentService()
                            .fetchPaymentDetails(paymentStatusCallback);
                } else {
                    refreshPaymentList();
                }
                break;
            // Reloads only the wallet balance, and its listener then rebuilds the list.
            case 103:
            case 106:
                if (paymentEventHelper == null) {
                    paymentEventHelper = new OlaMoneyBalanceLoader(getContext());
                }
                paymentEventHelper.fetchBalance(new WeakReference<>(walletListener));
                break;
            case 107:
                if (resultCode == Activity.RESULT_OK) {
                    if (appComponent != null) {
                        appComponent.getPaymentService()
                                .fetchPaymentDetails(paymentStatusCallback);
                    }
                }
                break;
            // Fetches details and reloads the wallet balance whatever the result code.
            case 109:
                if (appComponent != null) {
                    appComponent.getPaymentService()
                            .fetchPaymentDetails(paymentStatusCallback);
                }
                if (paymentEventHelper == null) {
                    paymentEventHelper = new OlaMoneyBalanceLoader(getContext());
                }
                paymentEventHelper.fetchBalance(new WeakReference<>(walletListener));
                break;
            // Matches the details activity started for "PAYPAL" in onPaymentOptionClicked; a fetch
            // happens only on RESULT_OK.
            case 309:
                if (resultCode == Activity.RESULT_OK) {
                    reloadPayments();
                }
                break;
            // Fetches again whatever the result code.
            case 1001:
            case 1002:
            case 1003:
                if (appComponent != null) {
                    appComponent.getPaymentService()
                            .fetchPaymentDetails(paymentStatusCallback);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so refreshPaymentList still has a context when a callback arrives while
        // getContext() is null.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentArgs = new Bundle();
        fragmentArgs.putString("currency_code", currencyCode);
        fragmentArgs.putString("source_screen", "payments");
        appComponent = AppComponent.get(getContext());
        jioRequestManager = appComponent.getJioRequestManager();
        paymentConfig = appComponent.getAppConfig();
        paymentsAdapter = new PaymentOptionsAdapter(getContext(), this, currencyCode);
        progressDialog = new ProgressDialogHelper(getContext());
        customerProfile = appComponent.getCustomerProfile();
        errorDialog = new DialogHelper2(getContext());
        secondaryPage = appComponent.sessionManager().getSecondaryPage(true);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payments, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appComponent = null;
        jioRequestManager = null;
    }

    @Override
    public void onDestroy() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        PaymentResponse paymentDetails =
                paymentConfig.getPaymentDetails();
        if ((!firstStart) && paymentDetails != null && paymentDetails.instruments != null) {
            for (Instrument mInstrument : paymentDetails.instruments.values()) {
                InstrumentAttributes attributes = mInstrument.attributes;
                if (attributes != null && "vpa".equals(attributes.type)) {
                    if ("authpending".equals(mInstrument.attributes.status)) {
                        if (appComponent != null) {
                            appComponent
                                    .getPaymentService()
                                    .fetchPaymentDetails(paymentStatusCallback);
                            progressDialog.show();
                        }
                    }
                }
            }
        }
        // Set after the check, so only the very first call is skipped.
        firstStart = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        if (jioRequestManager != null) {
            jioRequestManager.cancelRequests("jio_balance_request_tag");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        final Activity activity = getActivity();
        toolbar.setNavigationOnClickListener(v -> {
            if (activity instanceof NewMainActivity) {
                activity.onBackPressed();
            } else if (activity instanceof MainActivity) {
                ((MainActivity) activity).handleBack();
            }
        });
        if (activity instanceof NewMainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
        } else if (activity instanceof MainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        }
        paymentsRecyclerView = (RecyclerView) view.findViewById(R.id.payments_recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        paymentsRecyclerView.setLayoutManager(linearLayoutManager);
        paymentsRecyclerView.setAdapter(paymentsAdapter);
        if (appComponent == null) {
            appComponent = AppComponent.get(getContext());
            jioRequestManager = appComponent.getJioRequestManager();
        }
        if (appComponent != null) {
            appComponent
                    .getPaymentService()
                    .fetchPaymentDetails(paymentStatusCallback);
        }
        // Hidden by paymentStatusCallback. appComponent is taken again above when the view is
        // recreated after onDestroyView cleared it.
        progressDialog.show();
        // Applied here because applyTopInset pads getView(), which is only non-null once the view
        // exists.
        if (windowInsets != null)
            applyTopInset(windowInsets);
    }

    /**
     * Adds the detail screen on top in the parent's container and puts it on the back stack, so
     * back returns to this list.
     */
    private void openInstrumentDetails(Bundle bundle) {
        InstrumentDetailsFragment instrumentDetailsFragment =
                InstrumentDetailsFragment.newInstance(bundle);
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, instrumentDetailsFragment,
                "InstrumentDetailsFragment");
        fragmentTransaction.addToBackStack("InstrumentDetailsFragment");
        fragmentTransaction.commit();
    }

    /**
     * Compares the current paymentOptions with newData. Rows are the same item when title and
     * subTitle both match and are non-null on the old row, and the same content when their
     * mInstrument values are equal or both null. Example: same title and subtitle but a different
     * instrument is reported as a change, while an old row with a null title always counts as a
     * removal plus an insertion. Moves are detected because of the true flag.
     */
    private DiffUtil.DiffResult buildDiffResult(final List<InstrumentItem> newData) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getNewListSize() {
                return StringUtils.isValid(newData) ? newData.size() : 0;
            }

            @Override
            public int getOldListSize() {
                return StringUtils.isValid(paymentOptions) ? paymentOptions.size() : 0;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                InstrumentItem oldItem = paymentOptions.get(oldItemPosition);
                InstrumentItem newItem = newData.get(newItemPosition);
                return (oldItem.title != null && oldItem.title.equals(newItem.title) &&
                        oldItem.subTitle != null &&
                        oldItem.subTitle.equals(newItem.subTitle));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                InstrumentItem oldItem = paymentOptions.get(oldItemPosition);
                InstrumentItem newItem = newData.get(newItemPosition);
                return (oldItem.mInstrument == null && newItem.mInstrument == null) ||
                        (oldItem.mInstrument != null &&
                                oldItem.mInstrument.equals(newItem.mInstrument));
            }
        }, true);
    }

    @Override
    public void onPaypalFailure(String header, String desc) {
        progressDialog.hide();
        if (!StringUtils.isNonEmpty(header)) {
            header = getContext().getString(R.string.generic_failure_header);
        }
        if (!StringUtils.isNonEmpty(desc)) {
            desc = getContext().getString(R.string.paypal_failure_desc);
        }
        errorDialog.show(header, desc);
    }

    /**
     * Sets the fields directly on the new instance rather than through arguments; closeOnSuccess
     * is not stored.
     */
    public static PaymentsFragment newInstance(ScreenInsets windowInsets, String currencyCode, boolean closeOnSuccess) {
        PaymentsFragment fragment = new PaymentsFragment();
        fragment.currencyCode = currencyCode;
        fragment.windowInsets = windowInsets;
        return fragment;
    }

    /**
     * Pads only the top, by the inset's top value, and needs the view to exist.
     */
    private void applyTopInset(ScreenInsets screenInsets) {
        getView().setPadding(0, screenInsets.top, 0, 0);
        getView().requestLayout();
    }

    @Override
    public void onPaymentOptionClicked(String action, Bundle paymentDetails) {
        switch (action) {
            case "DELETE_CARD":
                // The delete event is logged only when the details carry an si_enabled value; the
                // delete itself runs in every case.
                if (StringUtils.isValid(paymentDetails)
                        && StringUtils.isNonEmpty(paymentDetails.getString("si_enabled")))
                    CardEventTracker.trackDeleteCard(paymentDetails.getString("source_screen"),
                            paymentDetails.getString("si_enabled"));
                PaymentActionHandler deleteCardFlow = new PaymentActionHandler((AppCompatActivity) getActivity());
                deleteCardFlow.handleAction("DELETE_CARD", paymentDetails);
                break;

            case "VPA":
                PaymentActionHandler vpaFlow = new PaymentActionHandler((AppCompatActivity) getActivity());
                vpaFlow.handleVpaAction("VPA",
                        paymentDetails, actionCallback);
                break;

            // The external VPA actions pass null details and forward the action name itself.
            case "SETUP_EXTERNAL_VPA":
            case "ADD_EXTERNAL_VPA":
                Analytics.trackEvent("click on import VPA",
                        com.lorvinor.customer.utils.StringUtils.eventAttributes("external", "Payments"));
                PaymentActionHandler extInstrumentVpaFlow =
                        new PaymentActionHandler((AppCompatActivity) getActivity());
                extInstrumentVpaFlow.handleVpaAction(action, null, actionCallback);
                break;

            // These types open an in-app detail fragment instead of a handler or an activity.
            case "CASH":
            case "GPAY":
            case "google_pay":
                openInstrumentDetails(paymentDetails);
                break;

            // Only reloads the Jio balance, which rebuilds the list when it succeeds.
            case "JIO_MONEY":
                fetchJioBalance();
                break;

            // Started from the host activity with code 107, which onActivityResult answers with a
            // fetch on RESULT_OK.
            case "ADD_JIO_MONEY":
                Analytics.trackEvent("jio money clicked - payments page");
                Intent jioIntent = new Intent(getActivity(), JioMainActivity.class);
                getActivity().startActivityForResult(jioIntent,
                        107);
                break;

            case "OLA_CREDIT":
                new PaymentActionHandler((AppCompatActivity) getActivity())
                        .handleAction("OLA_CREDIT", paymentDetails);
                break;
            case "ADD_PAYPAL":
                startPaypalFlow();
                break;
            // Started from the fragment itself, so code 309 returns to this fragment's
            // onActivityResult.
            case "PAYPAL":
                Intent paypalIntent = new Intent(getActivity(),
                        PaypalDetailsActivity.class);
                paypalIntent.putExtra("instrument_id",
                        paymentDetails.getString("instrument_id"));
                paypalIntent.putExtra("email",
                        paymentDetails.getString("email"));
                startActivityForResult(paypalIntent, 309);
                break;
            case "ADDCARD":
                PaymentActionHandler addCreditflow = new PaymentActionHandler((AppCompatActivity) getActivity());
                addCreditflow.handleAction("ADDCARD", paymentDetails);
                break;
            case "ADDOM":
                PaymentActionHandler olaMoneyflow = new PaymentActionHandler((AppCompatActivity) getActivity());
                olaMoneyflow.handleAction("ADDOM", paymentDetails);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first entry of the first type group whose type matches, ignoring letter case,
     * and which has a non-empty details list; groups with empty details are skipped and the search
     * continues. Example: groups [CARD (empty), CARD ([a, b])] return a. It returns null for a
     * null response, null groups or no match.
     */
    private TypeDetails findPaymentType(PaymentResponse response,
                                               String type) {
        if (response != null) {
            ArrayList<PaymentType2> paymentTypeGroups =
                    response.paymentsTypes;
            if (paymentTypeGroups != null) {
                for (PaymentType2 paymentTypeGroup : paymentTypeGroups) {
                    if (type.equalsIgnoreCase(paymentTypeGroup.getType())) {
                        List<TypeDetails> paymentTypeDetailsList =
                                paymentTypeGroup.getTypeDetails();
                        if (StringUtils.isValid(paymentTypeDetailsList)) {
                            return paymentTypeDetailsList.get(0);
                        }
                    }
                }
            }
        }
        return null;
    }
}
