package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.mapoverlays.AnimatedOverlayView;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonepeWalletPackageHelper;

import daltetia.confirmation.BookingCta;
import daltetia.confirmation.BookingCtaFactory;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingRideMode;
import daltetia.search.booking.BookingSearchBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;
import yoda.location.LocationTracker;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.factory.CategoryViewModelFactory;
import yoda.rearch.category.rental.viewmodel.RentalCategoryViewModel;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoInternetModalFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.core.rideservice.discovery.rental.RentalUtils;
import yoda.rearch.core.rideservice.favourite.FavouriteRepository;
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel;
import yoda.rearch.map.ArcOptions;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.Discovery;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.LocationPromptModel;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.UpsellInfo;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.models.rentals.Boundary;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.TypedLatLng;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.CalendarPickerView;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.utils.DateTimeUtils;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;

/**
 * Category selection screen. It owns the category list, payment selection, blocker sheets and
 * dialogs, and the route or rental boundary drawn on the map, and it reacts to view-model events
 * from the activity-scoped view models.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
        FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener,
        SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener,
        NoServiceDialog.NoServiceDialogListener, CreditsSoftBlockFragment.SoftBlockListener, BookingConsentDialog.ConsentListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener, FareExpiryDialog.FareExpiryListener,
        BiddingPricesListFragment.BidConfirmListener {
    private String pendingCategoryId;
    private int baseBottomOffset;
    // Location & category data
    private LocationData pickupLocation;
    private FavouriteViewModel favouriteHelper;
    private LocationData dropLocation;
    private ConstraintLayout bottomContainer2;
    private CategoryInfo categoryInfo;
    private MainActivityViewModel mainViewModel3;
    private NoServiceDialog blockerDialog;
    private boolean arcDrawn;
    private View bookingPanel;
    private int itemPadding;
    private CategoryAnalytics categoryAnalytics;
    private CustomerSession appConfig;
    private boolean isPaymentVisible;
    private CategoryAdapter categoryAdapter;
    private PaymentManager paymentManager;
    private BookingCta confirmationView;
    private int campaignPosition;
    private AppCompatImageView backButton;
    private View bottomSheetView;
    private BookingSearchBar searchBar;
    private CategoryListSize categoryListSize;
    private AppCompatImageView closeIcon;
    private int sheetOffset;
    private SheetState sheetState;
    private BottomSheetDialog bottomSheetDialog2;
    private NoInternetModalFragment noInternetFragment;
    private FrameLayout bottomContainer3;
    private FrameLayout blockerFrame;
    private BookingRideMode rideMode;
    private RideServiceViewModel rideService;
    private boolean isConnected;
    private MainActivityViewModel activityViewModel;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private CategoryBaseViewModel categoryViewModel;
    private MessageDialog alertDialogBuilder;
    private CouponSheetController couponManager;
    private LinearLayout buttonContainer;
    private CreditsSoftBlockFragment softBlockDialog;
    private boolean categoryVisible;
    private boolean blockerPending;
    private boolean fareRequested;
    // Blocker sheets
    private BookingConsentDialog blockerSheet;
    private InsufficientWalletBalanceBlocker walletHandler;
    private WalletBalanceViewModel walletViewModel;
    private boolean blockersShown;
    /**
     * These start empty and are filled during initialisation, so string comparisons against them
     * never see null before then.
     */
    private String serviceType = "";
    private String selectedCategoryId = "";
    private String categoryId = "";
    /**
     * Stays -1 until fetchInstruments records an index.
     */
    private int pendingIndex = -1;
    // Runnable for rotating messages
    private Handler handler = null;
    private Runnable pendingRunnable = null;
    private List<ValueAnimator> animators = new ArrayList<>();
    private Action pendingAction = null;
    /**
     * Re-entrancy guard for pendingAction and true when idle. See onOlaMapEvent.
     */
    private boolean dispatching = true;
    private CategoryAdapter.CategoryListener adapterListener;
    private DialogInterface.OnDismissListener bookingConsentDismissListener;

    /**
     * Minimised or maximised state of the category sheet. It drives route display and rental
     * boundary drawing.
     */
    private enum SheetState {
        minimize,
        maximize
    }

    private void fetchInstruments(int index, String catId, boolean corpRide) {
        paymentManager.setCorpRide(corpRide);
        walletViewModel.fetchBalance((LocationData) rideService.getPickupLocation().getValue(), null);
        // The index is stored before observing so the instruments callback can refer back to it.
        pendingIndex = index;
        walletViewModel.getInstruments().observe(this, response -> onInstrumentsLoaded(catId, corpRide, response));
    }

    private void trackRentalPackage() {
        if ("local".equalsIgnoreCase(serviceType) || "rental".equalsIgnoreCase(serviceType)) {
            // The cast requires categoryViewModel to be a RentalCategoryViewModel whenever
            // serviceType is local or rental. Otherwise it throws ClassCastException.
            RentalCategoryViewModel rentalViewModel = (RentalCategoryViewModel) categoryViewModel;
            categoryAnalytics.trackPackageSelected((String) rentalViewModel.getSelectedPackage().getValue());
        }
    }

    // Static accessors used by nested and anonymous classes
    static int accessSheetOffset(CategoryFragment fragment) {
        return fragment.sheetOffset;
    }

    static void accessHandleViewClick(CategoryFragment fragment, View view, int position) {
        fragment.handleViewClick(view, position);
    }

    private MainActivityViewModel obtainMainViewModel() {
        return ViewModelProviders.of(getActivity())
                .get(MainActivityViewModel.class);
    }

    private void refreshWalletOnResult(Intent data) {
        // The balance is refreshed only after a successful payment result.
        if (PaymentResultParser.parseResult(data).isSuccess()) {
            walletViewModel.fetchBalance(pickupLocation, null);
        }
    }

    private void onRentalUpdate(Discovery discovery) {
        refreshRentalData();
    }

    private void onCouponToggle(Boolean show) {
        // A true value collapses coupons and closes the fare sheet, and false expands coupons and
        // refreshes the payment sheet. A null value throws on unboxing.
        if (show) {
            if (couponManager != null) {
                couponManager.collapse();
            }
            dismissFareSheet();
        } else {
            if (couponManager != null) {
                couponManager.expand(null);
            }
            paymentManager.refreshPaymentSheet();
        }
    }

    private void updateSheetState() {
        applySheetState(sheetState);
    }

    static Handler accessHandler(CategoryFragment fragment) {
        return fragment.handler;
    }

    static int accessListPadding(CategoryFragment fragment) {
        return fragment.computeListPadding();
    }

    /**
     * Each run rotates the offer text using the same messages and delay.
     */
    private Runnable createCategoryRunnable(List<String> messages, long delay) {
        return () -> rotateOfferText(messages, delay);
    }

    private void handlePaymentResult(Intent data, int requestCode) {
        if (walletHandler != null) {
            walletHandler.dismiss();
        }
        PaymentResultData result = PaymentResultParser.parseResult(data);
        // A success resets fare and pricing. A failure only re-requests the booking when it came
        // from the payment sheet, and other sources are ignored.
        if (result.isSuccess()) {
            resetFareAndPricing();
        } else if ("payment_sheet".equalsIgnoreCase(result.getSource())) {
            requestBookingWithCurrentLocation();
        }
    }

    private void showCancellationFee(String messageText) {
        showCancellationDialog(messageText);
    }

    private void refreshNoInternet() {
        // When offline, the bottom container is hidden and the no-internet modal is shown, because
        // toggleNoInternetModal(false) shows it.
        if (isConnected) {
            handleDeeplinkAction();
        } else {
            bottomContainer2.setVisibility(View.GONE);
            toggleNoInternetModal(isConnected);
        }
    }

    private void initPaymentManager() {
        paymentManager = buildPaymentManager();
        if (confirmationView.hasPaymentSection()) {
            showSnackbar(-1);
            rideService.getSelectedInstrument().observe(this, this::onInstrumentSelected);
        }
    }

    static MainActivityViewModel accessMainViewModel(CategoryFragment fragment) {
        return fragment.mainViewModel3;
    }

    static BookingSearchBar.UiModel accessSearchBarUiModel(CategoryFragment fragment) {
        return fragment.buildSearchBarUiModel();
    }

    private PaymentManager buildPaymentManager() {
        return new PaymentManager.Builder()
                .setCategoryFlow(true)
                .setSearchReady(isSearchBarReady())
                .setShowWallets(true)
                .setTitle(getString(R.string.select_payment_mode_text))
                .setShowOffers(true)
                .setSource("category")
                .setPickupCity((PickupCity) rideService.getPickupCity().getValue())
                .setCorporate(false)
                .setAllowCash(true)
                .setShowSavings(false)
                .setServiceType(serviceType)
                .setPaymentContext(mainViewModel3.getPaymentContext())
                .setFeatureFlags(getPaymentFlags())
                .setAutoSelect(true)
                .setWalletViewModel(walletViewModel)
                .build(rideService,
                        getActivity(),
                        paymentListener, false, false);
    }

    private void handleWalletPayment(Intent data, int requestCode) {
        if (walletHandler != null) {
            walletHandler.dismiss();
        }

        PaymentResultData result = PaymentResultParser.parseResult(data);

        if (result.isActivated()) {
            resetFareAndPricing();
        } else if (result.isActivated() && "payment_sheet".equalsIgnoreCase(result.getSource())) {
            requestBookingWithCurrentLocation();
            showSnackbar(requestCode);
        } else if (result.isFailed()) {
            // A failure from the Play Store source opens the store for the PhonePe package named
            // in the app configuration.
            if ("phonepe_play_store".equalsIgnoreCase(result.getSource())) {
                PhonepeWalletPackageHelper.openPlayStore(
                        getActivity(),
                        appConfig.getConfigurationResponse().getPhonepePackage());
            } else if ("payment_sheet".equalsIgnoreCase(result.getSource())) {
                requestBookingWithCurrentLocation();
            }
        }
    }

    private void onSearchAction(BookingSearchBar.RideType type) {
        updateRideMode(type);
    }

    private void toggleNoInternetModal(boolean show) {
        // A true value means connectivity is back and dismisses the modal. False creates and shows
        // a new modal each time.
        if (show) {
            // remove the offline modal fragment
            if (ObjectsUtils.isNonNull(noInternetFragment)) {
                noInternetFragment.dismiss();
            }
        } else {
            noInternetFragment = new NoInternetModalFragment();
            noInternetFragment.show(getFragmentManager(), null);
        }
    }

    private void showBottomSheet(View layout, boolean cancelLess, DialogInterface.OnDismissListener dismissListener) {
        if (null != layout) {
            // A view can have only one parent, and setContentView on a view that is still attached
            // throws. The layout is detached from its old parent first.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            // The same dialog instance is reused for every sheet, so each call replaces the
            // previous dismiss listener. Passing null clears it.
            bottomSheetDialog2.setOnDismissListener(dismissListener);
            bottomSheetDialog2.setContentView(layout);
            // With cancelLess true, neither an outside touch nor back dismisses the sheet.
            bottomSheetDialog2.setCanceledOnTouchOutside(!cancelLess);
            bottomSheetDialog2.setCancelable(!cancelLess);
            bottomSheetDialog2.show();
        }
    }

    static int accessItemPadding(CategoryFragment fragment) {
        return fragment.itemPadding;
    }

    static int accessComputeListHeight(CategoryFragment fragment, CategoryListSize size) {
        return fragment.computeListHeight(size);
    }

    private RideServiceViewModel createRideViewModel() {
        return new ViewModelProvider(requireActivity(), new RideServiceViewModelFactory((AppCompatActivity) requireActivity(),
                mainViewModel3.dataSource)).get(RideServiceViewModel.class);
    }

    @SuppressLint("RestrictedApi")
    private void showCategoryList(List<CategoryInfo> list) {
        searchBar.setExpanded(false);
        bottomContainer3.setVisibility(View.GONE);
        // Grows linearly with the list. For example, an offset of 80 with 4 categories gives 320,
        // and an empty list gives 0.
        campaignPosition = baseBottomOffset * list.size();
        refreshNonOutstation();
        buttonContainer.setVisibility(View.GONE);
        rideMode.setCalendarVisibility(false);
        searchBar.setEditable(false);
        categoryVisible = false;
        isPaymentVisible = false;
        closeIcon.setVisibility(View.GONE);
        setBottomPanelVisible(false);
        // The adapter gets the new list before the stored selection is applied.
        // notifyDataSetChanged runs last, so one redraw reflects both.
        categoryAdapter.setCategories(list);
        selectCategory(getSelectedCategoryId());
        categoryAdapter.resetSelection();
        categoryAdapter.notifyDataSetChanged();
    }

    private void onCategoryListSizeChanged(CategoryListSize listSize) {
        // A null size is ignored, and so is one with the same count, so the booking UI is rebuilt
        // only when the count changes. The close icon is hidden for 0 or 1 categories.
        if (listSize != null && listSize.count != categoryListSize.count) {
            categoryListSize = listSize;
            if (listSize.count <= 1) {
                closeIcon.setVisibility(View.GONE);
            } else {
                closeIcon.setVisibility(View.VISIBLE);
            }
            showBookingUi(categoryListSize);
        }
    }

    private void observeMapState() {
        LiveData<MoveResult> source =
                getMapLiveData(
                        isAnyTrue(categoryViewModel.showRoute,
                                sheetState == SheetState.minimize));

        if (mainViewModel3.hasPendingPaymentSheet()) {
            // While the main view model holds a pending payment sheet, map moves are not observed
            // at all. Instead, the forced payment sheet is deferred until the next
            // "dragging_programmatic" event from the Ola map, which onOlaMapEvent dispatches.
            pendingAction = () -> scheduleForcedPaymentSheet();
        } else if (source != null) {
            source.observe(this, result -> onMapMoved(result));
        }
    }

    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        // The earliest selectable time is now plus the configured ride-later minimum. At 10:00
        // with a minimum of 30 minutes, the picker starts at 10:30.
        calendar.add(Calendar.MINUTE, DateTimeUtils.rideLaterMinMinutes(DataManager.getInstance(getActivity())));
        long minTimeInMs = calendar.getTimeInMillis();
        CalendarPickerView pickerView = new CalendarPickerView.CalendarPickerBuilder(getActivity())
                .setListener(this)
                .setStartTime(minTimeInMs)
                .setHideResetCta(categoryViewModel.isSyncEnabled())
                .build();
        pickerView.inflateView();
        View rootView = pickerView.getRootView();
        showBottomSheet(rootView, false, null);
        PaymentUtils.expandBottomSheet(rootView);
    }

    static LinearLayout accessButtonContainer(CategoryFragment fragment) {
        return fragment.buttonContainer;
    }

    static CharSequence accessInstrumentLabel(CategoryFragment fragment, InstrumentItem instrument) {
        return fragment.getInstrumentLabel(instrument);
    }

    private void initViewModels() {
        walletViewModel = new ViewModelProvider(requireActivity()).get(WalletBalanceViewModel.class);
        // A null or empty service type falls back to "daily". All later serviceType checks compare
        // against this value.
        serviceType = ObjectsUtils.isNotEmpty((String) rideService.getServiceType().getValue())
                ? (String) rideService.getServiceType().getValue() : "daily";
        appConfig = getAppConfig();
        // Outstation gets a REVIEW call to action, and every other service type gets BOOK.
        confirmationView = BookingCtaFactory.create(BookingCtaFactory.Companion.TemplateType.SINGLE_LAYER.getTemplateType(),
                getContext(), "outstation".equalsIgnoreCase(serviceType) ? BookingCta.CtaType.REVIEW : BookingCta.CtaType.BOOK);
        // This must follow the creation of confirmationView, which is checked for a payment
        // section, and the setup of walletViewModel and serviceType, which the builder reads.
        initPaymentManager();

        PickupDirectionNoteManager pickupNoteManager =
                PickupDirectionNoteManager.Companion.getInstance(getContext());

        Bundle args = new Bundle();
        // The id is copied into a fresh bundle and removed from the fragment arguments, so a later
        // call does not apply the same preselection again.
        if (getArguments() != null && getArguments().containsKey("category_id")) {
            categoryId = getArguments().getString("category_id");
            args.putString("category_id", categoryId);
            getArguments().remove("category_id");
        }

        // Created after initPaymentManager because paymentManager is passed in. The args bundle
        // holds at most the category_id taken from the arguments.
        categoryViewModel = CategoryViewModelFactory.
                createViewModel(serviceType, this, paymentManager, rideService,
                        getNavigator(), pickupNoteManager, args);

        fetchCityData();
        activityViewModel = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);

        // pendingCategoryId comes from restoreSelectedCategory. It is applied to the view model
        // once and then nulled, so it is consumed on the first initialisation only.
        if (ObjectsUtils.isNotEmpty(pendingCategoryId)) {
            categoryViewModel.getPreselectedCategory().r(pendingCategoryId);
            selectedCategoryId = pendingCategoryId;
            pendingCategoryId = null;
        }

        mapViewModel = ViewModelProviders.of(requireActivity()).get(MapViewModel.class);
        olaMapViewModel = ViewModelProviders.of(requireActivity()).get(OlaMapViewModel.class);
        // The factory ignores modelClass and always builds a FavouriteViewModel. It is scoped to
        // the activity, so it is shared with other fragments there.
        favouriteHelper = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new FavouriteViewModel(new FavouriteRepository());
            }
        }).get(FavouriteViewModel.class);
    }

    private void restoreSelectedCategory(Bundle savedInstanceState) {
        pendingCategoryId = savedInstanceState.getString("selected_category_live");
    }

    private void hideCoupons(Boolean enable) {
        if (couponManager != null) {
            couponManager.clear();
        }
    }

    private void showLowGpsPrompt(Boolean show) {
        bottomContainer2.setVisibility(View.GONE);
        // The prompt is posted only when show is TRUE and a pickup exists. A null or false value
        // posts null, which clears any prompt.
        if (Boolean.TRUE.equals(show) && pickupLocation != null) {
            // The prompt uses the tracker's current device location, not the pickup location.
            Location location = (Location) LocationTracker.INSTANCE.currentLocation().getValue();

            final LocationPromptModel promptModel = new LocationPromptModel(true);
            promptModel.header = getString(R.string.verify_pickup_header);
            promptModel.message = getString(R.string.verify_pickup_message);
            promptModel.cta = getString(R.string.confirm_location_cta);
            promptModel.source = BookingAllocationFragment.ScreenType.CATEGORY_SCREEN_LOW_GPS;
            promptModel.location = new LatLng(
                    location.getLatitude(),
                    location.getLongitude());

            rideService.getLocationPrompt().r(promptModel);
        } else {
            rideService.getLocationPrompt().r(null);
        }
    }

    private void showCancellationDialog(String message) {
        alertDialogBuilder.showYesNo("Cancellation Fee Pending",
                message,
                "Continue booking", "BACK");
        alertDialogBuilder.setYesNoListener(new MessageDialog.YesNoListener() {
            @Override
            public void onNo() {
            }

            @Override
            public void onYes() {
                CategoryFragment.accessCategoryViewModel(CategoryFragment.this).continueBooking();
            }
        });
    }

    static Runnable accessPendingRunnable(CategoryFragment fragment) {
        return fragment.pendingRunnable;
    }

    static String accessSelectedCategoryId(CategoryFragment fragment) {
        return fragment.getSelectedCategoryId();
    }

    private void showBlockerSheet() {
        // blockerPending is cleared only when a sheet exists to show. The dismiss listener is
        // attached after showSheet().
        if (ObjectsUtils.isNonNull(blockerSheet)) {
            blockerSheet.showSheet();
            blockerSheet.setSheetDismissListener(bookingConsentDismissListener);
            blockerPending = false;
        }
    }

    private void handleUpsell(String categoryId, String message) {
        // Donation and insurance categories clear the upsell id and text and may show the message
        // inline. All others post an empty UpsellInfo event instead.
        if (isDonationCategory() || "insurance".equalsIgnoreCase(categoryId)) {
            categoryViewModel.setUpsellCategoryId("");
            categoryViewModel.setUpsellText("");
            if (message != null) {
                categoryViewModel.showUpsellMessage(message, false);
            }
        } else {
            rideService.getUpsellEvent().r(new Event<>(new UpsellInfo()));
        }
    }

    private void onCategoriesLoaded(List list) {
        showCategoryList(list);
    }

    private void onMapEvent(LocationLabel locationLabel) {
        String event = locationLabel.label;
        // Only "drag_start" is acted on, and it makes the bottom sheet view visible again.
        switch (event) {
            case "drag_start":
                bottomSheetView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateFareBreakdown() {
        paymentListener.onEnabledChanged(rideService.corpRide);
    }

    static OlaMapViewModel accessOlaMapViewModel(CategoryFragment fragment) {
        return fragment.olaMapViewModel;
    }

    static int accessSheetHeight(CategoryFragment fragment) {
        return fragment.getSheetHeight();
    }

    private void drawRoute(LatLng origin, LatLng destination) {
        // Both endpoints are required. arcDrawn becomes true only after an arc has actually been
        // requested.
        if (!ObjectsUtils.isNonNull(origin) || !ObjectsUtils.isNonNull(destination)) {
            return;
        }

        mapViewModel.drawArc(new ArcOptions()
                .setStartPoint(origin)
                .setEndPoint(destination)
                .setStyle(AnimatedOverlayView.OverlayStyle.ARC)
                .setVisible(!"bike_package".equalsIgnoreCase(selectedCategoryId)));

        olaMapViewModel.setRoutePoints(Arrays.asList(origin, destination));
        arcDrawn = true;
    }

    private void dismissFareSheet() {
        // Dismisses only when showing, so it is harmless when no sheet is open.
        if (bottomSheetDialog2.isShowing()) {
            bottomSheetDialog2.dismiss();
        }
    }

    private void onBlockTripNowChanged(Boolean block) {
        setBlockTripNow(block);
    }

    private void showBookingBlocker(ErrorCards model) {
        if (ObjectsUtils.isNonNull(model)) {
            // Skips creation while a blocker dialog is already showing, so dialogs do not stack.
            // The back button is raised afterwards so it stays above the dialog's views.
            if (blockerDialog == null || !blockerDialog.isShowing()) {
                bookingPanel.setVisibility(View.GONE);
                blockerDialog = NoServiceDialog.create(requireContext(), model,
                        dropLocation, this);
                blockerDialog.show();
                backButton.bringToFront();
                blockerDialog.setOnDismissListener(this::onSoftBlockDismissed);
            }
        }
    }

    private void showBlockerSheets(List<BookingBlockerSheetData> blockers) {
        // the blocker sheet is created only once
        if (ObjectsUtils.isNotEmptyList(blockers) && !blockersShown) {
            blockerSheet = new BookingConsentDialog(getActivity(), true, blockers,
                    this, rideService, serviceType, "on_book_now");
            blockersShown = true;
            showBlockerSheet();
        }
    }

    static PaymentManager accessPaymentManager(CategoryFragment fragment) {
        return fragment.paymentManager;
    }

    static boolean accessShouldShowCampaigns(CategoryFragment fragment, ArrayList list) {
        return fragment.shouldShowCampaigns(list);
    }

    private void updateRentalBoundary() {
        // Boundaries are drawn only for rentals while the sheet is minimised. Every missing piece
        // (response, boundary list, current location, polygon request) returns early and leaves
        // the map untouched.
        if (!"rental".equalsIgnoreCase(serviceType)
                || sheetState != SheetState.minimize) return;

        RentalsResponse response = (RentalsResponse) ((RentalCategoryViewModel) categoryViewModel)
                .getRentalsResponse().getValue();

        if (response == null) return;

        ArrayList<Boundary> boundaries =
                response.getBoundaryList();

        Location currentZone = categoryViewModel.getCurrentLocation();

        if (!(ObjectsUtils.isNotEmptyList(boundaries) && ObjectsUtils.isNonNull(currentZone))) {
            return;
        }

        MapViewModel.PolygonRequest polygonRequest =
                RentalUtils.buildPolygonRequest(currentZone, boundaries);

        if (polygonRequest == null) return;

        if (ObjectsUtils.isNotEmpty(response.getBoundaryNote())) {
            // show the boundary note on the search bar
            searchBar.setInfoText(response.getBoundaryNote());
            searchBar.showInfoText(true);
        }

        polygonRequest.polyline.observe(this, polyline -> setRoutePolyline(polyline));

        mapViewModel.getPolygonRequest().r(polygonRequest);

        // The camera is fitted to the boundary bounds with 10dp padding. The recenter event is
        // posted as FALSE right after the move.
        MapMovedOptions options = new MapMovedOptions.Builder()
                .setBounds(RentalUtils.getBounds(boundaries))
                .setPadding((int) StringUtils.dpToPx(10.0F))
                .setAnimate(true)
                .build();

        mapViewModel.moveCamera(options);
        mapViewModel.getRecenterEvent().r(new Event<>(Boolean.FALSE));
    }

    private void dismissSoftBlockSheet() {
        if (softBlockDialog != null) {
            softBlockDialog.dismiss();
        }
    }

    private void updateRouteCategory(RouteMetadata routeMetadata) {
        if (ObjectsUtils.isNonNull(categoryInfo)) {
            updateRouteFor(categoryInfo.catId, categoryInfo, routeMetadata);
        }
    }

    private void onOlaMapEvent(TypedLatLng typedLatLng) {
        String event = typedLatLng.getType();
        switch (event) {
            case "drag_start":
                bottomSheetView.setVisibility(View.VISIBLE);
                break;
            case "dragging_programmatic":
                // The flag is cleared while the action runs, so a nested programmatic-drag event
                // raised during execute() cannot run it a second time. Nulling it afterwards means
                // each stored action runs at most once.
                if (pendingAction != null && dispatching) {
                    dispatching = false;
                    pendingAction.execute();
                    pendingAction = null;
                    dispatching = true;
                }
            default:
                break;
        }
    }

    /**
     * Unlike showBlockerSheets, this is not guarded and replaces blockerSheet on every call.
     */
    private void showSingleBlocker(BookingBlockerSheetData blockerData) {
        blockerSheet = new BookingConsentDialog(getActivity(), true, blockerData,
                this, serviceType);
        showBlockerSheet();
    }

    static LocationData accessPickupLocation(CategoryFragment fragment) {
        return fragment.pickupLocation;
    }

    static boolean accessIsCategoryAvailable(CategoryFragment fragment, String id) {
        return fragment.isCategoryAvailable(id);
    }
}
