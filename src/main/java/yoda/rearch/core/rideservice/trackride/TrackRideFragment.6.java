package yoda.rearch.core.rideservice.trackride;

import android.content.Context;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.mqttbrokermodel.BrokerDetails;
import com.lorvinor.mqttbrokermodel.MqttBrokerModel;
import com.lorvinor.mqttbrokermodel.MqttParams;
import com.lorvinor.viewpagerdotsindicator.DotsIndicator;
import daltetia.widget.CurvedView;
import daltetia.widget.CustomLottieAnimationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import quanolor.clicklistener.DebounceClickListener;
import yoda.payment.model.Instrument;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.model.SafetyCardsAdapter;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.ui.topsnackbar.ConnectivitySnackbarManager;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

/**
 * In-trip tracking screen. It binds the bottom sheet, map markers, safety cards and payment card,
 * and listens for back presses, debounced clicks, connectivity changes and wallet-blocker clicks.
 */
public class TrackRideFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        ConnectivityListener, PaymentCard.TimerListener, MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, PaymentCard.CoinsListener {
    private View headerView;
    private CoordinatorLayout showProgress;
    private FrameLayout bottomSheetContainer;
    private CardView cardView;
    ConstraintLayout bottomPanelLayout;
    private ConstraintLayout mainContainer;
    private DotsIndicator dotsIndicator;
    private ViewPager2 cardPager;
    private SafetyCardsAdapter cardAdapter;
    private AppCompatButton gotItButton;
    private AppCompatTextView etaTextView;
    private AppCompatImageView actionImage;
    private LinearLayout bottomCardLayout;
    private AppCompatImageView closeButton, animatedImage;

    private View
            detailView,
            progressView;
    private AppCompatTextView fareTextView, etaLabelTextView;
    private AppCompatTextView otpTextT2;
    private AppCompatTextView dropTextView;
    private FrameLayout bottomCardFrame;
    private EpoxyRecyclerView epoxyRecyclerView;
    private LinearLayoutManager bottomSheetLayoutManager;
    private RideServiceViewModel rideViewModel;
    private TrackRideViewModel trackRideViewModel;
    /**
     * Latched to true by updatePeekState the first time the view is reported visible. It is never
     * reset here, so that trigger fires only once.
     */
    private boolean isRouteDrawn;
    private LiveData<MarkerObject> markerLiveData;
    private RecyclerView brandingList;
    private AppCompatImageView brandingImage;
    private TextSwitcher brandingSwitcher;
    private View brandingView;
    private Instrument selectedInstrument;
    private DeepLinkInfo deepLinkInfo;
    private PreCancelResponse preCancelResponse;
    private PaymentCardContainer cardContainer;

    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private MainActivityViewModel mainViewModel7;

    /**
     * One-shot flag. updatePeekState sets it back to false when it uses it, so each true value
     * causes at most one wallet-balance request.
     */
    private boolean isMapLoaded;

    private MarkerMover mapMarkerHelper;
    private MarkerViewController currentLocationData = null;
    private LiveData<MarkerViewController> markerControllerLiveData;
    private LiveData<MarkerViewController> cabMarkerLiveData;
    private CabMarkerManager cabMarkerManager;
    private BottomSheetMessageDialog alertDialogManager;
    private String pickupAddress;
    private View bottomOverlayView, backgroundColor, backgroundColorFull;
    private Context context;
    private NestedScrollView bottomSheetScroll;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private Group contentGroup;
    private View
            overlayView,
            footerView,
            dividerView,
            actionView,
            bannerView,
            directionCard2,
            bottomPanel,
            vpaAcceptanceLayout;
    private AppCompatTextView acceptanceTimeLeft;
    private CustomLottieAnimationView walkingPersonLottie;
    private AppCompatTextView
            messageText,
            carNameText,
            subtitleText,
            cancelTextView,
            headerText,
            directionText,
            directionText2,
            subtitleText1;
    private CurvedView curvedView;
    private AppCompatImageView
            iconImage,
            closeButton2,
            avatarImageView,
            callImageView;
    private LottieAnimationView loadingAnimation;
    private ShimmerFrameLayout shimmerLayout;
    private View loadingView;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    /**
     * All three are in pixels and are set in bindViews.
     */
    private int maxSheetHeight, collapsedPeekHeight, fullSheetHeight;
    private LinearLayout pipTextLayout;
    private TextView etaText2, pipSubtext;

    /**
     * Returns null, not an empty list, when there is no nearby-locations event or the event holds
     * no data. The event data is cast to ArrayList without a check, so any other type throws
     * ClassCastException.
     */
    private List<WayPointsDetails> getWayPoints() {
        ArrayList nLocationList = rideViewModel.getNearbyLocationsEventLive().getValue() != null ?
                ((ArrayList) ((Event) rideViewModel.getNearbyLocationsEventLive().getValue()).getData()) : null;
        if (null != nLocationList) {
            return trackRideViewModel.toWayPointsDetails(nLocationList);
        }
        return null;
    }

    /**
     * Dereferences mainViewModel7, olaMapViewModel and getActivity(). They must be set, and the
     * fragment attached, before this runs.
     */
    private void bindViews(View view) {
        context = view.getContext();
        mainContainer = view.findViewById(com.razorpay.R.id.constraintLayout);
        etaText2 = view.findViewById(R.id.pip_text_view);
        pipSubtext = view.findViewById(R.id.pip_subtext_view);
        pipTextLayout = view.findViewById(R.id.pip_text_layout);
        progressView = view.findViewById(R.id.pip_ride_completed);
        bannerView = view.findViewById(R.id.pip_driver_cancelled);
        fareTextView = view.findViewById(R.id.tv_otp);
        etaLabelTextView = view.findViewById(R.id.tv_otp_text);
        headerView = view.findViewById(R.id.otp_container);
        headerView.setOnClickListener(this);
        otpTextT2 = view.findViewById(R.id.tv_otp_t2);
        dropTextView = view.findViewById(R.id.tv_otp_text_t2);
        bottomPanel = view.findViewById(R.id.dragBar);
        curvedView = view.findViewById(R.id.bottomSheetNotch);

        detailView = view.findViewById(R.id.otp_container_t2);
        fareTextView.setOnClickListener(this);
        otpTextT2.setOnClickListener(this);
        bottomSheetLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean r() {
                return false;
            }
        };
        epoxyRecyclerView = view.findViewById(R.id.bottom_sheet_epoxy_rv);
        backgroundColor = view.findViewById(R.id.background_color);
        backgroundColorFull = view.findViewById(R.id.background_color_full);
        epoxyRecyclerView.setLayoutManager(bottomSheetLayoutManager);
        epoxyRecyclerView.setHasFixedSize(false);
        // The first and last items get only partial insets so the list can sit flush with the
        // sheet edges. A one-item list takes the first-item branch, so it never gets the bottom
        // inset.
        epoxyRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.k0(view);
                // This is the index of the last item, not the count. With 5 items it is 4:
                // positions 0 and 4 use the edge rules and 1 to 3 get the full inset. getAdapter()
                // must be non-null here.
                int itemCount = parent.getAdapter().getItemCount() - 1;
                if (itemPosition == 0) {
                    int itemSize = (int) StringUtils.dpToPx(getResources().getDimension(R.dimen.dk_margin_3));
                    outRect.top = 0;
                    // Side insets on the first item apply only to T2 trips. Other trips keep it
                    // edge to edge.
                    outRect.left = TrackRideFragment.isTripTypeT2(TrackRideFragment.this) ? itemSize : 0;
                    outRect.bottom = 0;
                    outRect.right = TrackRideFragment.isTripTypeT2(TrackRideFragment.this) ? itemSize : 0;
                } else if (itemPosition == itemCount) {
                    int itemSize = (int) StringUtils.dpToPx(getResources().getDimension(R.dimen.dk_margin_3));
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;

                    // The bottom gap after the last item is added only for non-T2 trips.
                    outRect.bottom = !TrackRideFragment.isTripTypeT2(TrackRideFragment.this) ? itemSize : 0;
                } else {
                    int itemSize = (int) StringUtils.dpToPx(getResources().getDimension(R.dimen.dk_margin_3));
                    outRect.top = 0;
                    outRect.left = itemSize;
                    outRect.right = itemSize;
                    outRect.bottom = itemSize;
                }
            }
        });
        showProgress = view.findViewById(R.id.top_parent);
        actionImage = view.findViewById(R.id.profile_icon);
        bottomCardFrame = view.findViewById(R.id.ride_sos_emergency);
        bottomOverlayView = view.findViewById(R.id.ride_safety_anim_frame);
        cancelTextView = view.findViewById(R.id.tv_emergency);
        cancelTextView.setOnClickListener(this);
        iconImage = view.findViewById(R.id.share_icon);
        iconImage.setOnClickListener(this);

        headerText = view.findViewById(R.id.tv_safety);
        headerText.setOnClickListener(this);
        bottomCardLayout = view.findViewById(R.id.container_button);
        closeButton = view.findViewById(R.id.current_btn);
        view.findViewById(R.id.profile_icon).setOnClickListener(TrackRideFragment.this);
        closeButton.setOnClickListener(TrackRideFragment.this);


        overlayView = view.findViewById(R.id.container_black_strip);
        footerView = view.findViewById(R.id.container_promotion_strip);
        dividerView = view.findViewById(R.id.container_green_strip);
        directionCard2 = view.findViewById(R.id.container_direction_card);
        directionText2 = view.findViewById(R.id.direction_card_text);
        subtitleText1 = view.findViewById(R.id.direction_card_subtext);
        walkingPersonLottie = view.findViewById(R.id.walking_man);

        dividerView.setOnClickListener(this);
        directionCard2.setOnClickListener(this);
        messageText = view.findViewById(R.id.tv_message);
        overlayView.setOnClickListener(this);
        carNameText = view.findViewById(R.id.tv_promotion_message);
        avatarImageView = view.findViewById(R.id.promotion_image);
        footerView.setOnClickListener(this);
        actionView = view.findViewById(R.id.container_promotion_strip_square);
        subtitleText = view.findViewById(R.id.promo_square_tv_message);
        actionView.setOnClickListener(this);

        directionText = view.findViewById(R.id.tv_direction);
        closeButton2 = view.findViewById(R.id.btn_navigate);
        closeButton2.setOnClickListener(this);
        callImageView = view.findViewById(R.id.btn_live_location);
        callImageView.setOnClickListener(this);
        callImageView.setVisibility(View.GONE);
        shimmerLayout = view.findViewById(R.id.shimmer_loader);
        loadingView = view.findViewById(R.id.shimmer_layout);
        contentGroup = view.findViewById(R.id.loaded_group);
        alertDialogManager = new BottomSheetMessageDialog(context);
        bottomSheetContainer = view.findViewById(R.id.inTripPaymentLayout);
        brandingView = view.findViewById(R.id.branding_view);
        brandingSwitcher = view.findViewById(R.id.tv_branding_text);
        brandingImage = view.findViewById(R.id.img_branding);
        setupTextSwitcherAnimations(brandingSwitcher);
        brandingList = view.findViewById(R.id.feature_list);
        bottomSheetScroll = view.findViewById(R.id.bottomsheet_scroll);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetScroll);
        // The sheet cannot be swiped fully hidden. It stays between its peek height and expanded
        // state.
        bottomSheetBehavior.setHideable(false);
        // 282 is a dp value converted to pixels for the device.
        collapsedPeekHeight = (int) StringUtils.dpToPx(282);
        // The sheet may use the screen height minus the minimum map height reserved above it. For
        // example, a 2000 px screen with a 400 px reserve gives 1600.
        maxSheetHeight = DeviceInfo.getScreenHeight() - getActivity().getResources().getDimensionPixelSize(R.dimen.discovery_min_map_port);
        // Same calculation with the T2 map reserve, so T2 trips can use a different sheet height.
        fullSheetHeight = DeviceInfo.getScreenHeight() - getActivity().getResources().getDimensionPixelSize(R.dimen.track_t2_min_map_port);
        bottomSheetBehavior.setPeekHeight(collapsedPeekHeight);
        // The field is read at this moment. A callback assigned after bindViews runs is not
        // registered.
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        if (mainViewModel7.isOlaMapEnabled()) {
            olaMapViewModel.setInPipMode(false);
            // Must follow setPeekHeight. The map padding is taken from the collapsed sheet height
            // so map content stays above the sheet.
            olaMapViewModel.setBottomPadding(bottomSheetBehavior.getPeekHeight());
        }

        vpaAcceptanceLayout = view.findViewById(R.id.vpa_acceptance_layout);
        acceptanceTimeLeft = vpaAcceptanceLayout.findViewById(R.id.acceptance_time_left);

        cabMarkerManager = new CabMarkerManager(view.getContext(), mapViewModel, this);

        // Runs before the safety-card views below are looked up. setupCards must not rely on
        // bottomPanelLayout, cardView, cardPager or the other fields bound after this line.
        setupCards();

        bottomPanelLayout = view.findViewById(R.id.safetyCardLayout);
        cardView = view.findViewById(R.id.safetyCardView);
        dotsIndicator = view.findViewById(R.id.dots_indicator);
        cardPager = view.findViewById(R.id.view_pager2);
        cardAdapter = new SafetyCardsAdapter(requireContext());
        gotItButton = view.findViewById(R.id.btnSafetyGotIt);
        etaTextView = view.findViewById(R.id.tv_safety_temp);
        animatedImage = view.findViewById(R.id.image_arrow);
        etaTextView.setOnClickListener(this::onSafetyClicked);
        gotItButton.setOnClickListener(this::onGotItClicked);
        bottomPanelLayout.setOnClickListener(this::onOutsideClicked);

    }

    private void onGotItClicked(View view) {
        showBanner("GOT_IT_CLICKED");
    }

    /**
     * The listener is held through a WeakReference, so the pending balance fetch does not keep it
     * from being garbage collected. Each call creates a new loader.
     */
    private void registerPaymentListener(WeakReference<BalanceLoadListener> listenerWeakReference) {
        OlaMoneyBalanceLoader olaMoneyBalanceLoader = new OlaMoneyBalanceLoader(requireContext());
        olaMoneyBalanceLoader.fetchBalance(listenerWeakReference);
    }

    /**
     * getViewLifecycleOwner() throws IllegalStateException when the fragment has no view, so call
     * this only while the view exists.
     */
    private void releaseResources() {
        if (ObjectsUtils.isNonNull(cabMarkerLiveData) && ObjectsUtils.isNonNull(cabMarkerLiveData.getValue())) {
            // The cab marker's timeout is fired before its observers are detached.
            cabMarkerLiveData.getValue().fireTimeout();
            cabMarkerLiveData.removeObservers(getViewLifecycleOwner());
        }

        if (ObjectsUtils.isNonNull(currentLocationData)) {
            currentLocationData.fireTimeout();
            // Cleared after firing so a second call does not fire the timeout again.
            currentLocationData = null;
        }

        if (this.markerLiveData != null && markerLiveData.getValue() != null) {
            // Only the marker's contents are cleared. The LiveData itself stays in place.
            markerLiveData.getValue().clear();
        }

        clearMarkers2();
    }

    private void stopLiveTracking() {
        trackRideViewModel.paymentController.stop();
    }

    private String getDropEventName() {
        return isParcelRide() ? "track_drop_parcel" : "track_drop";
    }


    /**
     * Copies the live-location response into the broker model type. Returns null when the response
     * or its live location is missing. A missing primary or secondary broker is left unset rather
     * than failing the whole model.
     */
    private MqttBrokerModel buildMqttModel(LiveLocationResponse liveLocationResponse) {
        LiveLocationResponse.LiveLocation mqttData = null;

        if (null == liveLocationResponse) {
            return null;
        }

        MqttBrokerModel mqttBrokerModel = new MqttBrokerModel();
        mqttData = liveLocationResponse.getLiveLocation();
        if (null == mqttData) {
            return null;
        }

        LiveLocationResponse.BrokerDetails2 primaryBrokerData = mqttData.getPrimaryBroker();

        // Copied field by field because the response and broker types differ. A new broker field
        // must be added here and in the secondary block below.
        if (primaryBrokerData != null) {
            BrokerDetails localBrokerObj = new BrokerDetails();
            localBrokerObj.setChannelId(primaryBrokerData.getChannelId());
            localBrokerObj.setClientId(primaryBrokerData.getClientId());
            localBrokerObj.setHost(primaryBrokerData.getHost());
            localBrokerObj.setUid(primaryBrokerData.getUid());
            localBrokerObj.setCode(primaryBrokerData.getCode());
            localBrokerObj.setPubTopic(primaryBrokerData.getPubTopic());
            localBrokerObj.setSubTopic(primaryBrokerData.getSubTopic());
            localBrokerObj.setPort(primaryBrokerData.getPort());
            localBrokerObj.setProtocol(primaryBrokerData.getProtocol());
            mqttBrokerModel.setPrimaryBroker(localBrokerObj);
        }

        LiveLocationResponse.BrokerDetails2 secondaryBrokerData = mqttData.getSecondaryBroker();
        if (secondaryBrokerData != null) {
            BrokerDetails secondaryBrokerObj = new BrokerDetails();
            secondaryBrokerObj.setHost(secondaryBrokerData.getHost());
            secondaryBrokerObj.setUid(secondaryBrokerData.getUid());
            secondaryBrokerObj.setCode(secondaryBrokerData.getCode());
            secondaryBrokerObj.setPubTopic(secondaryBrokerData.getPubTopic());
            secondaryBrokerObj.setSubTopic(secondaryBrokerData.getSubTopic());
            secondaryBrokerObj.setChannelId(secondaryBrokerData.getChannelId());
            secondaryBrokerObj.setClientId(secondaryBrokerData.getClientId());
            secondaryBrokerObj.setPort(secondaryBrokerData.getPort());
            secondaryBrokerObj.setProtocol(secondaryBrokerData.getProtocol());
            mqttBrokerModel.setSecondaryBroker(secondaryBrokerObj);
        }

        // These are copied whether or not they are null.
        mqttBrokerModel.setConnectionRetryCount(mqttData.getConnectionRetryCount());
        mqttBrokerModel.setBufferMaxDuration(mqttData.getBufferMaxDuration());
        mqttBrokerModel.setValidTill(mqttData.getValidTill());
        mqttBrokerModel.setStopConnection(mqttData.getStopConnection());
        mqttBrokerModel.setMetadata(mqttData.getMetadata());

        MqttParams mqttParamsModel = toMqttParams(mqttData.getMqttParams());
        // Params are set only when the conversion produces a value, so the model's default is kept
        // otherwise.
        if (mqttParamsModel != null) {
            mqttBrokerModel.setMqttParams(mqttParamsModel);
        }

        return mqttBrokerModel;
    }

    private boolean isCashPayment(PaymentCardInfo paymentCardInfo) {
        // A null card or empty payment mode counts as not cash. The match ignores case.
        return ObjectsUtils.isNonNull(paymentCardInfo) && ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())
                && "cash"
                .equalsIgnoreCase(paymentCardInfo.getPaymentMode().toLowerCase());
    }

    private void onOutsideClicked(View view) {
        showBanner("CLICKED_OUTSIDE");
    }

    /**
     * Requests the wallet balance at most once per call, even when both triggers fire together.
     * Without a card container nothing happens and neither flag changes, so a later call can still
     * use them.
     */
    private void updatePeekState(boolean isLoaded, boolean isViewVisible) {
        if (ObjectsUtils.isNonNull(cardContainer)) {
            boolean shouldRender = false;
            if (isLoaded && isMapLoaded) {
                shouldRender = true;
                isMapLoaded = false;
            }
            if (isViewVisible && !isRouteDrawn) {
                shouldRender = true;
                isRouteDrawn = true;
            }
            if (shouldRender) {
                cardContainer.requestWalletBalance();
            }
        }
    }

    private void hideLottieView() {
        if (loadingAnimation != null) {
            // Called before hiding and dropping the reference.
            loadingAnimation.k();
            loadingAnimation.setVisibility(View.GONE);
            // Nulling the field makes repeated calls no-ops. The view stays in the hierarchy as
            // GONE.
            loadingAnimation = null;
        }
    }

    private void showTopSnackbar() {
        // Needs an attached activity whose application is the app class. The current network state
        // is passed so the snackbar starts in the right state.
        ConnectivitySnackbarManager.init(getActivity().getWindow(), getContext(), showProgress,
                this, this,
                ((OlaApp) getActivity().getApplication()).getDataManager2(),
                StringUtils.isNetworkAvailable(getContext()));
    }

    private void readArguments() {
        BaseBundle arguments = getArguments();
        // Without arguments, the booking ids and pickupAddress keep their previous values. A
        // missing key yields null.
        if (arguments != null) {
            trackRideViewModel.setBookingIds(arguments.getString("booking_id"),
                    arguments.getString("tenant"));
            pickupAddress = arguments.getString("source");
        }
    }

    /**
     * content must be non-null. Every occurrence of the placeholder is replaced. The instrument
     * title is looked up only when the placeholder is present.
     */
    private String replaceCardDetails(String content) {
        String replacedContent = content;
        if (content.contains("{{card_details}}")) {
            replacedContent = content.replace("{{card_details}}",
                    getInstrumentTitle(String.valueOf(trackRideViewModel.getInstrumentId2())));
        }
        return replacedContent;
    }

    private boolean isCashInfo(PaymentCardInfo cardInfo) {
        return isCashPayment(cardInfo);
    }

    private boolean isFragmentShown() {
        return getNavigator().isShowing(TrackRideFragment.class);
    }
}
