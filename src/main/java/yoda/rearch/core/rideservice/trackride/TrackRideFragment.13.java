package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.AppCompatTextView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.cards.PaymentOption;
import com.lorvinor.customer.model.CancelReasonContent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.model.ReasonList;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;

import daltetia.Track.InTripFtuxCard;
import daltetia.Track.InTripPayCard;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import yoda.extensions.DoubleExtensionsKt;
import yoda.payment.RazorpayManager;
import yoda.payment.model.AppDetails;
import yoda.payment.model.Instrument;
import yoda.payment.model.OlaUpiAccount;
import yoda.payment.model.PaymentOffer;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.cancel.CancelDialogView;
import yoda.rearch.core.rideservice.cancel.CancelTracker;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.dialog.CallDriverView;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.models.track.ChatInfo;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.trackride.PaymentStatus2;
import yoda.utils.KeyboardAwarePopupWindow;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class TrackRideFragment extends BaseFragment implements BackPressListener,
        DebounceClickListener, ConnectivityListener, PaymentCard.TimerListener,
        MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        PaymentCard.CoinsListener {


    private static final String walkingPolylineTag = "walking_polyline_" + TrackRideFragment.class.getSimpleName();
    private TrackRideController controller;
    private View actionView;
    private View overlayView;
    private View loadingView;
    private WalletBalanceViewModel walletBalanceViewModel;
    private FrameLayout bottomSheetContainer;
    private TrackRideDelegate trackRideDelegate;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private BottomSheetDialog bottomSheetDialog3;
    private ShimmerFrameLayout shimmerLayout;
    private boolean containerVisible;
    /**
     * Static bridges let code holding only a fragment reference reach these private members.
     */
    static void showChatSheet(TrackRideFragment fragment, Bundle bundle, ChatInfo info, boolean refine) {
        fragment.openChatScreen(bundle, info, refine);
    }

    static daltetia.payment.PaymentFlow getPaymentFlow(TrackRideFragment fragment) {
        return fragment.paymentMode;
    }

    static void triggerRefreshTrackState(TrackRideFragment fragment) {
        fragment.refreshTrackState();
    }

    private CancelDialogView.CancelActionListener cancelDialogListener;
    private CustomerSession appConfig;
    private AppCompatTextView cancelTextView;
    private InTripPayCard inTripPayCard;
    private PaymentCardContainer cardContainer;
    private InTripFtuxCard inTripFtuxCard;
    private String lastPaymentAction;
    private PreCancelResponse preCancelResponse;
    private InsufficientWalletBalanceBlocker walletBlockerSheet;
    private daltetia.payment.PaymentFlow paymentMode;
    private PaymentOption cardsAdapter;
    private MarkerObject driverMarker;
    private LayoutInflater layoutInflater;
    private Instrument paymentInstrument;
    private boolean creditAdded;

    private void setInstrumentCard(Instrument instrument, boolean selectedFlag) {
        if (instrument != null) {
            cardsAdapter = new PaymentOption(instrument, paymentMode, selectedFlag);
        } else {
            cardsAdapter = null;
        }
    }

    /**
     * Cash uses a 10dp offset and every other mode 100dp, converted to pixels.
     */
    private int getCardOffsetPx(boolean isCash) {

        float heightDp = isCash ? 10f : 100f;
        return (int) StringUtils.dpToPx(heightDp);
    }

    /**
     * The blocker sheet is closed before the result is read, so it never stays open after
     * returning from payments.
     */
    private void onPaymentResult(Intent intent) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        PaymentResultData paymentResultData = PaymentResultParser.parseResult(intent);
        // On success the flow switches to CHANGE. A failure that asks for "payment_sheet" reopens
        // the change-payment screen, and any other failure leaves the UI as it is.
        if (paymentResultData.isSuccess()) {
            setPaymentOptions(daltetia.payment.PaymentFlow.CHANGE);
        } else if ("payment_sheet".equalsIgnoreCase(paymentResultData.getShowScreen())) {
            cardContainer.onChangePaymentClicked();
        }
    }

    /**
     * Intentionally a no-op, for dialogs that need a dismiss listener but no reaction.
     */
    private static void ignoreDismiss(DialogInterface di) {

    }

    private void onAlphaAnimated(ValueAnimator alphaAnimator) {
        // The animator must produce Float values. Any other type fails this cast at runtime.
        float animAlpha = (float) alphaAnimator.getAnimatedValue();
        cancelTextView.setAlpha(animAlpha);
    }

    private void onPreCancelLoaded(Resource<PreCancelResponse, HttpsErrorCodes> response) {
        // Only the first usable response is handled: once preCancelResponse is set, later
        // emissions are ignored. A finishing activity is skipped so no dialog is attached to it.
        if (response == null || preCancelResponse != null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Picture-in-picture is turned off before any cancel UI is shown.
        appConfig.wantToBeInPip(false);
        preCancelResponse = response.getData();
        // A null or invalid response falls back to the generic cancel dialog.
        if (ObjectsUtils.isNonNull(preCancelResponse) && preCancelResponse.isValid()) {
            // With trip details present, the delegate handles pre-cancel. Without them, the cancel
            // sheet is built here.
            if (trackRideViewModel.getTrackResponse().f().getTripDetails() != null) {
                trackRideDelegate.onPreCancel(preCancelResponse, trackRideViewModel.getTrackResponse().f());
            } else {
                int swapDialogHeight = getSheetMaxHeight();
                final View cancelView = layoutInflater.inflate(CancelDialogView.getLayoutId(), null);
                KeyboardAwarePopupWindow popupWindow =
                        new KeyboardAwarePopupWindow(getActivity(), cancelView.findViewById(R.id.scroll));
                CancelDialogView view = new CancelDialogView(cancelView, cancelDialogListener, popupWindow);
                bottomSheetDialog3 = showBottomSheetDialog(view.getView(), swapDialogHeight);
                // The popup window is passed along so dismissal can deal with it together with the
                // dialog.
                bottomSheetDialog3.setOnDismissListener(dialog -> onDialogDismissed(popupWindow, dialog));
                CancelDialogView.UiModel uiModel = new CancelDialogView.UiModel();
                List<ReasonList> reasonList = new ArrayList<>();
                uiModel.title = preCancelResponse.header;
                uiModel.subtitle = preCancelResponse.subHeader;
                uiModel.staticText = preCancelResponse.staticText;
                uiModel.carImageUrl = preCancelResponse.carImgUrl;
                uiModel.driverImageUrl = preCancelResponse.driverImgUrl;
                HashMap<String, CancelReasonContent> cancelReasonContentMap = new HashMap<>();
                // Null reasons and reasons whose title is empty or only whitespace (for example "
                // ") are dropped from both the list and the map.
                for (ReasonList reason : preCancelResponse.reasons) {
                    if (reason != null) {
                        String title = reason.reason;
                        if (ObjectsUtils.isNotEmpty(title) && ObjectsUtils.isNotEmpty(title.trim())) {
                            reasonList.add(reason);
                            // Only reasons with a message get detail content. The map is keyed by
                            // title, so a repeated title keeps the later entry's content while
                            // both stay in the list.
                            if (ObjectsUtils.isNotEmpty(reason.msg)) {
                                CancelReasonContent contentModel = new CancelReasonContent();
                                contentModel.msg = reason.msg;
                                // CTA text is copied only when a CTA target is present.
                                if (ObjectsUtils.isNotEmpty(reason.cta)) {
                                    contentModel.cta = reason.cta;
                                    contentModel.ctaText = reason.ctaText;
                                }
                                cancelReasonContentMap.put(title, contentModel);
                            }
                        }
                    }
                }
                uiModel.reasonDetails = cancelReasonContentMap;
                uiModel.reasons = reasonList;
                view.bind(uiModel);
                CancelTracker.trackShowCancelDialog(true);
                bottomSheetDialog3.show();
            }
        } else {
            showCancelDialog();
        }
        // The loading shimmer is torn down on every branch once the response has been handled.
        bottomSheetContainer.setVisibility(View.VISIBLE);
        shimmerLayout.stopShimmer();
        loadingView.setBackgroundResource(0);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Both actions dismiss the primary sheet if one is open. Calling passes the number under
     * "driver_number" to the navigator.
     */
    private void showCallDriverDialog(String driverNumber) {

        final CallDriverView.CallDriverListener callDriverListener = new CallDriverView.CallDriverListener() {
            @Override
            public void onCallClicked() {
                if (getPrimarySheet(TrackRideFragment.this) != null) {
                    getPrimarySheet(TrackRideFragment.this).dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("driver_number", driverNumber);
                getNavigator(TrackRideFragment.this).navigate(TrackRideNavigator.TrackRideAction.CALL_DRIVER, bundle);
            }

            @Override
            public void onDismissClicked() {
                if (getPrimarySheet(TrackRideFragment.this) != null) {
                    getPrimarySheet(TrackRideFragment.this).dismiss();
                }
            }
        };

        View view = layoutInflater.inflate(CallDriverView.getLayoutId(), null, false);
        new CallDriverView(view, callDriverListener).setHeader("Call Driver?");
        // -1 is passed as the height here instead of a computed sheet height.
        bottomSheetDialog3 = showBottomSheetDialog(view, -1);
        bottomSheetDialog3.setOnDismissListener(dialog -> onSecondaryDialogDismissed(dialog));
        bottomSheetDialog3.show();
    }

    /**
     * Builds the in-trip payment strip from the latest track response. The strip is shown only
     * when payment info has a mode, no locally selected instrument exists, change is enabled and
     * the status is not "completed". Every other path hides the container and clears both
     * containerVisible and the FTUX flag.
     */
    private void updatePaymentCard(TrackResponseModel trackResponse) {
        InTripPayCard.UiModel uiModel = new InTripPayCard.UiModel();
        String trackbookingState = trackRideViewModel.getBookingState2();
        PaymentCardInfo paymentCardInfo = trackResponse.getPaymentDetails();
        if (ObjectsUtils.isNonNull(paymentCardInfo) && ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())) {
            // An instrument the user has already picked here takes precedence over the server
            // state, so the strip is left untouched until that selection is cleared.
            if (cardsAdapter == null || !cardsAdapter.isSelected()) {
                if (paymentCardInfo.isChangePaymentEnabled()
                        && !"completed".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                    // paymentCardInfo is changed in place, so the upsell is cleared explicitly
                    // when it does not apply. Otherwise an upsell set from an earlier response
                    // could linger.
                    if (!creditAdded && trackResponse.getUpsell() != null && trackResponse.getUpsell().getMessage() != null) {
                        paymentCardInfo.setUpsell(trackResponse.getUpsell());
                    } else {
                        paymentCardInfo.setUpsell(null);
                    }
                    // Only the "ola_credit" case below reads this flag.
                    boolean isChangeAllowed =
                            ObjectsUtils.isNotEmptyList(PaymentUtils.getChangeInstruments2(appConfig.getPaymentDetails(), paymentCardInfo.getOriginalPaymentMode()));
                    // The setup FTUX takes precedence over the cash FTUX and over the regular pay
                    // card.
                    if (appConfig.isToShowPaymentCard() && isCashInfo(paymentCardInfo)
                            && cardContainer != null && cardContainer.isPendingOrFailed(paymentCardInfo.getPaymentStatus())) {
                        appConfig.showIntripFtuxStrip = false;
                        InTripFtuxCard.UiModel ftuxUiModel = new InTripFtuxCard.UiModel();
                        ftuxUiModel.setTitle(getString(R.string.setup_payment_ftux_text));
                        ftuxUiModel.setSubtitle(getString(R.string.setup_payment_ftux_sub_text));
                        ftuxUiModel.setIconRes(R.drawable.icr_setup_payment);
                        ftuxUiModel.setActionListener(() -> onFtuxCardAction(ftuxUiModel));
                        inTripFtuxCard.bind(ftuxUiModel);
                        showContainerView(inTripFtuxCard.getView());
                        showContainer();
                        trackStickyShown(ftuxUiModel.getTitle(), ftuxUiModel.getSubtitle());
                    } else if (cardContainer.shouldShowCashFtux(paymentCardInfo.getPaymentMode(), paymentCardInfo.getOriginalPaymentMode())
                            && "IN_PROGRESS".equalsIgnoreCase(trackbookingState)
                            && cardContainer != null && cardContainer.isPendingOrFailed(paymentCardInfo.getPaymentStatus())) {
                        // The cash FTUX is limited to a trip that is IN_PROGRESS with a pending or
                        // failed payment.
                        appConfig.showIntripFtuxStrip = true;
                        showCashFtux(paymentCardInfo);
                    } else {
                        appConfig.showIntripFtuxStrip = false;
                        // The title starts empty on purpose. A case that sets no title leaves the
                        // strip hidden at the isNotEmpty(title) check below, and so does an
                        // unmatched payment mode.
                        uiModel.title = "";
                        uiModel.imageRes = cardContainer.getPaymentIcon(paymentCardInfo.getPaymentMode());
                        uiModel.subtitle = paymentCardInfo.getWalletBalance();
                        // A balance of -1 is treated as unknown. The wallet and credit branches
                        // skip their low-balance card in that case.
                        long olaMoneyBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaMoneyBalance.getTotalBalance());
                        // The mode is lowercased to match the lowercase case labels. Modes with no
                        // label leave the title empty.
                        switch (paymentCardInfo.getPaymentMode().toLowerCase()) {
                            case "ola_money":
                                PaymentAnalytics.instance.sendOlaMoneyBalanceStrip(olaMoneyBalance + "",
                                        cardContainer.olaMoneyBalance.getRideAmtRequired() + "", paymentCardInfo.getTripAmount() + "");
                                // Low-balance card: the instrument is active, the payment is
                                // pending or failed, it is a prepayment, the balance is known, and
                                // either the balance or the ride amount required is below the trip
                                // amount. For example, a balance of 50 against a trip of 120 gives
                                // an "Add" action for 70.
                                if (WalletBalanceHelper.isInstrumentActive(trackRideViewModel.getPaymentInstrumentId())
                                        && cardContainer.isPendingOrFailed(paymentCardInfo.getPaymentStatus())
                                        && paymentCardInfo.isPrePayment() && olaMoneyBalance != -1 && (olaMoneyBalance - paymentCardInfo.getTripAmount() < 0 ||
                                        cardContainer.olaMoneyBalance.getRideAmtRequired() - paymentCardInfo.getTripAmount() < 0)) {
                                    // A zero balance gets the "no balance" text. Any other
                                    // shortfall gets the "low balance" text.
                                    if (olaMoneyBalance == 0) {
                                        uiModel.title = getString(R.string.no_wallet_balance);
                                    } else {
                                        uiModel.title = getString(R.string.low_wallet_balance);
                                    }
                                    uiModel.subtitle = paymentCardInfo.getWalletInsufficientBalance();
                                    uiModel.highlighted = true;
                                    uiModel.primaryAction = getString(R.string.add_string) + " " +
                                            cardContainer.formatTripAmount((int) (paymentCardInfo.getTripAmount() - olaMoneyBalance));
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::openAddOlaMoney);
                                    // This break leaves the switch early. The else-if path reaches
                                    // the shared break further down.
                                    break;
                                } else if ((isPrePaidWalletPending())) {
                                    uiModel.title = paymentCardInfo.getPaymentModeText();
                                    uiModel.primaryAction = getString(R.string.payNow);
                                    // A failed payment turns "Pay now" into "Retry", here and in
                                    // the other prepayment branches.
                                    if (PaymentStatus2.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                        uiModel.primaryAction = getString(R.string.retry_text);
                                    }
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshCards);
                                }
                                break;

                            case "upi_account":
                                OlaUpiAccount account = cardContainer.getUpiAccountDetails(paymentCardInfo.getPaymentMode(),
                                        paymentCardInfo.getInstrumentId());
                                // If no linked account matches, the card shows "not found" with a
                                // change action, whatever the payment status is.
                                if (RazorpayManager.INSTANCE.matchLinkedAccount(account) != null) {
                                    if ("PENDING".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())
                                            || "FAILED".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                                        uiModel.title = account.getBankName();
                                        uiModel.imageUrl = cardContainer.getUpiAccountIconUrl(paymentCardInfo.getPaymentMode(),
                                                paymentCardInfo.getInstrumentId());
                                        uiModel.imageRes = 2131232487;
                                        // Title and icons are still set outside IN_PROGRESS, but
                                        // no action is attached, so the card displays without a
                                        // tap handler from this case.
                                        if ("IN_PROGRESS".equalsIgnoreCase(trackbookingState)) {
                                            if (paymentCardInfo.isPrePayment()) {
                                                uiModel.primaryAction = getString(R.string.payNow);
                                                if (PaymentStatus2.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    uiModel.primaryAction = getString(R.string.retry_text);
                                                }
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::startPayNow);
                                            } else {
                                                uiModel.changeAction = getString(R.string.change);
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshCardContainer);
                                            }
                                        }
                                    }
                                } else {
                                    uiModel.imageRes = 2131232487;
                                    uiModel.title = getString(R.string.upi_account_not_found);
                                    uiModel.changeAction = getString(R.string.change);
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::onCardsRetry);
                                }
                                break;

                            case "upi_intent":
                                AppDetails appDetails = cardContainer.getUpiIntentApp(paymentCardInfo.getPaymentMode(),
                                        paymentCardInfo.getInstrumentId());
                                if (appDetails != null) {
                                    uiModel.bitmap = appDetails.getIconImage();
                                    uiModel.title = appDetails.getName();
                                    if ("PENDING".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())
                                            || "FAILED".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                                        if ("IN_PROGRESS".equalsIgnoreCase(trackbookingState)) {
                                            if (paymentCardInfo.isPrePayment()) {
                                                uiModel.primaryAction = getString(R.string.payNow);
                                                if (PaymentStatus2.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    uiModel.primaryAction = getString(R.string.retry_text);
                                                }
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshRideCards);
                                            } else {
                                                uiModel.changeAction = getString(R.string.change);
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::clearRideCards);
                                            }
                                        }
                                    }
                                } else {
                                    uiModel.imageRes = 2131232487;
                                    uiModel.title = getString(R.string.upi_app_not_found);
                                    uiModel.changeAction = getString(R.string.change);
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::openPayments);
                                }
                                break;

                            case "cash":
                                // The offer variant needs both a non-null offer and an offer valid
                                // for this ride's category. Otherwise the generic
                                // switch-to-card/UPI prompt is shown.
                                if (ObjectsUtils.isNonNull(cardContainer.getPaymentOffer())
                                        && appConfig.isOfferValid(trackRideViewModel.getCategoryId())) {
                                    PaymentOffer paymentOffer = cardContainer.getPaymentOffer();
                                    uiModel.imageRes = PaymentUtils.getBrandIcon(paymentOffer.brand);
                                    uiModel.title = paymentOffer.title;
                                    uiModel.subtitle = getString(R.string.pay_during_ride_to_avail_offer);
                                    uiModel.darkTheme = true;
                                } else {
                                    uiModel.imageRes = R.drawable.icr_ftux_cash;
                                    uiModel.title = getString(R.string.switch_to_card_upi);
                                }
                                // Unlike the other modes, cash always gets an action, regardless
                                // of status or booking state.
                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshTrackCards);
                                break;
                            case "ola_credit":
                                long olaCreditBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaCreditBalance.getTotalBalance());
                                // Low-credit card: the balance is known, a change instrument
                                // exists, and the balance is below the trip amount. For example, a
                                // balance of 80 against a trip of 150 asks to clear dues.
                                if (olaCreditBalance != -1 && isChangeAllowed &&
                                        olaCreditBalance < paymentCardInfo.getTripAmount()) {
                                    uiModel.title = getString(R.string.low_postpaid_balance);
                                    uiModel.primaryAction = getString(R.string.clear_dues_text);
                                    uiModel.highlighted = true;
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::openOlaCreditRecovery);
                                }
                                break;
                            case "prepaid_card":
                            case "credit_card":
                            case "debit_card":
                            case "vpa":
                                if ("PENDING".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())
                                        || "FAILED".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                                    // Only the second element of the title pair is used, and only
                                    // to choose the header icon.
                                    String title = cardContainer.getInstrumentTitles(paymentCardInfo.getPaymentMode(),
                                            paymentCardInfo.getInstrumentId()).second;
                                    if (ObjectsUtils.isNotEmpty(title)) {
                                        uiModel.imageRes = cardContainer.getPaymentHeaderRes(title);
                                    }
                                    if ("IN_PROGRESS".equalsIgnoreCase(trackbookingState)) {
                                        uiModel.title = paymentCardInfo.getPaymentModeText();
                                        if (paymentCardInfo.isPrePayment()) {
                                            uiModel.primaryAction = getString(R.string.payNow);
                                            // Enrollment and eligibility flags are filled only
                                            // when an instrument has been set on this fragment.
                                            // Otherwise they keep the model defaults.
                                            if (ObjectsUtils.isNonNull(paymentInstrument)) {
                                                uiModel.showIcon = trackRideViewModel.paymentController.isInstrumentEnrolled(paymentInstrument.instrumentId);
                                                uiModel.loading = trackRideViewModel.paymentController.isEligibilityPending(paymentInstrument.instrumentId);
                                            }
                                            if (PaymentStatus2.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                uiModel.primaryAction = getString(R.string.retry_text);
                                            }
                                            uiModel.actionListener = buildInTripPayCallback(uiModel, this::reloadCards);
                                        } else {
                                            uiModel.changeAction = getString(R.string.change);
                                            uiModel.actionListener = buildInTripPayCallback(uiModel, this::resetCardContainer);
                                        }
                                    }
                                }
                                break;
                        }
                        // This runs after the switch. When change is disabled, its listener
                        // replaces whatever action the matching case attached.
                        uiModel.changeHighlighted = paymentCardInfo.isDisableChangePaymentCta();
                        if (paymentCardInfo.isDisableChangePaymentCta()) {
                            uiModel.actionListener = () -> setPaymentMode(paymentCardInfo);
                        }
                        // An empty title means nothing useful to show, so the container is hidden
                        // instead of binding an empty card.
                        if (ObjectsUtils.isNotEmpty(uiModel.title)) {
                            uiModel.compact = true;
                            inTripPayCard.bind(uiModel);
                            showContainerView(inTripPayCard.getView());
                            showContainer();
                            showStickyPayment(uiModel);
                        } else {

                            // containerVisible is kept in step with the container's visibility on
                            // every hide path.
                            containerVisible = false;
                            bottomSheetContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    appConfig.showIntripFtuxStrip = false;
                    containerVisible = false;
                    bottomSheetContainer.setVisibility(View.GONE);
                }
            } else {
                appConfig.showIntripFtuxStrip = false;
                containerVisible = false;
                bottomSheetContainer.setVisibility(View.GONE);
            }
        } else {
            appConfig.showIntripFtuxStrip = false;
            containerVisible = false;
            bottomSheetContainer.setVisibility(View.GONE);
        }
    }

}
