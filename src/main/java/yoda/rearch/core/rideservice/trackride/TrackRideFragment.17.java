package yoda.rearch.core.rideservice.trackride;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.squareup.phrase.Phrase;
import daltetia.payment.PaymentFlow;
import daltetia.upsell.HeroSectionView;
import java.util.List;
import yoda.payment.model.Instrument;
import yoda.rearch.DialogHelper;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.feedback.FeedbackAnalytics;
import yoda.rearch.core.rideservice.feedback.FeedbackFragment;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverContainerData;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatFragment;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.track.ChatInfo;
import yoda.rearch.models.track.SoftAllocationMetadata;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.models.wallet.InsufficientWalletBalanceData;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.ExtendedPaymentListener;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.InsufficientWalletBalanceBlockerAnalytics;
import yoda.extensions.DoubleExtensionsKt;
import yoda.extensions.ToastExtensionsKt;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Track-ride screen that hosts the payment card, the insufficient-balance blockers, the driver
 * chat and the feedback entry, and receives their callbacks through the interfaces it implements.
 */
public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    private OlaClient olaClient;
    private CustomerSession appConfig;
    private View statusDividerView;
    private DeepLinkInfo deepLinkInfo;
    private Instrument selectedInstrument;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private PaymentCardContainer cardContainer;
    private AppCompatTextView headerTextView;
    private DialogHelper alertDialogManager;
    private PaymentListener paymentManager;
    private RideServiceViewModel rideViewModel;
    private WalletBalanceViewModel walletBalanceViewModel;
    private InsufficientWalletBalanceBlocker walletBlockerSheet;
    private TrackRideViewModel trackRideViewModel;
    private h_2 mapModel;
    private List<h_2> mapModels;
    private MarkerMover mapMarkerHelper;
    private MarkerViewController activeMarkerView;
    private MarkerViewController secondaryMarkerView;
    private AppCompatTextView statusTextView;
    private FeedbackFragment feedbackFragment;
    private AppCompatImageView statusImageView;
    private LinearLayout statusLayout;
    private DriverContainerData driverData;
    private AppCompatTextView infoTextView;
    private View dividerView;
    private AppCompatTextView subtitleTextView;
    private View footerView;
    private LinearLayout actionsLayout;
    private View containerView;
    private boolean chatEnabled;
    private final String tagName;
    private final String sourceName;
    private final int defaultOffset;
    private TrackRideNavigator.NavigationHandler navigator;

    /**
     * Starts from the string-resource fallbacks, then overrides each field only when the
     * configuration supplies a non-empty value. With no configuration response, all three texts
     * come from resources and the image URL stays null.
     */
    private ConfigurationResponse.ChangePaymentDisableDisclaimer buildPaymentDisableDisclaimer() {
        ConfigurationResponse.ChangePaymentDisableDisclaimer disclaimer = new ConfigurationResponse.ChangePaymentDisableDisclaimer();
        disclaimer.headerText = getString(R.string.fallback_header_disabled_cta);
        disclaimer.subText = getString(R.string.fallback_subtext_disabled_cta);
        disclaimer.ctaText = getString(R.string.fallback_cta_disabled_cta);
        disclaimer.imageUrl = null;

        if(ObjectsUtils.isNonNull(appConfig.getConfigurationResponse())){
            ConfigurationResponse.ChangePaymentDisableDisclaimer changePaymentDisableDisclaimer =
                    appConfig.getConfigurationResponse().changePaymentDisableDisclaimer;
            if (ObjectsUtils.isNonNull(changePaymentDisableDisclaimer)) {
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.headerText)) {
                    disclaimer.headerText = changePaymentDisableDisclaimer.headerText;
                }
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.subText)) {
                    disclaimer.subText = changePaymentDisableDisclaimer.subText;
                }
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.ctaText)) {
                    disclaimer.ctaText = changePaymentDisableDisclaimer.ctaText;
                }
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.imageUrl)) {
                    disclaimer.imageUrl = changePaymentDisableDisclaimer.imageUrl;
                }
            }
        }
        
        return disclaimer;
    }

    private void handleErrorCodes(HttpsErrorCodes errorCodes) {
        dismissFeedbackRatingCardsView();
    }

    /**
     * Does nothing when bookingState is empty. While the payment card is showable, time and
     * vehicleType go to the eta and unit views. Otherwise what is written depends on the booking
     * state. Missing views are skipped instead of failing.
     */
    private void updateEtaViews(String bookingState, String time, String vehicleType, View v) {
        if (ObjectsUtils.isNotEmpty(bookingState)) {
            if (canShowPaymentCard()) {
                TextView etaTextView = v.findViewById(R.id.eta);
                TextView etaUnitTextView = v.findViewById(R.id.unit);
                if (etaTextView != null && etaUnitTextView != null) {
                    etaTextView.setText(time);
                    etaUnitTextView.setText(vehicleType);
                }
            } else {
                // State matching is exact and case-sensitive: "CALL_DRIVER" is upper case but the
                // offline variant is lower case. States not listed here leave the views unchanged.
                switch (bookingState) {
                    case "CALL_DRIVER":
                    case "call_driver_with_driver_offline":
                        TextView text1 = v.findViewById(com.razorpay.R.id.title);
                        TextView text2 = v.findViewById(R.id.unit);
                        if (text1 != null && text2 != null) {
                            text1.setText(time);
                            text2.setText(vehicleType);
                        }
                        break;
                    // Soft allocation ignores time and vehicleType and shows the validity title
                    // and subtitle. Nothing changes when there is no validity info.
                    case "SOFT_ALLOCATION":
                        SoftAllocationMetadata.ValidityInfo validityInfo = trackRideViewModel.getSoftAllocationValidity();
                        if (validityInfo != null) {
                            TextView titleTextView = v.findViewById(com.razorpay.R.id.title);
                            TextView unitTextView = v.findViewById(R.id.unit);
                            if (titleTextView != null && unitTextView != null) {
                                titleTextView.setText(validityInfo.getTitle());
                                unitTextView.setText(validityInfo.getSubTitle());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void refreshTrackCards() {
        this.cardContainer.onChangePaymentClicked();
    }

    /**
     * Instrument name precedence: the selected instrument's subtype, then the response's
     * instrumentType, then the view model's payment mode. The name picks both the balance source
     * and the blocker text.
     */
    private void showInsufficientBalance(CardDetailResponse instrument) {
        String instrumentName;
        if (null != selectedInstrument) {
            instrumentName = selectedInstrument.attributes.subType;
        } else if (ObjectsUtils.isNotEmpty(instrument.instrumentType)) {
            instrumentName = instrument.instrumentType;
        } else {
            instrumentName = trackRideViewModel.getPaymentMode2();
        }

        // There are three outcomes. With a primary CTA, a blocker with balances is shown. With an
        // inactive-wallet sheet that has a CTA, a wallet-inactive blocker is shown. Otherwise
        // analytics is logged and a generic dialog is shown.
        if (instrument.inSufficientBalanceData != null
                && PaymentInstrumentUtils.hasPrimaryCta(instrument.inSufficientBalanceData.ctaObject)) {
            
            // Priority 1: effectiveBalance from inSufficientBalanceData
            String balance;
            // -1 marks an absent effective balance, so a real 0 still wins here.
            if (instrument.inSufficientBalanceData.effectiveBalance != -1) {
                balance = String.valueOf(instrument.inSufficientBalanceData.effectiveBalance);
            } else if (ObjectsUtils.isNotEmpty(instrument.walletBalance)) {
                // Priority 2: walletBalance from CardDetailResponse
                balance = instrument.walletBalance;
            } else {
                // Priority 3: walletBalance from inSufficientBalanceData
                balance = instrument.inSufficientBalanceData.walletBalance;
            }
            // Stays 0 for any instrument name not matched below. Matching ignores case.
            long sufficientBalance = 0;
            if ("OM".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaMoneyBalance.getRideAmtRequired());
            } else if ("ola_credit".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaCreditBalance.getRideAmtRequired());
            } else if ("phonepe_wallet".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.phonePeWallet.getRideAmtRequired());
            } else if ("amazonpay_wallet".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.amazonPayWallet.getRideAmtRequired());
            } else if ("paytm_wallet".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.paytmWallet.getRideAmtRequired());
            }
            // Any earlier blocker is dismissed before a new one replaces the field, so only one
            // sheet is on screen.
            if (isAdded() && walletBlockerSheet != null) {
                walletBlockerSheet.dismissSheet();
            }
            TrackResponseModel lastTrackResponseModel = trackRideViewModel.getTrackResponse().getValue();
            // The trip amount is rounded half up to a whole number, so 149.5 gives 150 and 149.4
            // gives 149. It is 0 when there is no track response or no payment details.
            int tripAmount = (lastTrackResponseModel != null && lastTrackResponseModel.getPaymentDetails() != null)
                    ? (int) java.lang.Math.round(lastTrackResponseModel.getPaymentDetails().getTripAmount()) : 0;
            InsufficientWalletBalanceData insufficientWalletBalanceData = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(instrumentName)
                    .tripAmount(tripAmount)
                    .insufficientOmBalanceTemplate(instrument.template)
                    .rideStatus(StringUtils.formatRideStatus(trackRideViewModel.getBookingState2()))
                    .walletBalance(balance)
                    .sufficientBalance(sufficientBalance)
                    .upfrontAmount(0)
                    .insufficientOMBalance(instrument.insufficientBalance)
                    .header(instrument.inSufficientBalanceData.header)
                    .subHeader(instrument.inSufficientBalanceData.subHeader)
                    .ctaObject(instrument.inSufficientBalanceData.ctaObject)
                    .instrumentId(PaymentInstrumentUtils.findInstrumentIdByType(instrument.instrumentType))
                    .sourceScreen("track_ride")
                    .build();
            // Kept in the field so the next call can dismiss it.
            walletBlockerSheet = new InsufficientWalletBalanceBlocker(getActivity(), insufficientWalletBalanceData, this);
            walletBlockerSheet.show();
        } else if (PaymentInstrumentUtils.INSTANCE.hasInsufficientBalanceCta(instrument.omInactiveSheet)) {
            AllocationFailureResponse.InsufficientBalanceData omInactiveSheet = instrument.omInactiveSheet;
            // The inactive-wallet sheet carries no trip or balance amounts, only texts, the CTA
            // and the WALLET_INACTIVE reason.
            InsufficientWalletBalanceData insufficientOmData = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(instrumentName)
                    .rideStatus(StringUtils.formatRideStatus(trackRideViewModel.getBookingState2()))
                    .header(omInactiveSheet.header)
                    .subHeader(omInactiveSheet.subHeader)
                    .ctaObject(omInactiveSheet.ctaObject)
                    .sourceScreen("track_ride")
                    .reason("WALLET_INACTIVE")
                    .build();
            walletBlockerSheet = new InsufficientWalletBalanceBlocker(getActivity(), insufficientOmData, this);
            walletBlockerSheet.show();
        } else {
            // The whole response is serialised so the failure can be diagnosed. The dialog is
            // skipped when no dialog helper is set, but the analytics event is still sent.
            String jsonPayload = new Gson().toJson(instrument);
            InsufficientWalletBalanceBlockerAnalytics.Companion.trackGenericFailure(jsonPayload);
            if (alertDialogManager != null) {
                alertDialogManager.showOkMessage(
                        getString(R.string.generic_failure_header),
                        getString(R.string.select_another_pay_mode)
                );
            }
        }
    }

    /**
     * GONE frees the layout space, unlike INVISIBLE. This is a no-op until the actions layout
     * exists.
     */
    private void setPaymentContainerVisible(boolean isVisible) {
        if (ObjectsUtils.isNonNull(this.actionsLayout)) {
            actionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static accessor giving code outside this class access to the private map model.
     */
    static h_2 getMapModel(TrackRideFragment fragment) {
        return fragment.mapModel;
    }

    static void invokeRefreshRideState(TrackRideFragment fragment) {
        fragment.refreshRideState();
    }

    /**
     * Status views are refreshed first, so the icon-only check sees the current state. In
     * icon-only mode just the image remains visible.
     */
    private void switchToIconState() {
        updateStatusViews();
        if (shouldShowIconOnly()) {
            statusTextView.setVisibility(View.GONE);
            statusImageView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            statusDividerView.setVisibility(View.GONE);
        }
    }

    private void setMarkerLayer(MarkerViewController markerController) {
        activeMarkerView = markerController;
    }

    /**
     * The "Type" flag is added only when a card is resolved. Navigation happens either way,
     * possibly with an empty bundle.
     */
    private void openOlaCreditRecovery() {
        OMAttributes.WhichCardEnum creditWhichCard = olaClient.getCreditCardCard(appConfig.getOmAttributes(), appConfig.getOlaCreditBrandDetails().getDisplayText());
        Bundle bundle = new Bundle();
        if (null != creditWhichCard) {
            bundle.putString("Type", creditWhichCard.flag);
        }
        navigator.navigate(TrackRideNavigator.NavigationEvent.OLA_CREDIT_RECOVERY_SOFT, bundle);
    }

    /**
     * Returns early without a ChatInfo. Chat initialisation below uses driverData's chat info,
     * while the channel id comes from this parameter.
     */
    private void openChatScreen(Bundle bundle, ChatInfo chatInfo, boolean inTrip) {

        if (chatInfo == null) {
            return;
        }

        String source;
        if (ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.chatInfo)) {
            ToastExtensionsKt.ignoreMessage("chat enabled--" + driverData.isChatEnabled);
            trackRideViewModel.chatViewModel.initChat(driverData.isChatEnabled, driverData.chatInfo);

        }

        // "trackride" when opened from an active trip, "notification" otherwise.
        if (inTrip) {
            source = "trackride";
        } else {
            source = "notification";
        }

        String driverName = StringUtils.valueOrDefault(bundle.getString("driver_name"), "");
        String driverETAOrPhone;
        String eta;

        // When the driver is on the way, the subtitle reads, for example, "5 min away" for eta
        // value 5 and unit "min", and eta is null. In any other state it shows the vehicle number
        // with eta "Arrived".
        if ("CALL_DRIVER".equals(bundle.getString("booking_state"))) {
            driverETAOrPhone = this.getEtaValue() + " " + this.getEtaUnit() + " away";
            eta = null;
        } else {
            driverETAOrPhone = bundle.getString("vehicle_number");
            eta = "Arrived";
        }

        boolean inLocation = trackRideViewModel.hasInTripLocation();

        String placeholder = trackRideViewModel.getChatPlaceholder(
                inLocation,
                getString(R.string.chat_driver_default_placeholder),
                getString(R.string.chat_driver_intrip_placeholder)
        );

        // Phrase rejects a key the pattern does not contain, so the driver name is substituted
        // only when the placeholder mentions it.
        if (ObjectsUtils.isNotEmpty(placeholder) && placeholder.contains("driver_name")) {

            placeholder = Phrase.from(placeholder)
                    .put("driver_name", driverName)
                    .format()
                    .toString();
        }

        final String driverPhoneNumber = StringUtils.valueOrDefault(trackRideViewModel.getDriverContactNumber(), "");
        final String driverImgUrl = StringUtils.valueOrDefault(trackRideViewModel.getDriverImgUrl(), "");
        final String bookingState = StringUtils.valueOrDefault(trackRideViewModel.getBookingState2(), "");
        // The chat screen's enabled flag is taken from the call-masking-failed state.
        chatEnabled = trackRideViewModel.getCallMaskingFailed();

        // The observer is bound to the view lifecycle, so it is dropped when this fragment's view
        // is destroyed.
        trackRideViewModel.chatViewModel.getConnectionEvents().observe(this.getViewLifecycleOwner(),
                new EventObserver<>((EventHandler<Boolean>) connected -> onChatStatusChanged(connected)));
        clearChatState();
        ChatFragment.Params params = new ChatFragment.Params(trackRideViewModel.getBookingId(),
                driverName,
                driverPhoneNumber,
                driverImgUrl,
                StringUtils.valueOrDefault(driverETAOrPhone, ""),
                eta,
                placeholder,
                bookingState,
                inLocation,
                chatInfo.getChatChannelId(), source, chatEnabled, trackRideViewModel.getCrn());

        ChatFragment chatFragment = ChatFragment.Companion.newInstance(params);
        // Chat is added on top of the current content and put on the back stack, so a back press
        // removes only the chat.
        getFragmentManager().beginTransaction()
                .add(com.razorpay.R.id.container, chatFragment, ChatFragment.Companion.getTag())
                .addToBackStack(ChatFragment.Companion.getTag())
                .commit();
        resetChatStrip();
    }

    /**
     * Created lazily on first use and reused afterwards, so every payment callback reaches the
     * same listener.
     */
    private PaymentListener getPaymentListener() {
        if (paymentManager == null)
        {
            paymentManager = new ExtendedPaymentListener() {

                @Override
                public void onInfo(String title) {

                    // A new non-cancelable sheet is created on each call. It closes only through
                    // its CTA.
                    setSecondarySheet(TrackRideFragment.this,
                            new BottomSheetDialog(requireContext(), R.style.bottomSheetDialogStyle));
                    View etaView = getInflater(TrackRideFragment.this).inflate(R.layout.eta_challenge_bottomsheet, null);
                    getSecondarySheet(TrackRideFragment.this).setContentView(etaView);
                    getSecondarySheet(TrackRideFragment.this).setCancelable(false);
                    getSecondarySheet(TrackRideFragment.this).show();

                    ConfigurationResponse.ChangePaymentDisableDisclaimer eta = getChangePaymentDisclaimer(TrackRideFragment.this);

                    HeroSectionView etaHeroSection = etaView.findViewById(R.id.eta_hero_layout);
                    HeroSectionView.HeroViewUiModel uiModel = new HeroSectionView.HeroViewUiModel();
                    uiModel.placeholderRes = R.drawable.icr_alert;
                    uiModel.title = eta.headerText;
                    String description = eta.subText;
                    // The token is replaced only when both the description and the title are
                    // non-empty. Otherwise the literal token stays in the text.
                    if (ObjectsUtils.isNotEmpty(description) && description.contains("{{instrument_name}}") && ObjectsUtils.isNotEmpty(title)) {
                        description = description.replace("{{instrument_name}}", title);
                    }
                    // getDimension returns pixels as a float, and the value is truncated to an int
                    // line height.
                    etaHeroSection.getTitleView().setLineHeight((int) getResources().getDimension(R.dimen.dk_margin_32));
                    uiModel.iconUrl = eta.imageUrl;
                    uiModel.description = description;
                    etaHeroSection.getLinkView().setVisibility(View.GONE);
                    etaHeroSection.setHeroUiData(uiModel);

                    AppCompatTextView cta = etaView.findViewById(R.id.eta_cta);
                    cta.setText(eta.ctaText);

                    cta.setOnClickListener(v -> {
                                onSheetCtaClicked(v);
                            }

                    );
                }

                private void onSheetCtaClicked(View v) {
                    if (ObjectsUtils.isNonNull(getSecondarySheet(TrackRideFragment.this))) getSecondarySheet(TrackRideFragment.this).dismiss();
                }

                @Override
                public void onNavigate(NavDestination destination, Bundle extras) {
                    applyFlagState(TrackRideFragment.this, false);
                    TrackRideFragment.this.getNavigator().navigateTo(destination, extras);

                }

                @Override
                public void onEnabledChanged(boolean enabled) {
                }

                @Override
                public void onInstrumentSelected(InstrumentItem item, Bundle args) {
                    // Link and UPI actions are recognised by INSTRUMENT_TYPE, ignoring case. Each
                    // maps to its own change-payment flow.
                    if (args != null && "LINKPHONEPEWALLET".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.LINKPHONEPEWALLET);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "LINKAMAZONPAYWALLET".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.LINKAMAZONPAYWALLET);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "LINKPAYTMWALLET".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.LINKPAYTMWALLET);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "CHOOSE_UPI_INTENT".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.SELECT_UPI_INTENT_ACTION);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "SETUP_UPI_ACCOUNT".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.SETUP_UPI_ACCOUNT_ACTION);
                        handleChangePaymentArgs(args);
                    } else if (args != null && !(args.getSerializable("CHANGE_PAYMENT_FLOW") == PaymentFlow.CHANGE
                            && getPaymentInstrument(TrackRideFragment.this) != null
                            && item.mInstrument != null && item.mInstrument.instrumentId != null && item.mInstrument.instrumentId.equalsIgnoreCase(getPaymentInstrument(TrackRideFragment.this).instrumentId))) {
                        setSelectedInstrument(TrackRideFragment.this, item.mInstrument);
                        handleChangePaymentArgs(args);
                    } else {
                        applyFlagState(TrackRideFragment.this, false);
                    }
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onInstrumentRemoved(InstrumentItem item) {
                    // The change flow runs only when changing payment is allowed and the item
                    // differs from the current instrument. Items with visual type 1 are selected
                    // without starting the flow.
                    if (!getCardContainer(TrackRideFragment.this).isChangePaymentDisabled()) {
                        if (null == getPaymentInstrument(TrackRideFragment.this) || null == item.mInstrument || null == item.mInstrument.instrumentId || !item.mInstrument.instrumentId.equalsIgnoreCase(getPaymentInstrument(TrackRideFragment.this).instrumentId)) {
                            setSelectedInstrument(TrackRideFragment.this, item.mInstrument);
                            if (item.getVisualType() != 1) {
                                Bundle args = new Bundle();
                                args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.CHANGE);
                                handleChangePaymentArgs(args);
                            }
                        } else {
                            applyFlagState(TrackRideFragment.this, false);
                        }
                    } else {
                        applyFlagState(TrackRideFragment.this, false);
                    }
                    // Whatever branch ran above, a shown payment card is turned off in prefs and
                    // the feed is refreshed.
                    if (getRideConfig(TrackRideFragment.this).isToShowPaymentCard()) {
                        getRideConfig(TrackRideFragment.this).setPaymentCardInPref(false);
                        getFeedController(TrackRideFragment.this).refresh();
                    }

                }

                @Override
                public void onPaymentResult(String source, String method, String message) {
                    forwardDialogArgs(TrackRideFragment.this, source, method, message);
                }
            };
        }
        return paymentManager;
    }

    /**
     * Skipped when there is no fragment manager, or when a feedback dialog is already visible, so
     * duplicate dialogs are not stacked.
     */
    private void startFeedback2(PayloadDetails payloadDetails, final float rating) {
        if (ObjectsUtils.isNonNull(getFragmentManager())) {
            if (feedbackFragment == null || !feedbackFragment.isVisible()) {
                FeedbackInbox inboxData = InboxCardContainer.populateFeedbackInbox(new FeedbackInbox(), payloadDetails, "track_ride");
                // The rating passed in overrides whatever the populated inbox held.
                inboxData.rating = rating;
                // The inbox is stored in the repository before the fragment is created and shown.
                rideViewModel.getFeedbackRepository().setInbox(inboxData);
                feedbackFragment = FeedbackFragment.newInstance(FeedbackFragment.createArguments(false, rating));
                feedbackFragment.show(getFragmentManager(), "feedback");
                FeedbackAnalytics.trackFeedClicked("track_ride");
            }
        }
    }

}
