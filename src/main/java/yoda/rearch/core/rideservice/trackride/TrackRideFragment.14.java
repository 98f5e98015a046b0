package yoda.rearch.core.rideservice.trackride;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.InfoDetails;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonepeWalletPackageHelper;

import daltetia.TextExtensionsKt;
import daltetia.Track.InTripFtuxCard;
import daltetia.Track.InTripPayCard;
import daltetia.payment.PaymentFlow;
import daltetia.widget.CustomLottieAnimationView;
import java.util.List;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.nogps.NoGpsState;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.CoinsViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.trackride.branding.BrandingViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.AmenitiesCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.BannerCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.BenefitCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.DirectionsCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.DisclaimerCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.DriverTippingCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.MockCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.OffersCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.RatingCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.RideExpCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.SearchCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.VehicleStatCardContainer;
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverContainerData;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.chat.ChatViewModel;
import yoda.rearch.core.rideservice.trackride.payments.TripPaymentViewModel;
import yoda.rearch.core.rideservice.trackride.payments.contracts.PaymentSdkCallback;
import yoda.rearch.feed.source.FeedSource;
import yoda.rearch.feed.source.FeedSourceManager;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;
import com.lorvinor.customer.ui.BackPressListener;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Ride-tracking screen. It builds the feed of card containers for the trip type, shows info strips
 * and direction cards from the track response, and routes payment, pickup-edit, SOS and share
 * actions. It also acts as the listener for several of its own cards and sheets.
 */
public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener, ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener, InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {

    private static final String fixedDropKey = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();


    private TrackRideNavigator.TrackRideActionListener navigator;
    private TrackRideAnalytics analytics;
    private RideServiceViewModel rideViewModel;
    private TrackRideViewModel trackRideViewModel;
    private TrackViewModel cardController;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private DriverContainerData driverData;
    private FeedSourceManager feedSource;
    private View bottomView;
    private Context context;
    private View loadingView, backgroundColorFull, actionView;
    private UpdateLocationInTrack pickupUpdate;
    private InsufficientWalletBalanceBlocker walletBlockerSheet;
    private BottomSheetMessageDialog alertDialogManager;
    private PaymentCardContainer cardContainer;
    private InboxCardContainer discoveryManager;
    private BenefitCardContainer cardContainerBuilder;
    private RideExpCardContainer cardDelegate;
    private DirectionBottomSheet directionCard;
    private MainActivityViewModel mainViewModel7;
    private DirectionBottomSheet.UiModel listenerCallbacks;
    private PaymentSdkCallback paymentContract;
    private String lastPaymentAction;
    private boolean isDestinationSet;
    private WalletBalanceViewModel walletBalanceViewModel;
    private InTripPayCard inTripPayCard;
    private InTripFtuxCard inTripFtuxCard;
    private SosData sosData;
    private com.google.android.material.bottomsheet.c_2 bottomSheetDialog3;
    private CoinsViewModel coinsViewModel;
    private OffersCardContainer cardContainer2;

    //views
    private CustomLottieAnimationView lottieView;
    private AppCompatImageView iconImage, closeButton, avatarImageView;
    private AppCompatTextView dialogTitle, directionText, ctaTextView, carNameText, subtitleText, messageText;
    private View overlayView, footerView, dividerView, directionCard2;
    private CustomerSession appConfig;
    private String dropAddress;

    private final String fareTitleKey;

    /**
     * Creates a TripPaymentViewModel around the callback no matter which class is asked for. It is
     * only correct when used for TripPaymentViewModel. The callback is captured only when the
     * provider first creates the instance; a later get() returns the stored one and ignores the
     * new callback.
     */
    private static class PaymentsViewModelFactory implements ViewModelProvider.Factory {

        private final PaymentSdkCallback callback;

        public PaymentsViewModelFactory(PaymentSdkCallback callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new TripPaymentViewModel(callback);
        }
    }

    /**
     * Like PaymentsViewModelFactory, create() ignores modelClass and always builds a
     * TrackRideViewModel from the captured dependencies, so it fits only that class.
     */
    private static class TrackRideViewModelFactory implements ViewModelProvider.Factory {

        private final RideServiceViewModel rideViewModel;
        private final TripPaymentViewModel tripPaymentViewModel;
        private final ChatViewModel chatViewModel;
        private final BrandingViewModel brandingViewModel;
        private final TrackRideNavigator.TrackRideActionListener navigator;
        private final PickupDirectionNoteManager pickupNoteManager;

        public TrackRideViewModelFactory(RideServiceViewModel rideViewModel,
                                         ChatViewModel chatViewModel,
                                         BrandingViewModel brandingViewModel,
                                         TripPaymentViewModel tripPaymentViewModel,
                                         TrackRideNavigator.TrackRideActionListener navigator,
                                         PickupDirectionNoteManager pickupNoteManager) {
            this.rideViewModel = rideViewModel;
            this.chatViewModel = chatViewModel;
            this.brandingViewModel = brandingViewModel;
            this.tripPaymentViewModel = tripPaymentViewModel;
            this.navigator = navigator;
            this.pickupNoteManager = pickupNoteManager;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new TrackRideViewModel(rideViewModel, chatViewModel, brandingViewModel, tripPaymentViewModel, navigator, pickupNoteManager);
        }
    }


    /**
     * Rebuilds the feed from scratch. T2 trips register ADDRESS_CARD and HELP_AND_CANCEL. Other
     * trips register WEATHER, TRIP_DETAIL, SEARCH and MOCK instead, and list the shared containers
     * in a different sequence. The payment, ride-exp, offers, benefit and inbox containers are
     * fields, so they must be assigned before this runs or null is registered for those keys.
     */
    private void setupFeedSources() {

        // Cleared first so containers from an earlier call, possibly for the other trip type, do
        // not linger next to the new ones.
        feedSource.getEntries().clear();

        // Built in both branches; the weather controller is created every time but registered only
        // for non-T2 trips.
        TrackRideDriverCardsController driverCardController = new TrackRideDriverCardsController(this, analytics, isTripTypeT2());
        WeatherSectionController weatherSectionController = new WeatherSectionController(this);
        DirectionsCardContainer directionsCardController = new DirectionsCardContainer(this);

        if (isTripTypeT2()) {
            feedSource.addContainer(FeedSource.DRIVER, driverCardController);
            feedSource.addContainer(FeedSource.DIRECTIONS, directionsCardController);
            feedSource.addContainer(FeedSource.ADDRESS_CARD, new AddressSectionController(this));
            feedSource.addContainer(FeedSource.DISCLAIMER_CARD, new DisclaimerCardContainer(this));
            feedSource.addContainer(FeedSource.BANNER_CARD, new BannerCardContainer(this));
            feedSource.addContainer(FeedSource.RATING, new RatingCardContainer(this));
            feedSource.addContainer(FeedSource.PAYMENT, this.cardContainer);
            feedSource.addContainer(FeedSource.RIDE_EXP_CARD, this.cardDelegate);
            feedSource.addContainer(FeedSource.OFFERS, this.cardContainer2);
            feedSource.addContainer(FeedSource.MERCHANDISING, new AmenitiesCardContainer(this));
            feedSource.addContainer(FeedSource.VEHICLE_STATS, new VehicleStatCardContainer(this));
            feedSource.addContainer(FeedSource.DRIVER_TIPPING, new DriverTippingCardContainer(this));
            feedSource.addContainer(FeedSource.BENEFIT_CARD, this.cardContainerBuilder);
            feedSource.addContainer(FeedSource.INBOX, this.discoveryManager);
            feedSource.addContainer(FeedSource.HELP_AND_CANCEL, new HelpAndCancelContainer(this));
        } else {
            feedSource.addContainer(FeedSource.WEATHER, weatherSectionController);
            feedSource.addContainer(FeedSource.DRIVER, driverCardController);
            feedSource.addContainer(FeedSource.BANNER_CARD, new BannerCardContainer(this));
            feedSource.addContainer(FeedSource.PAYMENT, this.cardContainer);
            feedSource.addContainer(FeedSource.RIDE_EXP_CARD, this.cardDelegate);
            feedSource.addContainer(FeedSource.DIRECTIONS, directionsCardController);
            feedSource.addContainer(FeedSource.DISCLAIMER_CARD, new DisclaimerCardContainer(this));
            feedSource.addContainer(FeedSource.TRIP_DETAIL, new TripDetailsController(this));
            feedSource.addContainer(FeedSource.SEARCH, new SearchCardContainer(this));
            feedSource.addContainer(FeedSource.RATING, new RatingCardContainer(this));
            feedSource.addContainer(FeedSource.OFFERS, this.cardContainer2);
            feedSource.addContainer(FeedSource.MERCHANDISING, new AmenitiesCardContainer(this));
            feedSource.addContainer(FeedSource.VEHICLE_STATS, new VehicleStatCardContainer(this));
            feedSource.addContainer(FeedSource.DRIVER_TIPPING, new DriverTippingCardContainer(this));
            feedSource.addContainer(FeedSource.BENEFIT_CARD, this.cardContainerBuilder);
            feedSource.addContainer(FeedSource.INBOX, this.discoveryManager);
            feedSource.addContainer(FeedSource.MOCK, new MockCardContainer(this));
        }
    }

    /**
     * Share drop and share pickup markers use the point layout. Every other key, including
     * "track_intrip_drop", falls back to the drop layout. A null key throws from the string
     * switch.
     */
    private int getMarkerLayout(String str) {
        int layout = R.layout.intrip_drop_marker;
        switch (str) {
            case "track_intrip_share_drop":
            case "track_intrip_share_pickup":
                layout = R.layout.intrip_point_marker;
                break;
            case "track_intrip_drop":
            default:
                break;
        }
        return layout;
    }

    /**
     * The wallet blocker sheet is dismissed first, whatever the outcome. Success and unmatched
     * failures then do nothing more.
     */
    private void handlePaymentResult(Intent intent) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        PaymentResultData paymentResult = PaymentResultParser.parseResult(intent);
        // Any pending result goes to the change-payment flow.
        if (paymentResult.isPending()) {
            setPaymentOptions(PaymentFlow.CHANGE);
        } else if (paymentResult.isPending() && "payment_sheet".equalsIgnoreCase(paymentResult.getShowScreen())) {
            cardContainer.onChangePaymentClicked();
        } else if (paymentResult.isFailure()) {
            if ("phonepe_play_store".equalsIgnoreCase(paymentResult.getShowScreen())) {
                // Failure sending the user to the store needs appConfig and its configuration to
                // be set, since the package name comes from there.
                PhonepeWalletPackageHelper.openPlayStore(getActivity(), appConfig.getConfigurationResponse().getPhonepePackage());
            } else if ("payment_sheet".equalsIgnoreCase(paymentResult.getShowScreen())) {
                cardContainer.onChangePaymentClicked();
            }
        }
    }


    /**
     * Dropping the reference lets the next request create a fresh sheet instead of reusing a
     * dismissed one.
     */
    private void onBottomSheetDismissed(DialogInterface dialogInterface) {
        bottomSheetDialog3 = null;
    }

    private void startLiveLocationService(Intent intent) {

        // isAdded() guards getActivity(), which would be null on a detached fragment. The service
        // starts only when shouldStartLiveLocation() agrees.
        if (isAdded() && shouldStartLiveLocation()) {
            OLog.info("LIVE_LOCATION startService");
            getActivity().startService(intent);
        }
    }

    /**
     * The Boolean is unboxed, so null throws. With no track response the button is left as it is.
     * With a response, no error refits the map and hides the button, and an error shows it.
     */
    private void updateCloseButton(Boolean hasError){
        if(!hasError && ObjectsUtils.isNonNull(trackRideViewModel.getTrackResponse().getValue())) {
            fitMapToTrackRide(trackRideViewModel.getTrackResponse().getValue());
            closeButton.setVisibility(View.GONE);

        } else if(ObjectsUtils.isNonNull(trackRideViewModel.getTrackResponse().getValue()))
            closeButton.setVisibility(View.VISIBLE);
    }

    private void showSosResult(SosResponse response){
        // A dialog appears only for a response with a non-empty header. Missing CTA text falls
        // back to "OK", and a missing icon URL to an empty string. Anything else dismisses the
        // current dialog.
        if(response != null && ObjectsUtils.isNonEmpty(response.getHeader())){
            SafetyAnalytics.trackSosSubmitted();
            alertDialogManager.showMessageWithImageAndTitle(response.getHeader(), response.getText(),
                    ObjectsUtils.isNonEmpty(response.getCtaText())?response.getCtaText():"OK", ObjectsUtils.isNonEmpty(response.getIconUrl())?response.getIconUrl():"", R.drawable.ic_dialog_success);
            // Closing the success dialog also removes the top snackbar.
            alertDialogManager.setCloseListener(()->dismissTopSnackbar());
        }else alertDialogManager.dismissDialog();
    }

    /**
     * Shows the info strips and direction card for the current track response. All five views are
     * hidden first, so a card missing from the new list does not stay on screen from the previous
     * update.
     */
    private void updateInfoCards() {
        // update info cards
        List<TrackResponseModel.InfoCard> infoList = trackRideViewModel.getInfoCards();
        overlayView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        directionCard2.setVisibility(View.GONE);
        if (ObjectsUtils.hasItems(infoList)) {
            String preferredCard = trackRideViewModel.getInfoCardPriority();
            // Cards are applied in list order and later ones overwrite earlier visibility. For
            // example, with no preferred card and a list of kyc then promotion, the overlay is
            // shown and then hidden again, and only the promotion footer stays visible.
            for (TrackResponseModel.InfoCard info : infoList) {
                // Cards with a null or empty template are skipped, and templates not named in the
                // switch are ignored.
                if (ObjectsUtils.isNonEmpty(info.getTemplate())) {
                    switch (info.getTemplate()) {
                        case "promotion":
                        case "kyc":
                        case "pwa": {
                            // a template is shown only when no card is preferred or it is the preferred one
                            if ((TextUtils.isEmpty(preferredCard) || "pwa".equals(preferredCard))
                                    && "pwa".equals(info.getTemplate())) {
                                overlayView.setVisibility(View.GONE);
                                footerView.setVisibility(View.GONE);
                                actionView.setVisibility(View.VISIBLE);
                                analytics.trackPwaPromotionStripShown("track_ride", info.getTemplate(), info.getType());
                                ConfigurationResponse.TabMetaDeta tabMetaData = getTabMetaData(info.getType());
                                // With no tab metadata or no redirection URL, the subtitle loses
                                // its compound drawables.
                                if (tabMetaData == null || !ObjectsUtils.isNonEmpty(tabMetaData.redirectionUrl)) {
                                    subtitleText.setCompoundDrawables(null, null, null, null);
                                }
                                subtitleText.setText(info.getText());
                                // Color.parseColor throws on a malformed string, hence the hex
                                // check. If the check fails, the text keeps whatever color it had
                                // before.
                                if (ObjectsUtils.isNonEmpty(info.getTextColor()) && TextExtensionsKt.isHexColor(info.getTextColor())) {
                                    subtitleText.setTextColor(Color.parseColor(info.getTextColor()));
                                }
                            } else if ((TextUtils.isEmpty(preferredCard) || "promotion".equals(preferredCard))
                                    && "promotion".equals(info.getTemplate())) {
                                analytics.trackPromotionStripShown();
                                overlayView.setVisibility(View.GONE);
                                footerView.setVisibility(View.VISIBLE);
                                actionView.setVisibility(View.GONE);
                                carNameText.setText(info.getText());
                                if (ObjectsUtils.isNonEmpty(info.getTextColor()) && TextExtensionsKt.isHexColor(info.getTextColor())) {
                                    carNameText.setTextColor(Color.parseColor(info.getTextColor()));
                                }
                                if (ObjectsUtils.isNonEmpty(info.getImageUrl())) {
                                    // The placeholder and the error image are the same resource.
                                    GlideHelper.withFragment(this).load(info.getImageUrl()).placeholder(2131232820).error(2131232820).into(avatarImageView);
                                }
                            } else if ((TextUtils.isEmpty(preferredCard) || "kyc".equals(preferredCard))
                                    && "kyc".equals(info.getTemplate())) {
                                // With no CTA URL, the KYC text loses its compound drawables.
                                if (!ObjectsUtils.isNonEmpty(info.getCtaUrl())) {
                                    messageText.setCompoundDrawables(null, null, null, null);
                                }
                                messageText.setText(info.getText());
                                if (ObjectsUtils.isNonEmpty(info.getTextColor()) && TextExtensionsKt.isHexColor(info.getTextColor())) {
                                    messageText.setTextColor(Color.parseColor(info.getTextColor()));
                                }
                                overlayView.setVisibility(View.VISIBLE);
                                footerView.setVisibility(View.GONE);
                                actionView.setVisibility(View.GONE);
                            }

                            break;
                        }
                        // A direction card sets the text and shows the divider. It does not hide
                        // any of the strips.
                        case "direction":
                            directionText.setText(info.getText());
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                        case "direction_card": {
                            dialogTitle.setText(info.getText());
                            ctaTextView.setText(info.getSubText());
                            startWalkInAnimation(lottieView);
                            directionCard2.setVisibility(View.VISIBLE);
                            // The bottom sheet is created once and reused for later direction
                            // cards. Only its content is re-rendered.
                            if (!ObjectsUtils.isNonNull(directionCard)) {
                                directionCard = new DirectionBottomSheet(context);
                            }
                            // Without info card details the sheet keeps its last rendered model.
                            if (ObjectsUtils.isNonNull(info.getInfoCardInfo())) {
                                listenerCallbacks = new DirectionBottomSheet.UiModel(info.getInfoCardInfo().getHeaderTxt(),
                                        info.getInfoCardInfo().getSubHeaderTxt(),
                                        info.getInfoCardInfo().getFooterTxt(),
                                        info.getInfoCardInfo().getCta(),
                                        info.getInfoCardInfo().getSubHeaderImg(),
                                        info.getInfoCardInfo().getFooterImg(), info.getInfoCardInfo().getInfoCardBodyList());
                                if (ObjectsUtils.isNonNull(directionCard))
                                    directionCard.render(listenerCallbacks);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-level accessor so other classes can reach this private view.
     */
    static View getBackgroundColorFull(TrackRideFragment fragment) {
        return fragment.backgroundColorFull;
    }

    /**
     * Package-level entry point into the private subscribeRideUpdates().
     */
    static void callSubscribeRideUpdates(TrackRideFragment fragment) {
        fragment.subscribeRideUpdates();
    }

    /**
     * Wallet, ride, chat, map, main and coins view models are scoped to the activity and shared
     * with other screens. Branding, trip payment, track ride and the card controller are scoped to
     * this fragment. paymentContract and navigator must be set before this runs, because the
     * factories capture them. The observer below uses getViewLifecycleOwner(), which throws before
     * the view exists, so this must run after the view is created.
     */
    private void initViewModels() {
        walletBalanceViewModel = new ViewModelProvider(requireActivity()).get(WalletBalanceViewModel.class);
        rideViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        ChatViewModel chatViewModel = ViewModelProviders.of(requireActivity()).get(ChatViewModel.class);
        BrandingViewModel brandingViewModel = ViewModelProviders.of(this).get(BrandingViewModel.class);
        // Created before trackRideViewModel because it is passed into that view model's factory.
        TripPaymentViewModel tripPaymentViewModel = ViewModelProviders.of(this, new PaymentsViewModelFactory(paymentContract)).get(TripPaymentViewModel.class);
        PickupDirectionNoteManager pickupDirectionNoteManager = PickupDirectionNoteManager.Companion.getInstanceFor(getContext());
        trackRideViewModel = ViewModelProviders.of(this,
                new TrackRideViewModelFactory(
                        rideViewModel, chatViewModel, brandingViewModel, tripPaymentViewModel, navigator, pickupDirectionNoteManager)).get(TrackRideViewModel.class);

        cardController = new ViewModelProvider(this, new ViewModelProvider.Factory() {
                    @NonNull
                    @Override
                    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                        // Only TrackViewModel, or a supertype of it, may be requested; anything
                        // else throws.
                        if (modelClass.isAssignableFrom(TrackViewModel.class)) {
                            return (T) new TrackViewModel(getRideViewModel(TrackRideFragment.this));
                        }
                        throw new IllegalArgumentException("Unknown ViewModel class");
                    }
                }
        ).get(TrackViewModel.class);

        mapViewModel = ViewModelProviders.of(requireActivity()).get(MapViewModel.class);
        olaMapViewModel = ViewModelProviders.of(requireActivity()).get(OlaMapViewModel.class);
        mainViewModel7 = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        // Takes whatever the booking repository holds right now, which may be null if its values
        // were never set.
        trackRideViewModel.setSession(BookingRepository.getInstance().getBookingIdLive().getValue(), BookingRepository.getInstance().getContactLive().getValue());
        inTripPayCard = new InTripPayCard(getContext());
        inTripFtuxCard = new InTripFtuxCard(getContext());
        NoGpsState.INSTANCE.getPromptData().observe(getViewLifecycleOwner(), this::onLocationEnabled);
        coinsViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CoinsViewModel();
            }
        }).get(CoinsViewModel.class);
    }

    /**
     * Resolves type to instrument id, then to the instrument, then to its JSON form.
     */
    private String getInstrumentJsonByType(String type) {
        String gson = PaymentInstrumentUtils.toJson5(PaymentInstrumentUtils
                .findInstrumentById(PaymentInstrumentUtils.findInstrumentIdByType(type)));
        return gson;
    }

    /**
     * Clears route overlays whenever canShowPaymentCard() flips, and again whenever a new
     * pickup-update status arrives.
     */
    private void handlePickupUpdate() {

        final boolean isDestinationSet = canShowPaymentCard();
        if (this.isDestinationSet != isDestinationSet) {
            this.isDestinationSet = isDestinationSet;
            clearRouteOverlays();
        }
        pickupUpdate = trackRideViewModel.getUpdateLocationAlt();
        // With no pickup update, only the flag above is refreshed.
        if (pickupUpdate == null) return;

        String action = pickupUpdate.getStatus();
        // lastPaymentAction holds the last status handled. A repeat of it, compared
        // case-insensitively, is ignored, so analytics and the failure dialog fire once per
        // change. Statuses other than success and failure are still recorded and still clear
        // overlays.
        if (ObjectsUtils.isNonEmpty(action) && !action.equalsIgnoreCase(lastPaymentAction)) {
            clearRouteOverlays();
            lastPaymentAction = action;
            switch (action) {
                case "success":
                    analytics.trackPickupLocationChanged(trackRideViewModel.getBookingId(), true);
                    break;
                case "failure":
                    analytics.trackPickupLocationChanged(trackRideViewModel.getBookingId(), false);
                    showAlertDialog(getString(R.string.edit_pickup_failure_text), getString(R.string.edit_pickup_failure_desc));
                    break;
            }
        }
    }

    /**
     * Same reset as onBottomSheetDismissed, so the next request builds a new sheet.
     */
    private void onSecondarySheetDismissed(DialogInterface dialogInterface) {
        bottomSheetDialog3 = null;
    }


    /**
     * Marks the search bar as the source of the pickup edit.
     */
    private void startEditPickupFromSearch(){
        startEditPickup("search_bar");
    }

    /**
     * The share action carries the trip id under "share_text". It does nothing when driver data or
     * its navigator is missing.
     */
    private void shareTrip() {
        if (ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.navigator)) {
            Bundle bundle = new Bundle();
            bundle.putString("share_text", driverData.tripId);
            driverData.navigator.onAction(TrackRideNavigator.TrackRideAction.SHARE, bundle);
        }
    }

    /**
     * Shown only when the configuration, its emergency config and the call-police confirmation are
     * all present; otherwise the call is a silent no-op.
     */
    private void showEmergencyCallConfirmation() {
        ConfigurationResponse configuration = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configuration != null) {
            ConfigurationResponse.EmergencyConfig emergencyConfig = configuration.emergencyConfig;
            if (emergencyConfig != null) {
                InfoDetails details = emergencyConfig.callPoliceConfirmation;
                if (details != null) {
                    SafetyAnalytics.trackCallPoliceShown();
                    // Set before the dialog is shown and before the listener is attached.
                    alertDialogManager.setDismissLocked(true);
                    alertDialogManager.showCustomMessage(details.getText(), details.getSubText(), details.getPositiveCta(),
                            details.getNegativeCta(), details.getIconUrl(), R.drawable.ic_placeholder_medium, true);

                    alertDialogManager.setActionListener(new BottomSheetMessageDialog.ActionListener() {
                        @Override
                        public void onFirstAction() {
                            SafetyAnalytics.trackCallPoliceCancelled();
                            getParentCallback(TrackRideFragment.this).dismissDialog();
                        }

                        @Override
                        public void onSecondAction() {
                            getParentCallback(TrackRideFragment.this).showLoader();
                            SafetyAnalytics.trackCallPoliceConfirmed();
                            toggleSheet(TrackRideFragment.this, true);
                        }

                    });
                    alertDialogManager.setCancelableState(true);
                }
            }
        }
    }
}
