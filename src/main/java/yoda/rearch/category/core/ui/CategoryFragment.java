package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.mapoverlays.marker.OverlayMarker;
import com.lorvinor.customer.utils.MessageDialog;
import daltetia.confirmation.BookingCta;
import daltetia.loaders.OlaLoader;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingRideMode;
import daltetia.search.booking.BookingSearchBar;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bfse.BfseContactSheet;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.cityrides.viewmodel.CityRidesViewModel;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponHost;
import yoda.rearch.category.core.coupons.CouponSelectionInfo;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.coupons.CtaRedirectionListener;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.category.rental.viewmodel.RentalCategoryViewModel;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoInternetModalFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.BottomSheetWithSwitchDialog;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;

/**
 * Category selection screen. It acts as listener for dialogs, sheets, payment, coupons, bidding
 * and connectivity, and routes those callbacks to its view models and booking CTA.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
        FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener,
        SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener,
        CreditsSoftBlockFragment.SoftBlockListener, BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {

    /**
     * The two states the bottom sheet can be in.
     */
    private enum SheetState {
        minimize,
        maximize
    }
    /**
     * 5 minutes, that is 300000 ms.
     */
    private static final long FIVE_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    /**
     * The simple class name is appended, giving tags such as
     * "fixed_pickup_point_CategoryFragment", so this class's map objects get their own tag values.
     */
    private static final String FIXED_PICKUP_POINT_TAG = "fixed_pickup_point_" + CategoryFragment.class.getSimpleName();
    private static final String FIXED_DROP_POINT_TAG = "fixed_drop_point_" + CategoryFragment.class.getSimpleName();
    private static final String ROUTE_POLYLINE_TAG = "route_polyline_" + CategoryFragment.class.getSimpleName();
    private TextSwitcher textSwitcher;
    private ValueAnimator valueAnimator;
    private TextView titleText;
    private String selectedCategory;
    private TextView subtitleText;
    private int screenHeight;
    private int screenWidth;
    private int toolbarHeight;
    private int statusBarHeight;
    private int searchBarHeight;
    private int ctaHeight;
    private int sheetPeekHeight;
    private CabMarkerManager cabMarkerManager;
    private int sheetMaxHeight;
    private RoutePolylineAnimator routePolylineAnimator;
    private LocationData pickupLocation;
    private FavouriteViewModel favouriteViewModel;
    private Marker pickupMarker;
    private LocationData dropLocation;
    private ArrayList<LocationData> stopLocations;
    private ConstraintLayout rootLayout;
    private OverlayMarker pickupOverlayMarker;
    private ConstraintLayout bottomLayout;
    private OverlayMarker dropOverlayMarker;
    private OlaLoader loader;
    private CategoryInfo categoryInfo;
    private boolean isMapReady;
    private String categoryName;
    private View shadowView;
    private MainActivityViewModel mainActivityViewModel;
    private FareExpiryDialog fareExpiryDialog;
    private View dividerView;
    private NoServiceDialog noServiceDialog;
    private boolean isViewCreated;
    private View headerView;
    private LinearLayoutManager layoutManager;
    private int selectedPosition;
    private View footerView;
    private int scrolledDistance;
    private CategoryAnalytics categoryAnalytics;
    private View emptyView;
    private CustomerSession customerSession;
    private ArrayList<ParsedCampaign<Campaign>> campaigns;
    private CategoryAdapter categoryAdapter;
    private boolean isFirstLoad;
    private String campaignId;
    private String sourceScreen;
    private RecyclerView categoryRecyclerView;
    private int expandedHeight;
    private PaymentManager paymentManager;
    private BookingCta bookingCta;
    private int bottomPadding;
    private boolean isPaymentSheetShown;
    private AppCompatImageView backIcon;
    private View offerView;
    private BfseContactSheet bfseContactSheet;
    private BookingSearchBar.UiModel searchBarUiModel;
    private int collapsedHeight;
    private BottomSheetWithSwitchDialog switchDialog;
    private BookingSearchBar bookingSearchBar;
    private CategoryListSize categoryListSize;
    /**
     * Boxed, so it stays null until assigned; unboxing it before then throws a
     * NullPointerException.
     */
    private Boolean isCorporate;
    private AppCompatImageView closeIcon;
    private int listHeight;
    private SheetState lastSheetState;
    private int itemHeight;
    private com.google.android.material.bottomsheet.c_2 bottomSheet;
    private NoInternetModalFragment noInternetModalFragment;
    private FrameLayout mapContainer;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout ctaContainer;
    private BookingRideMode bookingRideMode;
    private RideServiceViewModel rideServiceViewModel;
    private boolean isBookingInProgress;
    private CategoryBannerController bannerController;
    private MainActivityViewModel activityViewModel;
    private DataManager dataManager;
    private MapViewModel mapViewModel;
    private com.google.android.m4b.maps.model.l_2 routeLine;
    private OlaMapViewModel olaMapViewModel;
    private boolean isPaused;
    private CategoryBaseViewModel categoryViewModel;
    private UpSellBottomSheetLauncher upSellLauncher;
    private boolean isFareExpired;
    private BaseCategorySpliceAdapter spliceAdapter;
    private long lastUpdateTime;
    private MessageDialog messageDialog;
    private CouponSheetController couponSheetController;
    private boolean sheetDismissed;
    private boolean isCouponApplied;
    private LinearLayout ctaLayout;
    private Bundle pendingArguments;
    private boolean isMarkerShown;
    private CreditsSoftBlockFragment creditsSoftBlockFragment;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private boolean isSearchBarVisible;
    private boolean isDropEditable;
    private boolean isMapMoved;
    private BookingConsentDialog bookingConsentDialog;
    private View bottomShadow;
    private OutstationCategoryModel outstationCategoryModel;
    private View topShadow;
    private InsufficientWalletBalanceBlocker walletBalanceBlocker;
    private View loaderView;
    private int passCampaignCount;
    private AppCompatTextView headerText;
    private WalletBalanceViewModel walletBalanceViewModel;
    private ImageView headerImage;
    private boolean isWalletLow;
    private String serviceType = "";
    /**
     * -1 means no index has been selected yet.
     */
    private int selectedIndex = -1;
    /**
     * The sheet starts out maximized.
     */
    private SheetState sheetState = SheetState.maximize;
    private List<Marker> markers = new ArrayList<>();
    private int markerIndex = 0;
    private String pickupAddress = "";
    private String dropAddress = "";
    int animationCount = 0;
    /**
     * -1 means no index has been selected before.
     */
    private int lastSelectedIndex = -1;
    /**
     * True until the first launch has been handled.
     */
    private boolean isFirstLaunch = true;
    private Handler handler = null;
    private Runnable pendingRunnable = null;
    private int retryCount = 0;
    private String disclaimerText = null;
    private String disclaimerIcon = null;
    private boolean isBidding = false;
    private List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Coupon callbacks for the coupon sheet. Each one reads fragment state through static
     * accessors on CategoryFragment.
     */
    private CouponHost couponHost = new CouponHost() {
        @Override
        public void onCouponApplied(CouponApplyResponse coupon) {
            LiveData data = CategoryFragment.getCategoryViewModel(CategoryFragment.this).getHttpsErrors();
            CategoryFragment fragment1 = CategoryFragment.this;
            // Observed with this fragment as lifecycle owner, so the observer is removed when the
            // fragment is destroyed. A new observer is added on every applied coupon.
            data.observe(fragment1, (Observer<HttpsErrorCodes>) codes -> CategoryFragment.handleHttpsError(fragment1, codes));
            // Fares are reloaded before the coupon is handed to the payment manager.
            CategoryFragment.reloadFares(CategoryFragment.this);
            CategoryFragment.getPaymentManager(CategoryFragment.this).applyCoupon(coupon);
            // City rides additionally refresh their fares after the generic reload.
            if (CategoryFragment.getCategoryViewModel(CategoryFragment.this) instanceof CityRidesViewModel) {
                ((CityRidesViewModel) CategoryFragment.getCategoryViewModel(CategoryFragment.this)).refreshFares();
            }
        }

        @Override
        public MutableLiveData<Bundle> getCouponBundleLiveData() {
            return CategoryFragment.getCategoryViewModel(CategoryFragment.this).getCouponBundle();
        }

        @Override
        public void onCouponSelected(CouponApplyResponse coupon) {
            CategoryFragment.getCategoryViewModel(CategoryFragment.this).setSelectedCoupon(coupon);
            CategoryFragment fragment = CategoryFragment.this;
            // The coupon-updated flag is set only when this fragment's service type is the
            // currently selected service.
            if (CategoryFragment.isCurrentService(fragment, CategoryFragment.getServiceType(fragment))) {
                CategoryFragment.setCouponUpdated(CategoryFragment.this, true);
            }
        }

        @Override
        public boolean hasInstruments() {
            return CategoryFragment.getPaymentManager(CategoryFragment.this).getInstrumentCount() > 0;
        }

        @Override
        public boolean isPassSubscription() {
            // Requires at least one loaded pass campaign and an offer type equal to
            // "pass_subscription", ignoring case, for the current category.
            return CategoryFragment.getPassCampaignCount(CategoryFragment.this) > 0 && "pass_subscription"
                    .equalsIgnoreCase(CategoryFragment.getCategoryViewModel(CategoryFragment.this)
                    .getOfferType(CategoryFragment.getCategoryId(CategoryFragment.this)));
        }

        @Override
        public void onCouponChanged(CouponApplyResponse coupon) {
            // A null coupon is passed on as a null code, together with the current instrument
            // count.
            CategoryFragment.getBookingCta(CategoryFragment.this)
                    .updateCoupon(coupon != null ? coupon.getCode() : null, CategoryFragment.getPaymentManager(CategoryFragment.this).getInstrumentCount());
        }

        @Override
        public Fragment getFragment() {
            return CategoryFragment.this;
        }
    };
    /**
     * Tells the coupon sheet how many payment instruments exist and how the CTA panel is laid out.
     */
    private CouponSelectionInfo couponSelectionInfo = new CouponSelectionInfo() {
        @Override
        public int getPaymentCount() {
            return CategoryFragment.getPaymentManager(CategoryFragment.this).getInstrumentCount();
        }

        @Override
        public String getCtaPanelType() {
            // Reports the CTA panel state as either "expanded" or "collapsed".
            return CategoryFragment.getBookingCta(CategoryFragment.this).isExpanded() ? "expanded" : "collapsed";
        }
    };
    /**
     * Handles redirections requested from the coupon sheet's call to action.
     */
    private CtaRedirectionListener ctaRedirectionListener = new CtaRedirectionListener() {
        @Override
        public void onRedirect(String redirection) {
            // Only the "pass_add_to_ride" redirection does anything; any other value is ignored.
            // The pass sheet is opened with "coupon" as its source.
            if ("pass_add_to_ride".equalsIgnoreCase(redirection)) {
                CategoryFragment.getCategoryListener(CategoryFragment.this).openPassSheet(CategoryFragment.getCategoryId(CategoryFragment.this), "coupon");
            }
        }
    };
    private int campaignCount = 0;
    /**
     * Receives loaded offer campaigns and passes their count to this screen and to the payment
     * manager.
     */
    private ConnectCampaignDataProvider campaignDataProvider = new ConnectCampaignDataProvider(new ConnectCampaignDataProvider.CampaignListener() {
        @Override
        public void onCampaignsLoaded(@NonNull ArrayList<ParsedCampaign<Campaign>> list) {
            if (CategoryFragment.shouldShowCampaigns(CategoryFragment.this, list)) {
                int size;
                // A null or empty list counts as zero campaigns.
                if (ObjectsUtils.isNonEmptyList(list)) {
                    size = list.size();
                } else {
                    size = 0;
                }
                CategoryFragment fragment = CategoryFragment.this;
                // The stored campaign count changes only for the currently selected service, but
                // the payment manager's offer count is updated regardless.
                if (CategoryFragment.isCurrentService(fragment, (String) CategoryFragment.getRideServiceViewModel(fragment).getSelectedServiceType().getValue())) {
                    CategoryFragment.setCampaignCount(CategoryFragment.this, size);
                }
                // Offer count and campaign views are updated only once a payment manager exists;
                // before that the loaded count reaches only the campaign count.
                if (ObjectsUtils.isNonNull(CategoryFragment.getPaymentManager(CategoryFragment.this))) {
                    CategoryFragment.getPaymentManager(CategoryFragment.this).updateOfferCount(size);
                    CategoryFragment.updateCampaignViews(CategoryFragment.this);
                }
            }
        }
    });
    /**
     * Keeps count of the loaded pass campaigns, which isPassSubscription relies on.
     */
    private ConnectCampaignDataProvider passCampaignDataProvider = new ConnectCampaignDataProvider(new ConnectCampaignDataProvider.CampaignListener() {
        @Override
        public void onCampaignsLoaded(@NonNull ArrayList<ParsedCampaign<Campaign>> list) {
            // Reset to zero first, so a null or empty list clears any count left from an earlier
            // load.
            CategoryFragment.setPassCampaignCount(CategoryFragment.this, 0);
            if (ObjectsUtils.isNonEmptyList(list)) {
                CategoryFragment.setPassCampaignCount(CategoryFragment.this, list.size());
            }
        }
    });
    /**
     * -1 means no position is pending.
     */
    private int pendingPosition = -1;
    private Action pendingAction = null;
    private boolean isCtaEnabled = true;
    /**
     * Payment callbacks that keep the booking CTA, the coupon sheet and the session payment mode
     * in step with the chosen instrument.
     */
    private PaymentListener paymentListener = new PaymentListener() {
        @Override
        public void navigate(NavDestination destination, Bundle bundle) {
            // The payment manager is deactivated before navigating away from this screen.
            CategoryFragment.getPaymentManager(CategoryFragment.this).setActive(false);
            CategoryFragment.this.getNavigator().navigateTo(destination, bundle);
        }

        @Override
        public void onOpenCoupons(boolean isCorp) {
            // With an active CTA the sheet is opened for any service and the bundle also carries
            // the CTA panel type and, for rentals, the selected package id.
            if (CategoryFragment.getBookingCta(CategoryFragment.this) != null && CategoryFragment.getBookingCta(CategoryFragment.this).isActive()) {
                // The controller is created once, on first use, and then reused for later
                // openings.
                if (CategoryFragment.getCouponSheetController(CategoryFragment.this) == null) {
                    CategoryFragment fragment = CategoryFragment.this;
                    CategoryFragment.setCouponSheetController(fragment,
                            CouponSheetController.newInstance(CategoryFragment.getCouponHost(fragment), CategoryFragment.getCouponSelectionInfo(CategoryFragment.this),
                            CategoryFragment.getCtaRedirectionListener(CategoryFragment.this)));
                }
                CategoryFragment.getCouponSheetController(CategoryFragment.this).show();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_CORP", isCorp);
                bundle.putString("APPLIED_COUPON_CODE", CategoryFragment.getCategoryViewModel(CategoryFragment.this).getAppliedCouponCode());
                bundle.putString("service_type", CategoryFragment.getServiceType(CategoryFragment.this));
                // Same "expanded" or "collapsed" value that the coupon selection info reports.
                bundle.putString("cta_panel_type",
                        CategoryFragment.getBookingCta(CategoryFragment.this).isExpanded() ? "expanded" : "collapsed");
                if (CategoryFragment.getCategoryViewModel(CategoryFragment.this) instanceof RentalCategoryViewModel) {
                    bundle.putString("package_id",
                            (String) ((RentalCategoryViewModel) CategoryFragment.getCategoryViewModel(CategoryFragment.this))
                            .getSelectedPackageId().getValue());
                }
                CategoryFragment.getCategoryViewModel(CategoryFragment.this).openCouponSheet(bundle);
            } else {
                // Without an active CTA the sheet opens only for the current service, and the
                // bundle omits panel type and package id.
                CategoryFragment fragment = CategoryFragment.this;
                if (CategoryFragment.isCurrentService(fragment, CategoryFragment.getServiceType(fragment))) {
                    if (CategoryFragment.getCouponSheetController(CategoryFragment.this) == null) {
                        CategoryFragment fragment1 = CategoryFragment.this;
                        CategoryFragment.setCouponSheetController(fragment1,
                                CouponSheetController.newInstance(CategoryFragment.getCouponHost(fragment1), CategoryFragment.getCouponSelectionInfo(CategoryFragment.this),
                                CategoryFragment.getCtaRedirectionListener(CategoryFragment.this)));
                    }
                    CategoryFragment.getCouponSheetController(CategoryFragment.this).show();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_CORP", isCorp);
                    bundle.putString("service_type", CategoryFragment.getServiceType(CategoryFragment.this));
                    bundle.putString("APPLIED_COUPON_CODE", CategoryFragment.getCategoryViewModel(CategoryFragment.this).getAppliedCouponCode());
                    CategoryFragment.getCategoryViewModel(CategoryFragment.this).openCouponSheet(bundle);
                }
            }
        }

        @Override
        public void onInstrumentSelected(InstrumentItem instrument, Bundle bundle) {
            // Instruments with visual type 1 skip the selection handling.
            if (instrument.getVisualType() != 1) {
                CategoryFragment.handleInstrumentSelection(CategoryFragment.this);
            }
        }

        @Override
        public void onMessage(String message) {
            CategoryFragment.handlePaymentMessage(CategoryFragment.this, message);
        }

        @Override
        public void onPaymentModeUpdated(InstrumentItem instrument) {
            // Nothing is updated unless an instrument is given and the booking CTA exists and is
            // active.
            if (instrument != null && CategoryFragment.getBookingCta(CategoryFragment.this) != null
                    && CategoryFragment.getBookingCta(CategoryFragment.this).isActive()) {
                CharSequence sequence = CategoryFragment.getPaymentLabel(CategoryFragment.this, instrument);
                Instrument mInstrument = instrument.mInstrument;
                InstrumentAttributes attributes;
                boolean expired;
                // Expiry defaults to false when the instrument or its attributes are missing, so
                // such an instrument is never shown as expired.
                if (mInstrument != null && (attributes = mInstrument.attributes) != null) {
                    expired = attributes.expired;
                } else {
                    expired = false;
                }
                // A null payment label skips the whole update, including the disclaimer, the CTA
                // and the saved session payment mode.
                if (sequence != null) {
                    CategoryFragment.this.refreshPaymentView();
                    // Fares are reloaded only when all three hold: the instrument id differs from
                    // the one the CTA holds, the view model is for city rides, and it reports that
                    // a refresh is required.
                    if (CategoryFragment.getBookingCta(CategoryFragment.this).isInstrumentChanged(instrument.mInstrument.instrumentId)
                            && CategoryFragment.getCategoryViewModel(CategoryFragment.this) instanceof CityRidesViewModel
                            && ((CityRidesViewModel) CategoryFragment.getCategoryViewModel(CategoryFragment.this))
                            .isFareRefreshRequired()) {
                        CategoryFragment.reloadFares(CategoryFragment.this);
                        if (CategoryFragment.getCategoryViewModel(CategoryFragment.this) instanceof CityRidesViewModel) {
                            ((CityRidesViewModel) CategoryFragment.getCategoryViewModel(CategoryFragment.this))
                                    .refreshFares();
                        }
                    }
                    ConfigurationResponse.Disclaimer disclaimerSheetData = CategoryFragment.getCustomerSession(CategoryFragment.this)
                            .getDisclaimerSheetData(instrument.getSubType(), CategoryFragment.getCategoryId(CategoryFragment.this));
                    if (disclaimerSheetData != null) {
                        CategoryFragment.setDisclaimerText(CategoryFragment.this, disclaimerSheetData.text);
                        CategoryFragment.setDisclaimerIcon(CategoryFragment.this, disclaimerSheetData.icon);
                    } else {
                        // With no disclaimer configured for this subtype and category, both values
                        // are reset to empty strings so a previous instrument's disclaimer does
                        // not carry over.
                        CategoryFragment.setDisclaimerText(CategoryFragment.this, "");
                        CategoryFragment.setDisclaimerIcon(CategoryFragment.this, "");
                    }
                    CategoryFragment.getBookingCta(CategoryFragment.this)
                            .setPaymentInstrument(sequence.toString(), instrument.mInstrument.instrumentId, instrument.drawableMedium, instrument.imageBitmap,
                            instrument.imageUrl, expired, WalletBalanceHelper.getBalanceInfo(CategoryFragment.getWalletBalance(CategoryFragment.this), instrument));
                    // The session payment mode is written last, only after the CTA shows the new
                    // instrument.
                    CategoryFragment.getCustomerSession(CategoryFragment.this).setPaymentMode(instrument);
                }
            }
        }

        @Override
        public void onPaymentsLoaded() {
            // A pending message is shown only when the category screen is visible and the message
            // is a non-empty string.
            if (CategoryFragment.getRideServiceViewModel(CategoryFragment.this).isCategoryScreenVisible()
                    && ObjectsUtils.isNonEmptyString((String) CategoryFragment.getCategoryViewModel(CategoryFragment.this).getPendingMessage().getValue())) {
                CategoryFragment.showPendingMessage(CategoryFragment.this);
            }
        }
    };
    private int scrollY = 0;
    private int scrollOffset = 0;
    /**
     * Handles the hardware back broadcast by tracking the press and leaving the category screen.
     */
    private BroadcastReceiver hardwareBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Analytics may not be created yet when the broadcast arrives.
            if (!ObjectsUtils.isNonNull(CategoryFragment.getCategoryAnalytics(CategoryFragment.this))) {
                CategoryFragment fragment = CategoryFragment.this;
                CategoryFragment.setCategoryAnalytics(fragment, CategoryFragment.getCategoryViewModel(fragment).createCategoryAnalytics());
            }
            // The back press is tracked before leaving, so the event is recorded even though
            // exitCategory ends the screen.
            CategoryFragment.getCategoryAnalytics(CategoryFragment.this).trackBack("back_press_hardware");
            CategoryFragment.exitCategory(CategoryFragment.this, false);
        }
    };
    /**
     * Marks the sheet as dismissed once its dialog closes.
     */
    private DialogInterface.OnDismissListener sheetDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only records that the sheet was dismissed; the flag is not reset here.
            CategoryFragment.setSheetDismissed(CategoryFragment.this, true);
        }
    };
    private Runnable fareRefreshRunnable;
    private Handler fareRefreshHandler;
    private InstrumentItem selectedInstrument;
    private DialogInterface.OnDismissListener dialogDismissListener;
    private CategoryAdapter.CategoryListener categoryListener;
    /**
     * Final without an initializer, so every constructor must assign it exactly once.
     */
    private final DialogInterface.OnDismissListener consentDismissListener;
    private DialogInterface.OnDismissListener walletDismissListener;
    /**
     * Final without an initializer, so every constructor must assign it exactly once.
     */
    private final EventObserver eventObserver;
    private BalanceLoadListener balanceLoadListener;
}
