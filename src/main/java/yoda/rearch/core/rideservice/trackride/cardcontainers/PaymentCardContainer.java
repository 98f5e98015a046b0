/*
 * Builds the single in-trip payment card on the track-ride screen as an Epoxy model and runs the
 * payment actions that card offers. bindContainer stores a PaymentContainerData, and each
 * getModels call rebuilds the card from it through buildCurrentCard and buildPaymentCard. Those
 * two methods pick the title, subtitle, icon, status text and call-to-action for the current
 * payment mode and status, then attach an optional offer strip. Card actions lead to
 * showPaymentOptions, which builds a fresh PaymentManager sheet, or to onPayNow, which shows a
 * confirmation dialog, hands off to an ExtendedPaymentListener, or pushes the mode to
 * PaymentFlowController. Wallet balances arrive through requestWalletBalance and
 * onWalletBalanceLoaded, which overwrite the BalanceDetail fields the card logic reads and push
 * new params into any open sheet.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.payment.BalanceDetail;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.trackride.DropLocationDialog;
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.paymentsreact.amazonpaywallet.utils.WalletDimensions;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.paytmwallet.utils.PaytmWalletIconSizes;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonePeWalletSizes;
import com.razorpay.upi.UpiAccount;
import com.squareup.phrase.Phrase;

import daltetia.Track.InTripPayCard;
import daltetia.payment.PaymentParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.extensions.DoubleExtensionsKt;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.RazorpayManager;
import yoda.payment.http.PaymentApi;
import yoda.payment.http.WalletBalanceRequest;
import yoda.payment.model.AppDetails;
import yoda.payment.model.DialogData;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.PaymentOffer;
import yoda.payment.model.PaymentResponse;
import yoda.payment.model.PaymentType2;
import yoda.rearch.DialogHelper;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.CoinRedeemAnalytics;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator;
import yoda.rearch.core.rideservice.trackride.cardmodels.PaymentContainerData;
import yoda.rearch.core.rideservice.trackride.cards.CoinRedemptionData;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard_;
import yoda.rearch.core.rideservice.trackride.payments.TripPaymentViewModel;
import yoda.rearch.models.track.PaymentBlockerResponse;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.PaymentSheetResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.payment.ExtendedPaymentListener;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.trackride.PaymentStatus;
import yoda.utils.ObjectsUtils;

public class PaymentCardContainer extends LifecycleEpoxyController {

    private final OlaClient olaClient;
    private final CustomerSession customerState;
    private final UserProfile userProfile;
    private final PaymentFlowController paymentHelper;
    private final DropLocationDialog dropLocationDialog;
    private final DialogHelper rideDialogHelper;
    /**
     * Source of the discovery sheet config and ride category that showPaymentOptions hands to the
     * sheet builder and the option filter.
     */
    private  RideServiceViewModel rideDataSource;
    private  WalletBalanceViewModel walletBalanceViewModel;
    /**
     * Used for every string lookup and dialog here; handleOlaCreditActivation navigates only when
     * this is a FragmentActivity.
     */
    private Activity activity;
    /**
     * Passed into each PaymentManager and told about blocked change taps. onDestroy and
     * clearListeners set it to null, so each use either checks for null or relies on an instanceof
     * test that fails on null.
     */
    private PaymentListener paymentHandler;
    private PaymentCard.TimerListener paymentCardListener;
    private PaymentCard.CoinsListener cardListener;
    private TripPaymentViewModel.PaymentCallbacks cardActions;
    private PollEventsManager pollEventsManager;

    /**
     * The card logic treats a total balance of -1 as "not loaded yet" and skips its balance
     * comparisons in that case. onWalletBalanceLoaded replaces these placeholders with server
     * data.
     */
    public BalanceDetail olaMoneyBalance = new BalanceDetail("ola_money", null, -1.0, 0.0, true, "");
    public BalanceDetail olaCreditBalance = new BalanceDetail("ola_credit", null, -1.0, 0.0, true, "");
    public BalanceDetail phonePeWallet = new BalanceDetail("phonepe_wallet", null, -1.0, 0.0, true, "");
    public BalanceDetail amazonPayWallet = new BalanceDetail("amazonpay_wallet", null, -1.0, 0.0, true, "");
    public BalanceDetail paytmWallet = new BalanceDetail("paytm_wallet", null, -1.0, 0.0, true, "");
    /**
     * Public; this class only reads it, copying it into PaymentParams.amount in
     * createPaymentParams.
     */
    public int paymentType;
    /**
     * Overwritten by every wallet balance response, including one with an empty balance map, and
     * sent to the sheet as PaymentParams.label.
     */
    public String insufficientBalanceText = "";
    public String extraInfo = "";
    /**
     * showPaymentOptions resets this to false. createPaymentParams takes its own parameter of the
     * same name and does not read this field.
     */
    public boolean paymentFlowActive;
    /**
     * Set from the bound card's payment mode in bindContainer and sent to the sheet as
     * PaymentParams.reference.
     */
    private String selectedPaymentMode = null;
    /**
     * Stays null until a balance response with a non-empty map arrives. After that it holds one
     * entry for each matched wallet instrument.
     */
    private ArrayList<PaymentParams.TrackRideBalanceDetails> balanceDetails = null;
    /**
     * The card's original payment mode, or its current mode when no original is set.
     * showPaymentOptions uses it to look up which instruments the user may switch to.
     */
    private String currentPaymentMode;

    /**
     * At most one sheet manager exists at a time. showPaymentOptions releases the old one before
     * building a new one, and onDestroy releases it as well.
     */
    private PaymentManager paymentManager;
    private PaymentContainerData containerData;
    /**
     * Makes the coin-redeem strip analytics fire once for this container instance, however often
     * the models are rebuilt.
     */
    public boolean analyticsSent = false;

    /**
     * Reused list that getModels clears and refills on every call.
     */
    private List<EpoxyModel<?>> models = new ArrayList<>();

    /**
     * Only stores collaborators. Nothing is built or fetched until bindContainer supplies data and
     * getModels is called.
     */
    public PaymentCardContainer(LifecycleOwner lifecycleOwner,
                                OlaClient olaClient,
                                CustomerSession customerState,
                                UserProfile userProfile,
                                PaymentFlowController paymentHelper,
                                DropLocationDialog dropLocationDialog,
                                DialogHelper rideDialogHelper,
                                RideServiceViewModel rideDataSource,
                                WalletBalanceViewModel walletBalanceViewModel,
                                Activity activity,
                                PaymentListener paymentHandler,
                                PaymentCard.TimerListener paymentCardListener,
                                TripPaymentViewModel.PaymentCallbacks cardActions,
                                PaymentApi paymentApi,
                                PaymentCard.CoinsListener cardListener, PollEventsManager pollEventsManager) {
        super(lifecycleOwner);
        this.olaClient = olaClient;
        this.customerState = customerState;
        this.userProfile = userProfile;
        this.paymentHelper = paymentHelper;
        this.dropLocationDialog = dropLocationDialog;
        this.rideDialogHelper = rideDialogHelper;
        this.rideDataSource = rideDataSource;
        this.walletBalanceViewModel = walletBalanceViewModel;
        this.activity = activity;
        this.paymentHandler = paymentHandler;
        this.paymentCardListener = paymentCardListener;
        this.cardListener = cardListener;
        this.cardActions = cardActions;
        this.pollEventsManager = pollEventsManager;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Detaching the sheet and dropping the handler stops late payment callbacks from reaching a
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        releaseManager();
        paymentHandler = null;
    }

    /**
     * Emits at most one model, with the fixed id "payment", so Epoxy diffs it as the same card
     * across rebuilds. Every rebuild also reopens a sheet that is already showing, through
     * refreshPaymentIfNeeded.
     */
    @Override
    public List<EpoxyModel<?>> getModels() {
        models.clear();
        PaymentCard.UiModel model = buildCurrentCard();
        // A card with no title means there is no bound data or no payment mode, and the returned
        // list is empty.
        if (model.hasTitle()) {
            models.add(new PaymentCard_().id("payment").setUiModel(model));
            CoinRedemptionData offer = model.offer;
            // The strip event is sent only for the first built card that carries a coin offer.
            if (offer != null && !analyticsSent) {
                CoinRedeemAnalytics.trackRedeemStripShown("track", offer.getCheckBoxEnabled(), model.bannerText, model.bannerSubText);
                analyticsSent = true;
            }
        }
        refreshPaymentIfNeeded();
        return models;
    }

    /**
     * Null data or another ContainerData type is ignored and the previous data is kept. Binding
     * does not rebuild anything; the card changes only on the next getModels or refresh.
     */
    @Override
    public void bindContainer(ContainerData data) {
        if (ObjectsUtils.isNonNull(data) && data instanceof PaymentContainerData) {
            containerData = (PaymentContainerData) data;
            setSelectedPaymentMode(findPaymentMode());
        }
    }

    /**
     * Returns a blank UiModel when no data is bound or the card has no payment mode. getModels
     * reads that blank model as "show nothing".
     */
    private PaymentCard.UiModel buildCurrentCard() {
        PaymentCard.UiModel model = new PaymentCard.UiModel();
        if (ObjectsUtils.isNonNull(containerData)) {
            PaymentCardInfo paymentCard = containerData.paymentCard;
            if (ObjectsUtils.isNonNull(paymentCard) && ObjectsUtils.isNotEmpty(paymentCard.getPaymentMode())) {
                model = buildPaymentCard(paymentCard);
            }
        }
        return model;
    }


    /**
     * Fills the outer card model in several stages. It copies container fields, handles the upsell
     * or first-time strip, builds the instrument row for the mode and status, builds the offer
     * strip, and finally gates every CTA on isChangePaymentEnabled.
     */
    private PaymentCard.UiModel buildPaymentCard(@NonNull PaymentCardInfo paymentCardInfo) {
        PaymentCard.UiModel uiModel = new PaymentCard.UiModel();
        uiModel.upsell = paymentCardInfo.getUpsell();
        String paymentStatus = null;
        // The caller has already checked containerData, so this guard always passes when reached
        // through buildCurrentCard.
        if (containerData != null) {
            uiModel.paymentStatus = containerData.selectedCard;
            uiModel.bannerText = containerData.paymentMessage;
            uiModel.bannerSubText = containerData.tokenId;
            paymentStatus = containerData.paymentSubtitle;

            TrackResponseModel.CoinsRedemption cr = containerData.coinsRedemption;
            // The coin redemption strip gets its own toggle callback. A null checkbox flag counts
            // as unchecked because of Boolean.TRUE.equals.
            if (cr != null) {
                uiModel.offer = new CoinRedemptionData(cr.getTitle(),
                        cr.getSubTitle(), cr.getIconUrl(), cr.getCoinsRedeemed(),
                        Boolean.TRUE.equals(cr.getCheckBoxEnabled()),
                        cr.getLottieUrl(), cr.getBgLottieUrl());
                uiModel.coinsListener = this::notifyCardToggle;
            }
            List<TrackResponseModel.DisclaimerSection> paymentOffers = containerData.paymentOffers;
            if (ObjectsUtils.isNotEmptyList(paymentOffers)) {
                uiModel.tripItems = paymentOffers;
            }
        }
        // paymentModel is the instrument row. model is the offer strip, which is attached only if
        // it ends up with a title and change is enabled.
        InTripPayCard.UiModel paymentModel = new InTripPayCard.UiModel();
        InTripPayCard.UiModel model = new InTripPayCard.UiModel();
        // An upsell takes precedence over the first-time strip, and the two are never both set up.
        if (uiModel.upsell != null) {
            uiModel.hasAction = true;
            PostpaidAnalytics.trackActivatePostpaidStripShown(getUserType(), uiModel.upsell.getMessage(), paymentCardInfo.getInstrumentType(), paymentStatus);
            uiModel.actionListener = () -> handleOlaCreditActivation(uiModel, paymentCardInfo);
        } else if (customerState.showIntripFtuxStrip) {
            uiModel.hasAction = true;
            uiModel.actionListener = () -> showIntripFtux(paymentCardInfo);
            showFtuxStrip();
        }
        if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())) {
            // When the bound selection object reports itself as selected, no row is built. Its
            // empty title then causes paymentModel to be dropped further down.
            if (uiModel.paymentStatus == null || !uiModel.paymentStatus.isSelected()) {
                paymentModel.imageRes = getPaymentIcon(paymentCardInfo.getPaymentMode());
                // The mode is lower-cased before matching. Java matches by label, so the default
                // block placed first still handles only modes without their own case. It uses the
                // stored instrument title and falls back to the server's payment title.
                switch (paymentCardInfo.getPaymentMode().toLowerCase()) {
                    default: {
                        Pair<String, String> pair = getInstrumentTitles(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());
                        paymentModel.title = ObjectsUtils.isNotEmpty(pair.first) ? pair.first : paymentCardInfo.getPaymentTitle();
                        paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                        paymentModel.changeAction = activity.getString(R.string.change);
                        paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        break;
                    }
                    case "ola_money":
                        // The test is <= 0, so it also catches the -1 placeholder. Before balances
                        // load, a customer flagged by isToShowPaymentCard sees the setup-payment
                        // card instead of the wallet row.
                        if (olaMoneyBalance.getTotalBalance() <= 0 && customerState.isToShowPaymentCard()) {
                            setupPaymentDisabledCard(paymentModel);
                            break;
                        }
                        // The low-balance branch needs an active instrument, a pending or failed
                        // prepaid payment, a loaded balance, and a balance below the trip amount.
                        // For example, balance 40 and trip 100 takes this branch, while balance
                        // 120 and trip 100 falls to the normal wallet row.
                        if (WalletBalanceHelper.Companion.isInstrumentActive(paymentCardInfo.getInstrumentId())
                                && isPendingOrFailed(paymentCardInfo.getPaymentStatus()) && paymentCardInfo.isPrePayment()
                                && olaMoneyBalance.getTotalBalance() != -1 && olaMoneyBalance.getTotalBalance() - paymentCardInfo.getTripAmount() < 0) {
                            // A zero balance gets the "no balance" wording and prefers the
                            // no-offer subtitle. Any other shortfall gets the "low balance"
                            // wording.
                            if (olaMoneyBalance.getTotalBalance() == 0) {
                                paymentModel.title = activity.getString(R.string.no_wallet_balance);
                                if (ObjectsUtils.isNonNull(paymentCardInfo.getNoOfferConfig())) {
                                    paymentModel.subtitle = paymentCardInfo.getNoOfferConfig().getSubtitle();
                                } else {
                                    paymentModel.subtitle = paymentCardInfo.getWalletInsufficientBalance();
                                }
                            } else {
                                paymentModel.title = activity.getString(R.string.low_wallet_balance);
                                paymentModel.subtitle = paymentCardInfo.getWalletInsufficientBalance();
                            }
                            // The shortfall is cast to int, which truncates it. A trip of 100.0
                            // and a balance of 39.5 gives 60.5, shown as 60.
                            paymentModel.primaryAction = activity.getString(R.string.add_string) + " " + formatTripAmount((int) (paymentCardInfo.getTripAmount() - olaMoneyBalance.getTotalBalance()));
                            paymentModel.highlighted = true;
                            paymentModel.actionListener = createActionButton(paymentModel.primaryAction, this::onAddOlaMoney);
                        } else {
                            paymentModel.title = activity.getString(R.string.ola_money_wallet);
                            paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                            paymentModel.changeAction = activity.getString(R.string.change);
                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                            // Pay and retry CTAs only replace the change CTA while
                            // containerData.tokenId equals IN_PROGRESS, ignoring case.
                            if (containerData != null && "IN_PROGRESS".equalsIgnoreCase(containerData.tokenId)) {
                                if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentStatus())) {
                                    switch (paymentCardInfo.getPaymentStatus().toLowerCase(java.util.Locale.ROOT)) {
                                        case "pending":
                                        case "failed":
                                            if (paymentCardInfo.isPrePayment() && WalletBalanceHelper.Companion.isInstrumentActive(paymentCardInfo.getInstrumentId())) {
                                                paymentModel.primaryAction = activity.getString(R.string.payNow);
                                                paymentModel.actionListener = createActionButton(paymentModel.primaryAction, this::onPayNow);
                                                // Only the label switches to retry. The action
                                                // object was already built with the pay-now text and
                                                // still calls onPayNow.
                                                if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    paymentModel.primaryAction = activity.getString(R.string.retry_text);
                                                }
                                            }
                                            break;
                                        case "in_progress":
                                            // An empty title makes the final stage drop the
                                            // instrument row and the offer strip, leaving only the
                                            // status subtitle on the outer card.
                                            paymentModel.title = "";
                                            uiModel.subTitle = activity.getString(R.string.processing_payment);
                                            break;
                                        case "completed":
                                            uiModel.hasAction = false;
                                            paymentModel.title = "";
                                            uiModel.highlighted = true;
                                            uiModel.subTitle = activity.getString(R.string.paid_by) + " " + paymentCardInfo.getPaymentTitle();
                                            break;
                                    }
                                }
                            }

                        }
                        break;
                    case "ola_credit":
                        // Computed before the balance check so the clear-dues lambda can capture
                        // it.
                        OMAttributes.WhichCardEnum wce = olaClient.getCreditCardCard(customerState.getOmAttributes(), customerState.getOlaCreditBrandDetails().getDisplayText());
                        // Applies only after the postpaid balance has loaded. For example, a trip
                        // of 150 against a balance of 100 shows the clear-dues CTA.
                        if (olaCreditBalance.getTotalBalance() != -1 && paymentCardInfo.getTripAmount() > olaCreditBalance.getTotalBalance()) {
                            paymentModel.title = activity.getString(R.string.low_postpaid_balance);
                            paymentModel.subtitle = activity.getString(R.string.clear_dues_to_avoid_cash);
                            paymentModel.primaryAction = activity.getString(R.string.clear_dues_text);
                            paymentModel.highlighted = true;
                            paymentModel.actionListener = createActionButton(paymentModel.primaryAction, () -> openCreditRecovery(wce));
                        } else {
                            paymentModel.title = activity.getString(R.string.ola_money_postpaid);
                            paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                            paymentModel.changeAction = activity.getString(R.string.change);
                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        }
                        break;
                    case "cash":
                        // Cash customers flagged by isToShowPaymentCard get the setup-payment card
                        // instead of the cash row.
                        if (customerState.isToShowPaymentCard()) {
                            setupPaymentDisabledCard(paymentModel);
                            break;
                        }
                        paymentModel.title = activity.getString(R.string.cash);
                        paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                        paymentModel.changeAction = activity.getString(R.string.change);
                        paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        break;
                    case "credit_card":
                    case "debit_card":
                    case "prepaid_card":
                    case "vpa": {
                        Pair<String, String> pair = getInstrumentTitles(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());
                        paymentModel.title = pair.first;
                        paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                        // For cards and VPA, only trusted users get the change CTA by default.
                        // Later status branches may add one for other users.
                        if (customerState.isTrustedUser()) {
                            paymentModel.changeAction = activity.getString(R.string.change);
                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        }
                        if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentStatus())) {
                            switch (paymentCardInfo.getPaymentStatus().toLowerCase(java.util.Locale.ROOT)) {
                                case "pending":
                                case "failed":

                                    // The brand from getInstrumentTitles replaces the generic mode
                                    // icon with a card-brand header icon.
                                    if (ObjectsUtils.isNotEmpty(pair.second)) {
                                        paymentModel.imageRes = getPaymentHeaderRes(pair.second);
                                    }

                                    if (containerData != null && "IN_PROGRESS".equalsIgnoreCase(containerData.tokenId)) {
                                        if (paymentCardInfo.isPrePayment()) {
                                            paymentModel.primaryAction = activity.getString(R.string.payNow);
                                            paymentModel.actionListener = createActionButton(paymentModel.primaryAction, this::onPayNow);
                                            if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                paymentModel.primaryAction = activity.getString(R.string.retry_text);
                                            }

                                            // paymentModel.o is set only when the map holds an
                                            // entry for this instrument id; otherwise it keeps its
                                            // default.
                                            if (ObjectsUtils.isNotEmptyMap(containerData.instrumentEnabled) && ObjectsUtils.isNotEmpty(paymentCardInfo.getInstrumentId())) {
                                                Boolean isEnabled = containerData.instrumentEnabled.get(paymentCardInfo.getInstrumentId());
                                                if (ObjectsUtils.isNonNull(isEnabled)) {
                                                    paymentModel.o = isEnabled;
                                                }
                                            }

                                            // setup split payment flag
                                            paymentModel.p = containerData.isSplitPayment;
                                        } else {
                                            paymentModel.changeAction = activity.getString(R.string.change);
                                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                                        }
                                    } else if (containerData != null && ("CALL_DRIVER".equalsIgnoreCase(containerData.tokenId)
                                            || "CLIENT_LOCATED".equalsIgnoreCase(containerData.tokenId))) {
                                        paymentModel.changeAction = activity.getString(R.string.change);
                                        paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                                    }
                                    break;
                                case "in_progress":
                                    uiModel.hasAction = false;
                                    paymentModel.title = "";
                                    // A VPA payment in progress shows a countdown to the collect
                                    // expiry. Timer callbacks are forwarded to paymentCardListener
                                    // through notifyPaymentCardAction.
                                    if ("vpa".equalsIgnoreCase(paymentCardInfo.getPaymentMode())) {
                                        uiModel.timerEndMillis = paymentCardInfo.getCollectExpiry();
                                        uiModel.hasTimer = true;
                                        uiModel.subTitle = paymentCardInfo.getUpfrontDisclaimer();
                                        uiModel.timerListener = (title, aBoolean) -> notifyPaymentCardAction(title, aBoolean);
                                    } else {
                                        uiModel.subTitle = activity.getString(R.string.processing_payment);
                                    }
                                    break;
                                case "completed":
                                    uiModel.hasAction = false;
                                    paymentModel.title = "";
                                    uiModel.highlighted = true;
                                    uiModel.subTitle = activity.getString(R.string.paid_by) + " " + pair.first;
                                    break;

                            }
                        }
                        break;
                    }
                    case "phonepe_wallet":
                    case "amazonpay_wallet":
                    case "paytm_wallet":
                        // The three external wallet modes get a change CTA only when the server
                        // flag and the available change instruments allow it.
                        paymentModel.title = getInstrumentTitles(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId()).first;
                        paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                        if (isChangePaymentEnabled(paymentCardInfo)) {
                            paymentModel.changeAction = activity.getString(R.string.change);
                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        }
                        break;
                    case "upi_intent":
                        // An unknown instrument id or a missing app gives a null result. That
                        // shows a placeholder icon, a not-found title and a change CTA.
                        AppDetails app = getUpiIntentApp(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());
                        if (app != null) {
                            paymentModel.imageBitmap = app.getIconImage();
                            paymentModel.title = app.getName();
                            paymentModel.subtitle = paymentCardInfo.getWalletBalance();
                            if (customerState.isTrustedUser()) {
                                paymentModel.changeAction = activity.getString(R.string.change);
                                paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                            }
                            if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentStatus())) {
                                switch (paymentCardInfo.getPaymentStatus().toLowerCase(java.util.Locale.ROOT)) {
                                    case "pending":
                                    case "failed":
                                        if (containerData != null && "IN_PROGRESS".equalsIgnoreCase(containerData.tokenId)) {
                                            if (paymentCardInfo.isPrePayment()) {
                                                paymentModel.primaryAction = activity.getString(R.string.payNow);
                                                paymentModel.actionListener = createActionButton(paymentModel.primaryAction, this::onPayNow);
                                                if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    paymentModel.primaryAction = activity.getString(R.string.retry_text);
                                                }
                                            } else {
                                                paymentModel.changeAction = activity.getString(R.string.change);
                                                paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                                            }
                                        } else if (containerData != null && ("CALL_DRIVER".equalsIgnoreCase(containerData.tokenId)
                                                || "CLIENT_LOCATED".equalsIgnoreCase(containerData.tokenId))) {
                                            paymentModel.changeAction = activity.getString(R.string.change);
                                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                                        }
                                        break;
                                    case "in_progress":
                                        uiModel.hasAction = false;
                                        paymentModel.title = "";
                                        uiModel.subTitle = activity.getString(R.string.processing_payment);
                                        break;
                                    case "completed":
                                        uiModel.hasAction = false;
                                        paymentModel.title = "";
                                        uiModel.highlighted = true;
                                        uiModel.subTitle = activity.getString(R.string.paid_by) + " " + app.getName();
                                        break;
                                }
                            }
                        } else {
                            paymentModel.imageRes = R.drawable.dummy_payment_icon;
                            paymentModel.title = activity.getString(R.string.upi_app_not_found);
                            paymentModel.changeAction = activity.getString(R.string.change);
                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        }
                        break;
                    case "upi_account":
                        OlaUpiAccount account = getUpiAccountDetails(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());
                        // The bank name and account number are shown only when the account matches
                        // a linked UPI account. Otherwise the row reads "account not found" and
                        // offers a change CTA.
                        UpiAccount directAcc = RazorpayManager.INSTANCE.matchLinkedAccount(account);

                        paymentModel.imageRes = R.drawable.dummy_payment_icon;
                        if (directAcc != null) {
                            paymentModel.title = account.getBankName();
                            paymentModel.subtitle = account.getAccountNumber();
                            paymentModel.imageUrl = getUpiAccountIconUrl(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());


                            if (customerState.isTrustedUser()) {
                                paymentModel.changeAction = activity.getString(R.string.change);
                                paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                            }
                            if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentStatus())) {
                                switch (paymentCardInfo.getPaymentStatus().toLowerCase(java.util.Locale.ROOT)) {
                                    case "pending":
                                    case "failed":
                                        if (containerData != null && "IN_PROGRESS".equalsIgnoreCase(containerData.tokenId)) {
                                            if (paymentCardInfo.isPrePayment()) {
                                                paymentModel.primaryAction = activity.getString(R.string.payNow);
                                                paymentModel.actionListener = createActionButton(paymentModel.primaryAction, this::onPayNow);
                                                if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    paymentModel.primaryAction = activity.getString(R.string.retry_text);
                                                }
                                            } else {
                                                paymentModel.changeAction = activity.getString(R.string.change);
                                                paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                                            }
                                        } else if (containerData != null && ("CALL_DRIVER".equalsIgnoreCase(containerData.tokenId)
                                                || "CLIENT_LOCATED".equalsIgnoreCase(containerData.tokenId))) {
                                            paymentModel.changeAction = activity.getString(R.string.change);
                                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                                        }
                                        break;
                                    case "in_progress":
                                        uiModel.hasAction = false;
                                        paymentModel.title = "";
                                        uiModel.subTitle = activity.getString(R.string.processing_payment);
                                        break;
                                    case "completed":
                                        uiModel.hasAction = false;
                                        paymentModel.title = "";
                                        uiModel.highlighted = true;
                                        uiModel.subTitle = activity.getString(R.string.paid_by) + " " + paymentCardInfo.getPaymentTitle();
                                        break;
                                }
                            }
                        } else {
                            paymentModel.title = activity.getString(R.string.upi_account_not_found);
                            paymentModel.changeAction = activity.getString(R.string.change);
                            paymentModel.actionListener = createActionButton(paymentModel.changeAction, this::onChangePaymentClicked);
                        }
                        break;

                }
            }
        }


        // The offer strip has three options in order of priority: the server's override text, then
        // the first stored offer if it is valid for the pickup mode, then a card/UPI nudge for
        // cash.
        PaymentOffer offer = getPaymentOffer();
        if (shouldShowOffer(paymentCardInfo)) {
            // containerData is non-null here because buildCurrentCard only calls this method with
            // bound data.
            PaymentCardInfo.OverrideOfferText overrideOffer = ObjectsUtils.isNonNull(containerData.paymentCard) ? containerData.paymentCard.getOverrideOfferText() : null;
            if (ObjectsUtils.isNonNull(overrideOffer)
                    && ObjectsUtils.isNotEmpty(overrideOffer.getOfferText())) {
                model.title = overrideOffer.getOfferText();
                model.imageUrl = overrideOffer.getIconUrl();
                model.showIcon = true;
                if (offer != null) {
                    model.tag = offer.brand;
                }
                model.extraText = paymentCardInfo.getPaymentMode();
                model.actionListener = cardActions.createOfferAction(model, getUserType(), containerData.paymentSubtitle, this::onChangePaymentClicked);
            } else if (ObjectsUtils.isNonNull(offer) && ObjectsUtils.isNonNull(containerData) && customerState.isOfferValid(containerData.paymentMethodName)) {
                model.imageRes = PaymentUtils.getBrandIcon(offer.brand);
                model.title = offer.title;
                model.subtitle = offer.subTitle;
                model.tag = offer.brand;
                model.extraText = paymentCardInfo.getPaymentMode();
                model.showIcon = true;
                model.actionListener = cardActions.createOfferAction(model, getUserType(), containerData.paymentSubtitle, this::onChangePaymentClicked);
            } else if ("cash".equalsIgnoreCase(paymentCardInfo.getPaymentMode())) {
                model.imageRes = R.drawable.icr_ftux_cash;
                model.title = activity.getString(R.string.pay_via_card_upi);
                model.actionListener = this::onChangePaymentClicked;
            }
        }
        // The outer card is marked visible exactly when the payment status counts as completed.
        uiModel.visible = PaymentStatus.isPaymentCompleted(paymentCardInfo.getPaymentStatus());
        uiModel.amount = paymentCardInfo.getPaymentModeText();
        uiModel.anchorAmount = paymentCardInfo.getUpfrontStrikeAmount();
        uiModel.subText = paymentCardInfo.getPaymentModeSubText();
        // Falls back to the mode's icon unless cardType already holds a positive value.
        if (uiModel.cardType <= 0) {
            uiModel.cardType = getPaymentIcon(paymentCardInfo.getPaymentMode());
        }
        if (activity.getString(R.string.change).equalsIgnoreCase(paymentModel.changeAction) && !isPayNowOrRetryLabel(paymentModel.primaryAction)) {
            isChangePaymentEnabled(paymentCardInfo);
        }

        // When change is not enabled, all CTAs on the row are removed, including pay-now and
        // retry, and no offer strip is attached.
        boolean enabled = isChangePaymentEnabled(paymentCardInfo);

        // The row is kept only with a non-empty title. Status branches that blank the title
        // therefore remove the row and its offer strip.
        if (ObjectsUtils.isNotEmpty(paymentModel.title)) {
            // An imageRes of 0 means no icon was chosen yet, so the mode's default icon is used.
            if (paymentModel.imageRes == 0) {
                paymentModel.imageRes = getPaymentIcon(paymentCardInfo.getPaymentMode());
            }
            if (enabled) {
                uiModel.offerModel = ObjectsUtils.isNotEmpty(model.title) ? model : null;
                trackOfferStripShown(uiModel.offerModel);
            } else {
                paymentModel.changeAction = null;
                paymentModel.primaryAction = null;
                paymentModel.actionListener = null;
            }
            uiModel.paymentModel = paymentModel;
            trackPaymentCardShown(paymentModel, paymentCardInfo.getPaymentMode());
        } else {
            uiModel.paymentModel = null;
            uiModel.offerModel = null;
        }
        // When the server disables the change CTA but a change label is still present, tapping it
        // calls notifyChangePayment instead of opening the sheet. After the gating above, this
        // happens only when change is enabled.
        paymentModel.r = paymentCardInfo.isDisableChangePaymentCta();
        if (paymentCardInfo.isDisableChangePaymentCta() && paymentModel.changeAction != null) {
            paymentModel.actionListener = () -> notifyChangePayment(paymentModel);
        }

        return uiModel;
    }

    /**
     * Null when no data or no card is bound.
     */
    private String findPaymentMode() {
        if (ObjectsUtils.isNonNull(containerData)
                && ObjectsUtils.isNonNull(containerData.paymentCard)) {
            return containerData.paymentCard.getPaymentMode();
        }
        return null;
    }

    /**
     * Packs card and balance state into PaymentParams. merchantId gets the upfront amount or an
     * empty string, timestamp gets the postpaid total balance, amount gets paymentType, and status
     * gets the trip amount. The numbers are converted with the OrZero extension helpers.
     */
    private PaymentParams createPaymentParams(PaymentCardInfo paymentCardInfo, boolean paymentFlowActive) {
        PaymentParams p = new PaymentParams();
        p.merchantId = !TextUtils.isEmpty(paymentCardInfo.getUpfrontAmount()) ? paymentCardInfo.getUpfrontAmount() : "";
        p.timestamp = DoubleExtensionsKt.toLongOrZero(olaCreditBalance.getTotalBalance());
        p.amount = this.paymentType;
        p.status = DoubleExtensionsKt.toIntOrZero(paymentCardInfo.getTripAmount());
        p.label = insufficientBalanceText;
        p.description = extraInfo;
        p.isEnabled = paymentFlowActive;
        p.reference = selectedPaymentMode;
        // balanceDetails may still be null if no balance response has filled it.
        p.trackRideBalances = balanceDetails;
        return p;
    }

    private void setSelectedPaymentMode(String paymentMode) {
        selectedPaymentMode = paymentMode;
    }

    /**
     * Forwards the coin checkbox state; does nothing once no listener is set.
     */
    private void notifyCardToggle(boolean toggled) {
        if (cardListener != null) {
            cardListener.onCoinsToggled(toggled);
        }
    }

    /**
     * The card's action flag is turned off before any checks, so it is cleared even when no
     * navigation happens. Navigation needs a FragmentActivity and an upsell action of
     * "activation", ignoring case.
     */
    private void handleOlaCreditActivation(PaymentCard.UiModel model, PaymentCardInfo paymentCard) {
        model.hasAction = false;
        if (activity instanceof FragmentActivity && ObjectsUtils.isNonNull(model.upsell)) {
            if ("activation".equalsIgnoreCase(model.upsell.getAction())) {
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_FTUX_ACTIVATION, (FragmentActivity) activity, null);
                PostpaidAnalytics.trackActivateNowInstrumentList(getUserType(), model.upsell.getMessage(), paymentCard.getInstrumentType(), ObjectsUtils.isNonNull(containerData) ? containerData.paymentSubtitle : null);
            }
        }
    }

    /**
     * Opens the first-time sheet, then reports the card as cancelled through cardActions.
     */
    private void showIntripFtux(PaymentCardInfo paymentCard) {
        showFtuxDialog(paymentCard);
        hideCard();
    }

    /**
     * The Type extra is added only when a card variant was found. Without a payment navigator the
     * tap does nothing.
     */
    private void openCreditRecovery(OMAttributes.WhichCardEnum wce) {
        Bundle bundle = new Bundle();
        if (wce != OMAttributes.WhichCardEnum.None) {
            bundle.putString("Type", wce.flag);
        }
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentNavigator)) {
            containerData.paymentNavigator.onAction(TrackRideNavigator.TrackRideAction.OLA_CREDIT_RECOVERY_SOFT, bundle);
        }
    }

    /**
     * Relays VPA countdown updates; does nothing after clearListeners.
     */
    private void notifyPaymentCardAction(String title, boolean aBoolean) {
        if (paymentCardListener != null) {
            paymentCardListener.onTimerUpdate(title, aBoolean);
        }
    }

    /**
     * Reached only from the disabled change CTA. It passes the row title to the handler as info.
     */
    private void notifyChangePayment(InTripPayCard.UiModel paymentModel) {
        if (ObjectsUtils.isNonNull(paymentHandler)) {
            paymentHandler.onInfo(paymentModel.title);
        }
    }

    /**
     * Compares, ignoring case, with the localized pay-now and retry labels. It returns false when
     * there is no activity.
     */
    private boolean isPayNowOrRetryLabel(String label) {
        return activity != null && (activity.getString(R.string.payNow).equalsIgnoreCase(label)
                || activity.getString(R.string.retry_text).equalsIgnoreCase(label));
    }

    /**
     * Passed to PaymentManager.Builder.build3 as the flow flag; same result as
     * canChangePaymentPublic.
     */
    private boolean isFlowEnabled() {
        return isPaymentFlowReady();
    }

    private boolean isPaymentEnabled() {
        if (containerData != null && containerData.paymentCard != null) {
            return containerData.paymentCard.isPaymentEnabled();
        }
        return false;
    }

    private boolean isPrePaymentTrip() {
        if (containerData != null && containerData.paymentCard != null) {
            return containerData.paymentCard.isPrePayment();
        }
        return false;
    }

    /**
     * Pickup modes for which onPayNow shows a confirmation card before paying.
     */
    private boolean isLocalOrOutstation(String paymentMethodName) {
        return "outstation".equalsIgnoreCase(paymentMethodName) || "local".equalsIgnoreCase(paymentMethodName);
    }

    /**
     * True only with a configuration, at least one change instrument for the type, the type listed
     * in changePayModes, and the first-time count still within the cap. For example, a cap of 3
     * with 2 shown gives true, and 4 shown gives false.
     */
    public boolean isChangeModeAvailable(String instrumentType, String instrumentId) {
        ConfigurationResponse configurationResponse = customerState.getConfigurationResponse();
        if (configurationResponse == null)
            return false;

        if (ObjectsUtils.isNotEmptyList(PaymentUtils.getChangeInstruments2(customerState.getPaymentDetails(), instrumentType))
                && configurationResponse.changePayModes != null &&
                configurationResponse.changePayModes.contains(instrumentType)) {
            return configurationResponse.changePayFtuxCount >= customerState.getCashFtuxShownCount();
        }
        return false;
    }


    /**
     * Rebuilds the payment card from the current data.
     */
    public void refresh() {
        // Runs getModels for its side effects, such as analytics and reopening the sheet; the
        // returned list is discarded.
        getModels();
    }

    /**
     * Does nothing when no card is bound or a ride dialog is already up. A payment disabled by the
     * server shows the card's dialog data, if any, instead of paying.
     */
    public void onPayNow() {
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard)) {
            PaymentCardInfo paymentCardInfo = containerData.paymentCard;
            if (rideDialogHelper.isShowing())
                return;
            boolean paymentEnabled = paymentCardInfo.isPaymentEnabled();
            if (paymentEnabled) {

                boolean localOrOutstation = isLocalOrOutstation(containerData.paymentMethodName);
                PaymentCardInfo.PaymentConfirmationCard pcc = paymentCardInfo.getPaymentConfirmationCard();
                PaymentBlockerResponse paymentBlockerResponse = containerData.paymentOffer;
                // The shown count is overwritten with the blocker's max display count, or 0
                // without a blocker, before any branch is taken.
                customerState.inTripBlockerShownCount = paymentBlockerResponse != null ? paymentBlockerResponse.getMaxDisplayCount() : 0;
                // Local and outstation pickups with a confirmation card go through
                // showConfirmationDialog first.
                if ((localOrOutstation && ObjectsUtils.isNonNull(pcc))) {
                    showConfirmationDialog(paymentCardInfo, pcc);
                } else if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())
                        && ObjectsUtils.isNotEmpty(paymentCardInfo.getEntityInstrumentId())
                        && PaymentReactSdk.canHandlePayment(paymentCardInfo.getPaymentMode(), containerData.paymentConfig)) {

                    // A mode that the payments SDK can handle needs an ExtendedPaymentListener.
                    // With any other handler, or none, the tap does nothing.
                    if (paymentHandler instanceof ExtendedPaymentListener) {
                        ((ExtendedPaymentListener) paymentHandler).onPaymentResult(paymentCardInfo.getPaymentMode(), paymentCardInfo.getEntityInstrumentId(), null);
                    }

                } else {
                    // In the remaining cases, the bound mode is pushed to PaymentFlowController.
                    syncPaymentManagerMode();
                }
            } else {
                DialogData dialogData = paymentCardInfo.getDialogData();
                if (ObjectsUtils.isNonNull(dialogData)) {
                    rideDialogHelper.showOkMessageWithImage(dialogData.getHeader(),
                            dialogData.getMessage(), R.drawable.icr_failure_dialog_image_shadow);
                }
            }
        }
    }

    /**
     * Bound to the confirmation dialog's positive button. It closes the dialog and pushes the mode
     * to PaymentFlowController, as onPayNow's last branch does.
     */
    private void onPayLaterClicked(View view) {
        dropLocationDialog.dismiss();
        syncPaymentManagerMode();
    }

    /**
     * The negative button only closes the dialog; no payment or mode change follows.
     */
    private void onDialogDismissed(View view) {
        dropLocationDialog.dismiss();
    }

    private boolean isOlaCredit(String paymentMode) {
        return "ola_credit".equalsIgnoreCase(paymentMode);
    }

    /**
     * Opens the payment options only if the sheet was still showing when tapped. A second tap
     * after dismissal does nothing.
     */
    private void onFtuxDismissClicked(BottomSheetDialog bottomSheetDialog, View view) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
            onChangePaymentClicked();
        }
    }

    /**
     * Fills the drop-location dialog from the confirmation card. The server CTA text is used when
     * present, otherwise the default proceed-to-pay label.
     */
    private void showConfirmationDialog(PaymentCardInfo paymentCardInfo, PaymentCardInfo.PaymentConfirmationCard pcc) {
        DropLocationDialog.UiModel dialogData = new DropLocationDialog.UiModel();


        String header = pcc.getHeader();
        // String.valueOf on the double keeps the decimal, so a trip amount of 149 appears as
        // "149.0".
        String fare = String.valueOf(paymentCardInfo.getTripAmount());
        // Phrase throws when put names a key missing from the pattern, so substitution runs only
        // on text that contains {fare}.
        if (ObjectsUtils.isNotEmpty(header) && header.contains("{fare}"))
            header = Phrase.from(header).put("fare", fare).format().toString();
        dialogData.title = header;

        String message = pcc.getMessage();
        if (ObjectsUtils.isNotEmpty(message) && message.contains("{fare}"))
            message = Phrase.from(message).put("fare", fare).format().toString();
        dialogData.description = message;

        dialogData.subDescription = pcc.getNote();
        if (ObjectsUtils.isNotEmpty(pcc.getCta()))
            dialogData.positiveText = pcc.getCta();
        else
            dialogData.positiveTextRes = R.string.proceed_to_pay;
        dialogData.positiveListener = this::onPayLaterClicked;
        dialogData.negativeTextRes = R.string.pay_later_in_cash_caps;
        dialogData.negativeListener = this::onDialogDismissed;
        dropLocationDialog.bind(dialogData);
        dropLocationDialog.show();
    }

    /**
     * Replaces the row with the setup-payment prompt. Its CTA has no label text but still opens
     * the payment options.
     */
    private void setupPaymentDisabledCard(InTripPayCard.UiModel uiModel) {
        uiModel.imageRes = R.drawable.icr_setup_payment_disabled;
        uiModel.title = activity.getString(R.string.setup_payment_text_lc);
        uiModel.titleColorRes = R.color.dk_blue_1665C0;
        uiModel.iconVisibility = View.GONE;
        uiModel.subtitle = activity.getString(R.string.setup_payment_sub_text_lc);
        uiModel.actionListener = createActionButton(null, this::onChangePaymentClicked);
    }

    /**
     * Pushes the bound mode and payment message to PaymentFlowController with fixed values for the
     * other arguments; does nothing without a bound card.
     */
    private void syncPaymentManagerMode() {
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard)) {
            paymentHelper.setInstrument(containerData.paymentCard.getPaymentMode(), null, containerData.paymentMessage, false, false, "", false);
        }
    }

    /**
     * Called on every getModels. A sheet that is showing is reopened and its loading state is
     * resynced from the new data.
     */
    private void refreshPaymentIfNeeded() {
        if (ObjectsUtils.isNonNull(paymentManager) && paymentManager.isSheetShowing()) {
            paymentManager.reopenIfShown();
            syncPaymentManagerModeIfNeeded();
        }
    }


    /**
     * For non-trusted users with a card, the CTA reads proceed-to-pay plus the formatted amount;
     * otherwise it reads change. Either way the tap dismisses the sheet and opens the payment
     * options.
     */
    public void showFtuxDialog(PaymentCardInfo paymentCardInfo) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.bottomSheetDialogStyle);
        View v = LayoutInflater.from(activity).inflate(R.layout.intrip_ftux_dialog, null, false);

        AppCompatTextView tvCta = v.findViewById(R.id.catText);
        if (paymentCardInfo != null && !customerState.isTrustedUser()) {
            tvCta.setText(activity.getString(R.string.proceed_to_pay_amount) + " " + formatTripAmount((int) paymentCardInfo.getTripAmount()));
        } else {
            tvCta.setText(activity.getString(R.string.change));
        }
        tvCta.setOnClickListener(view -> onFtuxDismissClicked(bottomSheetDialog, view));

        // Peek height is 85 percent of the screen height. A 2000 px screen gives a 1700 px peek,
        // truncated by the int cast.
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.85);

        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        // The content view's parent exists only after setContentView, so this lookup has to follow
        // it.
        BottomSheetBehavior bottomBehavior = BottomSheetBehavior.from((View) v.getParent());
        if (height != -1) {
            bottomBehavior.setPeekHeight(height);
        }
        // Clearing the flag before showing stops later rebuilds from re-adding the first-time
        // strip action.
        customerState.showIntripFtuxStrip = false;
        bottomSheetDialog.show();

    }

    /**
     * Returns only the first offer in the stored payment details, or null when there is none.
     */
    public PaymentOffer getPaymentOffer() {
        PaymentResponse paymentResponse = customerState.getPaymentDetails();
        List<PaymentOffer> paymentOfferResponse;
        if (paymentResponse != null && (paymentOfferResponse = paymentResponse.offers) != null && paymentOfferResponse.size() > 0) {
            final PaymentOffer paymentOffer = paymentResponse.offers.get(0);
            return paymentOffer;
        }
        return null;
    }

    /**
     * The disable flag hides every offer. For card and VPA modes, matched here case-sensitively,
     * the offer is shown only to trusted users or while payment is pending. All other modes show
     * it.
     */
    private boolean shouldShowOffer(PaymentCardInfo paymentCardInfo) {
        if (paymentCardInfo.isDisableChangePaymentCta()) {
            return false;
        }
        if (ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())) {
            switch (paymentCardInfo.getPaymentMode()) {
                case "prepaid_card":
                case "credit_card":
                case "vpa":
                case "debit_card":
                    return customerState.isTrustedUser() || "pending".equalsIgnoreCase(paymentCardInfo.getPaymentStatus());
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * The offer message goes out once per event manager, keyed by the event name. The postpaid
     * analytics call is not deduplicated and fires on every rebuild for activated users with a
     * postpaid-tagged offer.
     */
    private void trackOfferStripShown(InTripPayCard.UiModel model) {
        if (ObjectsUtils.isNonNull(model) && ObjectsUtils.isNotEmpty(model.title)) {
            if (!pollEventsManager.containsEvent("Track Ride Offer Strip Shown")) {
                cardActions.showOfferMessage(model.title);
                pollEventsManager.addEvent("Track Ride Offer Strip Shown");
            }

            if (userProfile != null && userProfile.getOmUserType() != null
                    && "activated".equals(userProfile.getOmUserType())
                    && "ola_credit".equalsIgnoreCase(model.tag)) {
                PostpaidAnalytics.trackActivatedUserPostpaidOfferShown(userProfile.getOmUserType(), model.extraText, ObjectsUtils.isNonNull(containerData) ? containerData.paymentSubtitle : null);
            }
        }
    }

    /**
     * An empty string when there is no profile, so analytics calls never receive a missing
     * profile.
     */
    private String getUserType() {
        return userProfile != null ? userProfile.getOmUserType() : "";
    }


    /**
     * Sets sheet header text and timer settings from the sheet response. The timer start comes
     * from containerData.fare, or 0 when no data is bound; nothing is set without a response.
     */
    private void applyPaymentHeader(PaymentSheetResponse paymentInfo, PaymentManager.Builder builder) {
        if (ObjectsUtils.isNonNull(paymentInfo)) {
            builder.setSubTitleText(paymentInfo.getHeader())
                    .setAmountText(paymentInfo.getSubHeader())
                    .setTimerEligible(paymentInfo.getTimerEnabled())
                    .setTimerStart(ObjectsUtils.isNonNull(containerData) ? containerData.fare : 0L)
                    .setTimerTarget(paymentInfo.getCutOffWarningTime());
        }
    }

    /**
     * May be null before the first sheet or after release.
     */
    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    /**
     * The event label prefers the primary action over the change action. The sheet event is sent
     * once per event manager, and only for rows with a title.
     */
    private void trackPaymentCardShown(InTripPayCard.UiModel paymentCard, String paymentMode) {
        if (ObjectsUtils.isNonNull(paymentCard)) {
            String title = null;
            if (ObjectsUtils.isNotEmpty(paymentCard.title)) {
                if (ObjectsUtils.isNotEmpty(paymentCard.primaryAction)) {
                    title = paymentCard.primaryAction;
                } else {
                    title = paymentCard.changeAction;
                }
                if (!pollEventsManager.containsEvent("Track Ride Payment Card Shown")) {
                    cardActions.showPaymentSheet(paymentCard.title, paymentCard.subtitle, title, paymentMode);
                    pollEventsManager.addEvent("Track Ride Payment Card Shown");
                }
            }
        }
    }

    /**
     * All card CTAs are built through cardActions, which pairs the label with the callback.
     */
    private TripPaymentViewModel.CtaAction createActionButton(String text, TripPaymentViewModel.ActionCallback handler) {
        return cardActions.createCtaAction(text, handler);
    }

    /**
     * Opens either the payment flow or a plain selection sheet. It always releases the previous
     * manager first, so only one sheet is attached. The isPay argument becomes
     * PaymentParams.isEnabled.
     */
    public void showPaymentOptions(String sourceScreen, boolean isPay, boolean forFollowUpCharges) {
        paymentFlowActive = false;
        releaseManager();
        PaymentCardInfo paymentCardInfo = null;
        PaymentSheetResponse paymentInfo = null;
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard)) {
            paymentCardInfo = containerData.paymentCard;
            paymentInfo = containerData.paymentInfo;
        }
        if (ObjectsUtils.isNonNull(paymentCardInfo)) {

            // Change instruments are looked up for the original mode when one is set, matching
            // isChangePaymentEnabled.
            currentPaymentMode = TextUtils.isEmpty(paymentCardInfo.getOriginalPaymentMode()) ? paymentCardInfo.getPaymentMode() : paymentCardInfo.getOriginalPaymentMode();

            // Returns before a manager is built, so paymentManager stays null after the
            // technical-issue dialog.
            if (!isChangePaymentEnabled(paymentCardInfo)) {
                rideDialogHelper.showOkMessage(activity.getString(R.string.technical_issue_title_text), activity.getString(R.string.no_instruments_text));
                return;
            }

            // When the flow is ready, the sheet shows the "total payable" title and the upfront or
            // regular amount as coupon text. Otherwise it shows the "select payment mode" title
            // with empty coupon text.
            PaymentManager.Builder builder = new PaymentManager.Builder()
                    .setAllowWallets(true)
                    .setTitleText(canChangePaymentPublic() ? activity.getString(R.string.total_payable) : activity.getString(R.string.select_payment_mode_text))
                    .setCouponText(canChangePaymentPublic() ? !TextUtils.isEmpty(paymentCardInfo.getUpfrontAmount()) ? paymentCardInfo.getUpfrontAmount() : paymentCardInfo.getAmount() : "")
                    .setAllowCards(true).setShowConfirmOnBack(true)

                    .setSourceScreen("trackride")
                    .setCorpSelection(false)
                    .setSheetConfig(rideDataSource.getDiscoveryLive().getValue())
                    .setShowCoupon(true)
                    .setToggleStates(containerData.instrumentEnabled)
                    .setWalletViewModel(walletBalanceViewModel)
                    .setBalanceSource(containerData.paymentStatus);

            this.applyPaymentHeader(paymentInfo, builder);
            paymentManager = builder.build3(this.rideDataSource, activity, this.paymentHandler, canChangePaymentPublic(), isFlowEnabled());

            // Two filters with different contexts: the instrument filter uses the booking entry
            // point, and the selected-option filter uses in-trip with the pickup mode, car
            // category and change instruments.
            InstrumentFilter instrumentFilter = InstrumentFilter.builder()
                    .withContext(EntryPoint.booking)
                    .withCurrency(customerState.getCurrencyCode())
                    .build();


            PaymentOptionFilter selectedInstrument = PaymentOptionFilter.builder()
                    .withContext(EntryPoint.intrip)
                    .withPickupMode(containerData.paymentMethodName)
                    .withCarCategory(rideDataSource.getRideCategory())
                    .withSetupTypes(PaymentUtils.getChangeInstruments2(customerState.getPaymentDetails(), currentPaymentMode))
                    .withCurrency(customerState.getCurrencyCode())
                    .build();
            PaymentParams paymentParams = createPaymentParams(paymentCardInfo, isPay);
            // The instrument id is passed under the name entityInstrumentId, but it comes from
            // getInstrumentId.
            String entityInstrumentId = null;
            if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard)) {
                entityInstrumentId = containerData.paymentCard.getInstrumentId();
            }

            // getOptionCount is consulted only when hasAddableSetup returns false.
            if (paymentManager.hasAddableSetup(instrumentFilter, selectedInstrument) ||
                    paymentManager.getOptionCount() > 0) {
                // When the flow is ready, it starts the pay flow with follow-up-charge handling.
                // Otherwise it only shows the sheet, with no follow-up flag.
                if (canChangePaymentPublic())
                    paymentManager.startFlow(instrumentFilter, selectedInstrument, entityInstrumentId,
                            containerData.paymentMethodName, paymentParams,
                            forFollowUpCharges, sourceScreen);
                else
                    paymentManager.showPaymentSheetWithParams(instrumentFilter, selectedInstrument,
                            entityInstrumentId, containerData.paymentMethodName,
                            null, sourceScreen, paymentParams);
            } else {
                // Reached when there is nothing to add and no option to pick.
                paymentManager.showNoInstrumentDialog();
            }

            // Syncs the sheet's loading state with the bound data after the sheet is created.
            syncPaymentManagerModeIfNeeded();
        }

    }

    /**
     * Loading follows containerData.isPaymentEnabled, and is false without data. With no manager
     * this does nothing.
     */
    private void syncPaymentManagerModeIfNeeded() {
        if (!ObjectsUtils.isNonNull(paymentManager)) {
            return;
        }
        if (ObjectsUtils.isNonNull(containerData)) {
            paymentManager.setLoading(containerData.isPaymentEnabled);
        } else {
            paymentManager.setLoading(false);
        }
    }

    /**
     * Case-insensitive; null gives false.
     */
    public boolean isPendingOrFailed(String status) {
        return "pending".equalsIgnoreCase(status) || "failed".equalsIgnoreCase(status);
    }

    /**
     * For the "ola_credit" mode, readiness needs the IN_PROGRESS token and a prepaid trip, and the
     * payment-enabled flag is ignored. Every other mode needs payment enabled and a prepaid trip,
     * whatever the token.
     */
    private boolean isPaymentFlowReady() {
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard) && isOlaCredit(containerData.paymentCard.getPaymentMode())) {
            return isInProgress() && isPrePaymentTrip();
        } else if (!isPaymentEnabled() || !isPrePaymentTrip()) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive match on containerData.tokenId; false without data.
     */
    private boolean isInProgress() {
        return ObjectsUtils.isNonNull(containerData) && "IN_PROGRESS".equalsIgnoreCase(containerData.tokenId);
    }

    /**
     * Prefixes containerData.paymentId to the integer amount, so a paymentId of "X" and 60 gives
     * "X60". It returns an empty string when no data is bound or the id is empty.
     */
    public String formatTripAmount(int amount) {
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNotEmpty(containerData.paymentId)) {
            return containerData.paymentId + amount;
        }
        return "";
    }

    /**
     * Called when the first-time strip is set up; it reports onDismissed to cardActions.
     */
    private void showFtuxStrip() {
        cardActions.onDismissed();
    }

    /**
     * Called after the first-time dialog opens; it reports onCancelled to cardActions.
     */
    private void hideCard() {
        cardActions.onCancelled();
    }

    /**
     * Does nothing without bound data. The trip amount is sent twice in the request and is null
     * when no card is bound; the analytics event gets the same amount as text.
     */
    public void requestWalletBalance() {
        ArrayList<String> walletInstrumentTypes = getWalletInstrumentTypes();

        if (ObjectsUtils.isNonNull(containerData)) {
            Double amount = null;
            if (ObjectsUtils.isNonNull(containerData.paymentCard)) {
                amount = containerData.paymentCard.getTripAmount();
                PaymentAnalytics.sendFetchBalanceRequest(containerData.paymentMessage, String.valueOf(containerData.paymentCard.getTripAmount()));
            } else {
                PaymentAnalytics.sendFetchBalanceRequest(containerData.paymentMessage, null);
            }
            List<Long> instruments = getPaymentInstrumentIds(walletInstrumentTypes);
            WalletBalanceRequest req = new WalletBalanceRequest(instruments, containerData.paymentStatus, amount, amount, containerData.paymentMethodName, containerData.paymentSubtitle);

            walletBalanceViewModel.requestWalletBalance(req, true);
        }
    }

    /**
     * A fresh copy, so callers may change it without touching the helper's set.
     */
    private ArrayList<String> getWalletInstrumentTypes() {
        return new ArrayList<>(WalletBalanceHelper.Companion.getSupportedInstrumentTypes());
    }

    /**
     * Flattens one balance into the params entry: instrument id and type, required amount, and
     * total balance. The two amounts are converted to int with the OrZero helper.
     */
    private PaymentParams.TrackRideBalanceDetails toBalanceDetails(BalanceDetail balanceDetail) {
        PaymentParams.TrackRideBalanceDetails details = new PaymentParams.TrackRideBalanceDetails();
        details.rideId = balanceDetail.getInstrumentId();
        details.rideLabel = balanceDetail.getInstrumentType();
        details.amountType = DoubleExtensionsKt.toIntOrZero(balanceDetail.getRideAmtRequired());
        details.amountValue = DoubleExtensionsKt.toIntOrZero(balanceDetail.getTotalBalance());
        return details;
    }

    /**
     * Only instruments found through mapInstrumentToType are stored, and "OM" is accepted as an
     * alias for ola_money. The card itself is not rebuilt here; the new balances take effect on
     * the next getModels.
     */
    public void onWalletBalanceLoaded(WalletBalanceResponse data) {
        if (data == null)
            return;

        HashMap<String, BalanceDetail> balanceDetailHashMap = data.getResponse();
        ArrayList<String> walletInstrumentTypes = getWalletInstrumentTypes();
        HashMap<String, String> instrumentToType = mapInstrumentToType(walletInstrumentTypes);

        // An empty balance map keeps the previous balanceDetails list and wallet fields untouched.
        if (ObjectsUtils.isNotEmptyMap(balanceDetailHashMap)) {
            balanceDetails = new ArrayList<>();
            for (Map.Entry<String, String> entry : instrumentToType.entrySet()) {
                String instrumentId = entry.getKey();
                String instrumentType = entry.getValue();
                if (balanceDetailHashMap.containsKey(instrumentId)) {
                    BalanceDetail balanceDetail = balanceDetailHashMap.get(instrumentId);
                    if (ObjectsUtils.isNonNull(balanceDetail)) {
                        if ("ola_credit".equalsIgnoreCase(instrumentType)) {
                            olaCreditBalance = balanceDetail;
                        } else if ("OM".equalsIgnoreCase(instrumentType) || "ola_money".equalsIgnoreCase(instrumentType)) {
                            olaMoneyBalance = balanceDetail;
                        } else if ("phonepe_wallet".equalsIgnoreCase(instrumentType)) {
                            phonePeWallet = balanceDetail;
                        } else if ("amazonpay_wallet".equalsIgnoreCase(instrumentType)) {
                            amazonPayWallet = balanceDetail;
                        } else if ("paytm_wallet".equalsIgnoreCase(instrumentType)) {
                            paytmWallet = balanceDetail;
                        }
                        // Every matched balance is added to the list, including types that have no
                        // dedicated field.
                        balanceDetails.add(toBalanceDetails(balanceDetail));
                    }
                }
            }
        }

        insufficientBalanceText = data.getInsufficientBalanceText();

        // An open sheet gets params rebuilt with the flow flag false and is reopened to show the
        // new balances.
        if (ObjectsUtils.isNonNull(paymentManager)) {
            if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard)) {
                paymentManager.updatePaymentParams(createPaymentParams(containerData.paymentCard, false));
            }
            paymentManager.reopenIfShown();
        }
    }


    /**
     * Returns the title and brand for an instrument. Only card types get a brand, and they prefer
     * the nickname title. A missing instrument gives "Unable to load", except corporate_wallet,
     * which gives a null title. Both values are null when no data is bound.
     */
    public Pair<String, String> getInstrumentTitles(String instrumentType, String instrumentId) {
        String title = null;
        String brand = null;
        boolean contains = false;
        if (ObjectsUtils.isNonNull(containerData)) {
            contains = ObjectsUtils.isNotEmptyMap(containerData.instruments) && containerData.instruments.containsKey(instrumentId);
            if (contains) {
                Instrument info = containerData.instruments.get(instrumentId);
                if (ObjectsUtils.isNonNull(info) && ObjectsUtils.isNotEmpty(instrumentType)) {
                    InstrumentAttributes attributes = info.attributes;
                    switch (instrumentType) {
                        case "credit_card":
                        case "debit_card":
                        case "prepaid_card":
                            if (ObjectsUtils.isNotEmpty(attributes.titleWithNickName)) {
                                title = attributes.titleWithNickName;
                            } else {
                                title = attributes.title;
                            }
                            brand = attributes.brand;
                            break;
                        case "vpa":
                            title = attributes.title;
                            break;
                        default:
                            title = attributes.title;
                            break;
                    }
                }
            } else {
                if ("corporate_wallet".equalsIgnoreCase(instrumentType)) {
                    title = null;
                    return new Pair<>(title, brand);
                }
                title = "Unable to load";
            }
        }
        return new Pair<>(title, brand);
    }

    /**
     * Resolves the installed UPI app by the stored package name. It returns null for other modes,
     * unknown ids or missing data.
     */
    public AppDetails getUpiIntentApp(String paymentMode, String entityInstrumentId) {
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNotEmpty(paymentMode)) {
            HashMap<String, Instrument> instruments = containerData.instruments;
            if (ObjectsUtils.isNotEmptyMap(instruments) && instruments.containsKey(entityInstrumentId)) {
                Instrument instrument = instruments.get(entityInstrumentId);
                if (ObjectsUtils.isNonNull(instrument) && paymentMode.equalsIgnoreCase("upi_intent")) {
                    return RazorpayManager.INSTANCE.findUpiApp(instrument.attributes.upiPackageName);
                }
            }
        }
        return null;
    }

    /**
     * Lower-cases the mode and falls back to the mock image for empty or unknown modes. The three
     * external wallets take their large icon from their SDK size helpers.
     */
    public int getPaymentIcon(String paymentMode) {
        int paymentModeIcon = R.drawable.drawable_mock_image;
        if (ObjectsUtils.isNotEmpty(paymentMode)) {
            switch (paymentMode.toLowerCase()) {
                case "corporate_wallet":
                case "shared_corporate_wallet":
                    paymentModeIcon = R.drawable.ic_corp_wallet_payment_sheet;
                    break;
                case "ola_money":
                    paymentModeIcon = R.drawable.ic_ola_money_payment_sheet;
                    break;
                case "ola_credit":
                    paymentModeIcon = R.drawable.ola_money_postpaid;
                    break;
                case "credit_card":
                case "debit_card":
                    paymentModeIcon = R.drawable.pay_cards_large;
                    break;
                case "prepaid_card":
                    paymentModeIcon = R.drawable.t_prepaid_large;
                    break;

                case "vpa":
                    paymentModeIcon = R.drawable.pay_upi_large;
                    break;
                case "cash":
                    paymentModeIcon = R.drawable.ic_cash_payment_sheet;
                    break;
                case "phonepe_wallet":
                    paymentModeIcon = PhonePeWalletSizes.getLargeSize();
                    break;
                case "paytm_wallet":
                    paymentModeIcon = PaytmWalletIconSizes.getLargeIconSize();
                    break;
                case "amazonpay_wallet":
                    paymentModeIcon = WalletDimensions.getLargeIconSize();
                    break;
                default:
                    break;
            }
        }
        return paymentModeIcon;
    }

    /**
     * Returns the stored icon URL only for upi_account instruments that exist in the bound map.
     */
    public String getUpiAccountIconUrl(String paymentMode, String entityInstrumentId) {

        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNotEmpty(paymentMode)) {
            HashMap<String, Instrument> instruments = containerData.instruments;
            if (ObjectsUtils.isNotEmptyMap(instruments) && instruments.containsKey(entityInstrumentId)) {
                Instrument instrument = instruments.get(entityInstrumentId);
                if (ObjectsUtils.isNonNull(instrument) && (paymentMode.equalsIgnoreCase("upi_account"))) {
                    return instrument.attributes.iconUrl;
                }
            }

        }


        return null;
    }

    /**
     * Returns the stored package name only for upi_intent instruments; null otherwise.
     */
    public String getUpiIntentPackage(String paymentMode, String entityInstrumentId) {

        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNotEmpty(paymentMode)) {
            HashMap<String, Instrument> instruments = containerData.instruments;
            if (ObjectsUtils.isNotEmptyMap(instruments) && instruments.containsKey(entityInstrumentId)) {
                Instrument instrument = instruments.get(entityInstrumentId);
                if (ObjectsUtils.isNonNull(instrument) && (paymentMode.equalsIgnoreCase("upi_intent"))) {
                    return instrument.attributes.upiPackageName;
                }
            }

        }


        return null;
    }

    /**
     * Only the "cash" type can allow a change; all other types return false.
     */
    public boolean isCashChangeAllowed(String instrumentType, String instrumentId) {
        switch (instrumentType) {
            case "cash":
                return isChangeModeAvailable(instrumentType, instrumentId);
        }
        return false;
    }

    /**
     * Builds the account from the stored title, subtitle and IFSC, with an empty final field. It
     * returns null for other modes or unknown ids.
     */
    public OlaUpiAccount getUpiAccountDetails(String paymentMode, String entityInstrumentId) {

        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNotEmpty(paymentMode)) {
            HashMap<String, Instrument> instruments = containerData.instruments;
            if (ObjectsUtils.isNotEmptyMap(instruments) && instruments.containsKey(entityInstrumentId)) {
                Instrument instrument = instruments.get(entityInstrumentId);
                if (ObjectsUtils.isNonNull(instrument) && (paymentMode.equalsIgnoreCase("upi_account"))) {
                    return new OlaUpiAccount(instrument.attributes.title, instrument.attributes.subTitle, instrument.attributes.bankIfsc, "");
                }
            }

        }


        return null;
    }


    public boolean isChangePaymentEnabled(@NonNull PaymentCardInfo item) {
        // Needs the server flag and at least one change instrument for the original payment mode,
        // or for the current payment mode when no original mode is set.
        boolean status = item.isChangePaymentEnabled();
        // For example, an original mode of "cash" with a current mode of "credit_card" looks up
        // the change instruments for cash.
        String mode = TextUtils.isEmpty(item.getOriginalPaymentMode()) ? item.getPaymentMode() : item.getOriginalPaymentMode();
        return status && ObjectsUtils.isNotEmptyList(PaymentUtils.getChangeInstruments2(customerState.getPaymentDetails(), mode));
    }

    /**
     * Collects the first instrument id of each matching payment type, in the order of the stored
     * types, and stops once it has as many ids as requested types. A non-numeric id makes
     * Long.valueOf throw NumberFormatException.
     */
    public List<Long> getPaymentInstrumentIds(List<String> types) {
        List<Long> ids = new ArrayList<>();
        PaymentResponse paymentResponse = customerState.getPaymentDetails();
        ArrayList<PaymentType2> paymentTypes = null;
        if (paymentResponse != null)
            paymentTypes = paymentResponse.paymentsTypes;
        if (ObjectsUtils.isNotEmptyList(paymentTypes)) {
            for (PaymentType2 type : paymentTypes) {
                if (ObjectsUtils.isNotEmpty(type.getType()) && types.contains(type.getType().toLowerCase()) && ObjectsUtils.isNotEmptyList(type.getTypeDetails())
                        && ObjectsUtils.isNonNull(type.getTypeDetails().get(0))) {
                    List<String> instrumentIds = type.getTypeDetails().get(0).getInstrumentIds();
                    if (ObjectsUtils.isNotEmptyList(instrumentIds)) {
                        ids.add(Long.valueOf(instrumentIds.get(0)));
                        if (ids.size() == types.size()) {
                            return ids;
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Walks the same way as getPaymentInstrumentIds but keys each first id to its lower-cased
     * type. A repeated id keeps the last type seen, and the walk ends early once the map reaches
     * the requested size.
     */
    public HashMap<String, String> mapInstrumentToType(List<String> types) {
        HashMap<String, String> idToType = new HashMap<>();
        PaymentResponse paymentResponse = customerState.getPaymentDetails();
        ArrayList<PaymentType2> paymentTypes = null;
        if (paymentResponse != null)
            paymentTypes = paymentResponse.paymentsTypes;
        if (ObjectsUtils.isNotEmptyList(paymentTypes)) {
            for (PaymentType2 type : paymentTypes) {
                if (ObjectsUtils.isNotEmpty(type.getType()) && types.contains(type.getType().toLowerCase()) && ObjectsUtils.isNotEmptyList(type.getTypeDetails())
                        && ObjectsUtils.isNonNull(type.getTypeDetails().get(0))) {
                    List<String> instrumentIds = type.getTypeDetails().get(0).getInstrumentIds();
                    if (ObjectsUtils.isNotEmptyList(instrumentIds)) {
                        idToType.put(String.valueOf(instrumentIds.get(0)), type.getType().toLowerCase());
                        if (idToType.size() == types.size()) {
                            return idToType;
                        }
                    }
                }
            }
        }
        return idToType;
    }

    /**
     * True when the current payment card turns the change-payment CTA off.
     */
    public boolean isChangePaymentDisabled() {
        return ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentCard)
                && containerData.paymentCard.isDisableChangePaymentCta();
    }

    /**
     * Public form of isPaymentFlowReady, used for the sheet title, coupon text and the choice
     * between flow and plain sheet.
     */
    public boolean canChangePaymentPublic() {
        return isPaymentFlowReady();
    }

    /**
     * Delegates the brand-to-icon lookup to PaymentUtils.
     */
    public int getPaymentHeaderRes(String paymentType) {
        return PaymentUtils.getCardBrandIcon(paymentType);
    }

    /**
     * Does nothing when no payment navigator is bound.
     */
    public void onAddOlaMoney() {
        if (ObjectsUtils.isNonNull(containerData) && ObjectsUtils.isNonNull(containerData.paymentNavigator)) {
            containerData.paymentNavigator.onAction(TrackRideNavigator.TrackRideAction.ADD_OLA_MONEY, null);
        }
    }


    /**
     * The given mode is passed as the source screen for the sheet.
     */
    public void onChangePaymentWithMessage(String selectedMode) {
        showPaymentOptions(selectedMode, false, false);
    }

    public void onChangePaymentClicked() {
        showPaymentOptions(null, false, false);
    }

    /**
     * Detaches before dropping the reference so the old sheet stops using this container's
     * handler.
     */
    public void releaseManager() {
        if (paymentManager != null) {
            paymentManager.detachSheet();
            paymentManager = null;
        }
    }

    /**
     * The countdown timer is a static field on PaymentCard, so cancelling it here stops the timer
     * for every card instance.
     */
    public void clearListeners() {
        if (ObjectsUtils.isNonNull(PaymentCard.countdownTimer)) {
            PaymentCard.countdownTimer.cancel();
            PaymentCard.countdownTimer = null;
        }
        paymentCardListener = null;
        paymentHandler = null;
    }

    /**
     * Keeps the current manager and asks it to reload its options; does nothing before a sheet has
     * been built.
     */
    public void releasePaymentManager() {
        if (paymentManager != null)
            paymentManager.reloadOptions();
    }
}
