/*
 * Runs a ride's payment-option sheet. It builds the option list from PaymentOptionsManager using
 * the filters and allow-flags stored at show time, and renders the list through InstrumentAdapter
 * inside a PaymentSheet. The user's working choice is kept in selectedOption until the CTA click
 * or the compact sheet's submit callback writes it into the ride service's payment-selection live
 * data. Row taps go through handleOptionType, which either records a choice or starts a side flow
 * such as adding a card, linking a wallet or UPI account, or opening the corporate-reasons screen,
 * mostly through startActivityForResult with fixed request codes. Observers on the ride selection
 * and on the repository's profile and payment result are registered with observeForever and stay
 * active until onDismissed or detachSheet removes them. Instances come only from Builder, whose
 * build3 inflates the views before any setter that touches them.
 */
package yoda.rearch.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.ImageUrlItem;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.UpiAccountItem;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.share.utils.ProgressHelper;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentMode;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import com.razorpay.upi.UpiAccount;
import com.squareup.phrase.Phrase;

import daltetia.loaders.ThreeDotsDrawable;
import daltetia.payment.PaymentCallback;
import daltetia.payment.PaymentEventListener;
import daltetia.payment.PaymentParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.models.PickupCity;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.extensions.TextExtensionsKt;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManagerHelper;
import yoda.payment.RazorpayManager;
import yoda.payment.http.WalletBalanceRequest;
import yoda.payment.listeners.AppStateListener;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.listeners.UpiAccountSelectionListener;
import yoda.payment.model.AppDetails;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.TransactionStatus;
import yoda.payment.model.TypeDetails;
import yoda.payment.model.UpiAccountKt;
import yoda.payment.model.UpiIntentUpdateResponse;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.CouponApplyModel;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.Insets;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Holds all sheet state for one screen. The constructor is private, so Builder.build3 is the only
 * way in. The CTA button's clicks arrive through deBounceOnClick because this object is registered
 * as the button's click listener in inflateView.
 */
public class PaymentManager implements DebounceClickListener {

    /**
     * The constructor assigns the same Activity to both context and activity, so the casts of
     * context to Activity and AppCompatActivity further down hold for every instance.
     */
    private final Context context;
    private final RideServiceViewModel rideService;
    /**
     * Set in the constructor and cleared by detachSheet. Each shown use checks it for null, so
     * callbacks that arrive after detaching are dropped without error.
     */
    private PaymentListener listener;
    /**
     * The five allow flags, gatewayFilter and categoryName are handed unchanged to
     * PaymentOptionsManager on every rebuild. allowSaved is the only one changed after build: a
     * tap on a "wallets" row sets it to false for every later rebuild by this manager.
     */
    private boolean allowSaved;
    private boolean allowCards;
    private boolean allowWallets;
    private boolean allowUpi;
    private boolean allowOffers;
    private String gatewayFilter;
    /**
     * The last filters given to showPaymentSheet. Rebuilds triggered by observers, by the
     * "wallets" row or by a reloaded instrument list reuse these, so those rebuilds see what the
     * latest show asked for.
     */
    private InstrumentFilter paymentRequest;
    private PaymentOptionFilter paymentOrder;
    private String categoryName;
    private boolean corpSelection;
    private CorpReasons corpReasons;
    private String requestId;
    /**
     * An instrument id that should win preselection on the next rebuild. It is set by startFlow,
     * showPaymentSheetWithParams, startPaymentWithKey or a successful UPI account registration.
     * onDismissed clears it so it does not carry over to another show.
     */
    private String preferredInstrumentId;
    /**
     * A one-shot flag. startFlow sets it, the next refreshPaymentOptions passes it to the
     * adapter's submitInstruments, and the same call then resets it to false.
     */
    private boolean pendingRefresh;
    private String requestTag;
    /**
     * In compact mode the bottom layout is hidden and the adapter receives sheetCallback. This
     * makes sheetCallback.submit, instead of the CTA button, the confirm path. reopenIfShown skips
     * compact sheets.
     */
    private boolean compact;
    private View rootView;
    private RecyclerView optionsList;
    private AppCompatTextView ctaButton;
    private InstrumentAdapter optionsAdapter;
    /**
     * Turns true after the first successful UPI account registration and never goes back. From
     * then on, linkUpiAccounts only matches the account locally and skips fetching linked
     * accounts.
     */
    private boolean upiAccountsDisabled;
    private ProgressBar progressBar;
    private String sourceScreen;
    private ProgressHelper loadingIndicator;
    private ConstraintLayout headerFooterLayout;
    private boolean showCoupon;
    private AppCompatTextView amountView;
    /**
     * When false, or in corporate mode, updateCouponSection hides the coupon strip and clears the
     * bottom layout's background instead of filling the strip.
     */
    private boolean showCouponSection;
    private Bundle callbackBundle;
    /**
     * Used only when compact is true, because inflateView passes it to the adapter only then.
     * resolveLabel supplies the CTA label for a payment mode, and submit confirms the adapter's
     * current row.
     */
    private PaymentCallback sheetCallback = new PaymentCallback() {
        @Override
        public String resolveLabel(String mode) {
            // Matching is case-insensitive because of toUpperCase. "EXT_VPA" falls through to
            // "VPA". In a refund flow both use the refund UPI label, and every other mode gets the
            // pay string formatted with couponText. couponText stays null when the builder's text
            // was empty, because setCouponText only stores non-empty text.
            switch (mode.toUpperCase()) {
                case "EXT_VPA":

                case "VPA":
                    return refundFlow ? context.getString(R.string.refund_cta_upi)
                            : context.getString(R.string.string_rs_string, context.getString(com.razorpay.R.string.pay), couponText);
                default:
                    return context.getString(R.string.string_rs_string, context.getString(com.razorpay.R.string.pay), couponText);
            }

        }

        @Override
        public void submit(Bundle bundle) {
            // The bundle is kept in callbackBundle and passed on unchanged to
            // listener.onInstrumentSelected below.
            callbackBundle = bundle;
            // The ride type is written before the selection is pushed, so observers of the payment
            // selection see the matching corporate or personal type and reasons. Personal rides
            // have their corp reasons cleared to null.
            if (isCorporate) {
                rideService.setRideType("corporate");
                rideService.corpRide = true;
                rideService.setCorpReasons(corpReasons);
            } else {
                rideService.setRideType("personal");
                rideService.corpRide = false;
                rideService.setCorpReasons(null);
            }

            // Only visual type 0 rows replace selectedOption. For a row of any other type, the
            // previous selectedOption stays and is what gets confirmed in the else branch below.
            InstrumentItem sItem = optionsAdapter.getSelectedItem();
            if (sItem != null && sItem.getVisualType() == 0) {
                selectedOption = sItem;
            }
            // Read before the live selection is overwritten a few lines below, so the analytics
            // call at the end reports the previously confirmed instrument id next to the newly
            // chosen one.
            String iID = getSelectedInstrumentId();

            // A visual type 1 row goes straight to the listener and neither updates the live
            // selection nor marks the trip ready. Otherwise selectedOption is published and then
            // reported. Nothing happens when the listener is detached or no option was ever
            // chosen.
            if (listener != null && sItem != null && sItem.getVisualType() == 1) {
                listener.onInstrumentSelected(sItem, bundle);
            } else if (listener != null && selectedOption != null) {
                rideService.getPaymentSelectionLive().setValue(selectedOption);
                rideService.setTripReady(true);
                listener.onInstrumentSelected(selectedOption, bundle);
            }
            trackSelection(sItem, iID, isForcePaymentSheet());
        }
    };

    /**
     * Reads the confirmed choice from the ride service's live data, not the adapter. It returns
     * null when nothing is selected or the selected item carries no instrument.
     */
    private String getSelectedInstrumentId() {
        String iID = null;
        if (ObjectsUtils.isNonNull((InstrumentItem) rideService.getPaymentSelectionLive().getValue())
                && ObjectsUtils.isNonNull(((InstrumentItem) rideService.getPaymentSelectionLive().getValue()).mInstrument)) {
            iID = ((InstrumentItem) rideService.getPaymentSelectionLive().getValue()).mInstrument.instrumentId;
        }
        return iID;
    }

    /**
     * True when the repository's current payment result has a default instrument according to
     * PaymentOptionsManagerHelper. It is reported only in the sheet-shown analytics event.
     */
    private boolean hasDefaultPayment() {
        return PaymentOptionsManagerHelper.hasDefault((PaymentResponse) BookingRepository.getInstance().getPaymentResultLive().getValue());
    }

    /**
     * Countdown settings copied from the builder. They are used only when isTimerEnabled holds,
     * meaning the builder flagged eligibility and the manager was built for the new (inline) flow.
     */
    private boolean timerEligible;
    private long timerStart;
    private long timerTarget;

    /**
     * Binds a countdown to the title view that advances in 1000 ms steps from timerStart toward
     * timerTarget. It passes the stored subtitle and title texts, which are empty strings when
     * unset so the binding never receives null. Called on every show.
     */
    private void startTimer() {
        if (isTimerEnabled()) {
            TextExtensionsKt.bindCountdown(titleView, timerStart, 1000L,
                    timerTarget, getSubTitleText(), "time", getTitleText()).start();
        }
    }

    private String getSubTitleText() {
        return ObjectsUtils.isNotEmpty(subTitleText) ? subTitleText : "";
    }

    /**
     * Sends the CTA-clicked event only when the item has a title and an instrument with a
     * non-empty id, so action rows without instruments are never reported. The trusted-user flag
     * is false when no profile has arrived yet.
     */
    private void trackSelection(InstrumentItem sItem, String iID, boolean isForcePaymentSheet) {
        if (ObjectsUtils.isNonNull(sItem) && ObjectsUtils.isNonNull(sItem.title)
                && ObjectsUtils.isNonNull(sItem.mInstrument)
                && ObjectsUtils.isNotEmpty(sItem.mInstrument.instrumentId)) {

            PaymentAnalytics.sendPaymentSheetCtaClicked(optionsAdapter.getInstrumentIds(), sItem.mInstrument.instrumentId,
                    sourceScreen, iID, sItem.getType(), userProfile != null
                            ? userProfile.isTrustedUser() : false, isForcePaymentSheet);
        }
    }

    private String getTitleText() {
        return ObjectsUtils.isNotEmpty(titleText) ? titleText : "";
    }

    private boolean useNewFlow;
    private AppCompatTextView titleView;
    private AppCompatTextView subTitleView;
    /**
     * Both balances start at -1. walletType, olaCreditBalance and the adapter's params are
     * refreshed together from PaymentParams in startFlow, showPaymentSheet and
     * updatePaymentParams.
     */
    private long olaMoneyBalance = -1;
    private long olaCreditBalance = -1;
    private String walletType;
    private void logScreenOpen() {
        PaymentAnalytics.sendUpiAddedSuccessfully(sourceScreen);
    }

    private boolean isLoading;

    /**
     * The CTA is enabled only while no load is in progress and some option has been chosen. It is
     * re-checked after setLoading, after every row tap and whenever the sheet state is refreshed.
     */
    private void updateConfirmButton() {
        boolean hasSelectedOption = !isLoading && selectedOption != null;
        ctaButton.setEnabled(hasSelectedOption);
    }

    /**
     * Only "upi_intent" is handled, matched case-insensitively. The item's package name is looked
     * up among installed UPI apps. A missing app shows the NOT_FOUND dialog, and a missing view
     * model shows the FAILURE dialog. Otherwise the app details are sent to the server and
     * onUpiIntentResult reports the outcome.
     */
    private void handleUpiIntent(ImageUrlItem item) {
        switch (item.walletInstrumentType.toLowerCase()) {
            case "upi_intent":
                AppDetails details = RazorpayManager.INSTANCE.findUpiApp(item.mInstrument.attributes.upiPackageName);
                if (details != null) {
                    if (this.walletBalanceViewModel != null) {
                        this.walletBalanceViewModel.updateUpiAppDetails(details, (response, response2) -> onUpiIntentResult(details, response, response2));
                    } else {
                        RazorpayManager.INSTANCE.showStatusDialog(this.context, TransactionStatus.FAILURE,
                                null, null, "");
                    }

                } else {
                    RazorpayManager.INSTANCE.showStatusDialog(this.context, TransactionStatus.NOT_FOUND,
                            null, null, "");
                }

                break;
            default:
                break;
        }
    }


    /**
     * Shows progress first and hides it on every exit path: the early return, a fetch error, a
     * fetch success, and the sheet's add-new or dismiss callbacks. The account built from the
     * item's account number and IFSC is matched locally before anything else, even when fetching
     * is disabled.
     */
    private void linkUpiAccounts(InstrumentItem item) {
        loadingIndicator.showProgress();
        InstrumentAttributes attr = item.mInstrument.attributes;
        OlaUpiAccount account = new OlaUpiAccount("",
                attr.accountNumber, attr.bankIfsc, "");
        RazorpayManager.INSTANCE.matchLinkedAccount(account);
        if (upiAccountsDisabled) {
            loadingIndicator.hideProgress();
            return;
        }
        // Fetches the user's linked UPI accounts. On success it opens the account sheet with the
        // item's account as the preselected one. The same account is rebuilt inside the callback
        // from the item's attributes.
        RazorpayManager.INSTANCE.fetchLinkedAccounts(false, new ResultCallback<List<UpiAccount>>() {
            @Override
            public void onError(Exception ex) {
                loadingIndicator.hideProgress();
            }

            @Override
            public void onSuccess(List<UpiAccount> result) {
                loadingIndicator.hideProgress();
                InstrumentAttributes attr = item.mInstrument.attributes;
                OlaUpiAccount account = new OlaUpiAccount("",
                        attr.accountNumber, attr.bankIfsc, "");
                RazorpayManager.INSTANCE.showUpiAccountSheet(result, account, new UpiAccountSelectionListener() {
                    @Override
                    public void onAddNew() {
                        loadingIndicator.hideProgress();

                    }

                    @Override
                    public void onAccountSelected(@NonNull UpiAccount account) {
                        // Registration needs the wallet view model. Without it, picking an account
                        // does nothing and the progress indicator, already hidden on success,
                        // stays hidden.
                        if (walletBalanceViewModel != null) {
                            walletBalanceViewModel.registerUpiAccount(UpiAccountKt.toOlaUpiAccount(account),
                                    (isSuccess, response) -> onUpdateResult(isSuccess, response));

                        }

                    }

                    // The toast shows the response header whether or not registration succeeded.
                    // On success, instruments are reloaded with the registered one preselected, and
                    // later calls stop fetching linked accounts.
                    private Unit onUpdateResult(Boolean isSuccess, UpiIntentUpdateResponse response) {
                        Toast.makeText(context, response.getHeader(), Toast.LENGTH_SHORT).show();
                        if (isSuccess) {
                            preferredInstrumentId = response.getInstrumentId();
                            if (walletBalanceViewModel != null) {
                                loadingIndicator.showProgress();
                                walletBalanceViewModel.loadInstrumentsWithBalance((LocationData) rideService.getPickupMediatorLive().getValue(), null);
                            }
                            upiAccountsDisabled = true;
                        }
                        return Unit.INSTANCE;
                    }

                    @Override
                    public void onDismiss() {
                        loadingIndicator.hideProgress();

                    }
                });
            }
        });


    }

    /**
     * The button shows the tapped row's own CTA text, or the generic confirm string when the row
     * has none.
     */
    private void setCtaText(InstrumentItem item) {
        String walletPaymentText = ObjectsUtils.isNotEmpty(item.ctaText) ? item.ctaText : context.getString(R.string.confirm);
        ctaButton.setText(walletPaymentText);
    }

    /**
     * getCurrentFocus returns null when no view has focus. A new, unattached View is then used so
     * the window-token call below always has a receiver.
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private String titleText;
    private String subTitleText;
    private NavigationController navigator;
    private WalletBalanceViewModel walletBalanceViewModel;
    private String couponText;
    /**
     * Filled by profileObserver from the repository's details live data. Because observeForever
     * delivers the current value at once, it is already set during build3 whenever the repository
     * holds details. It stays null otherwise, and the code falls back to empty currency, untrusted
     * user and no tokenization.
     */
    private CustomerSession userProfile;
    private boolean refundFlow;
    private boolean showConfirmOnBack;
    private String couponDescription;
    private View bottomLayoutView;

    private String balanceSource;

    private CouponApplyResponse categoryModel;
    private String couponSubtitle;

    private Insets sheetConfig;

    private PaymentSheet bottomSheet;

    /**
     * Field initializers such as optionObserver, sheetCallback and cardListener run before this
     * body, so the observers registered at its end are non-null. isNewFlow picks the inline sheet
     * or the classic bottom sheet. Both sheets route back presses and dismissals to this manager.
     */
    private PaymentManager(RideServiceViewModel rideService, Activity activity, PaymentListener listener, boolean compact, boolean isNewFlow) {
        this.context = activity;
        this.activity = activity;
        this.rideService = rideService;
        this.corpReasons = rideService.getCorpReasons();
        this.compact = compact;
        // The two lambdas are created once and kept in fields, so the same instances can later be
        // passed to removeObserver. A new lambda at removal time would not match the registered
        // one.
        this.responseObserver = response -> onPaymentResponse(response);
        this.profileObserver = e -> setUserProfile(e);
        this.listener = listener;
        this.useNewFlow = isNewFlow;
        this.bottomSheet = useNewFlow ? new InlinePaymentSheet(activity) : new PaymentBottomSheet(activity);
        bottomSheet.setOnBackPressListener(() -> onBackPressed());
        bottomSheet.setOnDismissListener(() -> onDismissed());
        // observeForever is not tied to a lifecycle and delivers the current value immediately. A
        // selection that already exists is therefore reported to listener.onInstrumentRemoved
        // during construction, and both observers stay active until they are removed explicitly.
        rideService.getPaymentSelectionLive().observeForever(optionObserver);
        BookingRepository.getInstance().getDetailsLive().observeForever(profileObserver);
    }

    /**
     * With showConfirmOnBack set, back goes through confirmBeforeLeave, which may keep the sheet
     * open behind a dialog. Otherwise the keyboard is hidden first so it does not outlive the
     * dismissed sheet.
     */
    private void onBackPressed() {
        if (showConfirmOnBack) {
            confirmBeforeLeave(true);
        } else {
            hideKeyboard((Activity) this.context);
            bottomSheet.dismiss();
        }
    }

    private Activity activity;

    /**
     * Runs on every sheet dismissal. It drops the preferred instrument and both repository
     * observers. showPaymentSheet registers responseObserver again on each show, and
     * optionObserver stays registered until detachSheet.
     */
    private void onDismissed() {
        preferredInstrumentId = null;
        hideKeyboard((Activity) PaymentManager.this.context);
        BookingRepository.getInstance().getPaymentResultLive().removeObserver(responseObserver);
        BookingRepository.getInstance().getDetailsLive().removeObserver(profileObserver);
    }

    /**
     * -1 means hasAddableSetup has never run with a loaded profile. showNoInstrumentDialog reads
     * -1 as a profile failure and any other value as the real number of selectable instruments.
     */
    private int optionCount = -1;
    /**
     * Called by optionObserver on every change of the ride's payment selection. It reports the new
     * non-null item to listener.onInstrumentRemoved. Null values, such as the one written by
     * detachSheet after the observer is removed, are skipped.
     */
    private void notifySelected(InstrumentItem item) {
        if (item != null && listener != null) {
            listener.onInstrumentRemoved(item);
        }
    }

    private Observer<PaymentResponse> responseObserver;
    private Observer<CustomerSession> profileObserver;

    private void clearCouponDescription() {
        this.couponDescription = null;
    }

    private void setUserProfile(CustomerSession e) {
        userProfile = e;

    }

    /**
     * A forced payment sheet cannot be cancelled by tapping outside or swiping. The CTA state is
     * refreshed in the same pass because it is shown together with the sheet.
     */
    private void updateSheetState() {
        if (isForcePaymentSheet()) {
            bottomSheet.setCancelable(false);
        } else {
            bottomSheet.setCancelable(true);
        }
        updateConfirmButton();
    }

    /**
     * Empty text hides the amount view but leaves the stored couponText as it was. Non-empty text
     * is stored, shown, and also used by resolveLabel and confirmBeforeLeave.
     */
    private void setCouponText(String couponText) {
        if (ObjectsUtils.isEmpty(couponText)) {
            amountView.setVisibility(View.GONE);
        } else {
            this.couponText = couponText;
            amountView.setText(couponText);
            amountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by applyCoupon and cleared by resetCoupon. Its text is shown in updateCouponSection's
     * second branch, which only applies when no category coupon matches.
     */
    private CouponApplyModel appliedCoupon;

    private boolean hasAppliedCoupon() {
        return appliedCoupon != null;
    }

    /**
     * Set by setCorpRide. It decides whether sheetCallback.submit marks the ride as corporate with
     * the stored reasons or as personal, and it is passed to listener.onEnabledChanged when the
     * coupon strip is tapped.
     */
    private boolean isCorporate;

    private String getCouponText() {
        return appliedCoupon != null ? appliedCoupon.getText() : null;
    }

    private void showSubTitle(String subTitle) {
        if (ObjectsUtils.isNotEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
    }

    private CouponApplyResponse getCategory() {
        if (categoryModel != null) {
            CouponApplyResponse response = categoryModel;
            return response;
        }
        return null;
    }

    /**
     * The title is stored even when empty, for the countdown. The view text changes only for
     * non-empty titles, so an empty title leaves whatever the view showed before.
     */
    private void showTitle(String title) {
        this.titleText = title;
        if (ObjectsUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
    }

    private String getCategoryText() {
        String text = null;
        CouponApplyResponse model = getCategory();
        if (model != null) {
            text = model.getText();
        }
        return text;
    }

    /**
     * Rebuilds the list and chooses the row to preselect. The base choice is the working
     * selectedOption, otherwise the selection captured when the sheet opened. A
     * preferredInstrumentId match overrides both.
     */
    private void refreshPaymentOptions(InstrumentFilter paymentRequest, PaymentOptionFilter paymentOrder) {
        options = fetchOptions(paymentRequest, paymentOrder);
        loadingIndicator.hideProgress();
        updateCouponSection();
        // Example: with selectedOption null, pendingOption B and preferredInstrumentId equal to
        // C's instrument id, pItem ends as C. If no row carries that id, pItem stays B.
        InstrumentItem pItem = selectedOption != null ? selectedOption : pendingOption;
        if (ObjectsUtils.isNotEmpty(preferredInstrumentId)) {
            for (InstrumentItem mItem : options) {
                if (mItem.mInstrument != null && preferredInstrumentId.equals(mItem.mInstrument.instrumentId)) {
                    pItem = mItem;
                    break;
                }
            }
        }
        // For UPI items, switch to another option of the same type with a different title
        if (pItem != null && "upi_intent".equalsIgnoreCase(pItem.walletInstrumentType)) {
            for (InstrumentItem nItem : options) {
                if ("upi_intent".equalsIgnoreCase(nItem.walletInstrumentType) &&
                        !pItem.title.toString().equalsIgnoreCase(nItem.title.toString())
                        && !(nItem instanceof ImageUrlItem)) {
                    pItem = nItem;
                    break;
                }
            }
        }
        // Same swap as for "upi_intent" above, but for "upi_account" rows: the first other
        // linked-account row whose title differs and which is not an ImageUrlItem replaces the
        // chosen one.
        if (pItem != null && "upi_account".equalsIgnoreCase(pItem.walletInstrumentType)) {
            for (InstrumentItem nItem : options) {
                if ("upi_account".equalsIgnoreCase(nItem.walletInstrumentType) &&
                        !pItem.title.toString().equalsIgnoreCase(nItem.title.toString())
                        && !(nItem instanceof ImageUrlItem)) {
                    pItem = nItem;
                    break;
                }
            }
        }

        // Linked bank rows share the kind's setup text, so they compare equal until each is named
        // after its own account; they are named before the chosen item's index is looked up.
        RazorpayManager.INSTANCE.markUpiInstruments(options);
        // A forced sheet starts with no preselected row so the user must choose. Otherwise pItem's
        // index is used when the rebuilt list contains it, else row 1 when corporate selection is
        // on, else -1. Example: options [A, B, C] with pItem C gives 2, and pItem missing with
        // corpSelection on gives 1.
        if (isForcePaymentSheet()) {
            ((InstrumentAdapter) optionsList.getAdapter()).setPendingPosition(-1);
        } else {
            ((InstrumentAdapter) optionsList.getAdapter()).setPendingPosition(pItem != null && options.contains(pItem) ?
                    options.indexOf(pItem) : this.corpSelection ? 1 : -1);
        }

        // The low-balance text is set before the list is submitted so newly bound rows already
        // carry it.
        optionsAdapter.setLowBalanceText(getLowBalanceText());
        optionsAdapter.submitInstruments(options, pendingRefresh);

        // Cleared after the submit so only the first rebuild after startFlow's isRefresh carries
        // the flag.
        pendingRefresh = false;
    }

    /**
     * Fills the coupon strip by priority. The first match wins: a category coupon whose applicable
     * categories include categoryName, then an applied coupon, then the offer title from
     * PaymentParams, and finally the generic apply prompt with the available coupon count. The
     * strip's click handler and background are reset on every call.
     */
    private void updateCouponSection() {
        if (isCorporateMode() || !showCouponSection) {
            bottomLayoutView.setBackground(null);
            couponView.setVisibility(View.GONE);
        } else {
            // These locals shadow the couponView field. They are the two text views inside the
            // strip, while this.couponView below still means the strip itself.
            AppCompatTextView couponView = this.couponView.findViewById(R.id.tv_coupon);
            AppCompatTextView couponDescView = this.couponView.findViewById(R.id.tv_desc);
            if (hasCouponForCategory()) {
                TextViewCompat.setTextAppearance(couponView, R.style.clickable_subheading_16_green_big);
                couponView.setText(getCategoryText());
                couponDescView.setText(getCouponSubText());
                couponView.setVisibility(View.VISIBLE);
                couponDescView.setVisibility(ObjectsUtils.isNotEmpty(getCouponSubText()) ? View.VISIBLE : View.GONE);
            } else if (hasAppliedCoupon() && getCouponText() != null) {
                TextViewCompat.setTextAppearance(couponView, R.style.clickable_subheading_16_green_big);
                couponView.setText(Phrase.from(context, R.string.apply_coupon_cta_applied).put("coupon", getCouponText()).format().toString());
                couponView.setVisibility(View.VISIBLE);
                couponDescView.setVisibility(View.GONE);
            } else if (couponSubtitle != null) {
                TextViewCompat.setTextAppearance(couponView, R.style.clickable_subheading_16_green_big);
                couponView.setText(couponSubtitle);
                couponView.setVisibility(View.VISIBLE);
                // The description prefers the params' offer description and falls back to the
                // category model's subtext. It is hidden when both are empty.
                if (ObjectsUtils.isNotEmpty(couponDescription) || ObjectsUtils.isNotEmpty(getCouponSubText())) {
                    couponDescView.setText(ObjectsUtils.isNotEmpty(couponDescription) ? couponDescription      : getCouponSubText() );
                    couponDescView.setVisibility(View.VISIBLE);
                } else {
                    couponDescView.setVisibility(View.GONE);
                }
            } else {
                TextViewCompat.setTextAppearance(couponView, R.style.clickable_subheading_16_blue_big);
                couponView.setText(context.getString(R.string.apply_coupon_new));
                // The count line uses the plural resource, for example count 3 gives the "many"
                // form with 3 filled in. At zero the line is hidden instead of showing a zero
                // count.
                if (couponCount > 0) {
                    couponDescView.setVisibility(View.VISIBLE);
                    couponDescView.setText(Phrase.from(context.getResources().getQuantityString(R.plurals.coupons_text, couponCount)).put("count", couponCount).format().toString());
                } else {
                    couponDescView.setVisibility(View.GONE);
                }
            }
            this.couponView.setOnClickListener(view -> onCouponClick(view));
            bottomLayoutView.setBackground(context.getResources().getDrawable(R.drawable.bgr_card_top_white));
            this.couponView.setVisibility(View.VISIBLE);
        }
    }

    private View couponView;

    private Map<String, Boolean> toggleStates;


    /**
     * Returns true when walletType is empty or names a kind other than the two checked. For those
     * two kinds it compares the matching balance with zero, and a balance still at its initial -1
     * counts as zero or below.
     */
    private boolean isWalletUsable() {
        if (ObjectsUtils.isNotEmpty(walletType)) {
            if ("ola_money".equalsIgnoreCase(walletType)) {
                return olaMoneyBalance <= 0;
            } else if ("ola_credit".equalsIgnoreCase(walletType)) {
                return olaCreditBalance <= 0;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private String getCouponSubText() {
        String text = null;
        CouponApplyResponse model = getCategory();
        if (model != null) {
            text = model.getSubText();
        }
        return text;
    }

    /**
     * Prefers the server's low-balance text from the repository's latest wallet-balance result and
     * falls back to the bundled string when no result has arrived.
     */
    private String getLowBalanceText() {
        WalletBalanceResponse rsp = (WalletBalanceResponse) BookingRepository.getInstance().getResultLive().getValue();
        if (rsp != null) {
            return rsp.getLowWalletBalanceText();
        }
        return context.getString(R.string.low_balance_text);
    }

    /**
     * On a forced sheet the coupon strip does nothing. Otherwise the sheet closes first and the
     * listener is told whether the ride is corporate.
     */
    private void onCouponClick(View view) {
        if (!isForcePaymentSheet()) {
            bottomSheet.dismiss();
            if (listener != null) {
                listener.onEnabledChanged(isCorporate);
            }
        }
    }


    /**
     * Returns the index of the first row whose type is "upi_intent", compared case-insensitively.
     * It returns -1 when the list is empty or has no such row, because indexOf(null) finds nothing
     * in a list without null entries.
     */
    private int findDefaultPosition() {
        int defaultPosition = -1;
        if (ObjectsUtils.isNotEmptyList(options)) {
            InstrumentItem pendingOption = null;
            for (InstrumentItem instrumentItem : options) {
                if ("upi_intent".equalsIgnoreCase(instrumentItem.getType())) {
                    pendingOption = instrumentItem;
                    break;
                }
            }
            defaultPosition = options.indexOf(pendingOption);
        }
        return defaultPosition;
    }

    /**
     * Tracks the click and starts the credit-acceptance screen. The result comes back in the
     * activity's onActivityResult under request code 109.
     */
    private void openCreditOnboarding(String source) {
        Analytics.trackEvent("credit onboarding card click event");
        Activity hostActivity = (Activity) context;
        hostActivity.startActivityForResult(OlaClient.buildAcceptCreditIntent(context, source,
                UserProfile.getInstance(hostActivity).ppUrlConfig()), 109);
    }


    /**
     * Starts the payment SDK's wallet-link screen in LINK mode with the standard headers, the
     * payment params for sourceScreen and the user's phone number. The result comes back under
     * request code 1020. linkPaytmWallet and linkPhonePeWallet follow the same pattern with codes
     * 1025 and 1015, and the former also passes the device's Android id.
     */
    private void linkAmazonPayWallet() {
        PaymentAnalytics.sendAddWalletClicked(this.sourceScreen, "amazonpay_wallet");
        AmazonPayWalletIntentRequestObject amazonPayWalletIntentRequestObject =
                new AmazonPayWalletIntentRequestObject(IntentMode.LINK,
                        PaymentParameterProvider.getStandardHeaders(context),
                        PaymentParameterProvider.getPaymentParamsForSource(context, sourceScreen),
                        UserProfile.phoneNumber());
        Intent amazonPayWalletIntent = PaymentReactSdk.createIntent("amazonpay_wallet", context, amazonPayWalletIntentRequestObject);
        activity.startActivityForResult(amazonPayWalletIntent, 1020);
    }

    /**
     * Without a loaded profile, tokenization is off and the unsupported-brand list is null. The
     * card screen always gets payment params for the "payments" source rather than sourceScreen,
     * and its result comes back under request code 101.
     */
    private void openCardAdd() {
        boolean isCardTokenizationEnabled = false;
        ArrayList<String> tokenizationUnsupportedBrands = null;
        if (ObjectsUtils.isNonNull(userProfile)) {
            isCardTokenizationEnabled = userProfile.getCardTokenizationEnabled();
            tokenizationUnsupportedBrands = userProfile.getTokenizationUnsupportedBrands();
        }
        CardIntentRequest obj = new CardIntentRequest(CardIntentMode.ADD, BuildConfiguration.apiBaseUrl,
                PaymentParameterProvider.getStandardHeaders(activity),
                PaymentParameterProvider.getPaymentParamsForSource(activity, "payments"),
                null,
                DortarixManager.isDortarixReady(), isCardTokenizationEnabled, tokenizationUnsupportedBrands);
        Intent cardIntent = PaymentReactSdk.createIntent("card", activity, obj);
        activity.startActivityForResult(cardIntent, 101);
    }


    private void linkPaytmWallet() {
        PaymentAnalytics.sendAddWalletClicked(this.sourceScreen, "paytm_wallet");
        PaytmWalletIntentRequest paytmWalletIntentRequest =
                new PaytmWalletIntentRequest(com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.LINK,
                        PaymentParameterProvider.getStandardHeaders(context),
                        PaymentParameterProvider.getPaymentParamsForSource(context, sourceScreen),
                        DeviceInfo.getAndroidId(),
                        UserProfile.phoneNumber());
        Intent paytmWalletIntent = PaymentReactSdk.createIntent("paytm_wallet", context, paytmWalletIntentRequest);
        activity.startActivityForResult(paytmWalletIntent, 1025);

    }

    /**
     * Moves the pending row to the first UPI-intent row when one exists. The adapter is redrawn in
     * either case, so a failed lookup still refreshes what is shown.
     */
    private void resetSelection() {
        int position = findDefaultPosition();
        if(position!=-1) {
            optionsAdapter.setPendingPosition(position);
        }
        optionsAdapter.notifyDataSetChanged();
    }

    private void linkPhonePeWallet() {
        PaymentAnalytics.sendAddWalletClicked(this.sourceScreen, "phonepe_wallet");
        PhonepeWalletIntentRequestObject phonepeWalletIntentRequestObject =
                new PhonepeWalletIntentRequestObject(PhonepeWalletMode.LINK,
                        PaymentParameterProvider.getStandardHeaders(context),
                        PaymentParameterProvider.getPaymentParamsForSource(context, sourceScreen),
                        UserProfile.phoneNumber());
        Intent phonepeWalletIntent = PaymentReactSdk.createIntent("phonepe_wallet", context, phonepeWalletIntentRequestObject);
        activity.startActivityForResult(phonepeWalletIntent, 1015);
    }

    /**
     * pendingOption is the ride's selection captured at the start of showPaymentSheet.
     * refreshPaymentOptions falls back to it when the sheet has no working selectedOption yet.
     */
    private InstrumentItem pendingOption;
    private String expectedReason;
    private String expectedExpenseCode;
    /**
     * The list from the latest rebuild. findDefaultPosition and the preselection logic index into
     * it, so positions stay consistent with what the adapter was given.
     */
    private List<InstrumentItem> options;
    private boolean isTimerEnabled() {
        return timerEligible && useNewFlow;
    }


    /**
     * Only visual types 0 and 8 become selectedOption, but not an unlinked UPI account row (a link
     * row, which starts linking). Other rows start a flow or navigate, and
     * the confirmed choice stays as it was. Each corporate value goes into args only when it is
     * non-empty.
     */
    private boolean handleOptionType(InstrumentItem item) {
        // The args bundle is filled on every tap, but the only reader is the corporate-reasons
        // branch, which copies its corporate keys. Keys that were never put, like
        // "corp_current_category", read back as null.
        Bundle args = new Bundle();
        if (userProfile != null) {
            args.putString("currency_code", userProfile.getCurrencyCode());
        }
        args.putString("source_screen", sourceScreen);
        args.putString("flow_type", EntryPoint.purchase.name());
        Instrument mInstrument = item.mInstrument;
        InstrumentAttributes instrumentAttributes = mInstrument == null ? null : mInstrument.attributes;
        args.putString("ADD_CARD_FLOW_TYPE", instrumentAttributes != null ? instrumentAttributes.addCardFlowType : null);
        switch (item.getVisualType()) {
            case 0:
            case 8:
                if (!(item instanceof UpiAccountItem) || ((UpiAccountItem) item).isInstrumentLinked()) {
                    selectedOption = item;
                }
                break;
        }

        // The reasons given at show time win, and the ride service's current reasons are used only
        // when none were given.
        CorpReasons reasons = corpReasons != null ? corpReasons : rideService.getCorpReasons();
        if (reasons != null) {
            if (!ObjectsUtils.isEmpty(reasons.reason)) {
                args.putString("corp_ride_reasons", reasons.reason);
            }
            if (!ObjectsUtils.isEmpty(reasons.comment)) {
                args.putString("corp_ride_comment", reasons.comment);
            }
            if (!ObjectsUtils.isEmpty(reasons.expenseCode)) {
                args.putString("corp_expense_code", reasons.expenseCode);
            }
        }

        // This local shadows the activity field. Both point to the same Activity, because the
        // constructor stores the one object in context and activity.
        Activity activity = (Activity) context;
        switch (item.getType()) {
            // Switches off saved instruments for this manager and rebuilds with the stored
            // filters, so the list keeps its filters but loses the saved rows from now on.
            case "wallets":
                allowSaved = false;
                refreshPaymentOptions(paymentRequest, paymentOrder);
                break;
            case "LINKAMAZONPAYWALLET":
                linkAmazonPayWallet();
                break;
            case "CHOOSE_UPI_INTENT":
                PaymentAnalytics.sendUpiIntentSetupClicked(sourceScreen);
                // Assumes the row carries an instrument with attributes. The default instrument
                // type is captured here so the result callback can send it in analytics after the
                // app picker closes.
                InstrumentAttributes attr = item.mInstrument.attributes;
                String type = attr.defaultInstrumentType;
                String packageName = attr.upiPackageName;
                RazorpayManager.INSTANCE.showUpiIntentSheet(packageName, new AppStateListener() {
                    @Override
                    public void onAppChanged(AppDetails appDetails) {
                        if (walletBalanceViewModel != null && ObjectsUtils.isNonNull(appDetails)) {
                            Log.v("log_tag", "on app selected:" + appDetails.getName() + "::" + appDetails.getPackageName());
                            // Only a non-null app choice is sent. The outcome is handled by
                            // handleUpdateResult with the chosen app's details captured in the
                            // lambda.
                            walletBalanceViewModel.updateUpiAppDetails(appDetails, (result, response) -> handleUpdateResult(appDetails, result, response));
                        }
                    }


                    @Override
                    public void onEnd() {
                        RazorpayManager.INSTANCE.showStatusDialog(context, TransactionStatus.NOT_FOUND,
                                null, null, "");
                    }


                    @Override
                    public void onStart() {
                        Log.v("log_tag", "on app cancelled");
                    }

                    // On success it shows the server's header and subtext, reloads instruments for
                    // the current pickup, and moves the pending row to the first UPI-intent row.
                    // On failure it shows only the failure dialog. Both outcomes are logged.
                    private Unit handleUpdateResult(AppDetails details, Boolean result, UpiIntentUpdateResponse response) {
                        if (result) {
                            Log.v("log_tag", "on app updated");
                            RazorpayManager.INSTANCE.showStatusDialog(PaymentManager.this.context, TransactionStatus.SUCCESS,
                                    response.getHeader(), response.getSubText(), details.getName());
                            if (ObjectsUtils.isNonNull(walletBalanceViewModel)) {
                                walletBalanceViewModel.loadInstrumentsWithBalance((LocationData) rideService.getPickupMediatorLive().getValue(), null);
                                resetSelection();
                            }
                        } else {
                            Log.v("log_tag", "on app not updated");
                            RazorpayManager.INSTANCE.showStatusDialog(PaymentManager.this.context, TransactionStatus.FAILURE,
                                    response.getHeader(), response.getSubText(), details.getName());
                        }
                        String status = result ? TransactionStatus.SUCCESS.name() : TransactionStatus.FAILURE.name();
                        // Whitespace runs in the app name become underscores and the result is
                        // lowercased, for example "My Bank App" becomes "my_bank_app". The status
                        // is sent lowercased as "success" or "failure".
                        PaymentAnalytics.sendDefaultUpiAppSelected(type, details.getName().replaceAll("\\s+", "_").toLowerCase(), status.toLowerCase());
                        return Unit.INSTANCE;
                    }
                });
                break;
            case "ADD_EXTERNAL_VPA":
            case "SETUP_EXTERNAL_VPA":
                Analytics.trackEventWithAttributes("click on import VPA", StringUtils.buildAttributes("external", "Booking Confirm"));
                // The VPA action handler gets fetchWalletBalance as its completion, which reloads
                // the instrument list so a newly added VPA shows up.
                new PaymentActionHandler((AppCompatActivity) activity).handleVpaAction(item.getType(), null, () -> fetchWalletBalance());
                break;
            // All four card-add row types open the same card screen. Whether the card is prepaid
            // is not passed on from here.
            case "ADDPREPAIDCARD":
            case "ADDCARD":
            case "ADDANOTHERCARD":
            case "ADDANOTHERPREPAIDCARD":
                openCardAdd();
                break;
            // Opens the add-money screen with biometric prompt enabled. The result comes back
            // under request code 103.
            case "ADDOM":
                activity.startActivityForResult(new Intent(activity, OlaMoneyActivity.class)
                        .putExtra("launch_state", "add_money")
                        .putExtra("source", "in_ride")
                        .putExtra("show_biometric", true), 103);
                break;
            case "CORP_RIDE_REASON_SHOW":
                Bundle rideReasonsBundle = new Bundle();
                rideReasonsBundle.putString("EXTRA", "confirmation");
                // Copies the corporate reasons gathered above into a fresh bundle for the reasons
                // screen. Keys whose values were empty were never put into args, so they come
                // through as null.
                rideReasonsBundle.putString("corp_ride_reasons", args.getString("corp_ride_reasons"));
                rideReasonsBundle.putString("corp_ride_comment", args.getString("corp_ride_comment"));
                rideReasonsBundle.putString("corp_expense_code", args.getString("corp_expense_code"));
                rideReasonsBundle.putString("corp_current_category", args.getString("corp_current_category"));
                rideReasonsBundle.putString("source_screen", "payment_sheet");
                // The sheet is dismissed before navigating, so the reasons screen is not shown
                // beneath it. Without a listener the sheet still closes.
                bottomSheet.dismiss();
                if (listener != null) {
                    listener.onNavigate(NavDestination.CORPORATE_REASON, rideReasonsBundle);
                }
                break;
            case "LINKPAYTMWALLET":
                linkPaytmWallet();
                break;
            case "LINKPHONEPEWALLET":
                linkPhonePeWallet();
                break;
            case "ACTIVATE_OC":
                openCreditOnboarding("confirmation");
                break;
            // A credit row without an instrument id starts onboarding with the "payments" source.
            // One with an id opens the postpaid screen with biometrics, whose result comes back
            // under request code 106.
            case "OLA_CREDIT":
                if (mInstrument == null || TextUtils.isEmpty(mInstrument.instrumentId)) {
                    openCreditOnboarding("payments");
                } else {
                    Intent addOlaCreditPostpaidIntent = new Intent(activity, OMPostpaidActivity.class);
                    addOlaCreditPostpaidIntent.putExtra("show_biometric", true);
                    activity.startActivityForResult(addOlaCreditPostpaidIntent, 106);
                }
                break;
            case "upi_account":
            case "SETUP_UPI_ACCOUNT":
            case "UNI_UPI_ACCOUNT":
                // Only unlinked account rows start linking. A linked row was already stored as
                // selectedOption in the visual-type switch above.
                if (item instanceof UpiAccountItem && !((UpiAccountItem) item).isInstrumentLinked()) {
                    linkUpiAccounts(item);
                }

                break;
            // Navigates to the offers screen with the current categoryName. Without a listener the
            // tap does nothing.
            case "OFFERPAYMENT":
                if(listener!=null){
                    Bundle pBundle = new Bundle();
                    pBundle.putString("category",categoryName);
                    listener.onNavigate(NavDestination.PAYMENT_OFFER,pBundle);
                }
                break;
            case "INLINE_OFFER":
                // Rows of this type must be ImageUrlItem instances, otherwise the cast throws
                // ClassCastException.
                handleUpiIntent((ImageUrlItem) item);
                break;
            default:
                return false;

        }
        return false;
    }
    private String corpCategoryKey;

    /**
     * Called through refreshOptionAt, which the adapter invokes with a row position. It scrolls
     * smoothly so that row becomes visible and does not change the selection.
     */
    private void selectOptionAt(int position) {
        optionsList.smoothScrollToPosition(position);
    }

    /**
     * A null tap is ignored. The CTA text follows the tapped row, and the button is re-evaluated
     * because handleOptionType may have changed selectedOption.
     */
    private void onOptionSelected(InstrumentItem option) {
        if (option != null) {
            if (handleOptionType(option)) {
                bottomSheet.dismiss();
            } else {
                setCtaText(option);
            }
            updateConfirmButton();
        }
    }

    private void refreshOptionAt(int position) {
        selectOptionAt(position);
    }

    /**
     * A field initializer, so it exists before the constructor registers it. Holding the method
     * reference in a field lets detachSheet remove the same instance it registered.
     */
    private Observer<InstrumentItem> optionObserver = this::notifySelected;

    /**
     * The new response itself is not read. The list is rebuilt from the stored filters, so every
     * payment-result update redraws the sheet while this observer is registered.
     */
    private void onPaymentResponse(PaymentResponse paymentResponse) {
        refreshPaymentOptions(paymentRequest, paymentOrder);
    }

    /**
     * Compares the ride service's category with "corporate", ignoring case. In corporate mode the
     * coupon strip is hidden and the list comes from buildInstrumentList instead of
     * buildPaymentModes.
     */
    private boolean isCorporateMode() {

        return "corporate".equalsIgnoreCase(rideService.getRideCategory());
    }
    private boolean isCorpReasonRequired() {
        if (corpSelection && ObjectsUtils.isNotEmpty(corpCategoryKey)) {
            if (corpCategoryKey.equalsIgnoreCase(rideService.getRideType())) {
                if (corpReasons == null || corpReasons.reason.equalsIgnoreCase(expectedReason)) {
                    if (corpReasons == null || corpReasons.expenseCode.equalsIgnoreCase(expectedExpenseCode)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;

    }
    /**
     * False until a profile has arrived. The CTA click resets the profile's flag after reading it,
     * so forcing applies only until the first confirmation.
     */
    private boolean isForcePaymentSheet() {
        return ObjectsUtils.isNonNull(userProfile) && userProfile.isShowForcePaymentSheetOnCategoryPage();
    }

    /**
     * Same outcome handling as the UPI-intent picker, but resetSelection runs even without the
     * view model, and analytics reports the type as "Offer".
     */
    private Unit onUpiIntentResult(AppDetails details, Boolean result, UpiIntentUpdateResponse response) {

        if (result) {
            RazorpayManager.INSTANCE.showStatusDialog(context, TransactionStatus.SUCCESS,
                    response.getHeader(), response.getSubText(), details.getName());
            if (walletBalanceViewModel != null)
                walletBalanceViewModel.loadInstrumentsWithBalance((LocationData) rideService.getPickupMediatorLive().getValue(), null);
            resetSelection();
        } else {
            RazorpayManager.INSTANCE.showStatusDialog(context, TransactionStatus.FAILURE,
                    response.getHeader(), response.getSubText(), details.getName());
        }
        String status = result ? TransactionStatus.SUCCESS.name() : TransactionStatus.FAILURE.name();
        PaymentAnalytics.sendDefaultUpiAppSelected("Offer", details.getName().replaceAll("\\s+", "_").toLowerCase(), status.toLowerCase());

        return Unit.INSTANCE;
    }

    /**
     * Observes the instrument-list request with the host activity's lifecycle, so the observer
     * goes away with the activity. The screen-open analytics is sent at once, without waiting for
     * the result.
     */
    private void fetchWalletBalance() {
        rideService.getInstrumentsRepository().fetchInstrumentList((LocationData) rideService.getPickupMediatorLive().getValue())
                .observe((AppCompatActivity) context, response -> onInstrumentsLoaded(response));
        logScreenOpen();
    }

    /**
     * Only a SUCCESS resource carrying a payment response counts. The response is stored in both
     * the repository and the customer session before the list is rebuilt, so the rebuild reads the
     * new data.
     */
    private void onInstrumentsLoaded(Resource<InstrumentListResponse, Throwable> response) {
        if (response != null && "SUCCESS".equals(response.state)) {
            InstrumentListResponse resp = response.getData();
            if (resp != null && resp.paymentResponse != null) {
                BookingRepository.getInstance().setPaymentResult(resp.paymentResponse);
                CustomerSession.getInstance(context).setPaymentDetails(resp.paymentResponse);
                refreshPaymentOptions(paymentRequest, paymentOrder);
            }
        }
    }

    /**
     * Passed to the adapter. onPaymentTypeSelected dereferences selectedOption, so it expects an
     * option to have been chosen before a row reports its payment type.
     */
    private PaymentEventListener cardListener = new PaymentEventListener() {

        @Override
        public void onPaymentTypeSelected(String paymentType, String paymentVerticle) {
            if (ObjectsUtils.isNotEmpty(selectedOption.getType()) && selectedOption.getType().equalsIgnoreCase(paymentType)) {
                PaymentAnalytics.sendDisclaimerCardShown(paymentType, sourceScreen,(userProfile != null ? userProfile.isTrustedUser(): false), paymentVerticle);
            }

        }

        @Override
        public void onInstrumentSelected(@NotNull String instrumentId) {
            PaymentAnalytics.sendWalletLowBalanceShown(sourceScreen, instrumentId);
        }
    };

    /**
     * Returns null when no profile has arrived or the built list is empty. Otherwise the first
     * built row is the default, and the map holds "profile" plus "id" and "subText" when that row
     * has an instrument with attributes and an id.
     */
    public Map<String, String> getPaymentParams(String mappedMarker) {
        HashMap<String, String> params = null;
        if (userProfile != null) {
            String category = TextUtils.isEmpty(categoryName) ? "" : categoryName;
            // The category falls back to an empty string so the filters never receive null. Both
            // filters describe a booking-context, pick-up-now request for the given profile
            // marker.
            InstrumentFilter pRequest = InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withProfile(mappedMarker)
                    .withPickupMode("NOW")
                    .withProfile(mappedMarker)
                    .withCarCategory(category)
                    .withCurrency(userProfile.getCurrencyCode())
                    .build();
            PaymentOptionFilter pOrder = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(userProfile.getCurrencyCode())
                    .withProfile(mappedMarker)
                    .withCarCategory(category)
                    .withPickupMode("NOW")
                    .build();
            List<InstrumentItem> mNotUsedOptions = PaymentOptionsManager.getInstance(context).buildPaymentModes(pRequest, pOrder, allowSaved, allowCards, allowWallets, allowUpi, allowOffers, gatewayFilter, category, mappedMarker, useNewFlow);
            InstrumentItem defaultItem = null;
            if (ObjectsUtils.isNotEmptyList(mNotUsedOptions)) {
                defaultItem = mNotUsedOptions.get(0);
            }
            if (defaultItem != null) {
                params = new HashMap<>();
                params.put("profile", mappedMarker);
                if (defaultItem.mInstrument != null && defaultItem.mInstrument.attributes != null && defaultItem.mInstrument.instrumentId != null) {
                    params.put("id", defaultItem.mInstrument.instrumentId);
                    params.put("subText", defaultItem.mInstrument.attributes.subType);
                }
            }
        }
        return params;
    }

    /**
     * The sheet's working choice. It changes on row taps and on compact submits, and it is written
     * into the ride service's selection only when the user confirms.
     */
    private InstrumentItem selectedOption;

    /**
     * Needs inflateView to have run because it uses optionsAdapter, and params must be non-null.
     * The adapter params and wallet fields are set here and again inside showPaymentSheet, which
     * also receives the reasons already stored in corpReasons.
     */
    public void startFlow(InstrumentFilter request, PaymentOptionFilter order, String instrumentId, String category, PaymentParams params, boolean isRefresh, String requestTag) {
        this.preferredInstrumentId = instrumentId;
        this.pendingRefresh = isRefresh;
        this.requestTag = requestTag;
        optionsAdapter.setPaymentParams(params);
        walletType = params.paymentMode;
        olaCreditBalance = params.timestamp;
        showPaymentSheet(request, order, category, corpReasons, requestTag, params);
    }

    /**
     * Both arguments are ignored and the card-add screen opens. onExpiredInstrument does the same,
     * which is how the CTA sends an expired card back to add a new one.
     */
    public void onInstrumentSelected(Instrument instrument, Parcelable state) {
        openCardAdd();
    }

    public Instrument getSelectedInstrument() {
        InstrumentItem mItem = (InstrumentItem) rideService.getPaymentSelectionLive().getValue();
        return mItem != null ? mItem.mInstrument : null;
    }

    public void onExpiredInstrument(InstrumentItem item) {
        openCardAdd();
    }

    /**
     * Returns the selected instrument's subtype only when the item, its instrument, attributes and
     * id are all present, and null otherwise.
     */
    public String getSelectedSubType() {
        InstrumentItem mItem = (InstrumentItem) rideService.getPaymentSelectionLive().getValue();
        String subType = null;
        if (mItem != null && mItem.mInstrument != null && mItem.mInstrument.attributes != null
                && mItem.mInstrument.instrumentId != null) {
            subType = mItem.mInstrument.attributes.subType;
        }
        return subType;
    }

    /**
     * Returns an instrument only when the default row is visual type 0. Example: rows of types [1,
     * 0, 2] pick the second row and return its instrument, while types [1, 2] pick the first row,
     * a type 1, and return null.
     */
    public Instrument findInstrument(InstrumentFilter pRequest, PaymentOptionFilter pOrder) {
        List<InstrumentItem> mNotUsedOptions = PaymentOptionsManager.getInstance(context).buildPaymentModes(pRequest, pOrder, allowSaved, allowCards, allowWallets, allowUpi, allowOffers, gatewayFilter, categoryName, rideService.getRideCategory(), useNewFlow);
        InstrumentItem defaultItem = null;
        if (mNotUsedOptions != null && mNotUsedOptions.size() > 0) {
            defaultItem = pickDefault(mNotUsedOptions);
        }
        return defaultItem != null && defaultItem.getVisualType() == 0 ? defaultItem.mInstrument : null;
    }

    /**
     * The strip is redrawn before the description is cleared. This does not change the result,
     * because an applied coupon outranks the branch that reads couponDescription. The coupon text
     * is also written into the ride service's getSavedAddress live data.
     */
    public void applyCoupon(String coupon) {
        appliedCoupon = new CouponApplyModel();
        appliedCoupon.setText(coupon);
        updateCouponSection();
        rideService.getSavedAddress().setValue(coupon);
        clearCouponDescription();
    }

    /**
     * Precondition: the list is non-empty, because the fallback get(0) throws on an empty list.
     * findInstrument checks the size before calling.
     */
    public InstrumentItem pickDefault(List<InstrumentItem> options) {
        for (InstrumentItem optionItem : options) {
            if (optionItem.getVisualType() == 0) {
                return optionItem;
            }
        }
        return options.get(0);
    }

    public void setCouponCount(int count) {
        couponCount = count;
        updateCouponSection();
    }

    private int couponCount;

    /**
     * Shows the three-dot progress bar while loading and keeps the CTA disabled until loading
     * ends.
     */
    public void setLoading(boolean state) {
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
        isLoading = state;
        updateConfirmButton();
    }

    /**
     * Must run before any call that touches views or the adapter, and build3 guarantees this. It
     * reads compact, sourceScreen, toggleStates and userProfile, so those have to be set before it
     * runs. The root view is inflated without a parent and is attached later by showPaymentSheet.
     */
    public void inflateView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.payment_option_view, null);
        headerFooterLayout = rootView.findViewById(R.id.cardsHeaderFooter);
        titleView = rootView.findViewById(com.razorpay.R.id.title);
        subTitleView = rootView.findViewById(R.id.sub_title);
        amountView = rootView.findViewById(R.id.amount);
        optionsList = (RecyclerView) rootView.findViewById(R.id.payment_list);
        couponView = rootView.findViewById(R.id.couponApply);
        bottomLayoutView = rootView.findViewById(R.id.bottomLayout);
        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setIndeterminateDrawable(new ThreeDotsDrawable(context.getResources().getDimensionPixelSize(R.dimen.dk_margin_3), context.getResources().getColor(R.color.dk_white)));
        loadingIndicator = new ProgressHelper(activity);
        if (compact) {
            bottomLayoutView.setVisibility(View.GONE);
        }
        // Row taps go to onOptionSelected and scroll requests to refreshOptionAt. sheetCallback is
        // given only in compact mode. The currency code is empty when no profile has arrived yet.
        optionsAdapter = new InstrumentAdapter(item -> { onOptionSelected(item);}, context, compact ? sheetCallback : null, userProfile == null ? "" : userProfile.getCurrencyCode(), sourceScreen,
                optionPosition -> refreshOptionAt(optionPosition), toggleStates,cardListener);
        // The disclaimer setting is read once, from whatever payment result the repository holds
        // at inflate time, and it is not updated by later results.
        PaymentResponse paymentResponse = (PaymentResponse) BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (paymentResponse != null) {
            optionsAdapter.setDisclaimer(paymentResponse.enableDisclaimerText, useNewFlow);
        }
        optionsList.setAdapter(optionsAdapter);
        ctaButton = rootView.findViewById(R.id.bottom_sheet_cta);
        ctaButton.setOnClickListener(this);
        LinearLayoutManager mManager = new LinearLayoutManager(context);
        optionsList.setLayoutManager(mManager);
    }

    /**
     * Stores the map for later and pushes it to the adapter at once. isReset is passed through to
     * updateCheckedStates.
     */
    public void setToggles(Map<String, Boolean> toggles,boolean isReset) {
        toggleStates = toggles;
        optionsAdapter.updateCheckedStates(toggles,isReset);
    }

    public boolean isSheetShowing() {
        return bottomSheet.isShowing();
    }

    /**
     * True only when a profile is loaded, no instrument is selectable, and some CARD or
     * PREPAID_CARD type is not excluded by the order and allows setup. Example: no instruments
     * with cards [excluded, allowSetup] returns true through the second entry. It also records
     * optionCount whenever a profile exists.
     */
    public boolean hasAddableSetup(InstrumentFilter request, PaymentOptionFilter order) {
        if (userProfile != null) {
            List<Instrument> instrumentList = PaymentOptionsManager.getInstance(context).getSelectableInstruments(request, order);
            optionCount = instrumentList.size();
            if (instrumentList.size() == 0) {
                List<TypeDetails> cards = PaymentOptionsManager.getInstance(context).getPaymentTypeDetails("CARD");
                List<TypeDetails> prepaidCards = PaymentOptionsManager.getInstance(context).getPaymentTypeDetails("PREPAID_CARD");
                if (cards != null) {
                    for (TypeDetails details : cards) {
                        // With a null order nothing is excluded, so every type with an allowed
                        // setup counts.
                        if (order != null && order.matchesExcluded(details)) {
                            continue;
                        }
                        if (details.getSetups() != null && details.getSetups().getAllowSetup()) {
                            return true;
                        }
                    }
                }
                if (prepaidCards != null) {
                    for (TypeDetails details : prepaidCards) {
                        if (order != null && order.matchesExcluded(details)) {
                            continue;
                        }
                        if (details.getSetups() != null && details.getSetups().getAllowSetup()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles only the CTA id. It either sends an expired selected card to the card-add screen, or
     * confirms selectedOption, closes the sheet and reports the choice.
     */
    @Override
    public void deBounceOnClick(View view) {
        if (view.getId() == R.id.bottom_sheet_cta) {
            // The forced flag is captured before the profile flag is reset on the next line, so
            // analytics still reports that this confirmation came from a forced sheet.
            boolean isForcePaymentSheet = isForcePaymentSheet();
            if (isForcePaymentSheet) userProfile.setShowForcePaymentSheetOnCategoryPage(false);
            String iID = getSelectedInstrumentId();
            // Expiry is read from the working selection's attributes and is false when there is no
            // selection, instrument or attributes.
            InstrumentAttributes attrs = selectedOption != null ? selectedOption.mInstrument != null ? selectedOption.mInstrument.attributes : null : null;
            boolean isIneligible = attrs != null ? attrs.expired : false;
            if (selectedOption != null && isIneligible) {
                onExpiredInstrument(selectedOption);
            } else {
                if (isCorpReasonRequired() && listener != null) {
                    listener.onInfo(rideService.getRideType());
                }
                // setValue notifies optionObserver synchronously, so listener.onInstrumentRemoved
                // receives the confirmed item before onCancel runs below.
                if (selectedOption != null) {
                    rideService.setTripReady(true);
                    rideService.getPaymentSelectionLive().setValue(selectedOption);
                }
                // The sheet is dismissed only when a listener is attached, so a detached manager's
                // sheet stays as it is.
                if (listener != null) {
                    listener.onCancel();
                    bottomSheet.dismiss();
                }
                trackSelection(selectedOption, iID, isForcePaymentSheet);
            }
        }
    }

    /**
     * Observers are removed before the selection is set to null, so notifySelected does not run
     * for that reset. After this call, isAttached returns false.
     */
    public void detachSheet() {
        bottomSheet.dismiss();
        listener = null;
        rideService.getPaymentSelectionLive().removeObserver(optionObserver);
        BookingRepository.getInstance().getDetailsLive().removeObserver(profileObserver);
        rideService.getPaymentSelectionLive().setValue(null);
    }
    /**
     * True until detachSheet clears the listener.
     */
    public boolean isAttached() {
        return listener != null;
    }

    /**
     * Entering picture-in-picture closes a showing sheet; the window is too small for it.
     */
    public void onPipStateChanged(boolean inPip) {
        if (inPip && bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }

    /**
     * Asks the adapter to refresh its selection without rebuilding the list or fetching anything.
     * refreshInstruments and refreshPaymentInstruments do the same.
     */
    public void reloadOptions() {
        optionsAdapter.refreshSelection();
    }

    /**
     * Clears the applied coupon and the ride service's stored coupon value, then redraws the strip
     * so it drops to the next coupon branch.
     */
    public void resetCoupon() {
        appliedCoupon = null;
        rideService.getSavedAddress().setValue(null);
        updateCouponSection();
        clearCouponDescription();
    }

    /**
     * Compact sheets are skipped. A hidden sheet needs nothing here because showPaymentSheet
     * rebuilds the list on the next show.
     */
    public void reopenIfShown() {
        if (isSheetShowing() && !compact) {
            reloadOptions();
        }
    }

    /**
     * True when a category coupon model exists and its applicable categories include categoryName.
     * Example: categories ["x", "y"] with categoryName "y" give true, and an empty or missing list
     * gives false.
     */
    private boolean hasCouponForCategory() {
        CouponApplyResponse  couponResponse = getCategory();
        return ObjectsUtils.isNonNull(getCategory()) && ObjectsUtils.isNotEmptyList(couponResponse.getApplicableCategories())
                && couponResponse.getApplicableCategories().contains(categoryName);
    }

    /**
     * Holds the count recorded by hasAddableSetup, or -1 if it has not run with a profile.
     */
    public int getOptionCount() {
        return optionCount;
    }

    /**
     * The number of payment instruments the sheet offers; the same count as getOptionCount.
     */
    public int getInstrumentCount() {
        return getOptionCount();
    }

    public void refreshInstruments() {
        reloadOptions();
    }

    public void refreshPaymentInstruments() {
        reloadOptions();
    }

    public String getSelectedInstrumentType() {
        return getSelectedSubType();
    }

    /**
     * Closes the sheet and stops following the selected instrument, when the screen goes away.
     */
    public void release() {
        detachSheet();
    }

    /**
     * Clears the applied coupon first, which redraws the strip, and then drops the category coupon
     * model and the offer description.
     */
    public void clearCoupon() {
        resetCoupon();
        setCategory(null);
        clearCouponDescription();
    }

    /**
     * Dismisses directly unless every condition holds. The sheet must be showing with confirmation
     * asked, a preferred id set, and an adapter row that is not visual type 1 and has an
     * instrument whose id differs from the preferred one. couponText must be non-empty and
     * isWalletUsable must hold. Only then does the dialog ask before leaving.
     */
    public void confirmBeforeLeave(boolean shouldConfirm) {
        InstrumentItem mSelectedItem = optionsAdapter.getSelectedItem();
        if (!isSheetShowing() || !shouldConfirm || preferredInstrumentId == null || mSelectedItem == null
                || mSelectedItem.getVisualType() == 1
                || mSelectedItem.mInstrument == null
                || !ObjectsUtils.isNotEmpty(couponText) || !ObjectsUtils.isNotEmpty(preferredInstrumentId)
                || preferredInstrumentId.equalsIgnoreCase(mSelectedItem.mInstrument.instrumentId)
                || !isWalletUsable()) {
            bottomSheet.dismiss();
        } else {
            BottomMessageDialog dialog = new BottomMessageDialog(context, false);
            String subText = context.getString(R.string.payment_confirm_subtext);
            String mainText = context.getString(R.string.payment_confirm_title);
            // The negative action closes the sheet. The positive action has no handler, so the
            // sheet stays open for another choice.
            dialog.setChoiceListener(new BottomMessageDialog.ChoiceCallback() {
                @Override
                public void onPositiveAction() {
                }

                @Override
                public void onNegativeAction() {
                    bottomSheet.dismiss();
                }
            });
            dialog.showDialogWithButtons(mainText, subText, context.getString(R.string.payment_confirm_positive), context.getString(R.string.payment_confirm_negative));
        }
    }

    public int getCouponCount() {
        return couponCount;
    }

    /**
     * Picks the profile-failure texts when optionCount is still -1 and the generic no-instrument
     * texts otherwise, then shows an OK dialog with the failure image.
     */
    public void showNoInstrumentDialog() {
        boolean profileFailure = getOptionCount() == -1;
        String mHeader = profileFailure ? context.getString(R.string.no_ins_header_profile_failure) : context.getString(R.string.no_ins_header);
        String mSubHeader = profileFailure ? context.getString(R.string.no_ins_text_profile_failure) : context.getString(R.string.no_ins_text);
        new BottomSheetMessageDialog(context).showOkMessageWithImage(mHeader, mSubHeader, R.drawable.icr_failure_dialog_image_shadow);
    }

    /**
     * Replacing the category model also clears the offer description. The strip is not redrawn
     * here, so the change shows on the next updateCouponSection.
     */
    public void setCategory(CouponApplyResponse model) {
        categoryModel = model;
        clearCouponDescription();
    }

    /**
     * Always contains "profile". The id, type, package and display name are added only for a
     * selection with instrument, attributes and id, and the display name is an empty string when
     * the item has no title.
     */
    public Map<String, String> buildAnalyticsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("profile", rideService.getRideCategory());
        InstrumentItem mItem = (InstrumentItem) rideService.getPaymentSelectionLive().getValue();
        if (mItem != null && mItem.mInstrument != null && mItem.mInstrument.attributes != null && mItem.mInstrument.instrumentId != null) {
            params.put("id", mItem.mInstrument.instrumentId);
            params.put("type", mItem.mInstrument.attributes.subType);
            params.put("pkg", mItem.mInstrument.attributes.upiPackageName);
            params.put("display_name", ObjectsUtils.isNonNull(mItem.title) ? mItem.title.toString() : "");
        }
        return params;
    }

    /**
     * The key becomes the preferred instrument, and the sheet opens with null category, reasons
     * and tag. This also sets corpReasons to null for the following taps.
     */
    public void startPaymentWithKey(InstrumentFilter bookingRequest, PaymentOptionFilter activityContext, String key) {
        preferredInstrumentId = key;
        startPayment(bookingRequest, activityContext, null, null, null);
    }

    /**
     * Rebuilds the list with the stored filters and returns the first row whose instrument type
     * matches, ignoring case. It returns null for an empty type or no match, and assumes rows with
     * an instrument also carry attributes.
     */
    public InstrumentItem findOptionByType(String type) {
        if (ObjectsUtils.isEmpty(type)) {
            return null;
        }
        List<InstrumentItem> options = PaymentOptionsManager.getInstance(context)
                .setFlowSource(sourceScreen)
                .buildPaymentModes(paymentRequest, paymentOrder, allowSaved, allowCards, allowWallets, allowUpi, allowOffers, gatewayFilter, categoryName, rideService.getRideCategory(), useNewFlow);
        for (InstrumentItem item : options) {
            if (ObjectsUtils.isNonNull(item.mInstrument) && type.equalsIgnoreCase(item.mInstrument.attributes.type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Opens without PaymentParams, so the adapter keeps its previous params and the wallet-balance
     * request asks for a payable amount of 0.0.
     */
    public void startPayment(InstrumentFilter request, PaymentOptionFilter order, String cat, CorpReasons reasons, String requestTag) {
        showPaymentSheet(request, order, cat, reasons, requestTag, null);
    }


    /**
     * Corporate rides use buildInstrumentList, which receives neither the ride category nor the
     * new-flow flag. Other rides use buildPaymentModes with both. The flow source is set to
     * sourceScreen in either case.
     */
    public List<InstrumentItem> fetchOptions(InstrumentFilter request, PaymentOptionFilter entryPoint) {
        PaymentOptionsManager paymentOptionsManager = PaymentOptionsManager.getInstance(this.context);
        paymentOptionsManager = paymentOptionsManager.setFlowSource(this.sourceScreen);
        return this.isCorporateMode() ? paymentOptionsManager.buildInstrumentList(request, entryPoint, this.allowSaved, this.allowCards, this.allowWallets, this.allowUpi, this.allowOffers, this.gatewayFilter, this.categoryName) : paymentOptionsManager.buildPaymentModes(request, entryPoint, this.allowSaved, this.allowCards, this.allowWallets, this.allowUpi, this.allowOffers, this.gatewayFilter, this.categoryName, this.rideService.getRideCategory(), this.useNewFlow);
    }

    /**
     * Stores the filters, category and reasons that later rebuilds reuse, and captures the current
     * ride selection as pendingOption. It then applies params, requests wallet balance and
     * re-registers the payment-result observer before showing the sheet.
     */
    public void showPaymentSheet(InstrumentFilter request, PaymentOptionFilter order, String cat, CorpReasons reasons, String requestTag, PaymentParams params) {
        this.paymentRequest = request;
        this.paymentOrder = order;
        this.categoryName = cat;
        this.corpReasons = reasons;
        this.pendingOption = (InstrumentItem) this.rideService.getPaymentSelectionLive().getValue();
        this.optionsAdapter.setCategory(cat);
        double payable = 0.0;
        // With params, the adapter gets new params and a reset state, the wallet fields are
        // refreshed, and the offer title and description feed the coupon strip's third branch.
        if (params != null) {
            this.optionsAdapter.setPaymentParams(params);
            this.walletType = params.paymentMode;
            this.olaCreditBalance = params.timestamp;
            payable = params.amount;
            this.couponSubtitle = params.offerTitle;
            this.couponDescription = params.offerDescription;
            this.optionsAdapter.resetState();
            this.optionsAdapter.refreshSelection();
        }
        if (this.walletBalanceViewModel != null) {
            // The payable amount is sent in both amount positions. It is 0.0 when no params were
            // given.
            WalletBalanceRequest walletBalanceRequest = new WalletBalanceRequest(null, this.balanceSource, payable, payable, cat, this.requestId);
            this.walletBalanceViewModel.requestWalletBalance(walletBalanceRequest, false);
        }
        // Removing before adding keeps the observer registered at most once. Because
        // observeForever delivers the current value immediately, a stored payment result rebuilds
        // the list here, before the sheet becomes visible.
        BookingRepository.getInstance().getPaymentResultLive().removeObserver(this.responseObserver);
        BookingRepository.getInstance().getPaymentResultLive().observeForever(this.responseObserver);
        if (this.rootView != null) {
            // A view that already has a parent cannot be added to another container, so the root
            // view is detached from the previous sheet's container before being reused.
            if (this.rootView.getParent() != null) {
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
            }
            // Cancelability and the CTA state are set before the content is attached and shown, so
            // the sheet never appears with stale settings. The countdown and the shown event
            // follow the show.
            this.updateSheetState();
            this.bottomSheet.setContentView(this.rootView, this.sheetConfig);
            this.bottomSheet.show();
            this.startTimer();
            PaymentAnalytics.sendPaymentSheetShown(this.sourceScreen, requestTag, this.requestId, this.hasDefaultPayment(), this.isForcePaymentSheet());
        }
    }
    // Settings the category, outstation and pending-payment screens give through the builder.
    private boolean allowCash;
    private boolean allowPostpaid;
    private boolean pendingPayment;
    private boolean deferredAllowed;
    private boolean profileSwitchEnabled;
    private boolean bfseEnabled;
    private boolean zeroFareAllowed;
    private boolean autoSelect;
    private boolean categoryFlow;
    private boolean searchReady;
    private String serviceType;
    private PickupCity pickupCity;
    private String paymentContext;

    public String getServiceType() {
        return serviceType;
    }

    public PickupCity getPickupCity() {
        return pickupCity;
    }

    public String getPaymentContext() {
        return paymentContext;
    }

    public boolean isCategoryFlow() {
        return categoryFlow;
    }

    /**
     * The category screen's check before the payment sheet: whether a payment setup can be added
     * for the order when no instrument can be selected.
     */
    public boolean hasAddableSetup(PaymentOptions options, PaymentOptionFilter order) {
        return hasAddableSetup((InstrumentFilter) null, order);
    }

    /**
     * Opens the payment sheet from the category screen with the display text as its title; the
     * sheet's cancelability follows the force-payment flag as in showPaymentSheet.
     */
    public void openPaymentSheet(PaymentOptions options, PaymentOptionFilter order, String displayText,
                                 String category, CorpReasons reasons, String requestTag, PaymentParams params) {
        // The title is set before showing so the sheet opens with this text. A null request is
        // stored as the filter for this show and for its later rebuilds.
        showTitle(displayText);
        showPaymentSheet(null, order, category, reasons, requestTag, params);
    }

    /**
     * Selects the given instrument as the ride's payment mode (a null one is ignored).
     */
    public void setPaymentMode(InstrumentItem instrument) {
        if (instrument != null) {
            rideService.getPaymentSelectionLive().setValue(instrument);
        }
    }

    /**
     * Whether the instruments are for a corporate ride.
     */
    public void setCorpRide(boolean corpRide) {
        this.isCorporate = corpRide;
    }

    /**
     * Same as showPaymentSheet, except the given instrument id is preferred when the list is
     * rebuilt.
     */
    public void showPaymentSheetWithParams(InstrumentFilter request, PaymentOptionFilter order, String instrumentId, String category, CorpReasons reasons, String requestTag, PaymentParams params){
        preferredInstrumentId = instrumentId;
        showPaymentSheet(request, order, category, reasons, requestTag,params);
    }

    /**
     * Refreshes params without reopening the sheet. A null params object is ignored, and otherwise
     * the adapter's selection is refreshed so rows reflect the new values.
     */
    public void updatePaymentParams(PaymentParams params) {
        if (params != null) {
            optionsAdapter.setPaymentParams(params);
            walletType = params.paymentMode;
            olaCreditBalance = params.timestamp;
            optionsAdapter.refreshSelection();
        }
    }

    /**
     * Collects settings and copies them into a new manager in build3. Several setters are aliases
     * that write the same field, so for each field the last call made wins.
     */
    public static class Builder {

        private boolean allowSaved;
        private boolean allowCards;
        private boolean allowWallets;
        private boolean allowUpi;
        private boolean allowOffers;
        private String gatewayFilter;
        private String sourceScreen;
        private boolean showCouponSection;
        private boolean corpSelection;
        private String requestId;
        private String couponText;
        private String titleText;
        private String subTitleText;
        private String amountText;
        private boolean timerEligible;
        private long timerStart;
        private long timerTarget;
        private Insets sheetConfig;
        private Map<String, Boolean> toggleStates;
        private boolean refundFlow;
        private boolean showCoupon;
        private boolean showConfirmOnBack;
        private NavigationController navigator;
        private WalletBalanceViewModel walletViewModel;
        private String balanceSource;


        /**
         * Order matters here. The fields inflateView reads (sourceScreen, toggleStates, and
         * compact through the constructor) are set before it runs, and showTitle, showSubTitle and
         * setCouponText come after it because they write into inflated views. The builder's
         * amountText becomes the visible subtitle, while subTitleText is used only by the
         * countdown.
         */
        public PaymentManager build3(RideServiceViewModel rideService, Activity activity,
                                      PaymentListener listener, boolean compact, boolean isNewFlow) {
            PaymentManager manager = new PaymentManager(rideService, activity, listener, compact, isNewFlow);
            manager.allowSaved = allowSaved;
            manager.allowCards = allowCards;
            manager.allowWallets = allowWallets;
            manager.allowUpi = allowUpi;
            manager.allowOffers = allowOffers;
            manager.gatewayFilter = gatewayFilter;
            manager.sourceScreen = sourceScreen;
            manager.showCouponSection = showCouponSection;
            manager.corpSelection = corpSelection;
            manager.requestId = requestId;
            manager.sheetConfig = sheetConfig;
            manager.toggleStates = toggleStates;
            manager.showCoupon =showCoupon;
            // Inflation happens here, so every manager returned by the builder has its views and
            // adapter ready for showPaymentSheet and startFlow.
            manager.inflateView();
            manager.subTitleText = subTitleText;
            manager.showTitle(titleText);
            manager.showSubTitle(amountText);
            // Empty coupon text hides the amount view, and the manager's couponText stays null.
            manager.setCouponText(couponText);
            manager.refundFlow = refundFlow;
            manager.showConfirmOnBack = showConfirmOnBack;
            manager.navigator = navigator;
            manager.timerEligible = timerEligible;
            manager.timerStart = timerStart;
            manager.timerTarget = timerTarget;
            // A null view model disables wallet-balance requests, UPI app updates and account
            // registration, and the code paths that need it fall back to their dialogs or do
            // nothing.
            manager.walletBalanceViewModel = walletViewModel;
            manager.balanceSource = balanceSource;
            manager.allowCash = allowCash;
            manager.allowPostpaid = allowPostpaid;
            manager.pendingPayment = pendingPayment;
            manager.deferredAllowed = deferredAllowed;
            manager.profileSwitchEnabled = profileSwitchEnabled;
            manager.bfseEnabled = bfseEnabled;
            manager.zeroFareAllowed = zeroFareAllowed;
            manager.autoSelect = autoSelect;
            manager.categoryFlow = categoryFlow;
            manager.searchReady = searchReady;
            manager.serviceType = serviceType;
            manager.pickupCity = pickupCity;
            manager.paymentContext = paymentContext;
            return manager;
        }

        public Builder setAllowSaved(boolean allowSaved) {
            this.allowSaved = allowSaved;
            return this;
        }

        public Builder setAllowCards(boolean allowCards) {
            this.allowCards = allowCards;
            return this;
        }

        public Builder setAllowWallets(boolean allowWallets) {
            this.allowWallets = allowWallets;
            return this;
        }

        public Builder setAllowUpi(boolean allowUpi) {
            this.allowUpi = allowUpi;
            return this;
        }

        public Builder setAllowOffers(boolean allowOffers) {
            this.allowOffers = allowOffers;
            return this;
        }

        public Builder setCouponText(String couponText) {
            this.couponText = couponText;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setSourceScreen(String sourceScreen) {
            this.sourceScreen = sourceScreen;
            return this;
        }

        public Builder setShowConfirmOnBack(boolean showConfirmOnBack) {
            this.showConfirmOnBack = showConfirmOnBack;
            return this;
        }

        public Builder setAmountText(String amountText) {
            this.amountText = amountText;
            return this;
        }

        public Builder setTimerEligible(boolean timerEligible) {
            this.timerEligible = timerEligible;
            return this;
        }

        public Builder setTimerStart(long timerStart) {
            this.timerStart = timerStart;
            return this;
        }

        public Builder setTimerTarget(long timerTarget) {
            this.timerTarget = timerTarget;
            return this;
        }

        public Builder setSubTitleText(String subTitleText) {
            this.subTitleText = subTitleText;
            return this;
        }

        public Builder setCorpSelection(boolean corpSelection) {
            this.corpSelection = corpSelection;
            return this;
        }

        public Builder setWalletViewModel(WalletBalanceViewModel walletViewModel) {
            this.walletViewModel = walletViewModel;
            return this;
        }

        public Builder setBalanceSource(String balanceSource) {
            this.balanceSource = balanceSource;
            return this;
        }

        public Builder setShowCouponSection(boolean showCouponSection) {
            this.showCouponSection = showCouponSection;
            return this;
        }

        public Builder setSheetConfig(Insets sheetConfig) {
            this.sheetConfig = sheetConfig;
            return this;
        }

        public Builder setShowCoupon(boolean showCoupon) {
            this.showCoupon = showCoupon;
            return this;
        }

        public Builder setNavigator(NavigationController navigator) {
            this.navigator = navigator;
            return this;
        }
        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setToggleStates(Map<String, Boolean> toggleStates) {
            this.toggleStates = toggleStates;
            return this;
        }

        // The names below are the ones the pending-payment, outstation and category screens use
        // for the same settings; build3 hands them on to the manager.
        private boolean allowCash;
        private boolean allowPostpaid;
        private boolean pendingPayment;
        private boolean deferredAllowed;
        private boolean profileSwitchEnabled;
        private boolean bfseEnabled;
        private boolean zeroFareAllowed;
        private boolean autoSelect;
        private boolean categoryFlow;
        private boolean searchReady;
        private String serviceType;
        private PickupCity pickupCity;

        /**
         * Same as build3.
         */
        public PaymentManager build(RideServiceViewModel rideService, Activity activity,
                                    PaymentListener listener, boolean compact, boolean isNewFlow) {
            return build3(rideService, activity, listener, compact, isNewFlow);
        }

        /**
         * enableSavedInstruments, setShowSavings and setAllowSaved all write allowSaved. Example:
         * calling setShowSavings(false) after enableSavedInstruments(true) leaves it false.
         */
        public Builder enableSavedInstruments(boolean enable) {
            return setAllowSaved(enable);
        }

        public Builder enableAddCard(boolean enable) {
            return setAllowCards(enable);
        }

        public Builder enableWallets(boolean enable) {
            return setAllowWallets(enable);
        }

        public Builder enableOffers(boolean enable) {
            return setAllowOffers(enable);
        }

        public Builder enableCorporate(boolean enable) {
            return setCorpSelection(enable);
        }

        public Builder enableCash(boolean enable) {
            return setAllowCash(enable);
        }

        public Builder enablePostpaid(boolean enable) {
            this.allowPostpaid = enable;
            return this;
        }

        public Builder setSource(String source) {
            return setSourceScreen(source);
        }

        /**
         * setEligibilityMap, setEnrolledCards and setFeatureFlags all replace the same toggle map,
         * so only the last map given reaches the adapter.
         */
        public Builder setEligibilityMap(Map<String, Boolean> eligibilityMap) {
            return setToggleStates(eligibilityMap);
        }

        public Builder setEnrolledCards(Map<String, Boolean> enrolledCards) {
            return setToggleStates(enrolledCards);
        }

        public Builder setPendingPayment(boolean pendingPayment) {
            this.pendingPayment = pendingPayment;
            return this;
        }

        public Builder setServiceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder setDeferredAllowed(boolean deferredAllowed) {
            this.deferredAllowed = deferredAllowed;
            return this;
        }

        /**
         * setCorpEnabled, setCorporate and enableCorporate all set corpSelection, which turns on
         * the row-1 fallback for preselection in refreshPaymentOptions.
         */
        public Builder setCorpEnabled(boolean corpEnabled) {
            return setCorpSelection(corpEnabled);
        }

        public Builder setCorporate(boolean corporate) {
            return setCorpSelection(corporate);
        }

        /**
         * setWalletEnabled, setShowWallets and enableWallets all write allowWallets. setShowOffers
         * and enableOffers likewise both write allowOffers.
         */
        public Builder setWalletEnabled(boolean walletEnabled) {
            return setAllowWallets(walletEnabled);
        }

        public Builder setShowWallets(boolean showWallets) {
            return setAllowWallets(showWallets);
        }

        public Builder setShowOffers(boolean showOffers) {
            return setAllowOffers(showOffers);
        }

        public Builder setShowSavings(boolean showSavings) {
            return setAllowSaved(showSavings);
        }

        public Builder setTitle(String title) {
            return setTitleText(title);
        }

        public Builder setFeatureFlags(Map<String, Boolean> featureFlags) {
            return setToggleStates(featureFlags);
        }

        public Builder setAllowCash(boolean allowCash) {
            this.allowCash = allowCash;
            return this;
        }

        public Builder setProfileSwitchEnabled(boolean profileSwitchEnabled) {
            this.profileSwitchEnabled = profileSwitchEnabled;
            return this;
        }

        public Builder setBfseEnabled(boolean bfseEnabled) {
            this.bfseEnabled = bfseEnabled;
            return this;
        }

        public Builder setZeroFareAllowed(boolean zeroFareAllowed) {
            this.zeroFareAllowed = zeroFareAllowed;
            return this;
        }

        public Builder setAutoSelectEnabled(boolean autoSelect) {
            this.autoSelect = autoSelect;
            return this;
        }

        /**
         * Alias of setAutoSelectEnabled, so both write the same flag.
         */
        public Builder setAutoSelect(boolean autoSelect) {
            return setAutoSelectEnabled(autoSelect);
        }

        public Builder setCategoryFlow(boolean categoryFlow) {
            this.categoryFlow = categoryFlow;
            return this;
        }

        public Builder setSearchReady(boolean searchReady) {
            this.searchReady = searchReady;
            return this;
        }

        public Builder setPickupCity(PickupCity pickupCity) {
            this.pickupCity = pickupCity;
            return this;
        }

        private String paymentContext;

        public Builder setPaymentContext(String paymentContext) {
            this.paymentContext = paymentContext;
            return this;
        }
    }

}
