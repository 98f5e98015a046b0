package yoda.rearch.allocation.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.ui.ScreenActionListener;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.ResourceHelper;
import com.lorvinor.paymentsreact.extension.LogExtensionsKt;
import daltetia.TextExtensionsKt;
import daltetia.search.track.TrackSearchBar;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import org.parceler.Parcels;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.RetryElements;
import yoda.rearch.BookingFlowHost;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.ui.presenters.AllocationMapPresenter;
import yoda.rearch.allocation.ui.presenters.RadarAnimationPresenter;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareExpiryView;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaLatLngConversionsKt;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.tip.PretripTipDialog;
import yoda.utils.ObjectsUtils;
import yoda.widget.ProgressLottieAnimationView;

import quanolor.clicklistener.DebounceClickListener;

public class BookingAllocationFragment extends BaseFragment implements ScreenActionListener, DebounceClickListener,
        FragmentResultHandler.Listener, BookingFlowHost.Listener, FareExpiryView.PositiveClickListener,
        FareExpiryView.ActionListener, BiddingPricesListFragment.BidListener {

    /**
     * Constant names are compared, ignoring case, with the "source" argument.
     */
    public enum ScreenType {
        DISCOVERY_SCREEN, CATEGORY_SCREEN, CATEGORY_SCREEN_LOW_GPS, TRACK_RIDE_SCREEN, FARE_EXPIRY_SCREEN,
        OUTSTATION_CONFIRMATION, SEARCH_SCREEN
    }

    /**
     * Stored in saved state as a Serializable and restored as the end state.
     */
    public enum AllocationState {
        NA, STOCK_OUT, REALLOTMENT, AUTH_ERROR, BOOKING_FAILURE, OFFLINE_PRICING_FAILURE
    }

    private OlaProgressBar progressBar;
    View mainContainer;
    private RecyclerView bidsRecyclerView;
    private ComposeView tippingCenterInfo;
    private CustomerSession pipController;
    private OMarkerView pickupMarker;
    private BidsAdapter adapter;
    private boolean wasPipExited;
    private int expandedTopPadding;
    private int bottomInset;
    private LocationData pickupLocation;
    private int sheetPeekHeight;
    private LocationData savedPickupLocation;
    private LocationData dropLocation;
    private LocationData savedDropLocation;
    private boolean pendingOfflineAutoBook;
    private AllocationState savedEndState;
    private boolean appInBackground;
    private String savedBookingState;
    private String allocTitleText;
    private BottomSheetBehavior bottomSheetBehavior;
    private String savedTenant;
    private ConstraintLayout retryCardsContainer;
    private TrackSearchBar searchBar;
    private ConstraintLayout flexContainer;
    private BottomSheetMessageDialog allocationView;
    private PretripTipDialog pretripTipDialog;
    public String categoryUrl;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private BottomSheetDialog bottomSheet;
    private BottomSheetDialog bottomSheetDialog;
    private TripController tripController;
    private AllocationViewModel allocationViewModel;
    private String bookingState;
    private ConstraintLayout contentLayout;
    private MainActivityViewModel mainViewModel;
    private String initialState;
    private ConstraintLayout containerLayout;
    private ProgressLottieAnimationView progressAnimation;
    private AppCompatTextView revisedBidTitle;
    private ImageView retryRadar;
    private AppCompatTextView revisedBidSubtitle;
    private TextSwitcher retryTitleSwitcher;
    private AppCompatImageView revisedBidIcon;
    private TextView retrySubTitle;
    private LottieAnimationView animationView;
    private TextView retryCancel;
    private View contentView;
    private ResourceHelper resourceHelper;
    private View parentLayout;
    private ConstraintLayout allocatingLayout;
    private boolean biddingVisible;
    private LinearLayout disclaimerBanner;
    private ConstraintLayout rootLayout;
    private RadarAnimationPresenter allocationPresenter;
    private AppCompatTextView disclaimerText;
    private TextView headerView;
    private TextView pipStockOutSubtext;
    private View childView;
    private AllocationMapPresenter cardPresenter;
    private ImageView pipStockOutImage;
    private RetryElements retryElements;
    private ImageView arrowImage;
    private RetryDetails retryDetails;
    private View pipOverlay;
    private boolean isRetryPending;
    private TextView titleText;
    private TextView descriptionText;
    private ValueAnimator bounceAnimator;
    private TextView pipBanner;
    private ImageView stockOutImage;
    private FrameLayout buttonContainer;
    private AppCompatImageView backButton;
    private String categoryType = "";
    private int categoryFare = 0;
    private String savedBookingId = null;
    private ArrayList<String> savedBookAnyCategories = null;
    private long bookingStartTime = 0L;
    private long savedBookingStartTime = 0L;
    private boolean offlineAutoFlow = false;
    private String fromScreen;
    private AllocationState endState;
    private OLayer layer;
    private boolean biddingSheetShown;
    private String lastStatusText;
    private BroadcastReceiver bookingReceiver;
    private boolean needsResumeRefresh;
    private boolean paymentFailed;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.allocation_fragment, container, false);

        allocationView = new BottomSheetMessageDialog(getContext());

        searchBar = contentView.findViewById(R.id.address_bar);

        retryRadar = contentView.findViewById(R.id.retry_radar);
        progressAnimation = contentView.findViewById(R.id.retry_lottie_radar);
        retryTitleSwitcher = contentView.findViewById(R.id.retry_title_switcher);
        TextExtensionsKt.applySlideAnimations(retryTitleSwitcher);
        retrySubTitle = contentView.findViewById(R.id.retry_sub_title);
        pipBanner = contentView.findViewById(R.id.pip_text_view);
        headerView = contentView.findViewById(R.id.pip_stock_out_text);
        pipStockOutSubtext = contentView.findViewById(R.id.pip_stock_out_subtext);
        pipStockOutImage = contentView.findViewById(R.id.pip_stock_out_image);
        arrowImage = contentView.findViewById(R.id.pip_error);
        pipOverlay = contentView.findViewById(R.id.pip_stock_out);
        tippingCenterInfo = contentView.findViewById(R.id.tipping_center_info);
        animationView = contentView.findViewById(R.id.driver_image);
        animationView.setImageResource(R.drawable.ic_default_driver_image);
        retryCancel = contentView.findViewById(R.id.retry_cancel);
        retryCancel.setOnClickListener(this::onClick);
        parentLayout = contentView.findViewById(R.id.retry_radar_parent);
        backButton = contentView.findViewById(R.id.back_floating_button);
        backButton.setOnClickListener(this);
        AccessibilityUtils.setAccessibilityDescriptionRes(backButton, R.string.accessibility_back_button);
        // The cast requires the back button's parent to be a CoordinatorLayout; any other parent
        // throws ClassCastException here.
        final ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                backButton.getLayoutParams();
        // The status bar inset is added so the button sits 8dp below the status bar instead of
        // under it.
        layoutParams.topMargin = getStatusBarInset() + getResources().getDimensionPixelSize(R.dimen.dk_margin_8);
        backButton.setLayoutParams(layoutParams);
        allocatingLayout = contentView.findViewById(R.id.retry_card);
        rootLayout = contentView.findViewById(R.id.stock_out);

        titleText = contentView.findViewById(R.id.stockout_title);
        descriptionText = contentView.findViewById(R.id.stockout_subtitle);
        stockOutImage = contentView.findViewById(R.id.stockout_image);
        buttonContainer = contentView.findViewById(R.id.primary_container);
        retryCardsContainer = contentView.findViewById(R.id.retry_cards_container);
        flexContainer = contentView.findViewById(R.id.flex_container);
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
        mainContainer = contentView.findViewById(R.id.main_container);
        bottomSheetBehavior = BottomSheetBehavior.from(mainContainer);
        // The sheet always opens collapsed.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        biddingVisible = isBiddingEnabled();

        progressBar = contentView.findViewById(R.id.progress_bar);
        progressBar.setMax(1000000);
        bidsRecyclerView = contentView.findViewById(R.id.rv_bids_list);

        containerLayout = contentView.findViewById(R.id.container_layout);
        disclaimerBanner = contentView.findViewById(R.id.info_strip);
        disclaimerText = contentView.findViewById(R.id.info_strip_text);
        contentLayout = contentView.findViewById(R.id.revised_bidding_layout);
        // Taps on the revised bidding row go through the debounce listener, so rapid repeat taps
        // do not reopen the flow.
        contentLayout.setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
                onRevisedBiddingClicked(BookingAllocationFragment.this);
            }
        });
        revisedBidTitle = contentView.findViewById(R.id.revised_bidding_text);
        revisedBidSubtitle = contentView.findViewById(R.id.revised_bidding_sub_text);
        revisedBidIcon = contentView.findViewById(R.id.revised_bidding_image);
        setBiddingVisibility(biddingVisible);
        setBackgroundColor(R.color.dk_transparent);

        // The radar animation is shown as a view marker on the map
        childView = inflater.inflate(R.layout.allocation_map_animation, null, false);
        // These fields are reassigned to the views in the map-marker layout, replacing the lookups
        // from the fragment layout above, so the radar presenter animates the copy shown on the
        // map.
        parentLayout = childView.findViewById(R.id.retry_radar_parent);
        retryRadar = childView.findViewById(R.id.retry_radar);
        progressAnimation = childView.findViewById(R.id.retry_lottie_radar);
        setBottomSheetLayout(progressAnimation);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        childView.setLayoutParams(layoutParams2);

        allocationPresenter = new RadarAnimationPresenter(getContext(), parentLayout, retryRadar, progressAnimation);

        cardPresenter = new AllocationMapPresenter(getContext(), mapViewModel, olaMapViewModel, layer);
        allocationPresenter.show();

        // The category check ignores case; only "bike_package" gets the delivery wording.
        if ("bike_package".equalsIgnoreCase(allocationViewModel.getCategoryType())) {
            retryCancel.setText(R.string.cancel_delivery);
        }
        // With cancellation V2, both the cancel button and the search bar are hidden but keep
        // their layout space; otherwise only the cancel button is made visible and the search bar
        // is left as it is.
        if (ObjectsUtils.isNonNull(pipController.getFeatureConfig()) && pipController.getFeatureConfig().isCancellationV2Enabled()) {
            retryCancel.setVisibility(View.INVISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
        } else {
            retryCancel.setVisibility(View.VISIBLE);
        }

        setupBottomSheet();
        // Any allocation event left on the ride service is cleared before the view is returned.
        allocationViewModel.getRideService().setAllocationEvent(null);
        return contentView;
    }

    @Override
    public void onDestroyView(){
        cancelPulseAnimation();
        super.onDestroyView();
        // The receiver is unregistered here although registerReceivers runs on every onStart.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bookingReceiver);
        cardPresenter.setShowLoader(true);
        olaMapViewModel.setEnabled(true);
        // The same id used when adding the pickup marker in onViewCreated.
        olaMapViewModel.removeMarker("allocation_pickup_marker");
        detachObservers();
        setBackgroundColor(R.color.dk_transparent);

        layer.detachShared();

        AllocationAnalytics.reportAllocationDestroyed();

        dismissBottomSheetDialog();
        if (adapter != null) adapter.clearCallbacks();
        clearPendingTask();
        dismissDialog();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isPictureInPictureMode);
        // The session is updated before the layout is toggled so both reflect the new mode.
        pipController.setIsinPIPMode(isPictureInPictureMode);
        OLog.log("PIP Allocation onPictureInPictureModeChanged-" + isPictureInPictureMode);
        handlePipToggle(isPictureInPictureMode);

    }

    @Override
    public void onResume(){
        super.onResume();
        LogExtensionsKt.logIfDogfood("RazorpayManager", "on Resume for BookingAllocationFragment called");
        // A pending refresh takes priority over a payment failure. Each flag is cleared once
        // handled, so its action runs once per time it is set.
        if (needsResumeRefresh) {
            AllocationAnalytics.reportSavedStateAllocationFlow();
            openPaymentsDiscovery();
            needsResumeRefresh = false;
        } else if (paymentFailed) {
            handleBackPress(false);
            paymentFailed = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (ObjectsUtils.isNonNull(allocationViewModel)) {
            if (ObjectsUtils.isNotEmpty(allocationViewModel.getBookingId())) {
                // Booking id and tenant are written only when non-empty; onViewCreated restores
                // from whatever keys are present.
                outState.putString("saved_instance_booking_id", allocationViewModel.getBookingId());
            }

            if (ObjectsUtils.isNotEmpty(allocationViewModel.getTenantName())) {
                outState.putString("saved_instance_tenant", allocationViewModel.getTenantName());
            }
        }

        outState.putString("saved_instance_booking_state", bookingState);
        outState.putParcelable("saved_instance_pickup", Parcels.wrap(pickupLocation));
        outState.putParcelable("saved_instance_drop", Parcels.wrap(dropLocation));
        // End state goes in as Serializable, which Java enums support.
        outState.putSerializable("saved_instance_end_state", endState);
        outState.putLong("saved_instance_booking_start_time", bookingStartTime);
        outState.putStringArrayList("saved_instance_book_any_category_list", allocationViewModel.getBookAnyCategories());
    }

    @Override
    public void onStart() {
        super.onStart();
        appInBackground = false;
        registerReceivers();
        // PIP mode may change while the fragment is stopped, so the layout is re-applied for the
        // current mode on every start.
        handlePipToggle(pipController.isInPIPMode());
        AllocationAnalytics.reportScreenStarted();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Set on every stop, whether or not PIP was active.
        wasPipExited = true;
        appInBackground = true;
        cancelPendingCallbacks();
        animationView.k();
        ValueAnimator animator = bounceAnimator;
        // Only a running pulse is cancelled, and isRetryPending records that it was interrupted.
        if (animator != null && animator.isRunning()) {
            isRetryPending = true;
            cancelPulseAnimation();
        }

        AllocationAnalytics.reportScreenStopped();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        tripController.onViewCreated(view, getViewLifecycleOwner());
        cardPresenter.showLoadingWithPadding(getStatusBarInset(), allocationPresenter.getCenterOffset());
        expandedTopPadding = getStatusBarInset();
        bottomInset = allocationPresenter.getCenterOffset();
        mapViewModel.getTrafficEnabled().setValue(Boolean.FALSE);
        // The map is disabled while allocation runs; onDestroyView turns it back on.
        olaMapViewModel.setEnabled(false);
        observeViewModels();

        boolean pickupUpdated = false;
        if (getArguments() != null) {
            LocationData updatedLocation = Parcels.unwrap(getArguments().getParcelable("UPDATED_LOCATION"));
            final LocationData savedLocation = allocationViewModel.getPickupLocation();
            // A pickup counts as updated only when both locations exist and the latitude or
            // longitude differs exactly; any difference, however small, selects the argument
            // location over the one held by the view model.
            pickupUpdated = updatedLocation != null && savedLocation != null
                    && (updatedLocation.getLatLng().latitude != savedLocation.getLatLng().latitude
                    || updatedLocation.getLatLng().longitude != savedLocation.getLatLng().longitude);
            pickupLocation = pickupUpdated ? updatedLocation : savedLocation;
            pendingOfflineAutoBook = getArguments().getBoolean("UPDATED_PRICE");
            offlineAutoFlow = getArguments().getBoolean("OFFLINE_AUTO_FLOW");
            categoryUrl = getArguments().getString("category_url");
            fromScreen = getArguments().getString("source");

            // From the low-GPS category screen the updated price only holds when the pickup has moved
            if (ScreenType.CATEGORY_SCREEN_LOW_GPS.toString().equalsIgnoreCase(fromScreen)) {
                // From the low-GPS category screen this overrides the flag read just above, so
                // UPDATED_PRICE alone is not enough; the pickup must also have moved.
                pendingOfflineAutoBook = getArguments().getBoolean("UPDATED_PRICE") && pickupUpdated;
            }

            // A non-empty restored booking state wins over the "state" argument, so a recreated
            // fragment resumes where it was rather than at the state it was first opened with.
            bookingState = !ObjectsUtils.isNotEmpty(savedBookingState) ? getArguments().getString("state") : savedBookingState;
            initialState = bookingState;
            // Zero means no start time was restored; only then does a new booking start at the
            // current time. Otherwise the original start time is kept across recreation.
            bookingStartTime = savedBookingStartTime == 0L ? System.currentTimeMillis() : savedBookingStartTime;
            allocTitleText = getArguments().getString("alloc_title_text");
            setAllocTitle(allocTitleText);

            // A restored instance takes its pickup, drop, booking info and end state from saved
            // state and skips fetchAllocation; only a fresh start in the "ALLOCATION" state
            // fetches.
            if (savedBookingState != null) {
                pickupLocation = savedPickupLocation;
                dropLocation = savedDropLocation;
                allocationViewModel.setBookingInfo(savedBookingId, savedTenant, savedBookAnyCategories);
                endState = savedEndState;
            } else {
                String bookingId = getArguments().getString("booking_id");
                String tenant = getArguments().getString("tenant");
                ArrayList<String> bookAnyIds = getArguments().getStringArrayList("book_any_category_list");
                categoryType = getArguments().getString("category_type");
                categoryFare = getArguments().getInt("category_fare");
                allocationViewModel.setBookingInfo(bookingId, tenant, bookAnyIds);
                if ("ALLOCATION".equalsIgnoreCase(bookingState)) {
                    fetchAllocation();
                }
            }
        } else {
            // Without arguments the pickup falls back to the view model, replaced by the saved
            // pickup when a state was restored, and allocation is always fetched.
            pickupLocation = allocationViewModel.getPickupLocation();
            if (savedBookingState != null) {
                pickupLocation = savedPickupLocation;
            }
            AllocationAnalytics.reportCreateBookingWithoutArguments(savedBookingState);
            fetchAllocation();
        }

        if (pickupLocation != null) {
            if(mainViewModel.isOlaMapActive()) {
                // This marker id must match the one removed in onDestroyView, or the pickup marker
                // stays on the map after the screen closes.
                olaMapViewModel.addMarker(new OlaMarkerState.Builder("allocation_pickup_marker", MarkerType.PICKUP)
                        .setPosition(pickupLocation.getLatLng())
                        .build());
                olaMapViewModel.setCenter(OlaLatLngConversionsKt.toOlaLatLng(pickupLocation.getLatLng()));
                showPickupMarker();
            }else{
                showPickupMarker();
                // Add the pickup location marker
                layer.addMarker(new OMarkerViewOptions().withLatLng(pickupLocation.getLatLng()).setDisableMapRotation(true).withView(childView));
                if (pickupMarker != null) pickupMarker.notifyAdded();
                OMarkerViewOptions options = new OMarkerViewOptions()
                        .withLatLng(new LatLng(
                                pickupLocation.getLatLng().latitude,
                                pickupLocation.getLatLng().longitude
                        ));
                Bitmap pickupLoc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_pick);
                OMarkerViewOptions markerView = options.withElevatedBitmap(pickupLoc, Objects.requireNonNull(requireContext()), 4);
                pickupMarker = layer.addMarker(markerView);
            }
        }
        else{
            showPickupMarker();
        }

        updateBookingInfo();

        // Get the booking type
        Map<String, String> postBookingDetails = (Map) allocationViewModel.getRideService().getPostBookingDetails().getValue();
        // Empty when no post-booking details are published yet; a details map without "type"
        // yields null instead.
        String rideServiceType = postBookingDetails != null ? postBookingDetails.get("type") : "";

        // Report allocation shown analytics
        AllocationAnalytics.reportAllocationShown(pipController.isTrustedUser(), rideServiceType);
        loadAllocationData();
        AccessibilityUtils.runIfAccessibilityEnabled(() -> announceAccessibility(view));
        AccessibilityUtils.postFocusEvent(retryTitleSwitcher);
        // resourceHelper stays null until this line.
        resourceHelper = new ResourceHelper(getContext());

    }

    @Override
    public void onPositiveClick() {
        AllocationAnalytics.reportFareExpiryCtaClicked("accept_book",
            "allocation_Screen");
        dismissTipSheet();
        bottomSheet.dismiss();
        resetBookingState();
        observeViewModels();
        allocationViewModel.subscribeSources();
        LocationData location = pickupLocation;
        if (location != null) {
            allocationViewModel.saveLocation(location);
        }
    }

    @Override
    public void onBidConfirmed(Bundle args) {
        showRetryState();
    }

    public void showPretripTipDialog(UpsellBlockerSheetData upsellTripResponse, final String dynamicOrOfflineFlow) {
        // Null data shows no dialog.
        if (upsellTripResponse != null) {
            pretripTipDialog = new PretripTipDialog(requireContext(), upsellTripResponse, new PretripTipDialog.PretripTipListener() {

                // Every exit from the tip sheet clears the upsell blocker data on the ride
                // service.
                @Override
                public void onBackPressed() {
                    allocationViewModel.getRideService().setUpsellBlockerData(null);
                    setRetryVisible(BookingAllocationFragment.this, false);
                }

                @Override
                public void onContinueWithTip(String tipText, String tipNote, Double tipAmount) {
                    applyTipText(BookingAllocationFragment.this, tipText);
                    applyTipNote(BookingAllocationFragment.this, tipNote);
                    // A missing tip amount is sent as 0.0.
                    applyTipAmount(BookingAllocationFragment.this, ObjectsUtils.isNonNull(tipAmount) ? tipAmount.doubleValue() : 0.0d);
                    allocationViewModel.getRideService().setUpsellBlockerData(null);
                    allocationViewModel.requestPreTipping(getPickupLocation(BookingAllocationFragment.this), tipText, tipNote, getBidWaitSeconds(BookingAllocationFragment.this));
                }

                @Override
                public void onContinueWithoutTip() {
                    allocationViewModel.getRideService().setUpsellBlockerData(null);
                    // Without a tip, the allocation is reset and the booking restarted in that
                    // order.
                    resetAllocation(BookingAllocationFragment.this);
                    restartBooking(BookingAllocationFragment.this);
                }
            }, dynamicOrOfflineFlow);
            pretripTipDialog.showSheet();
        }
    }

    private interface AnimationCallback {
        void onAnimationStart();
        void onAnimationEnd();
    }

    @Override
    public void onAction(String action) {
        cancelPulseAnimation();
        setBackgroundColor(R.color.dk_transparent);
        bottomSheet.dismiss();
        Bundle data = new Bundle();
        data.putBoolean("navigate_to_discovery", true);
        // -1 equals Activity.RESULT_OK; the bundle tells the receiver to go to discovery before
        // this fragment is removed.
        completeTransactionWithData(-1, data);
        getNavigator().removeFragment(this);
    }
}
