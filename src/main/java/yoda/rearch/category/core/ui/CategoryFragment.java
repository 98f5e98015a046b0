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
import android.os.Message;
import android.os.SystemClock;
import com.lorvinor.customer.R;
import daltetia.cabcategory.SectionType;
import yoda.extensions.ImageViewExtensionsKt;
import yoda.rearch.category.CustomerBookingConsentAnalytics;
import yoda.rearch.category.CategoryFareExpiryAnalytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.pricing.UpSellMetadata;
import yoda.rearch.models.pricing.UpSellSubscriptionData;
import yoda.rearch.payment.PaymentOptions;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.communicationhub.models.CommunicationItem;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.StringUtils;
import daltetia.confirmation.ConfirmationPanel;
import java.util.HashMap;
import java.util.Map;
import org.parceler.Parcels;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.category.core.ui.fare.PricingNudgeCard;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.viewmodel.OutstationCategoryViewModel;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.UpsellInfo;
import yoda.rearch.models.allocation.CtaDetail;
import yoda.rearch.models.pricing.PricingNudge;
import yoda.rearch.models.wallet.InsufficientWalletBalanceData;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.wallet.InsufficientWalletBalanceBlockerAnalytics;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.widget.Toast;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.Glide;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import kotlin.Unit;
import yoda.extensions.FavouriteExtensionsKt;
import yoda.payment.PaymentOptionFilter;
import yoda.rearch.analytics.ConsentAnalytics;
import yoda.rearch.category.core.ui.pass.PassNavigator;
import yoda.rearch.core.rideservice.analytics.ZoneAnalytics;
import yoda.rearch.core.rideservice.discovery.rental.RentalBottomDialogFragment;
import yoda.rearch.core.rideservice.snaplocation.SnapLocationHelper;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.Favourite;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.utils.DateTimeUtils;
import yoda.utils.datetime.EpochClock;
import android.content.IntentFilter;
import android.location.Geocoder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.squareup.phrase.Phrase;
import quanolor.utils.ThreadPools;
import java.lang.ref.WeakReference;
import java.util.Locale;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.payment.InstrumentFilter;
import yoda.rearch.models.Insets;
import yoda.rearch.models.outstation.category.CategoryInfoModel;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.ui.topsnackbar.ConnectivitySnackbarManager;
import yoda.rearch.upsell.UpsellAnalytics;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.BitmapFactory;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.l_2;
import com.lorvinor.customer.app.AccessibilityUtils;
import daltetia.cabcategory.CategoryType;
import daltetia.confirmation.BookingCtaFactory;
import daltetia.confirmation.BookingCtaFactory.Companion.TemplateType;
import daltetia.payment.PaymentParams;
import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.payment.PaymentOptionsManager;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import yoda.rearch.models.CabsData;
import yoda.rearch.models.DiscoveryCabsData;
import yoda.rearch.models.PickupPoint;
import yoda.rearch.payment.PaymentsRepository;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.util.Log;
import androidx.lifecycle.Lifecycle;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import daltetia.utils.AccessibilityKt;
import java.util.Arrays;
import yoda.rearch.core.rideservice.parcel.ParcelDeliveryDetailFragment;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.olamap.OlaCameraState;
import quanolor.utils.OptionalUtils;
import android.content.SharedPreferences;
import daltetia.confirmation.ProfileSection;
import yoda.rearch.bfse.BfseAnalytics;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.olamap.TypedLatLng;
import android.annotation.SuppressLint;
import android.location.Location;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import com.lorvinor.customer.ui.widgets.mapoverlays.RouteOverlayView;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonepeWalletPackageHelper;
import java.util.Calendar;
import yoda.location.LocationTracker;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.factory.CategoryViewModelFactory;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.core.rideservice.discovery.rental.RentalUtils;
import yoda.rearch.core.rideservice.favourite.FavouriteRepository;
import yoda.rearch.map.ArcOptions;
import yoda.rearch.models.Discovery;
import yoda.rearch.models.LocationPromptModel;
import yoda.rearch.models.rentals.Boundary;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;
import yoda.rearch.utils.CalendarPickerView;
import androidx.core.content.ContextCompat;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import daltetia.TextExtensionsKt;
import yoda.extensions.FragmentExtensionsKt;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.utils.DrawingUtils;
import android.app.Dialog;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.view.LayoutInflater;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import yoda.analytics.FireBaseAnalytics;
import yoda.extensions.ScreenTracker;
import yoda.rearch.category.factory.CategorySpliceFactory;
import yoda.rearch.core.DebugStateLogger;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.models.log.NonFatalTag;

/**
 * Category selection screen. It acts as listener for dialogs, sheets, payment, coupons, bidding
 * and connectivity, and routes those callbacks to its view models and booking CTA.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
        FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener,
        SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener,
        CreditsSoftBlockFragment.SoftBlockCallback, BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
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
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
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
    private String disclaimerString = null;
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
            LiveData data = CategoryFragment.getCategoryViewModel(CategoryFragment.this).getErrorCodes();
            CategoryFragment fragment1 = CategoryFragment.this;
            // Observed with this fragment as lifecycle owner, so the observer is removed when the
            // fragment is destroyed. A new observer is added on every applied coupon.
            data.observe(fragment1, (Observer<HttpsErrorCodes>) codes -> CategoryFragment.handleHttpsError(fragment1, codes));
            // Fares are reloaded before the coupon is handed to the payment manager.
            CategoryFragment.reloadFares(CategoryFragment.this);
            CategoryFragment.getPaymentManager(CategoryFragment.this).setCategory(coupon);
            // City rides additionally refresh their fares after the generic reload.
            if (CategoryFragment.getCategoryViewModel(CategoryFragment.this) instanceof CityRidesViewModel) {
                ((CityRidesViewModel) CategoryFragment.getCategoryViewModel(CategoryFragment.this)).refreshFares();
            }
        }

        @Override
        public MutableLiveData<Bundle> getBundleLiveData() {
            return CategoryFragment.getCategoryViewModel(CategoryFragment.this).getBundleLive();
        }

        @Override
        public void onApply(CouponApplyResponse coupon) {
            CategoryFragment.getCategoryViewModel(CategoryFragment.this).setSelectedCoupon(coupon);
            CategoryFragment fragment = CategoryFragment.this;
            // The coupon-updated flag is set only when this fragment's service type is the
            // currently selected service.
            if (CategoryFragment.isCurrentService(fragment, CategoryFragment.getServiceType(fragment))) {
                CategoryFragment.setCouponUpdated(CategoryFragment.this, true);
            }
        }

        @Override
        public boolean isManualMode() {
            return CategoryFragment.getPaymentManager(CategoryFragment.this).getInstrumentCount() > 0;
        }

        @Override
        public boolean shouldShowSheet() {
            // Requires at least one loaded pass campaign and an offer type equal to
            // "pass_subscription", ignoring case, for the current category.
            return CategoryFragment.getPassCampaignCount(CategoryFragment.this) > 0 && "pass_subscription"
                    .equalsIgnoreCase(CategoryFragment.getCategoryViewModel(CategoryFragment.this)
                    .getOfferType(CategoryFragment.getCategoryId(CategoryFragment.this)));
        }

        @Override
        public void onCancel(CouponApplyResponse coupon) {
            // A null coupon is passed on as a null code, together with the current instrument
            // count.
            CategoryFragment.getBookingCta(CategoryFragment.this)
                    .applyCoupon(coupon != null ? coupon.getCode() : null, CategoryFragment.getPaymentManager(CategoryFragment.this).getInstrumentCount());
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
        public int getSelectedIndex() {
            return CategoryFragment.getPaymentManager(CategoryFragment.this).getInstrumentCount();
        }

        @Override
        public String getSelectedCode() {
            // Reports the CTA panel state as either "expanded" or "collapsed".
            return CategoryFragment.getBookingCta(CategoryFragment.this).getTallLayout() ? "expanded" : "collapsed";
        }
    };
    /**
     * Handles redirections requested from the coupon sheet's call to action.
     */
    private CtaRedirectionListener ctaRedirectionListener = new CtaRedirectionListener() {
        @Override
        public void onCtaRedirection(String redirection) {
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
    private ConnectCampaignDataProvider campaignDataProvider = new ConnectCampaignDataProvider(new ConnectCampaignDataProvider.ResultCallback() {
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
                    CategoryFragment.getPaymentManager(CategoryFragment.this).setCouponCount(size);
                    CategoryFragment.updateCampaignViews(CategoryFragment.this);
                }
            }
        }
    });
    /**
     * Keeps count of the loaded pass campaigns, which isPassSubscription relies on.
     */
    private ConnectCampaignDataProvider passCampaignDataProvider = new ConnectCampaignDataProvider(new ConnectCampaignDataProvider.ResultCallback() {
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
        public void onNavigate(NavDestination destination, Bundle bundle) {
            // The payment manager is deactivated before navigating away from this screen.
            CategoryFragment.getPaymentManager(CategoryFragment.this).confirmBeforeLeave(false);
            CategoryFragment.this.getNavigator().navigateTo(destination, bundle);
        }

        @Override
        public void onEnabledChanged(boolean isCorp) {
            // With an active CTA the sheet is opened for any service and the bundle also carries
            // the CTA panel type and, for rentals, the selected package id.
            if (CategoryFragment.getBookingCta(CategoryFragment.this) != null && CategoryFragment.getBookingCta(CategoryFragment.this).isContainerVisible()) {
                // The controller is created once, on first use, and then reused for later
                // openings.
                if (CategoryFragment.getCouponSheetController(CategoryFragment.this) == null) {
                    CategoryFragment fragment = CategoryFragment.this;
                    CategoryFragment.setCouponSheetController(fragment,
                            CouponSheetController.create(CategoryFragment.getCouponHost(fragment), CategoryFragment.getCouponSelectionInfo(CategoryFragment.this),
                            CategoryFragment.getCtaRedirectionListener(CategoryFragment.this)));
                }
                CategoryFragment.getCouponSheetController(CategoryFragment.this).observeSelection();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_CORP", isCorp);
                bundle.putString("APPLIED_COUPON_CODE", CategoryFragment.getCategoryViewModel(CategoryFragment.this).getAppliedCouponCode());
                bundle.putString("service_type", CategoryFragment.getServiceType(CategoryFragment.this));
                // Same "expanded" or "collapsed" value that the coupon selection info reports.
                bundle.putString("cta_panel_type",
                        CategoryFragment.getBookingCta(CategoryFragment.this).getTallLayout() ? "expanded" : "collapsed");
                if (CategoryFragment.getCategoryViewModel(CategoryFragment.this) instanceof RentalCategoryViewModel) {
                    bundle.putString("package_id",
                            (String) ((RentalCategoryViewModel) CategoryFragment.getCategoryViewModel(CategoryFragment.this))
                            .getSelectedPackageIdLiveData().getValue());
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
                                CouponSheetController.create(CategoryFragment.getCouponHost(fragment1), CategoryFragment.getCouponSelectionInfo(CategoryFragment.this),
                                CategoryFragment.getCtaRedirectionListener(CategoryFragment.this)));
                    }
                    CategoryFragment.getCouponSheetController(CategoryFragment.this).observeSelection();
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
        public void onInfo(String message) {
            CategoryFragment.handlePaymentMessage(CategoryFragment.this, message);
        }

        @Override
        public void onInstrumentRemoved(InstrumentItem instrument) {
            // Nothing is updated unless an instrument is given and the booking CTA exists and is
            // active.
            if (instrument != null && CategoryFragment.getBookingCta(CategoryFragment.this) != null
                    && CategoryFragment.getBookingCta(CategoryFragment.this).isContainerVisible()) {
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
                            .isPricingOnPaymentChange()) {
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
                            .bindPaymentMethod(sequence.toString(), instrument.mInstrument.instrumentId, instrument.drawableMedium, instrument.imageBitmap,
                            instrument.imageUrl, expired, WalletBalanceHelper.isBalanceInsufficient(CategoryFragment.this.getUpfrontFare(), instrument));
                    // The session payment mode is written last, only after the CTA shows the new
                    // instrument.
                    CategoryFragment.getCustomerSession(CategoryFragment.this).setPaymentMode(instrument);
                }
            }
        }

        @Override
        public void onCancel() {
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
                CategoryFragment.setCategoryAnalytics(fragment, CategoryFragment.getCategoryViewModel(fragment).getCategoryAnalytics());
            }
            // The back press is tracked before leaving, so the event is recorded even though
            // exitCategory ends the screen.
            CategoryFragment.getCategoryAnalytics(CategoryFragment.this).trackBackPress("back_press_hardware");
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
    private DialogInterface.OnDismissListener consentDismissListener;
    private DialogInterface.OnDismissListener walletDismissListener;
    private EventObserver eventObserver;
    private int itemPadding;
    private int marginLarge;
    private int mapPaddingBottom;
    // The map's top and bottom padding as last applied; the bottom panel's height animation
    // starts from them.
    private int scrollView;
    private int loadingView;
    private ConstraintLayout bottomContainer;
    private OverlayMarker dropOverlay;
    private boolean pricingFlag;
    private View contentView;
    private RecyclerView categoryRecycler;
    private BookingSearchBar.UiModel searchBarModel;
    private int selectedCategoryIndex;
    private FrameLayout bottomFrame;
    private RideServiceViewModel rideService;
    private long lastFareUpdateMillis;
    private CouponSheetController couponManager;
    private Bundle pendingBundle;
    private boolean pendingFlag;
    private CreditsSoftBlockFragment softBlockDialog;
    private ImageView arrowImage;
    private TextView disclaimerText;
    private boolean arcDrawn;
    private int markerCount = 0;
    private String categoryId = "";
    private Runnable delayedTask = this::updateMapPadding;
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment, normally the main thread. Only what == 1 is handled; other messages are dropped.
     */
    private Handler autoBookingHandler = new Handler() {

        // The booking id is read when the delayed task runs, not when it is scheduled, so a
        // booking id set during the delay is the one sent. The consent flag sent is always false.
        private void sendCategoryConsent() {
            CategoryFragment.getViewModel(CategoryFragment.this)
                    .setCategoryConsent((String) BookingRepository.getInstance().getBookingIdLive().getValue(), false);
        }

        @Override
        public void handleMessage(Message msg) {
            // message 1 schedules the consent request, at once while auto booking
            if (msg.what == 1) {
                CategoryFragment.getUiHandler(CategoryFragment.this).postDelayed(this::sendCategoryConsent,
                        CategoryFragment.getRideService(CategoryFragment.this).isAutoBooking() ? 0L
                                : CategoryFragment.getAutoBookingDelay(CategoryFragment.this));
                // Cleared only after the delay has been chosen, so the first message after auto
                // booking gets 0 ms and every later one gets the normal delay.
                CategoryFragment.getRideService(CategoryFragment.this).setAutoBooking(false);
            }
        }
    };
    private InstrumentItem paymentInfo = null;
    /**
     * Clearing the pending blocker flag makes the next onFareDetailsReceived dismiss the fare
     * sheet instead of updating it.
     */
    private DialogInterface.OnDismissListener categoryDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CategoryFragment.getViewModel(CategoryFragment.this).getPendingBlockerLive().setValue(false);
            // The dismissal is tracked only when no bidding fragment is present.
            if (CategoryFragment.getBiddingFragment(CategoryFragment.this) == null)
                CategoryFareExpiryAnalytics.reportFareExpiryInviteSheetDismissed();
            CategoryFragment.setFareSheet(CategoryFragment.this, null);
            // Observers are removed before the value is reset, so this view's observers never
            // receive the null. This needs the fragment view to exist; getViewLifecycleOwner
            // throws once the view is destroyed.
            CategoryFragment.getViewModel(CategoryFragment.this).getFareExpirySheetLive().removeObservers(CategoryFragment.this.getViewLifecycleOwner());
            CategoryFragment.getViewModel(CategoryFragment.this).getFareExpirySheetLive().setValue(null);
        }
    };
    private CategoryAdapter.CategoryListener adapterListener = new CategoryAdapter.CategoryListener() {

        @Override
        public void onOutstationClicked(int position) {
            // getCategory may return null for a position with no category; the null case skips
            // every step below.
            CategoryInfo categoryInfo = ((CategoryAdapter) CategoryFragment.getRecyclerView(CategoryFragment.this).getAdapter()).getCategory(position);

            if (categoryInfo != null) {
                CategoryFragment.setTrackingId(CategoryFragment.this, categoryInfo.catId);
                CategoryFragment.getViewModel(CategoryFragment.this).getCategoryIdLive().setValue(categoryInfo.catId);
                CategoryFragment.getRideService(CategoryFragment.this).getCategoryLive().setValue(categoryInfo);
                CategoryFragment.getViewModel(CategoryFragment.this).setCategoryName(categoryInfo.categoryName);
                OutstationAnalytics.logCategoryClicked(CategoryFragment.getCategoryKey(CategoryFragment.this));
                CategoryFragment.delegateOutstationBooking(CategoryFragment.this);
            }

        }

        @Override
        public void onTapStarted() {
            // With the in-house map active the cabs are cleared on the map view model; otherwise the
            // marker manager gets an empty list, which clears its markers.
            if (CategoryFragment.getActivityViewModel(CategoryFragment.this).isOlaMapActive()) {
                CategoryFragment.getOlaMapViewModel(CategoryFragment.this).clearCabs();
            } else {
                CategoryFragment.getMarkerManager(CategoryFragment.this).setMappedMarkers(new ArrayList<>(), null);
            }
        }

        @Override
        public void onFareOptionSelectedFor(String key, SectionType sectionType) {
            CategoryFragment.getAnalytics(CategoryFragment.this).trackFareOptionSelected(key);
            FareBreakUp fareBreakUp = CategoryFragment.getViewModel(CategoryFragment.this).getFareBreakUp(key);
            FareBreakUp options = CategoryFragment.getViewModel(CategoryFragment.this).getPricingSection(key);
            CategoryFragment.updateFareState(CategoryFragment.this, fareBreakUp, options, sectionType);
        }

        @Override
        public void onNonSelectionClicked(int position) {
            CategoryInfo categoryInfo = ((CategoryAdapter) CategoryFragment.getRecyclerView(CategoryFragment.this).getAdapter()).getCategory(position);
            if (categoryInfo != null) {
                CategoryFragment.getAnalytics(CategoryFragment.this).trackNonSelection(categoryInfo.catId);
            }
            CategoryFragment.onCategoryReload(CategoryFragment.this);
        }

        @Override
        public void onCategoryPressed(int position) {
            UpSellSubscriptionData upSellSubscriptionData = CategoryFragment.getViewModel(CategoryFragment.this).getUpSellSubscriptionData();
            if (upSellSubscriptionData != null) {
                CategoryFragment.delegateUpSell(CategoryFragment.this, upSellSubscriptionData);
            }
        }

        @Override
        public void onBannerClicked(int position, String categoryKey, String bannerKey, String source) {
            CategoryFragment.getSheetController(CategoryFragment.this).showBannerSheet(CategoryFragment.this.getChildFragmentManager(), bannerKey,
                    categoryKey, source, CategoryFragment.getViewModel(CategoryFragment.this).getConfigBannerInfo(bannerKey));
        }

        @Override
        public void onUpsellClicked(String categoryId, String source) {
            CategoryFragment.setUpsellKey(CategoryFragment.this, CategoryFragment.getViewModel(CategoryFragment.this).getUpsellType(categoryId));
            if (CategoryFragment.getUpsellKey(CategoryFragment.this) == null || CategoryFragment.this.getActivity() == null) {
                return;
            }

            if ("upsell".equalsIgnoreCase(source)) {
                CategoryFragment.getAnalytics(CategoryFragment.this).trackUpsellClicked(CategoryFragment.getUpsellKey(CategoryFragment.this));
            }
            UpSellBottomSheetData upSellBottomSheet = CategoryFragment.getViewModel(CategoryFragment.this).getUpsellBottomSheet(CategoryFragment.getUpsellKey(CategoryFragment.this));
            UpSellMetadata metadata = CategoryFragment.getViewModel(CategoryFragment.this).getUpsellMetadata(categoryId);

            if (upSellBottomSheet == null || metadata == null) {
                return;
            }

            CategoryFragment.setUpsellView(CategoryFragment.this, new UpSellBottomSheetLauncher.Builder(categoryId, CategoryFragment.this.getNavigator()).setUpSellData(upSellBottomSheet).setSource(source).build());
            CategoryFragment.getRideService(CategoryFragment.this).upsellShown = false;
            CategoryFragment.getUpsellController(CategoryFragment.this).openUpSellBottomSheet(upSellBottomSheet.getUpsellAddOnType(), CategoryFragment.getTripType(CategoryFragment.this));
        }

        @Override
        public void onInfoIconClicked(String categoryId) {
            CategoryFragment.applyPendingTitle(CategoryFragment.this, categoryId);
        }

        @Override
        public void onSelectionStateChanged(int absoluteAdapterPosition, boolean isSelected) {
            // Queued callbacks for the pending runnable are cancelled first, so one posted for an
            // earlier selection cannot run after this one.
            if (CategoryFragment.getHandler(CategoryFragment.this) != null) {
                CategoryFragment.getHandler(CategoryFragment.this).removeCallbacks(CategoryFragment.getPendingRunnable(CategoryFragment.this));
            }
            // The selected position still holds the previous value here, since it is updated just
            // below. Nothing happens when either position is negative, for example -1 before any
            // selection, or when the same row is reported again.
            if (CategoryFragment.getSelectedPosition(CategoryFragment.this) >= 0 && absoluteAdapterPosition >= 0
                    && CategoryFragment.getSelectedPosition(CategoryFragment.this) != absoluteAdapterPosition) {
                CategoryFragment.getRecyclerView(CategoryFragment.this).smoothScrollToPosition(absoluteAdapterPosition);
            }
            CategoryFragment.setSelectedCategoryIndex(CategoryFragment.this, absoluteAdapterPosition);
            CategoryFragment.setLoadingState(CategoryFragment.this, true);
            // This reads the index written two lines above, so it is the category at
            // absoluteAdapterPosition.
            CategoryFragment.setCategoryInfo(CategoryFragment.this, ((CategoryAdapter) CategoryFragment.getRecyclerView(CategoryFragment.this).getAdapter())
                    .getCategory(CategoryFragment.getSelectedPosition(CategoryFragment.this)));

            // Stays null when there is no category info or no status, which also skips the
            // subtitle update further down.
            String category = null;
            if (CategoryFragment.getCategoryInfo(CategoryFragment.this) != null) {
                CategoryFragment.setTrackingId(CategoryFragment.this, CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                CabCategoryModel categoryModel = (CabCategoryModel) CategoryFragment.getViewModel(CategoryFragment.this).getCabCategoryLive().getValue();
                // The selection is written back as the default category of the cached model,
                // compared case-insensitively, so "Mini" and "mini" count as the same.
                if (categoryModel != null && !CategoryFragment.getCategoryKey(CategoryFragment.this).equalsIgnoreCase(categoryModel.defaultCategory)) {
                    categoryModel.defaultCategory = CategoryFragment.getCategoryKey(CategoryFragment.this);
                }

                CategoryFragment.applySheetState(CategoryFragment.this, false);

                CategoryFragment.refreshBooking(CategoryFragment.this);
                CategoryFragment.getConfirmationView(CategoryFragment.this)
                        .setCouponApplied(CategoryFragment.getCategoryKey(CategoryFragment.this).equalsIgnoreCase("bike_package"));

                category = CategoryFragment.getCategoryStatus(CategoryFragment.this);
                // An empty status skips all CTA handling and the search bar visibility update. The
                // CTA keeps whatever state it had before.
                if (ObjectsUtils.isNotEmpty(category)) {
                    String ctaText = CategoryFragment.getCategoryInfo(CategoryFragment.this).bookingCtaText;
                    switch (category) {
                        // An empty ctaText falls back to the enter_destination string. This path
                        // needs an attached activity.
                        case "DROP_REQUIRED":
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaText(!ObjectsUtils.isNotEmpty(ctaText)
                                    ? CategoryFragment.this.getActivity().getString(R.string.enter_destination) : ctaText);
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(true);
                            break;
                        // Both statuses disable the CTA and keep the server text as it is.
                        case "CURRENTLY_UNAVAILABLE":
                        case "RIDE_LATER_DISABLED":
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaText(ctaText);
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(false);
                            break;
                        default:
                            CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaText(ctaText);
                            CategoryFragment.isPricingLoaded(CategoryFragment.this);
                            if (CategoryFragment.getViewModel(CategoryFragment.this).isBookingActive()) {
                                // Example: rideNowEnable true, pricing mandatory and not yet
                                // loaded gives false. If pricing is not mandatory, the result is
                                // true whether pricing has loaded or not.
                                boolean isPricingAvailable = CategoryFragment.getCategoryInfo(CategoryFragment.this).rideNowEnable
                                        && !(CategoryFragment.getCategoryInfo(CategoryFragment.this).isPricingMandatory
                                        && !CategoryFragment.isPricingLoaded(CategoryFragment.this));
                                CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(isPricingAvailable);
                            } else {
                                CategoryFragment.getConfirmationView(CategoryFragment.this).setCtaEnabled(true);
                            }
                            break;
                    }
                    CategoryFragment.updateSearchBarVisibility(CategoryFragment.this);
                }
                // && binds tighter than ||, so this reads (outstation and booking review enabled)
                // or rental. Rental refreshes even when review is disabled.
                if ("outstation".equalsIgnoreCase(CategoryFragment.getTripType(CategoryFragment.this)) && CategoryFragment.bookingReviewEnabled(CategoryFragment.this)
                        || "rental".equalsIgnoreCase(CategoryFragment.getTripType(CategoryFragment.this))) {
                    CategoryFragment.refreshLayoutFromFragment(CategoryFragment.this);
                }

                CategoryInfo.FooterData footerDataData = CategoryFragment.getCategoryInfo(CategoryFragment.this).footerData;
                if (footerDataData != null) {
                    CategoryFragment.getFooterTextView(CategoryFragment.this).setText(footerDataData.text);
                    // The fare text is hidden when empty, so text left over from a previously
                    // selected category does not stay on screen.
                    if (ObjectsUtils.isNotEmpty(footerDataData.fareText)) {
                        CategoryFragment.getFareTextView(CategoryFragment.this).setVisibility(View.VISIBLE);
                        CategoryFragment.getFareTextView(CategoryFragment.this).setText(footerDataData.fareText);
                    } else {
                        CategoryFragment.getFareTextView(CategoryFragment.this).setVisibility(View.GONE);
                    }
                    ImageViewExtensionsKt.loadImage((AppCompatImageView) CategoryFragment.getExtraChargesView(CategoryFragment.this)
                            .findViewById(R.id.extra_charges_img), footerDataData.imgUrl, R.drawable.bgr_cancellation_placeholder);
                    // The extra charges card is offset by the extra_charges_height dimension when
                    // footer data exists and by 0 when it does not.
                    CategoryFragment.applyCardOffset(CategoryFragment.this, CategoryFragment.getExtraChargesView(CategoryFragment.this),
                            CategoryFragment.this.getResources().getDimensionPixelSize(R.dimen.extra_charges_height));
                } else {
                    CategoryFragment.applyCardOffset(CategoryFragment.this, CategoryFragment.getExtraChargesView(CategoryFragment.this), 0);
                }

                CategoryFragment.applySearchBarModel(CategoryFragment.this, CategoryFragment.getSearchUiModel(CategoryFragment.this));

                RouteMetadata routeMetadata = CategoryFragment.getViewModel(CategoryFragment.this)
                        .getRouteMetadata(CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                // Stored even when null, which replaces route metadata left over from the previous
                // category.
                CategoryFragment.getViewModel(CategoryFragment.this).setRouteMetadata(routeMetadata);
                // Parsed as isSelected || (routeMetadata != null && type is "arch"). When selected
                // with no route metadata, both this refresh and the one below run.
                if (isSelected || routeMetadata != null && "arch".equalsIgnoreCase(routeMetadata.getType())) {
                    CategoryFragment.refreshBookingUi(CategoryFragment.this);
                }
                if (routeMetadata == null) {
                    CategoryFragment.refreshAfterBooking(CategoryFragment.this);
                }

                CategoryFragment.getViewModel(CategoryFragment.this).getCategoryIdLive().setValue(CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                CategoryFragment.getViewModel(CategoryFragment.this).setCategoryName(CategoryFragment.getCategoryInfo(CategoryFragment.this).categoryName);

                // The banner key is filled only when empty, and it is written into the
                // CategoryInfo object itself, so later selections of the same category reuse it.
                if (ObjectsUtils.isEmpty(CategoryFragment.getCategoryInfo(CategoryFragment.this).bannerInfoKey)) {
                    CategoryFragment.getCategoryInfo(CategoryFragment.this).bannerInfoKey = CategoryFragment.getViewModel(CategoryFragment.this)
                            .getBannerInfoKey(CategoryFragment.getCategoryInfo(CategoryFragment.this).catId);
                }

                // Published after the banner key is filled, so observers of the category info see
                // the key.
                CategoryFragment.getRideService(CategoryFragment.this).getCategoryLive().setValue(CategoryFragment.getCategoryInfo(CategoryFragment.this));
                CategoryFragment.getSheetController(CategoryFragment.this).onCategorySelected(CategoryFragment.getCategoryInfo(CategoryFragment.this), isSelected,
                        CategoryFragment.getCategoryKey(CategoryFragment.this));
                CategoryFragment.trackCategorySelection(CategoryFragment.this, isSelected, CategoryFragment.getCategoryInfo(CategoryFragment.this));
            }


            // The isSelected steps below also run when the category info is null.
            if (isSelected) {
                if (CategoryFragment.getCouponManager(CategoryFragment.this) != null) {
                    CategoryFragment.getCouponManager(CategoryFragment.this).onResume();
                }
            }

            if (isSelected) {
                CategoryFragment.updatePaymentInstrumentFor(CategoryFragment.this, CategoryFragment.getCategoryTitle(CategoryFragment.this));
            }

            if (CategoryFragment.getCategoryInfo(CategoryFragment.this) != null && ObjectsUtils.isNotEmpty(category)) {
                CategoryFragment.updateSubtitle(CategoryFragment.this, CategoryFragment.getCategoryInfo(CategoryFragment.this).offerCouponText);
                CategoryFragment.this.applyCategoryCoupon();
            }
            if (isSelected) {
                // Clears the tip package only on selection.
                CategoryFragment.getViewModel(CategoryFragment.this).updateFare(null, null, 0.0);
            }
        }

        @Override
        public void onDetailsClicked(int position) {
            // Only records the position in the view model; nothing else happens here.
            CategoryFragment.getViewModel(CategoryFragment.this).onCardSelected(position);
        }
    };
    private final DialogInterface.OnDismissListener defaultDismissListener = this::onDialogDismissed;
    /**
     * Blockers are marked shown and the dialog marked hidden on every dismissal, even when the
     * dialog reference is already null.
     */
    private DialogInterface.OnDismissListener bookingConsentDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CategoryFragment.setBlockersShown(CategoryFragment.this, true);
            CategoryFragment.setConsentDialogVisible(CategoryFragment.this, false);
            if (CategoryFragment.getBookingConsentDialog(CategoryFragment.this) != null
                    && !CategoryFragment.getBookingConsentDialog(CategoryFragment.this).wasCtaClicked()) {
                BookingBlockerSheetData data = CategoryFragment.getBookingConsentDialog(CategoryFragment.this).getCurrentBlocker();
                // a soft blocker closed without action is reported to the ride service
                if (data != null && "soft".equalsIgnoreCase(data.getBlockerType())) {
                    CategoryFragment.getRideService(CategoryFragment.this).logBookingBlocker(data.getType(), false,
                            CategoryFragment.getBookingConsentDialog(CategoryFragment.this).mapFlowToSource("on_book_now"));
                }
            }
            // Exactly one of accepted or declined is tracked on every dismissal.
            if (CategoryFragment.isConsentAccepted(CategoryFragment.this)) {
                CustomerBookingConsentAnalytics.trackConsentAccepted();
            } else {
                CustomerBookingConsentAnalytics.trackConsentDeclined();
            }
        }
    };
    private final EventObserver archObserver = new EventObserver<>((EventHandler<PaymentOptions>) paymentOptions -> CategoryFragment.this.handlePaymentState(paymentOptions));
    private BalanceLoadListener balanceLoadListener = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double balance) {
            // A successful balance load refreshes the instruments. A failure leaves them as they
            // were.
            CategoryFragment.getPaymentManager(CategoryFragment.this).refreshPaymentInstruments();
        }

        @Override
        public void onFailure() {}
    };

    static int getMarginLarge(CategoryFragment fragment) {
        return fragment.marginLarge;
    }

    static boolean bookingReviewEnabled(CategoryFragment fragment) {
        return fragment.isBookingReviewEnabled();
    }

    /**
     * A null action is a no-op.
     */
    private void runAction(final Action action) {
        if (action != null) {
            action.execute();
        }
    }

    /**
     * A null or false value is ignored.
     */
    private void onPaymentCancelled(Boolean aBoolean) {
        if (ObjectsUtils.nonNull(aBoolean) && aBoolean) {
            // Pricing readiness is reset and the pending flag raised before going back. The
            // observers removed afterwards are only those registered with this fragment as owner,
            // not its view lifecycle.
            categoryViewModel.getPricingReadyLive().setValue(false);
            rideService.getPendingFlagLive().setValue(true);
            onBackPressed();
            categoryViewModel.getPricingReadyLive().removeObservers(this);
        }
    }

    private void onFareDetailsReceived(PricingResponseData pricingResponseData) {
        // Recorded even when the response is null. uptimeMillis is monotonic, so differences
        // against it are never negative, but it does not advance during deep sleep.
        lastFareUpdateMillis = SystemClock.uptimeMillis();
        if (ObjectsUtils.nonNull(pricingResponseData)) {
            // Package id and type from the previous fare details are restored into the view model
            // before the sheet is updated or dismissed.
            if (pricingResponseData.getPreviousFareDetails() != null) {
                categoryViewModel.packageId = pricingResponseData.getPreviousFareDetails().getSelectedPackageId();
                categoryViewModel.upsellType = pricingResponseData.getPreviousFareDetails().getSelectedPackageType();
            }
            Boolean currentData = (Boolean) categoryViewModel.getPendingBlockerLive().getValue();
            // While a blocker is pending the open fare sheet is updated in place. Otherwise,
            // including when the flag is null, the coupon sheet is closed, the selection flag is
            // set and the fare sheet is dismissed before the upsell subscription is applied.
            if (currentData != null && currentData) {
                updateFareSheet(pricingResponseData);
            } else {
                if (couponManager != null) {
                    couponManager.onBack();
                }
                rideService.getSelectionFlag().setValue(true);
                dismissFareSheet();
                onUpSellSubscriptionAdded(pricingResponseData.getUpSellSubscriptionData());

            }
        }
    }

    /**
     * Shows the expired card dialog at most once per failure: the failure is cleared before the
     * dialog is built, so a later delivery of the same live data finds null. This needs an
     * attached activity for the fallback strings.
     */
    private void showCardExpiredDialog() {
        AllocationFailureResponse data = (AllocationFailureResponse) rideService.getAllocationFailureLive().getValue();
        if (data != null) {
            rideService.getAllocationFailureLive().setValue(null);
            String expiredCardTextNTest = data.getText();
            String expiredCardTextNNumber = data.expiredCardTextWithNumber;
            String expiredCardPositiveCta = data.expiredCardCta;
            // Each empty server text falls back to its own string resource; non-empty texts are
            // used as they are.
            expiredCardTextNNumber = !ObjectsUtils.isNotEmpty(expiredCardTextNNumber) ? getActivity().getString(R.string.card_expired_with_number) : expiredCardTextNNumber;
            expiredCardTextNTest = !ObjectsUtils.isNotEmpty(expiredCardTextNTest) ? getActivity().getString(R.string.card_expired_text) : expiredCardTextNTest;
            expiredCardPositiveCta = !ObjectsUtils.isNotEmpty(expiredCardPositiveCta) ? getActivity().getString(R.string.card_expired_cta) : expiredCardPositiveCta;
            BottomMessageDialog dialog = new BottomMessageDialog(getContext(), true);
            dialog.showMessageWithIcon(expiredCardTextNNumber, expiredCardTextNTest, expiredCardPositiveCta,
                    getActivity().getString(R.string.try_another_card), R.drawable.icr_failure_dialog_image_shadow);
            dialog.setChoiceListener(new BottomMessageDialog.ChoiceCallback() {
                @Override
                public void onNegativeAction() {
                    // The negative choice reloads the categories.
                    CategoryFragment.onCategoriesRefresh(CategoryFragment.this);
                }

                @Override
                public void onPositiveAction() {
                    // The positive choice sets the payment mode to the one stored for the city.
                    CategoryFragment.getPaymentManager(CategoryFragment.this)
                            .setPaymentMode(CategoryFragment.getCityStore(CategoryFragment.this).getPaymentMode());
                }
            });
        }
    }

    private TextSwitcher titleSwitcher;
    private int bottomMarginPx;
    private ArrayList<LocationData> wayPoints;
    private CategoryInfo selectedCategoryInfo;
    private String fareDialogSubtitle;
    private View rootView;
    private final AddressResolver.LocationResultListener addressListener = this::onLocationSelected;
    private String fareContext;
    private ConfirmationPanel confirmationPanel;
    /**
     * Null while a fare fetch dialog is open and no result has been recorded.
     */
    private Boolean fareDialogResult;
    private BottomSheetDialog bottomSheetDialog;
    private MessageDialog alertHelper;
    private boolean initialized;
    private InsufficientWalletBalanceBlocker walletBlocker;
    private View cardView;
    private int campaignRequestCount;
    private ImageView chevronView;
    private String bookingId = "";
    private int pendingIndex = -1;
    private String couponCode = null;
    private String pendingSubtitle = null;
    /**
     * When greater than 0, the offer title uses the wide layout with a chevron.
     */
    private int activeAnimations = 0;

    // Runs the delayed task on the root view after 100 ms.
    private boolean postDelayedTask() {
        return rootView.postDelayed(delayedTask, 100L);
    }

    // Stores the new campaigns and tells whether they differ from the previous ones.
    private boolean updateCampaigns(ArrayList<ParsedCampaign<Campaign>> list) {
        // The incoming list must not be null. On the first call the stored list is null, so the
        // result is always true.
        boolean equals = list.equals(campaigns);
        campaigns = list;
        return !equals;
    }

    private void onRefreshEvent(Boolean event) {
        updatePaymentInstrument(getRideTypeLabel());
    }

    /**
     * Does nothing for a null booking id or "bike_package". The book-for-someone-else flow is used
     * only when the config provides it and the user is not a corporate user. Otherwise the switch
     * dialog is used.
     */
    private void onProfileSwitchClicked() {
        categoryAnalytics.trackProfileTabClicked();
        String bookingId = this.bookingId;
        if (bookingId != null && !bookingId.equals("bike_package")) {
            if (dataManager.getUserInfo().getBookForSomeoneElse() != null && !isCorpUser()) {
                bfseController.setProfileChangeListener(selection -> applyCityChange(selection));
                bfseController.showBfseSheet(true, "manual", "Category");
            } else {
                switchDialog = BottomSheetWithSwitchDialog.newInstance(selection -> applyCityChange(selection));
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.sub_container, switchDialog, BottomSheetWithSwitchDialog.getFragmentTag())
                        .addToBackStack(BottomSheetWithSwitchDialog.getFragmentTag()).commit();
            }
        }
    }

    private void showFareDetails(FareBreakUp fareBreakup, FareBreakUp previousFareBreakup, SectionType sectionType) {
        CategoryInfo info = categoryInfo;
        FareDetailsCard fareDetailsCard = new FareDetailsCard(getActivity(), fareBreakup, previousFareBreakup, this,
                info != null ? info.categoryName : "", fareContext, categoryViewModel.getMerchandisingItem(bookingId),
                categoryViewModel.getAssetMapKeyLive().getValue(), sectionType, serviceType,
                rideService.isBookable(), this);
        fareDetailsCard.inflate3();
        View view = fareDetailsCard.getRootView();
        showBottomSheet(view, false, null);
        PaymentUtils.expandBottomSheet(view);
    }

    /**
     * Resizes the view over 200 ms. A positive target grows it from 1 px up to the target. A
     * target of 0 shrinks it from its measured height and then sets it to GONE. A call whose
     * target already equals the current height does nothing, so repeated calls with the same
     * target start no new animation.
     */
    private void animateHeight(final View view, final int targetHeight) {
        if (targetHeight == view.getHeight()) {
            return;
        }

        final int startHeight = (targetHeight > 0) ? targetHeight : view.getMeasuredHeight();
        if (targetHeight > 0) {
            // The view starts at 1 px before it is made visible, so the first frame does not show
            // it at full height.
            view.getLayoutParams().height = 1;
            view.setVisibility(View.VISIBLE);
        }

        Animation expandAnim = new Animation() {
            @Override
            protected void applyTransformation(float fraction, Transformation transformation) {
                if (targetHeight > 0) {
                    // Grow example: with a target of 120 px at fraction 0.5, the height is 60 px.
                    view.getLayoutParams().height = (int) (startHeight * fraction);
                    view.requestLayout();
                } else {
                    // On the last frame the view is hidden rather than given height 0. The next
                    // grow resets the height to 1 before showing the view again.
                    if (fraction == 1) {
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                    } else {
                        // Shrink example: with a measured height of 80 px at fraction 0.25, the
                        // height is 80 - 20 = 60 px.
                        view.getLayoutParams().height = startHeight - ((int) (startHeight * fraction));
                        view.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expandAnim.setInterpolator(new AccelerateInterpolator());
        expandAnim.setFillEnabled(true);
        // Fill-after keeps the final frame applied once the animation ends.
        expandAnim.setFillAfter(true);
        expandAnim.setDuration(200);
        view.startAnimation(expandAnim);
    }

    private boolean isDailyType(String serviceType) {
        return "daily".equalsIgnoreCase(serviceType);
    }

    private void handleMapEvent(LocationLabel label) {
        onMapEvent(label);
    }

    /**
     * The daily type clears the pricing data and shows loading. Every other type shows the blocker
     * sheet instead.
     */
    private void applyCityChange(String cityName) {
        showConfirmationSheet(cityName);
        updatePaymentInstrument(getRideTypeLabel());
        if(isDailyType(serviceType)) {
            categoryViewModel.getPricingDataLive().setValue(null);
            categoryViewModel.setLoading(true);
        }else{
            categoryViewModel.showBlockerSheet();
        }
    }

    /**
     * The nudge is shown only when it has text, info values and CTA text. If any is missing,
     * nothing is shown or tracked.
     */
    private void showPricingNudge(String categoryId) {
        PricingNudge nudge = categoryViewModel.getPricingNudge(categoryId);
        if (ObjectsUtils.isNotNull(nudge) && !TextUtils.isEmpty(nudge.getText()) && ObjectsUtils.hasValues(nudge.getInfo())
                && !TextUtils.isEmpty(nudge.getCtaText())) {
            View view = new PricingNudgeCard(getActivity(), nudge, () -> resetCategoryState()).getView();
            showBottomSheet(view, false, sheetDismissListener);
            PaymentUtils.expandBottomSheet(view);
            categoryAnalytics.trackPricingNudgeShown();
        }
    }

    /**
     * Has an effect only while the sheet is showing. It clears the title and makes the fare dialog
     * and sheet dismissible by cancel and by an outside touch.
     */
    private void resetFareDialog() {
        if (bottomSheetDialog.isShowing()) {
            fareExpiryDialog.setFareTitle("");
            fareExpiryDialog.setSubtitle(fareDialogSubtitle);
            fareExpiryDialog.setPositiveEnabled(true);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * A present model is expected to carry a non-null drop location.
     */
    private boolean hasDropAddress() {
        BookingSearchBar.UiModel model = this.searchBarModel;
        return model != null && ObjectsUtils.isNotEmpty(model.dropInfo.address);
    }

    /**
     * With no bottom sheet showing, reasons from any source other than the corporate dialog sheet
     * start the corporate payment at once. While a sheet is showing, the only effect is to record
     * whether reasons were picked. Null reasons clear that record.
     */
    private void onCorpReasonsChanged(CorpReasons reasons) {
        if (!isBottomSheetShowing() && reasons != null) {
            if (!"bottom_sheet_with_corp_dialog".equalsIgnoreCase(reasons.source)) {
                startBookingPayment("corporate", reasons);
            }
        } else if (reasons != null) {
            rideServiceViewModel.corpReasonsSelected = true;
        } else {
            rideServiceViewModel.corpReasonsSelected = false;
        }
    }

    /**
     * This cast is only valid while the category view model is the outstation one. The pre-booking
     * data is used directly, so it must be set before Book is tapped.
     */
    private void onOutstationBookClicked() {
        OutstationCategoryViewModel outstationViewModel = (OutstationCategoryViewModel) this.categoryViewModel;
        String tripType = (String) outstationViewModel.getSelectedCategoryLiveData().getValue();
        PreBookingData data = (PreBookingData) rideServiceViewModel.getPreBookingDataLive().getValue();
        // The absolute difference counts a pickup time in the past the same as one in the future.
        // Example: a pickup 30 minutes away, with an assured lead of 60 minutes, reopens the LEAVE
        // calendar.
        long abs = Math.abs(System.currentTimeMillis() - data.leaveTimeMillis);
        long minutesToPickup = TimeUnit.MILLISECONDS.toMinutes(abs);
        boolean isAssured;
        if (outstationViewModel.getSelectedCategoryInfo() != null && outstationViewModel.getSelectedCategoryInfo().isAssuredCategory) {
            isAssured = true;
        } else {
            isAssured = false;
        }
        if (isAssured && minutesToPickup < outstationViewModel.getAssurancePickupInterval()) {
            outstationViewModel.getCalendarTypeLiveData().setValue(CalendarType.LEAVE);
        } else {
            Long returnTime = ObjectsUtils.isNotNull(rideServiceViewModel.getPreBookingDataLive().getValue())
                    ? ((PreBookingData) rideServiceViewModel.getPreBookingDataLive().getValue()).returnTimeMillis : 0L;
            // A two-way trip with no return time set opens the return picker instead of going on
            // to booking.
            if ("two_way".equalsIgnoreCase(tripType) && returnTime <= 0L) {
                outstationViewModel.getCalendarTypeLiveData().setValue(CalendarType.RETURN);
            } else {
                Bundle bundle = new Bundle();
                // the allocation title the outstation categories posted, which the review hands on to the allocation
                bundle.putString("alloc_title_text", getSelectedZone());
                if (ObjectsUtils.isNotNull(outstationViewModel.getCoupon())) {
                    bundle.putString("manual_coupon_data", new Gson().toJson(outstationViewModel.getCoupon()));
                }
                rideServiceViewModel.getPreBookingDataLive().setValue(buildPreBookingData(outstationViewModel));
                getNavigator().navigateTo(NavDestination.OUTSTATION_BOOKING, bundle);
            }
        }
        // Book Now is tracked in every branch, with "NA" for the cities when no outstation model
        // is held.
        OutstationAnalytics.logReviewBookingClicked(
                ObjectsUtils.isNotNull(outstationCategoryModel) ? StringUtils.toSafeString(outstationCategoryModel.pickupCity) : "NA",
                ObjectsUtils.isNotNull(outstationCategoryModel) ? StringUtils.toSafeString(outstationCategoryModel.dropCity) : "NA",
                StringUtils.toSafeString(tripType), isAssured, bookingId);
    }

    /**
     * Sets the fetching flag before the sheet is shown. A null fareDialogResult means no choice
     * has been made yet for this fetch.
     */
    private void showFareDialog(String title, String loadingText, String subtitle, String cancelText) {
        (fareExpiryDialog = new FareExpiryDialog(getContext(), this, title, loadingText, subtitle, cancelText, "")).show();
        View view = fareExpiryDialog.getView();
        categoryViewModel.getFetchingFaresLive().setValue(Boolean.TRUE);
        fareExpirySheetDialog = bottomSheetDialog2;
        showBottomSheet(view, true, categoryDismissListener);
        PaymentUtils.expandBottomSheet(view);
        fareDialogResult = null;
        CategoryFareExpiryAnalytics.reportFareExpiryInviteSheetOpened();
    }

    private void refreshCampaignBanner() {
        if (confirmationPanel.isAttached()) {
            // Runs only while the confirmation panel is attached, and restarts the request count
            // at 0.
            campaignRequestCount = 0;
            categoryViewModel.applyPromoCampaigns(passCampaignDataProvider);
        }
    }

    /**
     * A null toggle is read as off.
     */
    private boolean isToggleOn() {
        Boolean value = (Boolean) rideServiceViewModel.getToggleLive().getValue();
        if (value != null) {
            return value;
        }
        return false;
    }

    /**
     * The session city is updated only when the name and the country are both present. Campaigns
     * and the banner are fetched in either case.
     */
    private void onCityChanged(PickupCity city) {
        if (ObjectsUtils.isNotNull(city) && ObjectsUtils.isNotEmpty(city.getName()) && ObjectsUtils.isNotNull(city.getCountry())) {
            customerSession.setCurrentCity(city.getName());
            customerSession.setCountryDetails(city.getCountry());
        }
        categoryViewModel.applyOfferCampaigns(campaignDataProvider);
        // The count is reset before the banner fetch starts.
        campaignRequestCount = 0;
        categoryViewModel.applyPromoCampaigns(passCampaignDataProvider);
    }

    /**
     * A field other than "pickup" or "drop" navigates with only the source screen set.
     */
    private void onSearchBarClicked(String field) {
        Bundle bundle = new Bundle();
        if ("pickup".equals(field)) {
            if ("rental".equalsIgnoreCase(serviceType)) {
                bundle = SearchNavigator.rentalPickupArgs(pickupLocation);
            } else {
                bundle = SearchNavigator.pickupArgs(pickupLocation);
            }
        } else if ("drop".equals(field)) {
            boolean wayPointsSupported = hasWayPoints();
            ArrayList<LocationData> list;
            // Way-point drop arguments need way-point support and more than one way point. A
            // single way point uses the plain drop arguments.
            if (wayPointsSupported && (list = wayPoints) != null && list.size() > 1) {
                bundle = SearchNavigator.wayPointDropArgs(dropLocation);
            } else {
                bundle = SearchNavigator.dropArgs(dropLocation);
            }
            // These extras are added only for the drop field.
            bundle.putString("service_type", StringUtils.toServiceTypeParam(serviceType));
            bundle.putBoolean("is_way_points_supported", wayPointsSupported);
            bundle.putString("selected_category", bookingId);
            bundle.putParcelable("way_points", Parcels.wrap((ArrayList) rideServiceViewModel.getWayPointsLive().getValue()));
        }
        bundle.putString("source_screen", "category_screen");
        OLog.log("search bar click " + field);
        getNavigator().navigateTo(NavDestination.SEARCH, bundle);
    }

    /**
     * Any earlier blocker is dismissed only while the fragment is added. The sheet is chosen in
     * order: the full insufficient-balance sheet, which needs every field and a valid CTA; then
     * the inactive-wallet sheet; then a logged failure and a plain alert.
     */
    private void showInsufficientBalanceBlocker(AllocationFailureResponse response, String rideStatus) {
        if (isAdded()) {
            InsufficientWalletBalanceBlocker walletBlocker = this.walletBlocker;
            if (walletBlocker != null) {
                walletBlocker.dismissSheet();
            }
        }
        String instrumentId = PaymentInstrumentUtils.findInstrumentIdByType(response.instrumentType);
        AllocationFailureResponse.InsufficientBalanceData insufficientBalanceData = response.insufficientBalanceData;
        if (insufficientBalanceData != null && response.instrumentType != null
                && insufficientBalanceData.template != null && insufficientBalanceData.insufficientBalance != null
                && insufficientBalanceData.walletBalance != null
                && PaymentInstrumentUtils.hasPrimaryCta(insufficientBalanceData.ctaObject)) {
            categoryViewModel.getWalletTemplateLive().setValue(insufficientBalanceData.template);
            InsufficientWalletBalanceData data = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(response.instrumentType).tripAmount(getUpfrontFare())
                    .insufficientOmBalanceTemplate(insufficientBalanceData.template)
                    .insufficientOMBalance(insufficientBalanceData.insufficientBalance).rideStatus(rideStatus)
                    .walletBalance(insufficientBalanceData.walletBalance).sufficientBalance((long) getUpfrontFare())
                    .upfrontAmount(getUpfrontFare()).header(response.getHeader()).subHeader(response.getText())
                    .ctaObject(insufficientBalanceData.ctaObject).instrumentId(instrumentId).sourceScreen("category_screen")
                    .build();
            (this.walletBlocker = new InsufficientWalletBalanceBlocker(getActivity(), data, this)).show();
        } else {
            boolean inactiveSheetValid = PaymentInstrumentUtils.INSTANCE.hasInsufficientBalanceCta(response.omInactiveSheet);
            if (inactiveSheetValid) {
                AllocationFailureResponse.InsufficientBalanceData omInactiveSheet = response.omInactiveSheet;
                String header;
                String subHeader;
                Map<String, CtaDetail> ctaObject;
                // If the inactive sheet is null, the blocker is built with null header, subheader
                // and CTA, and the wallet template is left unchanged.
                if (ObjectsUtils.isNotNull(omInactiveSheet)) {
                    categoryViewModel.getWalletTemplateLive().setValue(omInactiveSheet.template);
                    header = omInactiveSheet.header;
                    subHeader = omInactiveSheet.subHeader;
                    ctaObject = omInactiveSheet.ctaObject;
                } else {
                    ctaObject = null;
                    header = null;
                    subHeader = null;
                }
                InsufficientWalletBalanceData.Builder builder = new InsufficientWalletBalanceData.Builder();
                PaymentManager manager = paymentManager;
                InsufficientWalletBalanceData data = builder
                        .instrumentType(manager != null ? manager.getSelectedInstrumentType() : null)
                        .rideStatus(rideStatus).header(header).subHeader(subHeader).ctaObject(ctaObject)
                        .sourceScreen("category_screen").reason("WALLET_INACTIVE").build();
                (this.walletBlocker = new InsufficientWalletBalanceBlocker(getActivity(), data, this)).show();
            } else {
                InsufficientWalletBalanceBlockerAnalytics.Companion.trackMissingData(new Gson().toJson(response));
                MessageDialog alertHelper = this.alertHelper;
                if (alertHelper != null) {
                    alertHelper.showAlert(null, getString(R.string.select_another_pay_mode));
                }
            }
        }
    }

    private void requestCampaigns() {
        categoryViewModel.applyOfferCampaigns(campaignDataProvider);
    }

    /**
     * Rental is grouped with outstation here.
     */
    private boolean isIntercityType(String serviceType) {
        return "outstation".equalsIgnoreCase(serviceType)
                || "rental".equalsIgnoreCase(serviceType);
    }

    /**
     * The payment manager's fetching flag is cleared on every outcome, including a null or failed
     * response.
     */
    private void onInstrumentListReceived(String paymentFlow, boolean isForced, InstrumentListResponse response) {
        if (response != null && response.status.equals("SUCCESS")) {
            PaymentResponse paymentResponse = response.paymentResponse;
            if (paymentResponse != null) {
                BookingRepository.getInstance().setPaymentResponse(paymentResponse);
                CustomerSession.getInstance(getContext()).setPaymentDetails(paymentResponse);
                // This receives pendingIndex before it is reset below.
                handlePaymentResult(pendingIndex, paymentFlow, isForced);
                int index = pendingIndex;
                // Only a positive index is treated as a pending selection. The values 0 and -1
                // both fall back to refreshing the instrument for the current ride type.
                if (index > 0) {
                    selectPaymentAt(index);
                    pendingIndex = -1;
                } else {
                    updatePaymentInstrument(getRideTypeLabel());
                }
            }
            HashMap<String, String> disclaimerSheet = response.disclaimerSheet;
            if (ObjectsUtils.isNotEmptyMap(disclaimerSheet)) {
                CustomerSession.getInstance(getContext()).setDisclaimerSheetData(disclaimerSheet);
            }
        }
        paymentManager.setLoading(false);
    }

    private void onUpsellSelected(UpsellInfo info) {
        if (ObjectsUtils.isNotNull(info)) {
            confirmationPanel.setUpsellVisible(false);
            categoryViewModel.setPackageId(info.packageId);
            categoryViewModel.setUpsellType(info.getUpsellType());
            // Only the pass-subscription upsell reloads the categories. The upsell row is hidden
            // for any non-null info.
            if ("pass_subscription".equalsIgnoreCase(info.getUpsellType())) {
                refreshCategories();
            }
        }
    }

    /**
     * The offer strip appears only for non-empty text while the sheet is not minimized. Otherwise
     * it collapses, and the disclaimer is restored from couponCode and pendingSubtitle.
     */
    private void showOfferText(final String text) {
        if (!TextUtils.isEmpty(text) && sheetState != SheetState.minimize) {
            // A visible disclaimer card is hidden first, so it and the offer strip never show
            // together.
            if (cardView.getVisibility() == View.VISIBLE) {
                showDisclaimer(null, null);
            }
            bannerStripView.setBannerBottomMargin(-5);
            titleSwitcher.setText(text);

            AppCompatTextView titleView = (AppCompatTextView) titleSwitcher.getCurrentView();
            // While animations are running, the title spans the full width, is left-aligned and
            // gets a chevron. Otherwise it is centred and shows only the coupon icon.
            if (activeAnimations > 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                titleView.setLayoutParams(params);
                titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icr_coupon_shape, 0, R.drawable.icr_white_chevron, 0);
                titleView.setCompoundDrawablePadding(16);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                titleView.setLayoutParams(params);
                titleView.setGravity(Gravity.CENTER);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icr_coupon_shape, 0, 0, 0);
            }

            animateHeight(titleSwitcher, bottomMarginPx);
            reportCouponDetails();
        } else {
            animateHeight(titleSwitcher, 0);
            bannerStripView.setBannerBottomMargin(-8);
            showDisclaimer(couponCode, pendingSubtitle);
        }
    }

    private void startFareFetch(String title, String subtitle) {
        categoryViewModel.showBlockerSheet();
        showFareDialog(title, getString(R.string.fetching_fares_new), subtitle,
                getString(R.string.cancel));
    }

    /**
     * Only the city-rides view model can supply banner text. Any other view model gives false.
     */
    private boolean hasCityRidesBanner() {
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        return ObjectsUtils.isNotEmpty(viewModel instanceof CityRidesViewModel
                ? ((CityRidesViewModel) viewModel).getBannerText() : null);
    }

    private void startMapObservation() {
        observeMapState();
    }

    private ConstraintLayout bottomContainer2;
    private FrameLayout bottomContainer3;
    private OutstationCategoryModel outstationModel;
    private BookingConsentDialog blockerSheet;
    private FavouriteViewModel favouriteHelper;

    private BookingCta confirmationView;
    private View bottomView;
    private View contentView2;
    private LinearLayout buttonContainer;

    private boolean bookingInProgress;
    private boolean fromTopSheet = true;
    private boolean blockersShown;
    private boolean bookingFlag;
    private boolean isBannerShown;

    private UpSellBottomSheetLauncher upsellController;

    private String campaignKey;
    private int offerIndex = 0;

    private int activeCampaignCount;

    private boolean forceBackToCategory = false;
    private CustomerSession appConfig;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener2;

    private CtaRedirectionListener couponListener = new CtaRedirectionListener() {
        @Override
        public void onCtaRedirection(String ctaRedirctionUrl) {
            // Only this redirection is handled, matched without regard to case. Other URLs are
            // ignored.
            if ("pass_add_to_ride".equalsIgnoreCase(ctaRedirctionUrl)) {
                CategoryFragment.getPassNavigator(CategoryFragment.this)
                        .openPass(CategoryFragment.getSelectedCategoryId(CategoryFragment.this), "coupon");
            }
        }
    };

    /**
     * Any dismissal of the soft block dialog is recorded as dismissed.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            CategoryFragment.markSoftBlockDismissed(CategoryFragment.this, true);
        }
    };

    private Handler handler2;
    private PassNavigator passNavigator;

    /**
     * A null payload, or one without a display title, collapses the upsell strip from its last
     * measured height to 0. Otherwise the strip is built and animated only while it is not yet
     * visible, so repeated updates do not restart the animation or rebind listeners. The title is
     * still refreshed on every update.
     */
    private void onUpSellSubscriptionAdded(UpSellSubscriptionData upsellData) {
        OLog.debug("===> onUpSellSubscriptionAdded : " + new Gson().toJson(upsellData));
        if ((upsellData == null) || !hasDisplayTitle(upsellData)) {
            animateFareHeight(campaignCount, 0);
        } else {
            if (bottomContainer2.getVisibility() != View.VISIBLE) {
                if ("insurance".equalsIgnoreCase(upsellData.getUpsellAddOnType())) {
                    ViewCompat.setBackgroundTintList(bottomContainer2, ColorStateList.valueOf(getResources().getColor(R.color.dk_grey_f3f4f5)));
                }
                // This needs the fragment's view to exist when the update arrives.
                getView().findViewById(R.id.subscription_layout).setVisibility(View.VISIBLE);
                bottomContainer2.setVisibility(View.VISIBLE);
                // Measuring with UNSPECIFIED gives the strip's natural height while it is visible
                // but not yet laid out. That height is kept in campaignCount so a later collapse
                // animates from the same value.
                int widgetSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                bottomContainer2.measure(widgetSpec, widgetSpec);
                campaignCount = bottomContainer2.getMeasuredHeight();
                ViewGroup.LayoutParams params = bottomContainer2.getLayoutParams();
                ValueAnimator va = ValueAnimator.ofInt(0, campaignCount);
                va.setDuration(300L);
                va.addUpdateListener(animation -> setBottomSheetHeight(params, animation));
                va.start();
                Glide.with(requireContext()).load(upsellData.getImageUrl()).into((AppCompatImageView) bottomContainer2.findViewById(R.id.upsell_image));
                AppCompatTextView removeLink = bottomContainer2.findViewById(R.id.upsell_remove);
                removeLink.setText(upsellData.getCtaText());
                removeLink.setVisibility(View.VISIBLE);
                loader.hide();

                removeLink.setOnClickListener(view -> onUpsellCtaClicked(removeLink, upsellData, view));

                bottomContainer2.findViewById(R.id.upsell_info).setOnClickListener(this::onPrimaryLayoutClick);
                bottomContainer2.setOnClickListener(view -> onUpsellSelected(upsellData, view));
            }
            String category = (String) categoryViewModel.getCategoryIdLive().getValue();
            // Rental titles are keyed under "local", not the rental category id.
            if (categoryViewModel instanceof RentalCategoryViewModel) {
                category = "local";
            }
            if (ObjectsUtils.isNotEmpty(category)) {
                HashMap<String, String> textMap = upsellData.getDisplayText();
                // The lookup tries the category's own key first, then "display_title". If there is
                // no text map at all, the strip collapses.
                if (ObjectsUtils.isNotEmptyMap(textMap) && ObjectsUtils.isNotEmpty(textMap.get(category))) {
                    ((AppCompatTextView) bottomContainer2.findViewById(R.id.upsell_title)).setText(textMap.get(category));
                } else if (ObjectsUtils.isNotEmptyMap(textMap)) {
                    ((AppCompatTextView) bottomContainer2.findViewById(R.id.upsell_title)).setText(textMap.get("display_title"));
                } else {
                    animateFareHeight(campaignCount, 0);
                }
            }
        }

        // The event reflects visibility after the update above, so a strip that was shown earlier
        // still counts as fulfilled.
        if (hasUpsellData(upsellData)) {
            boolean isInsured = (bottomContainer2.getVisibility() == View.VISIBLE);
            categoryAnalytics.trackUpsellSubscription(isInsured ? "upsell_fulfilled" : "upsell_cancelled");
        }
    }

    /**
     * The saved showing count is passed as the current display limit. Each call replaces the
     * previous dialog reference.
     */
    private void showSoftBlockDialog(SoftBlockAttributes softBlockAttributes, UserProfile profile) {
        int currentDisplayLimit = profile.getPrefSoftBlockCount();
        softBlockDialog = new CreditsSoftBlockFragment(requireContext(), softBlockAttributes, this);
        softBlockDialog.show(dismissListener);
        softBlockDialog.trackCardShown(softBlockAttributes);
        softBlockDialog.saveSoftBlockState(profile, currentDisplayLimit, softBlockAttributes.softBlockState);
    }

    static BaseCategorySpliceAdapter getSpliceAdapter(CategoryFragment categoryFragment) {
        return categoryFragment.spliceAdapter;
    }

    static void callRefreshBottomSheet(CategoryFragment categoryFragment) {
        categoryFragment.refreshBottomSheet();
    }

    /**
     * An empty or missing package id is returned as "", never null.
     */
    private String getSelectedZone() {
        String zoneId = (String) categoryViewModel.getPackageIdLive().getValue();
        if (!ObjectsUtils.isNotEmpty(zoneId)) {
            return "";
        }
        return zoneId;
    }

    private boolean isRentalCategory(String category) {
        return "rental".equalsIgnoreCase(category);
    }

    private Unit onPaymentStateChanged(Boolean isPaymentBlocked) {
        onBannerVisibilityChanged(isPaymentBlocked);
        return Unit.INSTANCE;
    }

    /**
     * When the code has no text, a generic failure message is shown. If the consent blocker sheet
     * is open, its buttons are reset and it is advanced with a failure result. onBookingSuccess
     * does the same with a success result.
     */
    private void showBookingError(HttpsErrorCodes errorCode) {
        String errorMessage = ObjectsUtils.isNotEmpty(errorCode.getText()) ? errorCode.getText() : getString(R.string.generic_failure_desc);
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        if (ObjectsUtils.isNonNull(blockerSheet) && blockersShown) {
            blockerSheet.resetButtons();
            blockerSheet.advanceOrFinish(false);
            ConsentAnalytics.trackConsentUpdate("FAILURE", "on_book_now");
        }
    }

    /**
     * At most two texts rotate: the category's coupon offer and the formatted coupons text. Any
     * pending rotation is cancelled before a new one starts, so only one cycle runs at a time. The
     * first text shows at once and the rest follow at 2000 ms intervals.
     */
    private void startOfferTextRotation() {
        List<String> offerTextList = new ArrayList<>();
        if (categoryInfo != null && categoryInfo.offerCouponText != null) {
            offerTextList.add(categoryInfo.offerCouponText);
        }
        String couponsText = formatCouponsText();
        if (couponsText != null) {
            offerTextList.add(couponsText);
        }
        if (offerTextList.size() > 0) {
            titleSwitcher.setVisibility(View.VISIBLE);
            offerIndex = 0;
            if (ObjectsUtils.isNonNull(handler)) {
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = createCategoryRunnable(offerTextList, 2000L);
            pendingRunnable.run();

        } else {
            // With no text, the switcher is hidden rather than left showing stale text.
            titleSwitcher.setVisibility(View.GONE);
        }
    }

    static UpSellBottomSheetLauncher getUpsellController(CategoryFragment categoryFragment) {
        return categoryFragment.upsellController;
    }

    static void callUpdateSearchBar(CategoryFragment categoryFragment, BookingSearchBar.UiModel uiModel) {
        categoryFragment.updateSearchBar(uiModel);
    }

    // interval from the view model is in seconds, defaults to 5
    private int getRefreshIntervalMillis() {
        Integer interval = (Integer) categoryViewModel.getRefreshIntervalLive().getValue();
        // Null, zero or negative values fall back to 5. For example, 12 gives 12000 ms and null
        // gives 5000 ms.
        return (interval != null && interval.intValue() > 0 ? interval.intValue() : 5) * 1000;
    }

    private boolean isBottomSheetShowing() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(BottomSheetWithSwitchDialog.getFragmentTag());
        return fragment != null;
    }

    /**
     * The view model is disabled and put into loading before the config flag is checked.
     */
    private void showForcedPaymentSheet() {
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        viewModel.isEnabled = false;
        viewModel.setLoading(true);
        if (appConfig.isShowForcePaymentSheetOnCategoryPage()) {
            requestBookingWithCurrentLocation();
            PaymentAnalytics.sendForcePaymentSheetEligible();
        }
    }

    private void onBookingSuccess(BasicResponse2 response) {
        if (ObjectsUtils.isNonNull(blockerSheet) && blockersShown) {
            blockerSheet.resetButtons();
            blockerSheet.advanceOrFinish(true);
            ConsentAnalytics.trackConsentUpdate("SUCCESS", "on_book_now");
        }
    }

    private void requestBookingWithCurrentLocation() {
        startBookingPayment(rideService.getRideCategory(), rideService.getCorpReasons());
    }

    static ConstraintLayout getBottomContainer(CategoryFragment categoryFragment) {
        return categoryFragment.bottomContainer2;
    }

    static void callRefreshCategoryList(CategoryFragment categoryFragment) {
        categoryFragment.refreshCategoryList();
    }

    /**
     * The pickup and drop entries are created once and reused. The ride mode info is rebuilt on
     * every call, so the day and time follow the current pickup time. In sync mode the time reads
     * "Now" instead.
     */
    private BookingSearchBar.UiModel buildSearchBarModel() {
        if (searchBarModel == null) {
            searchBarModel = new BookingSearchBar.UiModel();
            searchBarModel.pickupInfo = new BookingSearchBar.UiModel.SearchBarInfo();
            searchBarModel.pickupInfo.clickListener = () -> onPickupClicked();
            searchBarModel.dropInfo = new BookingSearchBar.UiModel.SearchBarInfo();
            searchBarModel.dropInfo.clickListener = () -> onDropClicked();
        }
        searchBarModel.rideModeInfo = new BookingSearchBar.UiModel.RideModeInfo();
        long epoch = categoryViewModel.getPickupTime();
        searchBarModel.rideModeInfo.rideDate = DateTimeUtils.formatDateOrTime("day", epoch);
        if (categoryViewModel.isSyncEnabled()) {
            searchBarModel.rideModeInfo.rideTime = "Now";
        } else {
            searchBarModel.rideModeInfo.rideTime = DateTimeUtils.formatDateOrTime("time", epoch);
        }
        searchBarModel.rideModeInfo.callback = new BookingSearchBar.RideModeListener() {
            @Override
            public void onWidthChanged(int height) {
                // The search bar and the list get the same top padding, the dk_margin_15 dimension
                // plus the bar height, so the list starts below the bar. This is skipped once the
                // fragment has lost its context.
                if (CategoryFragment.this.getContext() != null) {
                    CategoryFragment.getSearchBar(CategoryFragment.this)
                            .updateTopPadding(CategoryFragment.this.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.dk_margin_15) + height);
                    CategoryFragment.getSpliceAdapter(CategoryFragment.this)
                            .setTopPadding(CategoryFragment.this.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.dk_margin_15) + height);
                }
            }

            @Override
            public void onRideModeClicked() {
                CategoryFragment.getCategoryAnalytics(CategoryFragment.this).trackRideModeClicked();
                CategoryFragment.callShowTimePicker(CategoryFragment.this);
            }
        };
        return searchBarModel;
    }

    /**
     * Both the payload and the ride service's upsell info must be present for analytics to fire.
     */
    private boolean hasUpsellData(UpSellSubscriptionData fareData) {
        return (fareData != null) && rideService.getUpsellInfoLive().getValue() != null;
    }

    private void scheduleForcedPaymentSheet() {
        if (categoryViewModel.pendingForcePayment) {
            // The sheet opens after 800 ms, on the looper of the thread that calls this method.
            new Handler().postDelayed(this::showForcedPaymentSheet, 800L);
        }
    }

    /**
     * With forceBackToCategory set, navigation goes to discovery and the back stack is still
     * popped. When the fragment has no manager, only the navigation happens.
     */
    private void popBackToDiscovery() {
        if (forceBackToCategory) {
            getNavigator().navigateTo(NavDestination.DISCOVERY);
        }
        // return to previous screen
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        manager.popBackStack();
    }

    /**
     * Nothing happens while the fragment is detached, while a forced payment is pending, or while
     * the CTA has payments disabled. The setup flow opens only when there is no valid instrument
     * and the instrument count is zero. Otherwise the payment sheet opens, using the CTA's payment
     * text when no display text is found.
     */
    private void startBookingPayment(String rideCategory, CorpReasons corpReasons) {
        if (isAdded() && !categoryViewModel.pendingForcePayment && confirmationView.isBook()) {
            String rideMode;
            if (categoryViewModel.isSyncEnabled()) {
                rideMode = "NOW";
            } else {
                rideMode = "LATER";
            }
            PaymentOptions paymentOptions = buildPaymentOptions(rideMode, rideCategory);
            PaymentOptionFilter paymentFilter = buildPaymentFilter(rideMode);
            if (!paymentManager.hasAddableSetup(paymentOptions, paymentFilter) && paymentManager.getInstrumentCount() <= 0) {
                paymentManager.showNoInstrumentDialog();
            } else {
                String displayText = getPaymentDisplayText(rideCategory, rideMode);
                paymentManager.openPaymentSheet(paymentOptions, paymentFilter,
                        displayText == null ? confirmationView.getPaymentText() : displayText, bookingId, corpReasons,
                        null, buildPaymentParams(rideCategory));
            }
        }
    }

    static String getCampaignKey(CategoryFragment categoryFragment) {
        return categoryFragment.campaignKey;
    }

    static void callSetLoadingState(CategoryFragment categoryFragment, boolean loading) {
        categoryFragment.setLoadingState(loading);
    }

    /**
     * The margin applies only when the category has banner info.
     */
    private int getBannerMargin() {
        return categoryInfo != null && categoryInfo.categoryBannerInfo != null
                ? getResources().getDimensionPixelSize(R.dimen.dk_margin_22) : 0;
    }

    /**
     * For outstation, this also caches the current model in outstationModel, and it requires the
     * view model to be the outstation one. Without a model, review stays enabled.
     */
    private boolean isBookingReviewEnabled() {
        if ("outstation".equalsIgnoreCase(serviceType)) {
            outstationModel = (OutstationCategoryModel) ((OutstationCategoryViewModel) categoryViewModel).getCategoryModelLiveData().getValue();
            if (ObjectsUtils.isNonNull(outstationModel)) {
                return outstationModel.bookingReviewDisabled ? false : true;
            }
        }
        return true;
    }

    private void showForcedPaymentSheetDelayed() {
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        viewModel.isEnabled = false;
        viewModel.setLoading(true);
        if (appConfig.isShowForcePaymentSheetOnCategoryPage()) {
            requestBookingWithCurrentLocation();
            PaymentAnalytics.sendForcePaymentSheetEligible();
        }
    }

    /**
     * The order of checks matters. A soft block wins over zone selection, the rental sheet,
     * blocker sheets and the direct booking flow. When a dialog or sheet interrupts, the bundle is
     * kept in pendingBundle so booking can resume later.
     */
    private void proceedWithBooking(Bundle bundle) {
        UserProfile profile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        SoftBlockAttributes softBlockAttributes = null;
        if (ObjectsUtils.isNonNull(profile)) {
            softBlockAttributes = profile.getSoftBlockData();
        }

        // The soft block is skipped while the payment-blocked banner is showing.
        if (isDailyType(serviceType)
                && ObjectsUtils.isNonNull(softBlockAttributes)
                && !isBannerShown
                && shouldShowSoftBlock(softBlockAttributes, profile)) {
            bottomContainer2.setVisibility(View.GONE);
            pendingBundle = bundle;
            showSoftBlockDialog(softBlockAttributes, profile);
        } else {
            BookingBlockerSheetData blockerSheet = categoryViewModel.getBlockerSheet(bookingId);
            List<BookingBlockerSheetData> blockerSheets = categoryViewModel.getBlockerSheets(bookingId);

            if (isDailyPickupAvailable()) {
                ZoneConfig zoneConfig = (ZoneConfig) categoryViewModel.getAlertLive().getValue();
                rideService.getSearchRepo().setZoneConfig(zoneConfig);
                ZoneAnalytics.trackZoneSelectionShown("booking_create_click");
                showUpsellBlocker();
                logBookingEvent("zone_screen_after_booking_confirm", "allocation");
            } else if (shouldShowRentalSheet()) {
                bottomContainer2.setVisibility(View.GONE);
                runAfterSheet(() -> restoreFromBundle(bundle, blockerSheets));
            } else if (ObjectsUtils.isNotEmptyList(blockerSheets) || blockerSheet != null) {
                pendingBundle = bundle;
                // Only daily rides show the full list of blocker sheets. Other service types show
                // just the single sheet, when there is one.
                if ("daily".equalsIgnoreCase(serviceType)) {
                    showBlockerSheets(blockerSheets);
                } else if (blockerSheet != null) {
                    showSingleBlocker(blockerSheet);
                }
            } else if (hasPickupRoute()) {
                continueBookingFlow(bundle);
            } else {
                runAfterSheet(() -> restoreState(bundle));
            }
        }
    }

    /**
     * This is true only for a daily pre-booking with no zone pickup and no discount. The pickup
     * must also be the current location, or a snapped location whose type matches the snap type.
     * pickupLocation must be non-null here.
     */
    private boolean shouldShowRentalSheet() {
        if ("daily".equalsIgnoreCase(serviceType) && rideService.isPreBookingMode()
                && !isDailyPickupAvailable() && !rideService.hasDiscount()) {
            if (!SearchSource.CURRENT.equals(pickupLocation.type)) {
                LocationData location = pickupLocation;
                if (!location.isSnappedLocation
                        || !location.type.equals(SnapLocationHelper.parsePickupType(rideService.getSnapLocationType()))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static Handler getUiHandler(CategoryFragment categoryFragment) {
        return categoryFragment.handler2;
    }

    static void setFromTopSheet(CategoryFragment categoryFragment, boolean fromTopSheet) {
        categoryFragment.fromTopSheet = fromTopSheet;
    }

    static void callInitRateCard(CategoryFragment categoryFragment) {
        categoryFragment.initRateCard();
    }

    private LocationData findFavouriteLocation(LocationData location) {
        if (ObjectsUtils.isNonNull(location) && ObjectsUtils.isNonNull(location.getLatLng())) {
            Favourite favourite = favouriteHelper.findFavourite(location.getLatLng());
            if (favourite != null) {
                return FavouriteExtensionsKt.toLocationData(favourite);
            }
        }
        return null;
    }

    /**
     * This is false when there is no session.
     */
    private boolean shouldShowPaymentCard() {
        CustomerSession session = getAppConfig();
        return ObjectsUtils.isNonNull(session) ? session.isToShowPaymentCard() : false;
    }

    private void onMapMoved(MoveResult moveResult) {
        if (categoryViewModel.pendingForcePayment) {
            new Handler().postDelayed(this::showForcedPaymentSheetDelayed, 800L);
        }
    }

    private void refreshCategoryData() {
        if (categoryViewModel != null) {
            if (isRentalCategory(serviceType)) {
                categoryViewModel.showBlockerSheet();
            } else {
                categoryViewModel.onCategoryChanged();
            }
        }
    }

    private void showRentalDialog() {
        new RentalBottomDialogFragment().showNow(requireFragmentManager(), "rental");
    }

    private boolean isAttachedWithActivity() {
        return isAdded() && getActivity() != null;
    }

    static CtaRedirectionListener getCouponListener(CategoryFragment categoryFragment) {
        return categoryFragment.couponListener;
    }

    static void setActiveCampaignCount(CategoryFragment categoryFragment, int count) {
        categoryFragment.activeCampaignCount = count;
    }

    static void callShowTimePicker(CategoryFragment categoryFragment) {
        categoryFragment.showTimePicker();
    }

    /**
     * A stored count of 0, or no stored value, means the first-time experience has not been seen.
     */
    private boolean isFirstTimeExperience() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_CATEGORY_FIRST_TIME_EXP", 0) == 0;
    }

    /**
     * The checks run in order. Missing config or app info, no whitelist, a showing within the last
     * 24 hours, or a state that is empty or "none" each return false before the per-state limits
     * apply.
     */
    private boolean shouldShowSoftBlock(@NonNull SoftBlockAttributes softBlockAttributes, UserProfile profileData) {
        long shownDate = profileData.getSoftBlockShownDate();
        // the soft block was already shown within the last day
        boolean shownForToday = 0L != shownDate && (EpochClock.now() - shownDate) <= 86400000L;
        if (softBlockAttributes.softBlockConfig == null
                || softBlockAttributes.appInfo == null
                || !softBlockAttributes.softBlockWhitelisted
                || shownForToday
                || !ObjectsUtils.isNotEmpty(softBlockAttributes.softBlockState)
                || "none".equalsIgnoreCase(softBlockAttributes.softBlockState)) {
            return false;
        }
        // Each state has its own limit. soft_1 shows only while ola_credit is selected and fewer
        // than 3 showings have happened. soft_2 shows whenever ola_credit is selected, and
        // otherwise below the server limit. soft_3 caps at 3 for ola_credit and at the server
        // limit otherwise. For example, soft_3 without ola_credit, a limit of 5 and 4 showings
        // gives true; at 5 showings it gives false.
        int currentDisplayLimit = profileData.getPrefSoftBlockCount();
        boolean isMopSuGoCrediPreferred = "ola_credit".equalsIgnoreCase(paymentManager.getSelectedSubType());
        switch (softBlockAttributes.softBlockState) {
            case "soft_1":
                return isMopSuGoCrediPreferred && currentDisplayLimit < 3;
            case "soft_2":
                return isMopSuGoCrediPreferred || currentDisplayLimit < softBlockAttributes.softBlockDisplayLimit;
            case "soft_3":
                int blocklimit = isMopSuGoCrediPreferred ? 3 : softBlockAttributes.softBlockDisplayLimit;
                return currentDisplayLimit < blocklimit;
            default:
                break;
        }
        return false;
    }

    private void onSoftBlockDismissed(DialogInterface dialogInterface) {
        popBackToDiscovery();
    }

    /**
     * Both keys are added only when a blocker key and its data both exist. Otherwise the bundle is
     * left unchanged.
     */
    private void addTipBlockerData(Bundle bundle) {
        if (categoryViewModel.hasUpsellBlocker()) {
            String bookingId = this.bookingId;
            String blockerKey;
            if (bookingId != null) {
                blockerKey = categoryViewModel.getBlockerSheetKey(bookingId);
            } else {
                blockerKey = null;
            }
            if (blockerKey != null) {
                UpsellBlockerSheetData blockerData = categoryViewModel.getUpsellBlockerSheet(blockerKey);
                if (blockerData != null) {
                    bundle.putString("tipBlockerKey", blockerKey);
                    bundle.putParcelable("tipBlockerData", blockerData);
                }
            }
        }
    }

    private void showSetupPaymentPrompt() {
        if (isAdded()) {
            confirmationView.showPaymentType(getString(R.string.setup_rearch), R.drawable.icr_setup_payment);
        }
    }

    static int getActiveCampaignCount(CategoryFragment categoryFragment) {
        return categoryFragment.activeCampaignCount;
    }

    static void setCategoryAnalytics(CategoryFragment categoryFragment, CategoryAnalytics analytics) {
        categoryFragment.categoryAnalytics = analytics;
    }

    static void callShowFareBreakdown(CategoryFragment categoryFragment, FareBreakUp fareBreakUp,
            FareBreakUp discountFareBreakUp, SectionType sectionType) {
        categoryFragment.showFareBreakdown(fareBreakUp, discountFareBreakUp, sectionType);
    }

    private int pendingCategoryIndex;
    private int cardStartMargin;
    private int baseBottomOffset;
    private int mapPaddingBottom2;
    private LinearLayoutManager bottomSheetLayoutManager;
    private boolean isCtaExpanded;
    private int categoryListOffset;
    private BookingSearchBar searchBar;
    private int largeMarginPx;
    private FrameLayout blockerFrame;
    private boolean categoryVisible;
    int listTopMargin = 0;

    /**
     * Builds the payment option filter for the given pickup mode.
     */
    private PaymentOptionFilter buildPaymentRequest(String pickupMode) {
        // Deferred payment is always disabled for booking, and bookingId is sent as the car
        // category. Currency is added only when a customer session is loaded; otherwise the filter
        // is built without one.
        PaymentOptionFilter.FilterBuilder builder = PaymentOptionFilter.builder()
                .withContext(EntryPoint.booking)
                .withDeferredAllowed(false)
                .withCarCategory(bookingId)
                .withPickupMode(pickupMode);

        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            builder.withCurrency(session.getCurrencyCode());
        }
        return builder.build();
    }

    /**
     * Checks if the trip is ready.
     *
     * @return true if the trip is ready
     */
    private boolean isBookingActive() {
        return rideService.isTripReady();
    }

    /**
     * Updates the bottom sheet height and applies the new LayoutParams.
     *
     * @param layoutParams The target LayoutParams.
     * @param animator     Animator supplying the height.
     */
    private void setBottomSheetHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animator) {
        // The animator must produce Integer values, as from ValueAnimator.ofInt; a float animator
        // makes this cast throw ClassCastException.
        layoutParams.height = (int)animator.getAnimatedValue();
        bottomContainer2.setLayoutParams(layoutParams);
    }

    private void showUpsellBlocker() {
        // Each guard returns early, so the ride service receives an upsell blocker only when the
        // flag, the sheet key for bookingId and the sheet data are all present.
        if (!categoryViewModel.hasUpsellBlocker()) return;
        String blockerKey = bookingId != null ? categoryViewModel.getBlockerSheetKey(bookingId) : null;
        if (blockerKey == null) return;
        UpsellBlockerSheetData blockerData = categoryViewModel.getUpsellBlockerSheet(blockerKey);
        if (blockerData == null) return;
        rideService.setUpsellBlocker(blockerData);
    }

    /**
     * Checks if the subscriptionData contained in the upsell result should be displayed or discarded.
     *
     * @param subscriptionData The subscription data available in the upsell result
     * @return Whether the subscription data should be displayed or not
     */
    private boolean hasDisplayTitle(final UpSellSubscriptionData subscriptionData) {
        if(subscriptionData != null) {
            final HashMap<String, String> displayText = subscriptionData.getDisplayText();
            String displayTitle = null;

            final String selectedCategoryId = categoryViewModel.getCategoryIdLive().getValue();
            if (displayText != null && selectedCategoryId != null) {
                displayTitle = displayText.get(selectedCategoryId);
            }

            // For rental view models, the "local" key replaces the title looked up by the selected
            // category id. A category-specific title is then ignored.
            if (categoryViewModel instanceof RentalCategoryViewModel) {
                displayTitle = displayText != null ? displayText.get("local") : null;
            }

            // If no per-category title is found, the subscription still shows when the map has a
            // non-empty "display_title" entry. A null subscriptionData always returns false.
            if (ObjectsUtils.isNotEmpty(displayTitle)) {
                return ObjectsUtils.hasEntries(displayText) && ObjectsUtils.isNotEmpty(displayTitle);
            } else {
                return ObjectsUtils.hasEntries(displayText) && ObjectsUtils.isNotEmpty(displayText.get("display_title"));
            }
        }

        return false;
    }

    static CategoryBaseViewModel getCategoryViewModel(CategoryFragment fragment) {
        return fragment.categoryViewModel;
    }

    static void setCouponCount(CategoryFragment fragment, int count) {
        fragment.activeAnimations = count;
    }

    static void applyPendingTitle(CategoryFragment fragment, String title) {
        fragment.showPromoBanner(title);
    }

    /**
     * Gets the top offset from Discovery insets.
     *
     * @return top offset in pixels
     */
    private int getTopOffset() {
        // This falls back to 0 when there is no ride service yet or no discovery insets have been
        // posted.
        if (rideService == null) return 0;
        Insets discoveryInsets = rideService.getDiscoveryLive().getValue();
        return discoveryInsets != null ? discoveryInsets.top : 0;
    }

    /**
     * Checks if current booking is for donation program.
     *
     * @return true if donation campaign
     */
    private boolean isDonationCategory() {
        // The constant is compared first, so a null campaignKey returns false.
        return "donation".equals(campaignKey);
    }

    /**
     * Handles upsell CTA click to expand the view.
     * @param textUpsellSubscriptionInfoHeader Subscription header view
     * @param item Upsell data
     * @param view The clicked view
     */
    private void onUpsellCtaClicked(AppCompatTextView textUpsellSubscriptionInfoHeader, UpSellSubscriptionData item, View view) {
        textUpsellSubscriptionInfoHeader.setVisibility(View.GONE);
        isCtaExpanded = true;
        categoryAnalytics.trackUpsellRemoved(item.getCtaType());
        OLog.debug("***** remove text--");

        // The upsell is applied before the loader is shown. The bottom container is then disabled
        // so it cannot be clicked while the loader is up.
        handleUpsell(item.getUpsellAddOnType(), item.getPackageId());

        // show the loader while the upsell is being applied
        loader.setLoaderColor(getResources().getColor(R.color.my_rides_grey_text));
        loader.show();

        bottomContainer2.setEnabled(false);
    }

    /**
     * Queries address for the selected location.
     *
     * @param location selected map position
     */
    private void queryAddressForLocation(com.google.android.m4b.maps.model.LatLng location) {
        // The address lookup runs on the shared thread pool under the "queryAddress" key. Its
        // result goes to onLocationSelected, which ignores null location data.
        final AddressResolver resolver = new AddressResolver(new Geocoder(getContext(), Locale.getDefault()), location, getString(R.string.drop_address_substitute), new WeakReference<>(addressListener));
        ThreadPools.INSTANCE.post("queryAddress", resolver);
    }

    /**
     * Checks if daily pickup is available.
     *
     * @return true when daily pickup service is available
     */
    private boolean isDailyPickupAvailable() {
        if (!"daily".equalsIgnoreCase(serviceType)) {
            return false;
        }
        // A booking-ready LiveData with no value counts as false. Daily pickup also needs an
        // unscheduled ride and a zone config whose category pickups contain bookingId.
        boolean bookingStarted = LiveDataExtensionsKt.valueOrDefault(categoryViewModel.getBookingReadyLive(), Boolean.FALSE);
        final ZoneConfig zoneConfig = categoryViewModel.getAlertLive().getValue();
        return bookingStarted
                && !rideService.isScheduled()
                && zoneConfig != null
                && zoneConfig.getCategoryPickups() != null
                && zoneConfig.getCategoryPickups().containsKey(bookingId);
    }

    static BookingSearchBar getSearchBar(CategoryFragment fragment) {
        return fragment.searchBar;
    }

    static void setCouponManager(CategoryFragment fragment, CouponSheetController manager) {
        fragment.couponManager = manager;
    }

    static void applyOfferText(CategoryFragment fragment, String text) {
        fragment.showOfferText(text);
    }

    /**
     * Builds the instrument filter for the given pickup mode and instrument type.
     */
    private InstrumentFilter buildInstrumentFilter(String pickupMode, String instrumentType) {
        InstrumentFilter.InstrumentFilterBuilder builder = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withCarCategory(bookingId)
                .withProfile(instrumentType)
                .withPickupMode(pickupMode);

        // As in buildPaymentRequest, currency is added only when a customer session is available.
        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            builder.withCurrency(session.getCurrencyCode());
        }
        return builder.build();
    }

    private boolean hasValidLatLng(com.google.android.m4b.maps.model.LatLng location) {
        // Null and any location whose a or b is exactly 0.0 are rejected.
        return location != null
                && location.a != 0.0
                && location.b != 0.0;
    }

    private void onPrimaryLayoutClick(View view) {
        bottomContainer2.performClick();
    }

    private void onInstrumentsLoaded(InstrumentListResponse response) {
        paymentManager.reopenIfShown();
    }

    /**
     * The instruments fetched for a category (fetchInstruments): handled as the instrument list
     * of that flow, with the index fetchInstruments stored.
     */
    private void onInstrumentsLoaded(String catId, boolean corpRide, InstrumentListResponse response) {
        onInstrumentListReceived(catId, corpRide, response);
    }

    private void onDestinationClick(boolean selected) {
        // Zone selection and the screen transition are tracked only when the destination is
        // selected, the ride is not scheduled and a zone config is present.
        if (selected && !rideService.isScheduled() && categoryViewModel.getAlertLive().getValue() != null) {
            ZoneAnalytics.trackZoneSelectionShown("destination_click");
            trackScreenTransition("category_screen", "discovery_screen");
        }
    }

    static CategoryAdapter getCategoryController(CategoryFragment fragment) {
        return fragment.categoryAdapter;
    }

    static void setSheetState(CategoryFragment fragment, SheetState state) {
        fragment.sheetState = state;
    }

    static void refreshLayoutFromFragment(CategoryFragment fragment) {
        fragment.startOfferTextRotation();
    }

    /**
     * Computes final height for the category list panel in the bottom sheet.
     *
     * @param listSize Preferred CategoryListSize configuration
     * @return final height in pixels
     */
    private int computeListHeight(@NonNull CategoryListSize listSize) {
        // listTopMargin is recomputed on every call: 0 for the "daily" service type, the
        // dk_margin_132 dimension otherwise. Both branches below subtract it, so a daily list gets
        // that much more room.
        listTopMargin = "daily".equalsIgnoreCase(serviceType) ?
                0 : (int) getResources().getDimension(R.dimen.dk_margin_132);

        int panelHeight = getPanelHeight();
        int upsellContainer = getUpsellContainerHeight();
        int bannerHeight = getUpsellBannerHeight();

        // Each row kind has its own unit height: primary rows use baseBottomOffset, secondary rows
        // mapPaddingBottom2, tertiary rows categoryListOffset. With no tertiary rows, two
        // itemPadding units are added instead.
        int contentHeight = listSize.primaryCount * baseBottomOffset +
                listSize.secondaryCount * mapPaddingBottom2 +
                (listSize.tertiaryCount != 0 ? categoryListOffset * listSize.tertiaryCount : itemPadding * 2);

        int maxHeight = contentHeight + itemPadding + cardStartMargin + panelHeight +
                listTopMargin + upsellContainer + bannerHeight;
        // This is the space left after the full content height is laid out. For example, 2000 -
        // 1500 = 500 px.
        int remainingHeight = pendingCategoryIndex - maxHeight;

        // When the leftover space is no more than two largeMarginPx, or no more than
        // collapsedHeight, the list fills whatever the sheet allows instead of sizing to its
        // content. For example, 150 px left with largeMarginPx = 100 gives 150 - 100 = 50 <= 100,
        // so the list fills.
        if ((remainingHeight - largeMarginPx) <= largeMarginPx ||
                remainingHeight <= collapsedHeight) {
            int newHeight = pendingCategoryIndex - cardStartMargin - Math.max(collapsedHeight, listHeight) -
                    panelHeight - listTopMargin;
            // The discovery top inset is subtracted when listHeight is below collapsedHeight and
            // added otherwise. This branch reads the inset value without a null check, so
            // discovery insets must already be set.
            int finalHeight = listHeight < collapsedHeight ?
                    newHeight - rideService.getDiscoveryLive().getValue().top :
                    newHeight + rideService.getDiscoveryLive().getValue().top;
            DebugLogKt.logIfDogfood("category_item_height", "finalHeight : " + finalHeight);

            return finalHeight;
        } else {
            // The content-sized height differs from contentHeight above: the extra two itemPadding
            // units are added only when both secondary and tertiary counts are zero.
            int totalHeight = listSize.primaryCount * baseBottomOffset +
                    mapPaddingBottom2 * listSize.secondaryCount +
                    categoryListOffset * listSize.tertiaryCount + itemPadding;

            if (listSize.tertiaryCount == 0 && listSize.secondaryCount == 0) {
                totalHeight += itemPadding * 2;
            }
            totalHeight += getUpsellContainerHeight() + bannerHeight;

            int leftOverHeight = pendingCategoryIndex + rideService.getDiscoveryLive().getValue().top -
                    collapsedHeight - panelHeight - cardStartMargin - listTopMargin;
            // The content height is capped at the space above the collapsed area, so the list
            // never grows past leftOverHeight.
            if (totalHeight >= leftOverHeight) totalHeight = leftOverHeight;

            DebugLogKt.logIfDogfood("category_item_height", "maximumCategoryRecyclerHeight : " + totalHeight);
            return totalHeight;
        }
    }

    /**
     * Checks if the ride has valid way points.
     */
    private boolean hasWayPoints() {
        return ObjectsUtils.nonNull(categoryInfo) && categoryInfo.isWayPointsEnabled;
    }

    /**
     * Handles the CTA of the selected upsell.
     * @param upSellItem The upsell data contained in the CTA
     * @param textUpsellDescView The clicked view
     */
    private void onUpsellSelected(UpSellSubscriptionData upSellItem, View textUpsellDescView) {
        UpsellAnalytics.trackInfoClick(upSellItem.getUpsellAddOnType(), upSellItem.getPackageId(), "upsell");
        final String selectedCategoryId = categoryViewModel.getCategoryIdLive().getValue();
        if (ObjectsUtils.isNotEmpty(campaignKey) && isDonationCategory()) {
            // On the donation campaign, a new launcher replaces the current one only when a
            // launcher already exists and a category is selected. Otherwise the click records only
            // the info-click analytics.
            if(upsellController != null && ObjectsUtils.isNotEmpty(selectedCategoryId)) {
                isCtaExpanded = false;
                UpSellBottomSheetData upSellBottomSheetData = categoryViewModel.getUpsellBottomSheet(campaignKey);
                upsellController = new UpSellBottomSheetLauncher.Builder(selectedCategoryId, getNavigator())
                        .setUpSellData(upSellBottomSheetData)
                        .setPriceSelectionPosition(rideService.getCategoryIndex())
                        .setSource("upsell")
                        .build();
                // upsellShown is reset before the sheet opens, and isCtaExpanded is cleared, so
                // the donation sheet starts in a collapsed, not-yet-shown state.
                rideService.upsellShown = false;
                upsellController.openUpSellBottomSheet(campaignKey, serviceType);
            }
        } else if (("daily".equalsIgnoreCase(serviceType) || "rental".equalsIgnoreCase(serviceType))
                && ObjectsUtils.isNotEmpty(selectedCategoryId)) {
            showFareBreakdown(categoryViewModel.getFareBreakUp(selectedCategoryId), categoryViewModel.getPricingSection(selectedCategoryId), SectionType.CATEGORY);
        }
    }

    /**
     * Refreshes categories for the current service type.
     */
    private void refreshCategories() {
        // For daily, pricing is cleared and loading is set so the list reloads. Other service
        // types instead reset the category consent for the current booking id to true.
        if ("daily".equalsIgnoreCase(serviceType)) {
            categoryViewModel.getPricingDataLive().setValue(null);
            categoryViewModel.setLoading(true);
        } else {
            categoryViewModel.setCategoryConsent(BookingRepository.getInstance().getBookingIdLive().getValue(), true);
        }
    }

    private void cancelPendingCallbacks() {
        if (handler2 != null) {
            // A null token removes every pending callback and message on this handler.
            handler2.removeCallbacksAndMessages(null);
        }
    }

    static RecyclerView getRecyclerView(CategoryFragment fragment) {
        return fragment.categoryRecycler;
    }

    static void setPendingSubtitle(CategoryFragment fragment, String subtitle) {
        fragment.pendingSubtitle = subtitle;
    }

    static void requestBooking(CategoryFragment fragment) {
        fragment.requestBookingWithCurrentLocation();
    }

    /**
     * Returns compact label or full title based on availability.
     *
     * @param instrument Payment instrument.
     * @return Compact or default title text.
     */
    private CharSequence getCompactLabelText(@NonNull InstrumentItem instrument) {
        // The compact label is used when present; a null or empty label falls back to the full
        // title.
        if (ObjectsUtils.isEmpty(instrument.getCompactLabel())) {
            return instrument.title;
        }
        return instrument.getCompactLabel();
    }

    /**
     * Stores the pickup marker.
     *
     * @param selectedMarker The pickup marker.
     */
    private void setSelectedMarker(Marker selectedMarker) {
        pickupMarker = selectedMarker;
    }

    private void onPickupReviewRequested(Bundle data, List blockers) {
        openPickupReview(data, blockers);
    }

    /**
     * Handles payment result and triggers enrollment update if applicable.
     *
     * @param responseCode   Payment response code.
     * @param clientId       Transaction client ID.
     * @param isSuccessful   True if payment successful.
     */
    private void handlePaymentResult(int responseCode, String clientId, boolean isSuccessful) {
        DortarixManager dortarixManager = DortarixManager.getInstance();
        // Enrollment is updated only for response code 101 on a successful payment, with a
        // DortarixManager instance and a non-empty client id. Card toggles are then refreshed from
        // the enrolled cards.
        if (responseCode == 101 && isSuccessful &&
                ObjectsUtils.nonNull(dortarixManager) && ObjectsUtils.isNotEmpty(clientId)) {
            dortarixManager.updateEnrollment(clientId, isSuccessful);
            paymentManager.setToggles(dortarixManager.getEnrolledCards(), true);
        }
    }

    private void showTopSnackbar() {
        ConnectivitySnackbarManager.init(
                (getActivity()).getWindow(),
                getContext(),
                coordinatorLayout,
                this,
                this,
                ((OlaApp) getActivity().getApplication()).getDataManager2(),
                StringUtils.isTablet(getContext()));
    }

    static LinearLayoutManager getLayoutManager(CategoryFragment fragment) {
        return fragment.bottomSheetLayoutManager;
    }

    static void setTitleText(CategoryFragment fragment, String title) {
        fragment.couponCode = title;
    }

    static void onCategoryReload(CategoryFragment fragment) {
        fragment.showRentalDialog();
    }

    private String formatCouponsText() {
        if (activeAnimations > 0) {
            // activeAnimations holds the coupon count set through setCouponCount. Zero or a
            // negative count returns null instead of a plural string.
            return Phrase.from(getResources().getQuantityString(R.plurals.coupons_text, activeAnimations))
                    .put("count", activeAnimations)
                    .format()
                    .toString();
        }
        return null;
    }

    private void addMarker(Marker marker) {
        // The null guard means the marker is dropped silently when the list is null.
        if (markers != null) {
            markers.add(marker);
        }
    }

    private void restoreFromBundle(Bundle bundle) {
        restoreState(bundle);
    }

    /**
     * Registers the broadcast receiver for back press events.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BACK_PRESSED_RECEIVER_NAME);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(hardwareBackReceiver, filter);
    }

    /**
     * Tracks the payment sheet click and requests the booking again.
     */
    private void resetAnalyticsAndRefresh() {
        categoryAnalytics.trackPaymentSheetClicked();
        requestBookingWithCurrentLocation();
    }

    static ConstraintLayout getHeaderLayout(CategoryFragment fragment) {
        return fragment.bottomContainer;
    }

    static void setCategoryVisible(CategoryFragment fragment, boolean visible) {
        fragment.categoryVisible = visible;
        fragment.rideService.setCategoryScreenVisible(visible);
    }

    static void trackCategorySelection(CategoryFragment fragment, boolean isSpotlight, CategoryInfo categoryInfo) {
        fragment.trackCategoryAnalytics(isSpotlight, categoryInfo);
    }

    @NonNull
    private ValueAnimator createHeightAnimator(int startTop, int endTop, int startBottom, int endBottom) {
        // The animation runs as floats from 0 to 100. The deltas are computed once here, so each
        // frame gets the start values and deltas rather than the end values.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        final int deltaTop = endTop - startTop;
        final int deltaBottom = endBottom - startBottom;
        animator.addUpdateListener(animation -> applyMapPaddingAnimation(startTop, deltaTop, startBottom, deltaBottom, animation));
        return animator;
    }

    private LocationData getPickupLocation() {
        return rideService.getPickupMediatorLive().getValue();
    }

    private void onLocationSelected(String address, LocationData data) {
        // A null result leaves the current drop location unchanged.
        if (data != null) {
            rideService.setDropLocation(data);
        }
    }

    /**
     * Clears the header view by hiding the blocker frame and removing all of its child views.
     */
    private void clearHeaderView() {
        blockerFrame.setVisibility(View.GONE);
        // Views are removed only when the frame has children. The offer text is cleared in every
        // case.
        if (blockerFrame.getChildCount() > 0) {
            blockerFrame.removeAllViews();
        }
        showOfferText(null);
    }

    private void trackCategoryAnalytics(boolean isSpotlight, CategoryInfo categoryInfo) {
        CategoryAnalytics.CategoryAnalyticsData categoryData = categoryAnalytics.getCategoryData();
        if (categoryData != null) {
            // Position and category id are written only when analytics category data exists. The
            // spotlight tracking below runs either way.
            categoryData.position = categoryInfo.categoryPosition;
            categoryData.categoryId = bookingId;
        }

        if (isSpotlight) {
            trackRentalCategory();
            categoryAnalytics.trackCategorySelectedFromState(categoryInfo.rightText,
                    categoryInfo.rightSubText, categoryInfo.groupId, !categoryInfo.isDisabled);

            if ("outstation".equalsIgnoreCase(serviceType)) {
                // These casts rely on serviceType matching the view model type. "outstation" needs
                // an OutstationCategoryViewModel, while "local" and "rental" both need a
                // RentalCategoryViewModel.
                OutstationCategoryViewModel viewModel = (OutstationCategoryViewModel) categoryViewModel;
                categoryAnalytics.trackOutstationSubcategory(
                        viewModel.getSelectedCategoryLiveData().getValue(), bookingId);
                if (viewModel.getSelectedCategoryInfo() != null &&
                        viewModel.getSelectedCategoryInfo().isAssuredCategory && outstationModel != null) {
                    categoryAnalytics.trackAssuredOutstationSelected(outstationModel.dropCity, bookingId);
                }
            } else if ("local".equalsIgnoreCase(serviceType)
                    || "rental".equalsIgnoreCase(serviceType)) {
                RentalCategoryViewModel viewModel = (RentalCategoryViewModel) categoryViewModel;
                categoryAnalytics.trackRentalSubCategoryClick(viewModel.getSelectedPackageIdLiveData().getValue());
            }
        }
    }

    static CabMarkerManager getMarkerManager(CategoryFragment fragment) {
        return fragment.cabMarkerManager;
    }

    static void setSheetExpanded(CategoryFragment fragment, boolean value) {
        fragment.blockersShown = value;
    }

    static void applySheetState(CategoryFragment fragment, boolean isExpanding) {
        fragment.refreshDropAddress(isExpanding);
    }

    /**
     * Builds or updates {@link PreBookingData} with the latest category selection data
     * and stores it in the ride service.
     *
     * @param viewModel Outstation category view model holding the current selection.
     * @return The populated {@link PreBookingData} instance.
     */
    private PreBookingData buildPreBookingData(OutstationCategoryViewModel viewModel) {
        // The PreBookingData already stored in the ride service is reused when present. Fields
        // left unset below keep their previous values: the cities when the model has none, the
        // coupon fields when there is no coupon, and carModel when the category is missing from
        // catMap.
        PreBookingData preBookingData = rideService.getPreBookingDataLive().getValue();

        if (!ObjectsUtils.nonNull(preBookingData)) {
            preBookingData = new PreBookingData();
        }
        preBookingData.categoryId = bookingId;
        preBookingData.pickupLocation = pickupLocation;
        preBookingData.dropLocation = dropLocation;

        if (outstationModel != null) {
            if (outstationModel.pickupCity != null) {
                preBookingData.pickupCity = outstationModel.pickupCity;
            }
            if (outstationModel.dropCity != null) {
                preBookingData.dropCity = outstationModel.dropCity;
            }
        }

        preBookingData.tripType = viewModel.getSelectedCategoryLiveData().getValue();
        preBookingData.categorySubText = viewModel.getCategorySubText();
        preBookingData.loading = Boolean.TRUE.equals(rideService.getLoadingLive().getValue());
        preBookingData.merchandisingItem = categoryViewModel.getMerchandisingItem(bookingId);

        if (ObjectsUtils.nonNull(viewModel.getCategoryConfig().getValue())) {
            preBookingData.imageBaseUrl =
                    viewModel.getCategoryConfig().getValue().getImageBaseUrl();
        }

        // The category model LiveData must already hold a value. It is dereferenced here and below
        // without a null check.
        preBookingData.pickupTimings =
                viewModel.getCategoryModelLiveData().getValue().pickupTimings;

        preBookingData.assuredPickupTimings =
                viewModel.getCategoryModelLiveData().getValue().assuredPickupTimings;

        preBookingData.calendarTiming = viewModel.getCalendarTimingLiveData().getValue();
        preBookingData.categoryInfo = viewModel.getSelectedCategoryInfo();
        preBookingData.categoryMetadataMap = viewModel.getCategoryMetadataLive().getValue();

        // Only "two_way" trips get a duration, case-insensitively. The leave and return times are not
        // set in this method; they come from whatever the reused object already holds.
        if ("two_way".equalsIgnoreCase(preBookingData.tripType)) {
            preBookingData.duration = String.valueOf(
                    StringUtils.getTimeDifference(
                            preBookingData.returnTimeMillis - preBookingData.leaveTimeMillis));
        } else {
            preBookingData.duration = null;
        }

        preBookingData.bookingType = viewModel.getBookingTypeLive().getValue();

        if (viewModel.getCoupon() != null) {
            preBookingData.couponCode = viewModel.getCoupon().getCode();
            preBookingData.couponCategories = viewModel.getCoupon().getApplicableCategories();
        }

        if (ObjectsUtils.hasEntries(
                viewModel.getCategoryModelLiveData().getValue().catMap)) {

            CategoryInfoModel categoryInfo =
                    viewModel.getCategoryModelLiveData()
                            .getValue()
                            .catMap
                            .get(bookingId);

            if (ObjectsUtils.nonNull(categoryInfo)) {
                preBookingData.carModel = categoryInfo.carModelText;
            }
        }

        preBookingData.outstationEstimateId =
                viewModel.getCategoryModelLiveData()
                        .getValue()
                        .outstationEstimateId;

        preBookingData.pricingOnPaymentChange =
                viewModel.getCategoryModelLiveData()
                        .getValue()
                        .enablePricingOnPaymentChange;

        // setValue must be called on the main thread. The same instance is both stored and
        // returned, so later changes by the caller show up in the stored value.
        rideService.getPreBookingDataLive().setValue(preBookingData);

        return preBookingData;
    }

    private static void executeIfValid(Action runnable, Boolean flag) {
        if (ObjectsUtils.nonNull(runnable)) {
            runnable.execute();
        }
    }

    private static void setLayoutHeight(View outstationCaption, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = outstationCaption.getLayoutParams();
        params.height = height;
        outstationCaption.setLayoutParams(params);
    }
    private static final String FIXED_PICKUP_POINT = "fixed_pickup_point_" + CategoryFragment.class
        .getSimpleName();
    /**
     * Prefix for the indexed drop marker keys. A suffix from 0 to markerCount - 1 is appended.
     */
    private static final String FIXED_DROP_POINT = "fixed_drop_point_" + CategoryFragment.class
        .getSimpleName();
    private MainActivityViewModel mainViewModel;
    private ValueAnimator exitAnimator;

    private View placeholderView;
    private boolean isCollapsed;
    private Boolean bookAccepted;
    private int campaignPosition;
    private CouponSelectionInfo couponCallback = new CouponSelectionInfo() {
        @Override
        public int getSelectedIndex() {
            return CategoryFragment.getPaymentManager(CategoryFragment.this).getCouponCount();
        }

        @Override
        public String getSelectedCode() {
            // Reported as "expanded" only while the CTA uses its tall layout.
            return CategoryFragment.getConfirmationCta(CategoryFragment.this).getTallLayout() ? "expanded" : "collapsed";
        }
    };
    private int cityRideCount = 0;
    private OverlayMarker overlayMarker;
    private l_2 mapOverlay;
    private RoutePolylineAnimator mapController;
    private boolean isBookingEnabled;

    private void clearMapOverlays() {
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
        olaMapViewModel.removeMarker(FIXED_PICKUP_POINT);
        clearCabMarkers();
        if (overlayMarker != null) {
            overlayMarker.remove();
        }
        if (dropOverlay != null) {
            dropOverlay.remove();
        }
    }

    /**
     * A minimized sheet logs "zoom_in" and a maximized one logs "zoom_out".
     */
    private void logZoomEvent() {
        switch (sheetState) {
            case minimize:
                categoryAnalytics.trackMapZoom("zoom_in");
                break;
            case maximize:
                categoryAnalytics.trackMapZoom("zoom_out");
                break;
            default:
                break;
        }
    }

    static CategoryAnalytics getAnalytics(CategoryFragment categoryFragment) {
        return categoryFragment.categoryAnalytics;
    }

    static void setIsCollapsed(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.isCollapsed = flag;
    }

    static void refreshBooking(CategoryFragment categoryFragment) {
        categoryFragment.updateRouteMarkers();
    }

    /**
     * Fills the payment widget params from the current fare. balance is always 0. creditBalance is
     * left unset when there is no user profile. The payment type is taken from the live selection,
     * then from the session's preferred mode for the category, and is "" when neither exists.
     */
    private PaymentParams buildPaymentParams(String category) {
        UserProfile user = BookingRepository.getInstance().getStateLive().getValue();
        PaymentParams instrument = new PaymentParams();
        instrument.amountText = getFareAmount() + "";
        if (user != null) {
            instrument.timestamp = user.getOlaCreditBalance();
        }
        instrument.balance = 0;
        instrument.amount = getFareAmount();
        instrument.isEnabled = true;
        InstrumentItem selected = rideServiceViewModel.getPaymentSelectionLive().getValue();
        if (selected == null) {
            if (customerSession != null) {
                selected = customerSession.getPreferredPaymentMode(getContext(), category);
            }
        }
        instrument.paymentMode = selected != null ? selected.getType() : "";
        return instrument;
    }

    /**
     * Shows one offer and reposts pendingRunnable to show the next one after delay. offerIndex is
     * reset to 0 if the list has shrunk below it. An empty or null list clears the text instead.
     */
    private void rotateOfferText(List<String> offers, long delay) {
        if (ObjectsUtils.hasItems(offers)) {
            if (offerIndex >= offers.size()) {
                offerIndex = 0;
            }
            showOfferText(offers.get(offerIndex));
            if (offers.size() > 1) {
                // Advances with wrap-around. With 3 offers, index 2 shows the third offer and then
                // moves to 0. A single offer is shown once and never reposted. Nothing is reposted
                // while handler is still null.
                offerIndex = (offerIndex + 1) % offers.size();
                if (ObjectsUtils.isNotNull(handler)) {
                    handler.postDelayed(pendingRunnable, delay);
                }
            }
        } else {
            showOfferText(null);
        }
    }

    /**
     * Returns null when the cab has no location or an empty id, so callers must handle a missing
     * marker.
     */
    private CabMarker buildCabMarker(CabsData cab) {
        if (cab.getLocation() == null || ObjectsUtils.isEmpty(cab.getId())) {
            return null;
        } else {
            return new CabMarker.CabMarkerBuilder(String.valueOf(cab.getId()), bookingId)
                .setBearing(cab.getLocation().getBearing())
                .setLatitude(cab.getLocation().getLat())
                .setLongitude(cab.getLocation().getLng()).setIconName(categoryViewModel.getUpsellTypeLive().getValue())
                .build();
        }
    }

    /**
     * Releases every source this fragment observes with itself as owner. The booking event stream
     * is tied to archObserver instead, so it is handled through that instance.
     */
    private void unregisterObservers() {
        if (ObjectsUtils.isNotNull(spliceAdapter)) {
            spliceAdapter.clearContent();
        }
        dataManager.getNetworkState().removeObservers(this);
        rideServiceViewModel.getPickupMediatorLive().removeObservers(this);
        rideServiceViewModel.getCategoryDetailsLive().removeObservers(this);
        rideServiceViewModel.getSelectedCategoryLive().setValue(null);
        categoryViewModel.getDiscoveryLive().removeObservers(this);
        categoryViewModel.getPricingDataLive().removeObservers(this);
        categoryViewModel.getCategoryInfoLive().removeObservers(this);
        categoryViewModel.getCategoryListSizeLive().removeObservers(this);
        categoryViewModel.getPickupReady().removeObservers(this);
        categoryViewModel.getPickupReady().setValue(null);
        categoryViewModel.getCabCategoryLive().removeObservers(this);
        categoryViewModel.getGateLive().removeObservers(this);
        categoryViewModel.getRouteMetadataLive().removeObservers(this);
        categoryViewModel.getRouteMetadataLive().setValue(null);
        categoryViewModel.getCityLive().setValue(null);
        mapViewModel.getBoundsReady().setValue(new Event<>(Boolean.TRUE));
        rideServiceViewModel.getAllocationConfigLive().setValue(null);
        rideServiceViewModel.getAllocationConfigLive().removeObservers(this);
        BookingRepository.getInstance().getPaymentResultLive().removeObservers(this);
        rideServiceViewModel.getBookingEventLive().removeObserver(archObserver);
        rideServiceViewModel.getBlockerSheetEvent().removeObservers(this);
        rideServiceViewModel.getBlockerErrorEvent().removeObservers(this);
        categoryViewModel.getLoaderLive().removeObservers(this);
        removeUpsellObserver();
        getLifecycle().removeObserver(bfseController);
    }

    /**
     * Every reported field falls back to "NA" when its source is missing. The coupon name is taken
     * from the category name.
     */
    private void reportCouponDetails() {
        String paymentModeName = "NA";
        String couponName = "NA";
        String couponType = "NA";
        String couponCode = "NA";
        String offerText = "NA";
        InstrumentItem instrumentItem = rideServiceViewModel.getPaymentSelectionLive().getValue();
        if (instrumentItem != null && instrumentItem.title != null) {
            paymentModeName = instrumentItem.title.toString();
        }
        if (categoryInfo != null && categoryInfo.categoryName != null) {
            couponName = categoryInfo.categoryName;
        }
        if (categoryInfo != null && categoryInfo.couponType != null) {
            couponType = categoryInfo.couponType;
        }
        if (categoryViewModel != null && categoryViewModel.getAppliedCoupon() != null && categoryViewModel
            .getAppliedCoupon().getCode() != null) {
            couponCode = categoryViewModel.getAppliedCoupon().getCode();
        }
        if (titleSwitcher != null && ObjectsUtils.isNotNull(((TextView) titleSwitcher.getCurrentView()).getText())) {
            offerText = ((TextView) titleSwitcher.getCurrentView()).getText().toString();
        }
        categoryViewModel.getCategoryAnalytics().trackCouponDetails(offerText, couponName, paymentModeName, couponCode, couponType);
    }

    static CategoryAdapter.CategoryListener getCategoryCallbacks(CategoryFragment categoryFragment) {
        return categoryFragment.adapterListener;
    }

    static void setPendingFlag(CategoryFragment categoryFragment, Boolean bool) {
        categoryFragment.bookAccepted = bool;
    }

    /**
     * A view can have only one parent. The view is detached from its current parent first, and
     * that parent keeps its other children. Only then is it added to blockerFrame. A
     * null view is ignored.
     */
    private void showCardView(View view) {
        if (ObjectsUtils.isNotNull(view)) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            blockerFrame.removeAllViews();
            blockerFrame.addView(view);
            blockerFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "NOW" when sync is enabled, otherwise "LATER".
     */
    private String getRideTypeLabel() {
        return categoryViewModel.isSyncEnabled() ? "NOW" : "LATER";
    }

    private void hidePlaceholder() {
        placeholderView.setVisibility(View.GONE);
    }

    private void refreshRouteState() {
        refreshNoInternet();
    }

    /**
     * Releases map resources for every service type except "outstation", including the initial
     * empty type.
     */
    private void refreshNonOutstation() {
        if (!"outstation".equalsIgnoreCase(serviceType)) {
            releaseMapResources();
        }
    }

    /**
     * Animates bottomContainer2 over 300 ms. The container is hidden when the animation ends,
     * whatever the target height is.
     */
    private void animateFareHeight(int from, int to) {
        ViewGroup.LayoutParams params = bottomContainer2.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300L);
        animator.addUpdateListener(valueAnimator -> applyLayoutHeight(params, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                CategoryFragment.getBottomContainer(CategoryFragment.this).setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    static CategoryBannerController getSheetController(CategoryFragment categoryFragment) {
        return categoryFragment.bannerStripView;
    }

    /**
     * Writes isBookingEnabled.
     */
    static void setFareVisible(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.isBookingEnabled = flag;
    }

    /**
     * Invalid coordinates are dropped silently. locationData itself must be non-null.
     */
    private void addLatLngIfValid(List<LatLng> list, LocationData locationData) {
        LatLng latLng = locationData.getLatLng();
        if (isValidLatLng(latLng)) {
            list.add(latLng);
        }
    }

    /**
     * The live payment selection is used only when the user has a corporate profile on a
     * non-corporate ride, or when the ride category is "personal". Otherwise a fallback is looked
     * up: the default instrument for "corporate", and the preferred instrument for any other
     * category. Returns null when nothing is found.
     */
    private String resolvePaymentInstrumentId(String category, String subProduct) {
        InstrumentItem selected = null;
        if ((hasCorporateProfile() && !rideServiceViewModel.corpRide) || "personal"
            .equalsIgnoreCase(rideServiceViewModel.getRideCategory())) {
            selected = rideServiceViewModel.getPaymentSelectionLive().getValue();
        }

        if ("corporate".equalsIgnoreCase(category)) {
            if (selected == null) {
                selected = PaymentOptionsManager.getInstance(getContext())
                    .getDefaultInstrument(category);
            }
        } else {
            if (selected == null) {
                selected = PaymentOptionsManager.getInstance(getContext())
                    .getPreferredInstrument(
                        category,
                        subProduct,
                        bookingId, isPaymentFilterEnabled()
                    );
            }
        }
        return selected != null ? selected.mInstrument.instrumentId : null;
    }

    private void hidePlaceholderForMap(MoveResult result) {
        placeholderView.setVisibility(View.GONE);
    }

    private void refreshSummary() {
        continueOutstationBooking();
    }

    private void clearCabMarkers() {
        if (ObjectsUtils.hasItems(markers)) {
            for (Marker marker : markers) {
                if (ObjectsUtils.isNotNull(marker)) {
                    marker.remove();
                }
            }
            markers.clear();
        }
        // drop markers on the Ola map are keyed by index
        while (markerCount > 0) {
            // Decrementing before the removal makes the keys run from markerCount - 1 down to 0.
            // With 3 drop markers this removes suffixes 2, 1 and 0 and leaves markerCount at 0,
            // ready for the next set.
            markerCount = markerCount - 1;
            olaMapViewModel.removeMarker(FIXED_DROP_POINT + markerCount);
        }
    }

    /**
     * Pricing is requested here only when three things hold: the response asks for it, no pricing
     * data exists yet, and the service type is "daily" in any case.
     */
    private void handleCabCategories(CabCategoryModel response) {
        populateCategories(response);
        if (response.isToEnablePricingCall && categoryViewModel.getPricingDataLive().getValue() == null && "daily"
            .equalsIgnoreCase(serviceType)) {
            categoryViewModel.onCategoryChanged();
        }
    }

    static View getRootView(CategoryFragment categoryFragment) {
        return categoryFragment.contentView;
    }

    /**
     * Writes bookingFlag.
     */
    static void setWasShown(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.bookingFlag = flag;
    }

    /**
     * Clears all pins and overlays first, so repeated calls never stack markers.
     */
    private void updateRouteMarkers() {
        clearMapOverlays();
        Event<RouteMetadata> metadataEvent = categoryViewModel.getRouteMetadataLive().getValue();
        if (!mainViewModel.isOlaMapActive() && metadataEvent != null) {
            RouteMetadata routeMetadata = metadataEvent.peekContent();
            if (routeMetadata != null) {
                String metadata = routeMetadata.getType();
                if (ObjectsUtils.isNotEmpty(metadata)) {
                    // An "arch" route type draws only the two overlays and returns early. It skips
                    // both the pickup pin and the drop markers.
                    switch (metadata) {
                        case "arch":
                            if (pickupLocation != null) {
                                this.overlayMarker = new OverlayMarker();
                                overlayMarker.setIcon(BitmapFactory
                                    .decodeResource(getResources(), 2131232752));
                                overlayMarker.setLatLng(pickupLocation.getLatLng());
                                mapViewModel.setPickupOverlay(overlayMarker);
                            }
                            if (dropLocation != null) {
                                dropOverlay = new OverlayMarker();
                                dropOverlay.setIcon(BitmapFactory
                                    .decodeResource(getResources(), 2131232666));
                                dropOverlay.setLatLng(dropLocation.getLatLng());
                                mapViewModel.setDropOverlay(dropOverlay);
                            }
                            return;
                        default:
                    }
                }
            }
        }
        // The keyed pickup marker is used when isOlaMapActive() is true. Otherwise the marker
        // result is observed once, so the callback cannot fire again on later emissions.
        if (pickupLocation != null) {
            if (mainViewModel.isOlaMapActive()) {
                olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(FIXED_PICKUP_POINT, MarkerType.PICKUP)
                    .setPosition(pickupLocation.getLatLng()).build());
            } else {
                RearchUtils
                    .observeOnce(mapViewModel.addMarker(new MarkerOptions()
                            .position(pickupLocation.getLatLng())
                            .b(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(2131232752))),
                        this::onPickupMarkerAdded);
            }
        }
        addDropMarkers();
    }

    /**
     * A null or empty card type returns an empty Bundle. Every type other than OUT_OF_SERVICE_AREA
     * gets drop search args.
     */
    private Bundle buildCardBundle(ErrorCards errorCards) {
        Bundle args = new Bundle();
        String cardType = errorCards.getCardType();
        if (ObjectsUtils.isNotEmpty(cardType)) {
            // only the out-of-service-area card opens the pickup search
            switch (cardType) {
                case "OUT_OF_SERVICE_AREA":
                    args = SearchNavigator.pickupSearchArgs(null);
                    break;
                default:
                    args = SearchNavigator.dropSearchArgs(null);
            }
        }
        return args;
    }

    private void setMapOverlay(l_2 overlay) {
        this.mapOverlay = overlay;
    }

    /**
     * The bottom padding never drops below 64dp. For example, on a screen where 64dp is 192px, an
     * animated value of 40 becomes 192.
     */
    private void applyMinZoom(ValueAnimator valueAnimator) {
        int bottomPadding = (int) valueAnimator.getAnimatedValue();
        int paddingPx = (int) StringUtils.dpToPx(64.0F);
        bottomPadding = Math.max(bottomPadding, paddingPx);
        olaMapViewModel.setBottomPadding(bottomPadding);
    }

    /**
     * Flips between the two sheet states. Expanding shows the selected category's offer and
     * rebinds every row. Collapsing clears the offer text. A state outside these two returns
     * without any change.
     */
    private void toggleExpandState() {
        int nextHeight;
        switch (sheetState) {
            case minimize:
                nextHeight = getMaximizedHeight();
                sheetState = SheetState.maximize;
                showExpandedViews();
                CategoryInfo info = categoryInfo;
                if (info != null) {
                    showOfferText(info.offerCouponText);
                }
                if (categoryRecycler.getAdapter() != null) {
                    categoryRecycler.getAdapter().notifyDataSetChanged();
                }
                bannerStripView.onExpanded();
                break;
            case maximize:
                nextHeight = getMinimizedHeight();
                sheetState = SheetState.minimize;
                showOfferText(null);
                bannerStripView.onCollapsed();
                break;
            default:
                return;
        }
        // The state is stored before any animation starts. When startX is 1 and there is a
        // campaign position, the map padding is animated instead of the sheet height.
        updateSheetState();
        if (categoryListSize.startX == 1 && campaignPosition > 0) {
            animateMapPadding(shouldAnimateMap(categoryViewModel.expandedByDefault, sheetState == SheetState.minimize));
        } else {
            animateSheetHeight(bottomContainer, nextHeight);
        }
    }

    /**
     * Does nothing for a null response or an empty category list.
     */
    private void populateCategories(CabCategoryModel response) {
        if (ObjectsUtils.isNotNull(response) && ObjectsUtils.hasItems(response.categoryList)) {
            categoryAdapter.setCategories(response.categoryList);
            updatePaymentInstrument(getRideTypeLabel());

            // The default category is applied only while buttonContainer is hidden. Once the
            // container is visible, the current selection is left as it is.
            if (buttonContainer.getVisibility() != View.VISIBLE) {
                for (int i = 0; i < response.categoryList.size(); i++) {
                    if (ObjectsUtils.isNotEmpty(response.defaultCategory)) {
                        if (response.defaultCategory
                            .equalsIgnoreCase(response.categoryList.get(i).catId)) {
                            if (categoryAdapter.getSelectedPosition() != i) {
                                categoryAdapter.setSelectedPosition(i);
                            }
                            break;
                        }
                    }
                }
            }
            // Only the first item's card type decides whether a campaign view is tracked.
            if (CategoryType.PROMO == response.categoryList.get(0).cardType) {
                categoryViewModel.trackCampaignView(CustomerSession.getInstance(getContext()));
            }
            // With accessibility on, items are refreshed through refreshCategoryItems instead of a
            // full data-set change.
            if (AccessibilityUtils.isAccessibilityEnabled(getContext())) {
                refreshCategoryItems(response.categoryList);
            } else {
                categoryAdapter.notifyDataSetChanged();
            }
            CategoryInfo info = categoryInfo;
            if (info != null) {
                categoryAnalytics.trackStrikethrough(response.categoryList, info);
            }
            // Position 0 never triggers this block. Scrolling and the offer update happen only
            // when the selection moved to a new position above 0.
            if (categoryAdapter.getSelectedPosition() > 0) {
                if (categoryAdapter.getSelectedPosition() != selectedIndex) {
                    selectedIndex = categoryAdapter.getSelectedPosition();
                    categoryRecycler.scrollToPosition(selectedIndex);
                    if (categoryRecycler.getAdapter() != null) {
                        CategoryInfo categorys = ((CategoryAdapter) categoryRecycler.getAdapter())
                            .getCategory(selectedIndex);
                        if (categorys != null && categorys.offerCouponText != null) {
                            showOfferText(categorys.offerCouponText);
                        }
                    }
                }
            }
        }
    }

    static CouponSelectionInfo getCouponCallback(CategoryFragment categoryFragment) {
        return categoryFragment.couponCallback;
    }

    /**
     * Writes isFareExpired.
     */
    static void setPendingRefresh(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.isFareExpired = flag;
    }

    /**
     * Nothing is added when the fragment has no context. A null LiveData result is ignored.
     */
    private void addMarkerAt(LatLng target, String markerName) {
        if (getContext() != null) {
            LiveData<Marker> liveData = mapViewModel.addMarker(new MarkerOptions()
                .icon(MapUtils.getMarkerIcon(getContext(), markerName))
                .position(target).b(0.5f, 0.5f));
            if (ObjectsUtils.isNotNull(liveData)) {
                RearchUtils.observeOnce(liveData, this::onMarkerAdded);
            }
        }
    }

    /**
     * A large panel uses the full marginLarge. Otherwise half is used, with integer division, so
     * 45 gives 22.
     */
    private int getPanelHeight() {
        return (ObjectsUtils.isNotNull(categoryViewModel) &&
            categoryViewModel.isLargePanel()
        ) ? marginLarge : marginLarge / 2;
    }

    private void setMapPresenter(RoutePolylineAnimator animator) {
        this.mapController = animator;
    }

    /**
     * Same clamp as applyMinZoom: padding is at least 64dp.
     */
    private void applyMinZoomLevel(ValueAnimator valueAnimator) {
        int bottomPadding = (int) valueAnimator.getAnimatedValue();
        int paddingPx = (int) StringUtils.dpToPx(64.0F);
        bottomPadding = Math.max(bottomPadding, paddingPx);
        olaMapViewModel.setBottomPadding(bottomPadding);
    }

    /**
     * The running animator is kept in exitAnimator. When it ends, a non-negative scroll position
     * is passed to the recycler. Negative values are skipped.
     */
    private void animateViewHeight(View targetView, int startHeight, int endHeight) {
        exitAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        exitAnimator.addUpdateListener(valueAnimator -> applyViewHeight(targetView, valueAnimator));
        exitAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        exitAnimator.setDuration(300L);
        exitAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getScrollPosition(CategoryFragment.this) >= 0) {
                    getCategoryRecycler(CategoryFragment.this)
                        .smoothScrollToPosition(getScrollPosition(CategoryFragment.this));
                }
            }
        });
        exitAnimator.start();
    }

    /**
     * Acts only while the current CTA is a book CTA. It builds a fresh CTA of the same type from
     * the current template. The new view must exist before the sheet, coupon and card steps that
     * follow use it. Finally the CTA is enabled and the current selection is reported again.
     */
    private void refreshCtaIfNeeded() {
        if (confirmationView.isBook()) {
            confirmationView = BookingCtaFactory
                .create(categoryViewModel.getCtaTemplate(), getContext(),
                    confirmationView.getCtaType());
            showConfirmationSheet(rideServiceViewModel.getRideType());
            confirmationView.applyCoupon(null, paymentManager.getCouponCount());
            showCardView(confirmationView.getParentView());
            refreshCtaViews();
            updatePaymentInstrument(getRideTypeLabel());
            setCtaEnabled(true);
            adapterListener.onSelectionStateChanged(categoryAdapter.getSelectedPosition(), false);
        }
    }

    static CouponSheetController getCouponsController(CategoryFragment categoryFragment) {
        return categoryFragment.couponSheetController;
    }

    /**
     * Writes bookingId, which is also used for cab markers and the preferred payment lookup.
     */
    static void setTrackingId(CategoryFragment categoryFragment, String bookingId) {
        categoryFragment.bookingId = bookingId;
    }
    private static final String FIXED_DROP_TAG = "fixed_drop_point_" + CategoryFragment.class.getSimpleName();
    private ArrayList<LocationData> nearbyLocations;
    private MainActivityViewModel mainViewModel3;
    private int defaultListHeight;
    private CategoryAnalytics analytics;
    private boolean isPaymentVisible;
    private String pendingTag;
    private String bookingSource;
    private int currentListHeight;
    private View bottomSheetView;
    private BookingRideMode rideMode;
    private boolean fareRequested;
    private int fareEstimateCount = 0;

    /**
     * The loop index is passed to areTrailingLocationsLocked, so the DROP or STOP type depends on
     * the position in nearbyLocations. Entries without a valid LatLng are skipped.
     */
    private void addStopMarkers() {
        if (ObjectsUtils.hasItems(nearbyLocations)) {
            for (int i = 0; i < nearbyLocations.size(); i++) {
                LocationData locationData = nearbyLocations.get(i);
                LatLng latLng = locationData.getLatLng();
                if (hasValidLatLng(latLng)) {
                    if (mainViewModel3.isOlaMapActive()) {
                        boolean isDrop = MapUtils.areTrailingLocationsLocked(i, nearbyLocations);
                        MarkerType markerType  = isDrop ? MarkerType.DROP : MarkerType.STOP;
                        olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(FIXED_DROP_TAG+markerCount,markerType)
                                .setPosition(latLng)
                                .build());
                        markerCount++;
                    } else {

                        String s = MapUtils.areTrailingLocationsLocked(i, nearbyLocations) ? "DROP" : "STOP";
                        addMarkerAt(latLng, s);
                    }
                }
            }
        }
    }

    /**
     * Lazily cached. The repository value is preferred, with the session singleton as the
     * fallback. Once non-null, the cached value is returned without re-reading either source.
     */
    private CustomerSession getAppConfig() {
        if (appConfig == null) {
            appConfig = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
            if (appConfig == null){
                appConfig = CustomerSession.getInstance(getContext());
            }
        }
        return appConfig;
    }

    private void openPickupSearch() {
        openSearchScreen("pickup");
    }

    /**
     * Returns before refreshPaymentView when the item or its label is null, so the CTA keeps its
     * previous binding. The balance check uses getUpfrontFare, which is 0 when no category info is
     * present.
     */
    private void updatePaymentDisplay(InstrumentItem instrumentItem) {
        if (instrumentItem == null) return;

        CharSequence paymentText = getCompactLabelText(instrumentItem);
        if (paymentText == null) return;

        refreshPaymentView();

        Instrument instrument = instrumentItem.mInstrument;
        boolean isInstrumentExpired = instrument.attributes.expired;

        boolean isBalanceSufficient = WalletBalanceHelper
                .isBalanceInsufficient(getUpfrontFare(), instrumentItem);

        confirmationView.bindPaymentMethod(
                paymentText.toString(),
                instrument.instrumentId,
                instrumentItem.drawableMedium,
                instrumentItem.imageBitmap,
                instrumentItem.imageUrl,
                isInstrumentExpired,
                isBalanceSufficient
        );
    }

    /**
     * Action 101 updates the instrument and books. Action 109 first selects the OLA_CREDIT option
     * when it is found, then does the same. Any other action does nothing.
     */
    private void onCreditsBlockAction(int action) {
        if (action != 101) {
            if (action == 109) {
                InstrumentItem instrument = paymentManager.findOptionByType("OLA_CREDIT");
                if (ObjectsUtils.isNotNull(instrument)) {
                    this.rideService.getPaymentSelectionLive().setValue(instrument);
                }
                updateInstrument(getPaymentTypeEnum());
                triggerBooking();
            }
        } else {
            updateInstrument(getPaymentTypeEnum());
            triggerBooking();
        }
    }

    /**
     * Acts only when the drop exists and its display address is empty or still the loading
     * placeholder, compared case-insensitively. Otherwise the current address is kept.
     */
    private void refreshDropAddress(boolean fetchAddress) {
        LocationData drop = dropLocation;
        if (drop != null && (ObjectsUtils.isNullOrEmpty(drop.getDisplayAddress())
                || "Loading Drop Address...".equalsIgnoreCase(dropLocation.getDisplayAddress()))) {
            if (fetchAddress) {
                fetchDropAddress(dropLocation.mLatLng);
            } else {
                dropLocation.mAddress = getString(R.string.drop_address_substitute);
                rideService.setDropLocation(dropLocation);
            }
        }
    }

    /**
     * Static accessors below let the anonymous listener and animation classes reach private state.
     */
    static CouponSheetController getCouponManager(CategoryFragment instance) {
        return instance.couponManager;
    }

    static void setCategoryInfo(CategoryFragment instance, CategoryInfo selected) {
        instance.categoryInfo = selected;
    }

    /**
     * Runs only while the category sheet is not yet shown and the confirmation container is
     * visible.
     */
    private void showBookingUi(@NonNull CategoryListSize size) {
        boolean visible = confirmationView.isContainerVisible();
        if (!categoryVisible && visible) {
            searchBar.setEnabledState(true);
            rideMode.setCalendarVisibility(true);
            refreshCtaIfNeeded();
            setBookingVisible(!bookingFlag);
            ViewTreeObserver observer2 = contentView2.getViewTreeObserver();
            if (observer2.isAlive()) {
                observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered until the content has a non-zero height,
                        // so it may fire several times. The categoryVisible flag below keeps the
                        // expansion to a single run.
                        if (CategoryFragment.getContentHeight(CategoryFragment.this) > 0) {
                            CategoryFragment.getContentView(CategoryFragment.this).getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        if (!CategoryFragment.isCategoryVisible(CategoryFragment.this)) {
                            // The state must be set before refreshSheetLayout, which lays out for
                            // the state it reads.
                            CategoryFragment.setSheetState(CategoryFragment.this, SheetState.maximize);
                            CategoryFragment fragment = CategoryFragment.this;
                            CategoryFragment.refreshSheetLayout(fragment, CategoryFragment.getSheetState(fragment));
                            CategoryFragment fragment1 = CategoryFragment.this;
                            CategoryFragment.animateSheetHeight(fragment1, CategoryFragment.getBottomContainer(fragment1),
                                    CategoryFragment.computeSizeValue(CategoryFragment.this, size));
                            CategoryFragment.setCategoryVisible(CategoryFragment.this, true);
                        }
                    }
                });
            }

        }
    }

    /**
     * Returns null when no manager exists, so callers must handle a null map.
     */
    private Map<String, Boolean> getPaymentFlags() {
        DortarixManager manager = DortarixManager.getInstance();
        if (ObjectsUtils.isNotNull(manager)) {
            return manager.getEnrolledCards();
        }
        return null;
    }

    private void schedulePickupSearch() {
        runAfterLoad(this::openPickupSearch);
    }

    private void resetCategoryState() {
        dismissFareSheet();
        analytics.trackFareDisclaimerHide();
    }

    private void updateSearchBar(BookingSearchBar.UiModel model) {
        if (categoryViewModel.isCabAvailable()) {
            searchBar.updateMode(BookingSearchBar.SearchBarType.Pickup_Drop, model);
        } else {
            searchBar.updateMode(BookingSearchBar.SearchBarType.Pickup, model);
        }
    }

    private void updateDropAddressUi() {

        if (dropLocation != null && ObjectsUtils.hasText(dropLocation.getDisplayAddress())){
            bookingSource = dropLocation.getDisplayAddress();
            getSearchBarModel().dropInfo.address = dropLocation.getDisplayAddress();
            getSearchBarModel().dropInfo.stopsCountText = getStopsText();

        } else {
            getSearchBarModel().dropInfo.address = "";
            getSearchBarModel().dropInfo.stopsCountText = "";
        }
    }

    static BookingCta getConfirmationView(CategoryFragment instance) {
        return instance.confirmationView;
    }

    static void setSelectedCategoryIndex(CategoryFragment instance, int selected) {
        instance.selectedIndex = selected;
    }

    private void animateHeight2(View view, int height) {
        animateViewHeight(view, height, null);
    }

    /**
     * The last location is the drop itself, so stops are size minus one. For example, 3 locations
     * give "2" to the plural string. With one or no location the text is empty.
     */
    private String getStopsText() {
        int count = ObjectsUtils.hasItems(nearbyLocations) ? nearbyLocations.size() : 0;
        String textToShow = "";
        if (count > 1) {
            count = count - 1;
            textToShow = Phrase.from(getResources().getQuantityString(R.plurals.drop_stops_to_text, count))
                    .put("count", count).format().toString();
        }
        return textToShow;
    }

    private void openDropSearch() {
        openSearchScreen("drop");
    }

    /**
     * The params are always set back on bottomContainer2, so they must belong to that view.
     */
    private void applyAnimatedHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animator) {
        layoutParams.height = (Integer) animator.getAnimatedValue();
        bottomContainer2.setLayoutParams(layoutParams);
    }

    /**
     * adapterListener is captured when the adapter is built, so it must be assigned before this
     * runs.
     */
    private void setupCategoryList() {
        sheetState = SheetState.minimize;
        bottomSheetLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                if (CategoryFragment.getSheetState(CategoryFragment.this) != SheetState.minimize) {
                    return super.canScrollVertically();
                }
                return false;
            }
        };
        categoryAdapter = new CategoryAdapter(adapterListener);
        categoryRecycler.setLayoutManager(bottomSheetLayoutManager);
        categoryRecycler.setAdapter(categoryAdapter);
        mapViewModel.setZoomTarget(0.0F);
        olaMapViewModel.setPaddingTop(0);
        mapViewModel.getTrafficEnabled().setValue(Boolean.FALSE);
        olaMapViewModel.setEnabled(false);
    }

    /**
     * A null list is ignored entirely. The drop is taken from the pending secondary favourite
     * first, which is cleared so it is used once. Next comes a favourite matching the current
     * drop, and last the raw live drop.
     */
    private void onStopsChanged(ArrayList<LocationData> list) {
        if (list != null) {
            LocationData drop;
            if (favouriteHelper.getSecondaryLocation().getValue() != null) {
                drop = (LocationData) favouriteHelper.getSecondaryLocation().getValue();
                favouriteHelper.setSecondaryLocation(null);
            } else {
                drop = findFavouriteLocation((LocationData) rideService.getDropLocationLive().getValue());
            }
            // Assigned before updateDropAddressUi, because getStopsText reads this list.
            nearbyLocations = list;
            if (drop != null) {
                dropLocation = drop;
            } else {
                dropLocation = (LocationData) rideService.getDropLocationLive().getValue();
            }
            categoryViewModel.getDropLocationLive().setValue(dropLocation);
            updateDropAddressUi();
        }
    }

    static View getSheetView(CategoryFragment instance) {
        return instance.bottomSheetView;
    }

    static void setFareRequested(CategoryFragment instance, boolean value) {
        instance.fareRequested = value;
    }

    /**
     * The start height comes from currentListHeight, not from the view. With a target of 0, or a
     * target equal to the last one, nothing animates and the callback runs at once.
     */
    private void animateViewHeight(View view, int targetHeight, Action callback) {
        if (targetHeight != 0) {
            int startHeight = currentListHeight;
            if (startHeight != targetHeight) {
                // Updated at the start, so a repeated call with the same target during the
                // animation skips straight to the callback.
                currentListHeight = targetHeight;
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        // Linear blend of the two heights. For example, start 400, target 800 and
                        // interpolatedTime 0.5 give 600.
                        int height = Math.abs((int) (startHeight + (targetHeight - startHeight) * interpolatedTime));
                        view.getLayoutParams().height = height;
                        view.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation endedAnimation) {
                        // The animation can end after the fragment is detached. In that case the
                        // callback and scroll restore are skipped.
                        if (CategoryFragment.this.isAdded()) {
                            CategoryFragment.getSheetView(CategoryFragment.this).setVisibility(View.GONE);
                            CategoryFragment.invokeCallback(CategoryFragment.this, callback);
                            // Keeps the selected category in view after collapsing. Position 0
                            // needs no offset scroll.
                            if (CategoryFragment.getCategoryAdapter(CategoryFragment.this).getSelectedPosition() > 0
                                    && CategoryFragment.getSheetState(CategoryFragment.this) == SheetState.minimize) {
                                CategoryFragment.getListLayoutManager(CategoryFragment.this)
                                        .scrollToPositionWithOffset(CategoryFragment.getCategoryAdapter(CategoryFragment.this).getSelectedPosition(),
                                        CategoryFragment.getScrollOffset(CategoryFragment.this));
                            }
                            CategoryFragment.onSheetAnimationEnd(CategoryFragment.this);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation repeatedAnimation) {}

                    @Override
                    public void onAnimationStart(Animation startedAnimation) {}
                });
                // Rental uses a 150 ms duration and every other service type uses 300 ms.
                animation.setDuration(!"rental".equalsIgnoreCase(serviceType) ? 300L : 150L);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                view.startAnimation(animation);
                return;
            }
        }
        runCallback(callback);
    }

    /**
     * A size that maps to 0 falls back to the last animated height.
     */
    private int getCurrentListHeight() {
        int height = getHeightForSize(categoryListSize);
        return height == 0 ? currentListHeight : height;
    }

    private void scheduleDropSearch() {
        runAfterLoad(this::openDropSearch);
    }

    private void requestCategories() {
        // Skipped when not attached. Categories are cleared before the fetch so the loading state
        // does not show stale items.
        if (isAdded() && getActivity() != null) {
            categoryViewModel.clearData();
            showCategoriesLoading();
            categoryViewModel.getCategoryRepository().fetchCategories(pickupLocation, nearbyLocations, dropLocation,
                    categoryViewModel.isSyncEnabled(), rideService.getPickupTime(), rideService.getBookingMode());
        }
    }

    private void showCabMarkers(List<CabsData> cabs) {
        // A null or empty list leaves the existing cab markers as they are.
        if (ObjectsUtils.hasItems(cabs)) {
            if (mainViewModel3.isOlaMapActive()) {
                List<CabMarker> markers = new ArrayList<>();
                for (CabsData cab : cabs) {
                    markers.add(new CabMarker.CabMarkerBuilder(String.valueOf(cab.getId()), bookingId)
                            .setBearing(cab.getLocation().getBearing()).setLatitude(cab.getLocation().getLat()).setLongitude(cab.getLocation().getLng())
                            .setIconName((String) categoryViewModel.getCategoryIdLive().getValue()).build());
                }
                olaMapViewModel.addCabs(markers);
            } else {
                CategoryFragment fragment = this;
                cabMarkerManager.setMappedMarkers(cabs, cab -> fragment.buildCabMarker(cab));
            }
        }
    }

    private void onBannerStripVisibilityChanged(Boolean visible) {
        // A null value throws on unboxing.
        if (visible) {
            layoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first layout pass, so the list is resized once each time the
                    // strip is shown. The new height is the base height plus the strip's measured
                    // height.
                    CategoryFragment.getBannerStrip(CategoryFragment.this).getBannerViews().getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    CategoryFragment fragment = CategoryFragment.this;
                    CategoryFragment.requestListResize(fragment,
                            CategoryFragment.getBaseListHeight(fragment)
                            + CategoryFragment.getBannerStrip(CategoryFragment.this).getBannerViews().getMeasuredHeight(), null);
                    DebugLogKt.logIfDogfood("compose_logs", "getBannerStripCompose onGlobalLayout");
                }
            };
            bannerStripView.getBannerViews().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener2);
        } else {
            resizeList(defaultListHeight, null);
        }
    }

    static SheetState getSheetState(CategoryFragment instance) {
        return instance.sheetState;
    }

    static void setUpsellView(CategoryFragment instance, UpSellBottomSheetLauncher value) {
        instance.upsellController = value;
    }

    /**
     * Returns null unless the CTA is in book state. The first unserviceable reason overrides both
     * BOOK and MORE_DETAILS.
     */
    private String getBookButtonLabel() {
        if (confirmationView.isBook()) {
            String label = confirmationView.getCouponApplied() ? "MORE_DETAILS" : "BOOK";
            if (categoryInfo != null && categoryInfo.unServiceableReasons != null && categoryInfo.unServiceableReasons.size() > 0) {
                label = categoryInfo.unServiceableReasons.get(0);
            }
            return label;
        }
        return null;
    }

    private int getBottomOffset() {
        int offset = baseBottomOffset;
        offset += getResources().getDimensionPixelSize(R.dimen.margin_16);
        // Extra spacing is added when booking review is off.
        if (!isBookingReviewEnabled()) {
            offset += getResources().getDimensionPixelSize(R.dimen.margin_8);
        }


        // Assured outstation categories reserve room for the benefit list and disclaimer only when
        // each is present.
        if ("outstation".equalsIgnoreCase(serviceType) && categoryInfo != null && categoryInfo.isAssuredCategory) {
            if (ObjectsUtils.hasItems(categoryInfo.benefitList)) {
                offset += getResources().getDimensionPixelSize(R.dimen.dk_margin_56);//assured benefit list
            }
            if (ObjectsUtils.hasText(categoryInfo.assuredDisclaimerText)) {
                offset += getResources().getDimensionPixelSize(R.dimen.dk_margin_32);//assured disclaimer text
            }
        }
        return offset;
    }

    private void applyMapPaddingAnimation(int topStart, int topDelta, int bottomStart, int bottomDelta, ValueAnimator animator) {
        // Map padding is left untouched while the payment view is visible.
        if (isPaymentVisible) {
            return;
        }
        // The animated value is treated as a percentage. For example, topStart 100, topDelta 200
        // and a value of 50 give a top padding of 200. The animator must produce Float values for
        // this cast.
        float fraction = (Float) animator.getAnimatedValue();
        int top = (int) (topStart + fraction * topDelta / 100f);
        int bottom = (int) (bottomStart + fraction * bottomDelta / 100f);
        mapViewModel.setMapPadding(0, top, 0, bottom);
        scrollView = top;
        loadingView = bottom;
        // The second map uses fareEstimateCount as horizontal padding and adds cityRideCount to
        // both top and bottom.
        olaMapViewModel.setPadding(fareEstimateCount, top+cityRideCount, fareEstimateCount, bottom+cityRideCount);
    }

    private void registerPaymentListener(WeakReference<BalanceLoadListener> weakReference2) {
        new OlaMoneyBalanceLoader(requireContext()).fetchBalance(weakReference2);
    }

    private void updateRideMode(BookingSearchBar.RideType rideType ) {
        // When sync is disabled, any ride type other than NA is shown as RideLater.
        BookingSearchBar.RideType mode = rideType != BookingSearchBar.RideType.NA && !categoryViewModel.isSyncEnabled() ?
                BookingSearchBar.RideType.RideLater : rideType;
        rideMode.bind(mode, getSearchBarModel());
    }

    private void updatePickupAddressUi(){
        //set pickup text
        if (pickupLocation != null && ObjectsUtils.hasText(pickupLocation.getDisplayAddress())) {
            getSearchBarModel().pickupInfo.address = pickupLocation.getDisplayAddress();
            getSearchBarModel().pickupInfo.locationDirty = rideService.isLocationDirty();
        } else {
            getSearchBarModel().pickupInfo.address = getString(R.string.your_location);
            if (pickupLocation != null) {
                pickupLocation.mAddress = getString(R.string.your_location);
            }
        }
    }

    static BookingConsentDialog getPricingHelper(CategoryFragment instance) {
        return instance.blockerSheet;
    }

    static void setPendingTag(CategoryFragment instance, String value) {
        instance.pendingTag = value;
    }

    private void refreshCategories(boolean isRouteChange){
        rideService.getPreBookingFlagLive().setValue(null);
        categoryViewModel.setPricingLoading(false);
        categoryViewModel.setCategoryConsent((String) BookingRepository.getInstance().getBookingIdLive().getValue(), isRouteChange);
    }

    /**
     * Returns 0 when no category info is present.
     */
    private int getUpfrontFare() {
        return rideService.getCategoryLive().getValue() != null ? ((CategoryInfo) rideService.getCategoryLive().getValue()).upfrontFare : 0;
    }

    private void onCategorySelected(CabCategoryModel categoryModel) {
        handleCabCategories(categoryModel);

    }

    /**
     * Each call creates a new repository and registers a fresh observer bound to this fragment's
     * lifecycle.
     */
    private void loadOlaCreditBalance() {
        CustomerSession session = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            PaymentsRepository repository = new PaymentsRepository();
            repository.fetchOutstandingAmount(session.getCurrencyCode(), "ola_credit");
            repository.getOutstandingLiveData().observe(this, this::handlePaymentResult);
        }
    }

    /**
     * Markers and categories are refreshed before the address fields, and the search bar is
     * updated last so it shows the new addresses.
     */
    private void refreshBookingState(){
        updateRouteMarkers();
        refreshCategories(isRideFlagSet());
        refreshDropAddress(true);
        updatePickupAddressUi();
        updateDropAddressUi();
        if (searchBarModel != null){
            updateSearchBar(searchBarModel);
        }
    }

    private void onPickupChanged(LocationData value) {
        LocationData fav;
        // A pending favourite is used once and then cleared.
        if (favouriteHelper.getLocation().getValue() != null) {
            fav = (LocationData) favouriteHelper.getLocation().getValue();
            favouriteHelper.setLocation(null);
        } else {
            fav = findFavouriteLocation(value);
        }
        // The favourite replaces the raw pickup only for a manual pickup type other than CHOOSE.
        if (fav != null && value != null && value.manualPickupType != null &&
                !PickupPoint.Companion.getCHOOSE().equalsIgnoreCase(value.manualPickupType)) {
            pickupLocation = fav;
        } else {
            pickupLocation = value;
        }
        // Dereferences value and the appConfig field directly, so value must be non-null and
        // appConfig already loaded. This stores the raw pickup's LatLng even when the favourite
        // was chosen.
        appConfig.pickupLatLng = value.getLatLng();
        categoryViewModel.getPickupLocationLive().setValue(pickupLocation);
        rideService.getOutstationDiscoveryLive().setValue(null);
        updatePickupAddressUi();
    }

    static LocationData getDropLocation(CategoryFragment instance) {
        return instance.dropLocation;
    }

    static void refreshBookingUi(CategoryFragment instance) {
        instance.updateRouteMarkers();
    }

    private void computeLayoutHeights() {
        boolean resizeFinalCategoryList = false;
        if (appConfig != null && appConfig.getFeatureConfig() != null) {
            resizeFinalCategoryList = appConfig.getFeatureConfig().getCategoryListResize();
        }
        // The list takes 38% or 45% of pendingCategoryIndex depending on the feature flag. For
        // example, 2000 gives 760 or 900.
        listHeight = (int) (pendingCategoryIndex * (resizeFinalCategoryList ? 0.38 : 0.45));
        // The collapsed height never drops below map_min_height.
        collapsedHeight = Math.max(listHeight, (int) getResources().getDimension(R.dimen.map_min_height));
        marginLarge = (int) getContext().getResources().getDimension(R.dimen.dk_margin_96);
        cardStartMargin = (int) getContext().getResources().getDimension(R.dimen.dk_margin_72);
    }

    private int getUpsellContainerHeight() {
        // Space is reserved only when upsell metadata exists for the current bookingId.
        return categoryViewModel.getUpsellMetadata(bookingId) != null ?
                getResources().getDimensionPixelSize(R.dimen.dk_upsell_container_height) : 0;
    }

    private void reopenDropSearch() {
        openSearchScreen("drop");
    }
    private static final long PICKUP_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private TextView extraFareText;
    private TextView extraChargeText;
    private View bookingCtaPanelShadow;
    /**
     * This holds the last panel height used for map padding. It starts at 0, so the first layout
     * with a non-zero height always re-pads the map.
     */
    private int lastBottomHeight;
    private boolean bottomHeightChanged;

    /**
     * Nothing happens without categoryInfo. A category coupon is always shown, but it is applied
     * to the payment manager only when its type is "auto". In every other case the payment
     * manager's coupon is reset.
     */
    private void applyCategoryCoupon() {
        if (categoryInfo != null) {
            if (ObjectsUtils.isNotEmpty(categoryInfo.couponCode)) {
                confirmationView.applyCoupon(categoryInfo.couponCode, paymentManager.getCouponCount());
                if (categoryInfo.couponType != null && categoryInfo.couponType.equals("auto")) {
                    paymentManager.applyCoupon(categoryInfo.couponCode);
                } else {
                    paymentManager.resetCoupon();
                }
            } else {
                List<String> tagList = rideService.getTagList().getValue();
                CouponApplyResponse coupon = this.categoryViewModel.getAppliedCoupon();
                // The view model's applied coupon is shown only when the tag list contains
                // bookingId. Otherwise the coupon display is cleared with null.
                confirmationView.applyCoupon(ObjectsUtils.isNonNull(coupon) && ObjectsUtils.isNotEmptyList(tagList) && tagList.contains(bookingId) ? coupon.getCode() : null,
                        paymentManager.getCouponCount());
                paymentManager.resetCoupon();
            }
        }
    }

    private void onPricingLoaded(PricingResponseData pricingData) {
        // A null pricing response leaves the CTA state and the view model untouched.
        if (pricingData != null) {
            confirmationView.setCtaEnabled(true);
            this.categoryViewModel.setPricingData(pricingData);
            this.rideService.getPricingEvent().removeObservers(this);
            this.rideService.getPricingEvent().setValue(null);
        }
    }

    private void captureScreenHeight() {
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    private boolean isSessionPaymentEnabled() {
        // This returns false while no profile is loaded.
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        return userProfile != null && userProfile.getWayPointsEnabledState();
    }

    /**
     * This clears the saved address, refreshes the fare breakdown and then moves accessibility
     * focus to the back button.
     */
    private void handleBackPressed(View view) {
        rideService.getSavedAddress().setValue(null);
        updateFareBreakdown();
        AccessibilityUtils.postFocusEvent(backButton);
    }

    private AppCompatImageView backButton;
    private CategoryBannerController bannerStripView;

    /**
     * Nothing happens unless both pickup and drop are set. An incomplete pickup address is asked
     * for first. The drop sheet appears only when the pickup needs no sheet, and the booking
     * screen opens only when neither sheet is needed.
     */
    private void resolveAddressesAndMove() {
        Log.d("taylor", "Before ---- pickupLocation:\n" + this.pickupLocation + "\n\ndrop location:\n" + this.dropLocation);
        LocationData pickup = this.pickupLocation;
        LocationData drop = this.dropLocation;
        if (pickup != null && drop != null) {
            boolean hasPickupAddress = pickup.isLocationAddressComplete();
            boolean hasDropAddress = drop.isLocationAddressComplete();
            if (!hasPickupAddress && this.categoryViewModel.getPopupBlocker("pickup")) {
                ParcelDeliveryDetailFragment fragment = ParcelDeliveryDetailFragment.newInstance("pickup", this.pickupLocation, getResultRegistry());
                // hasDropAddress is captured before the pickup sheet opens, so the listener sees
                // the drop state as it was at that moment.
                fragment.setLocationListener((LocationData updated) -> this.handleDropLocation(hasDropAddress, updated));
                fragment.show(getChildFragmentManager(), null);
            } else if (!hasDropAddress && this.categoryViewModel.getPopupBlocker("drop")) {
                ParcelDeliveryDetailFragment fragment = ParcelDeliveryDetailFragment.newInstance("drop", this.dropLocation, getResultRegistry());
                fragment.setLocationListener((LocationData updated) -> this.setDropLocationAndNavigate(updated));
                fragment.show(getChildFragmentManager(), null);
            } else {
                navigateToBookingScreen();
            }
        }
    }

    private void configureBookingActions() {
        // In book mode, defaults are reset before the listeners are attached. Otherwise only the
        // coupon tap listener is set.
        if (confirmationView.isBook()) {
            confirmationView.resetDefaults();
            confirmationView.setPaymentAndCouponClickListener(() -> resetAnalyticsAndRefresh());
            confirmationView.setCouponClickListener(() -> updateFareBreakdown());
            confirmationView.setCtaClickListener(() -> refreshRouteState());
        } else {
            confirmationView.setCouponTapListener(() -> refreshSummary());
        }
    }

    private void openZoneIntro(String sourceScreen, String nextScreen) {
        Bundle bundle = SearchNavigator.createSearchBundle((LocationData) OptionalUtils.ofSupplier(() -> getPickupLocation()).orElse(null));
        bundle.putString("source_screen", sourceScreen);
        bundle.putString("next_screen", nextScreen);
        bundle.putString("service_type", (String) rideService.getServiceTypeLive().getValue());
        OLog.info("Zone intro on category screen");
        // Only this source screen navigates without expecting a result. All others navigate for a
        // result under request code 1005.
        if ("zone_screen_after_booking_confirm".equals(sourceScreen)) {
            getNavigator().navigateTo(NavDestination.SEARCH, bundle);
        } else {
            getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.SEARCH, 1005, bundle);
        }
    }

    private void onPaymentResult(Intent intent, int requestCode) {
        // The wallet blocker is hidden first, whatever the payment outcome.
        InsufficientWalletBalanceBlocker walletHandler = this.walletHandler;
        if (walletHandler != null) {
            walletHandler.dismissSheet();
        }
        PaymentResultData resultData = PaymentResultParser.parseResult(intent);
        // A failure from any source other than the payment sheet does nothing further.
        if (resultData.isSuccess()) {
            resetFareAndPricing();
        } else if ("payment_sheet".equalsIgnoreCase(resultData.getShowScreen())) {
            requestBookingWithCurrentLocation();
        }
    }

    private void onMapPaddingApplied() {
        scheduleDelayedTask();
    }

    private void expandBottomSheet(Bundle args) {
        // Nothing happens while detached, since requireActivity and getResources need an attached
        // activity.
        if (isAttachedWithActivity()) {
            bottomContainer2.setVisibility(View.GONE);

            // Map preview spans the screen width with a fixed height
            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mapWidth = metrics.widthPixels;
            int mapHeight = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.ola_ride_detail_map_height);
            if (args == null) {
                args = new Bundle();
            }
            putTipBlockerData(args);
            args.putInt("map_height", mapHeight);
            args.putInt("map_width", mapWidth);
            args.putString("state", "ALLOCATION");
            args.putString("alloc_title_text", getSelectedZone());
            args.putStringArrayList("book_any_category_list", this.categoryViewModel.getBookAnyCategories());
            // Both destinations report back under request code 1100. Only the sync-enabled path
            // marks the booking as eligible for cross-sell.
            if (this.categoryViewModel.isSyncEnabled()) {
                args.putBoolean("eligible_for_cross_sell", true);
                getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.ALLOCATION, 1100, args);
            } else {
                getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.ALLOCATION_RIDE_LATER, 1100, args);
            }
        }
    }

    private void updateBottomSheetBookingContainer(boolean visible) {
        confirmationView.setContainerVisible(visible);
        bookingCtaPanelShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The map padding call has two paths. The Ola map path takes the padding directly. The other
     * path applies it only while a view exists and the lifecycle is at least CREATED, so calls
     * made before the view is created or after it is destroyed do nothing.
     */
    private void applyMapPadding(int bottomHeight, Action onComplete) {
        if (mainViewModel3.isOlaMapActive()) {
            // A null onComplete does not overwrite a pendingAction stored by an earlier call.
            if (ObjectsUtils.isNonNull(onComplete)) {
                pendingAction = onComplete;
            }
            // fareEstimateCount and cityRideCount are added as extra padding. Both start at 0, so
            // by default the padding is just the top offset and bottomHeight.
            scrollView = getTopOffset();
            loadingView = bottomHeight;
            olaMapViewModel.setPadding(fareEstimateCount, getTopOffset() + cityRideCount, fareEstimateCount, bottomHeight + cityRideCount);
            olaMapViewModel.setBottomPadding(bottomHeight + fareEstimateCount);
        } else if (getView() != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            scrollView = getTopOffset();
            loadingView = bottomHeight;
            mapViewModel.setCameraBounds(0, getTopOffset(), 0, bottomHeight)
                    .observe(getViewLifecycleOwner(), mapReadiness -> executeIfValid(onComplete, mapReadiness));
        }
    }

    private void onBookingStateUpdate(CabCategoryModel cabCategoryModel) {
        // Updates are ignored until a fare has been requested.
        if (ObjectsUtils.isNonNull(cabCategoryModel) && this.fareRequested) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            bottomContainer3.setVisibility("daily".equalsIgnoreCase(serviceType) ? View.GONE : View.VISIBLE);
            searchBar.updateListeners(true);
            closeIcon.setVisibility(View.VISIBLE);
            refreshCtaIfNeeded();
            // A null sheetState counts as not minimized. So the first update always maximizes and
            // animates the list height, and selects the category only after the animation.
            if (!isMapReady || sheetState != SheetState.minimize) {
                this.sheetState = SheetState.maximize;
                animateViewHeight(bottomContainer, computeListHeight(categoryListSize), () -> onCategorySelected(cabCategoryModel));

            } else {
                handleCabCategories(cabCategoryModel);
            }

            boolean isReviewEnabled = isBookingReviewEnabled();
            updateBottomSheetBookingContainer(isReviewEnabled);
            // When review is disabled, the blocker frame is hidden and emptied, so a stale blocker
            // view cannot reappear later.
            if (!isReviewEnabled) {
                blockerFrame.setVisibility(View.GONE);
                if (blockerFrame.getChildCount() > 0) {
                    blockerFrame.removeAllViews();
                }
            }
            // Offer text rotates for rental, and for outstation only when booking review is
            // enabled.
            if (("outstation".equalsIgnoreCase(serviceType) && isBookingReviewEnabled()) || "rental".equalsIgnoreCase(serviceType)) {
                startOfferTextRotation();
            }
        }
    }

    /**
     * This is skipped when categoryListSizeLive is set. Otherwise the map is re-padded only when
     * the panel height actually changes, so repeated layout passes at the same height cost
     * nothing.
     */
    private void onBottomLayoutChanged(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (categoryViewModel.getCategoryListSizeLive().getValue() == null) {
            int height = bottom - top;
            if (lastBottomHeight != height) {
                // The banner strip sits on top of the panel, so its height counts towards the map padding
                int bannerHeight = bannerStripView.getBannerViews().getVisibility() == View.VISIBLE
                        ? bannerStripView.getBannerViews().getMeasuredHeight() : 0;
                lastBottomHeight = height;
                bottomHeightChanged = true;
                Action onComplete;
                // Rental passes no completion action, so onMapPaddingApplied and its delayed task
                // are not triggered for rental.
                if ("rental".equals(serviceType)) {
                    onComplete = null;
                } else {
                    onComplete = () -> onMapPaddingApplied();
                }
                applyMapPadding(height + bannerHeight, onComplete);
            }
        }
    }

    private void openBiddingPrices(Bundle bundle) {
        String fareId = null;
        if (this.categoryViewModel instanceof CityRidesViewModel) {
            fareId = ((CityRidesViewModel) this.categoryViewModel).getFareId();
        }
        // A null bundle is replaced with a new one. fareId stays null unless the view model is a
        // CityRidesViewModel.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("pickup", Parcels.wrap(pickupLocation));
        bundle.putString("fare_id", fareId);
        bundle.putParcelable("waypoint", Parcels.wrap((ArrayList) rideService.getWaypoints().getValue()));
        bundle.putString("pickup_mode", getRideTypeLabel());
        bundle.putString("service_type", serviceType);
        bundle.putString("profile", rideService.getProfile());
        bundle.putString("category", (String) ((CityRidesViewModel) this.categoryViewModel).getCategoryIdLive().getValue());
        bundle.putString("source", "category");
        BiddingPricesListFragment.create(bundle, this).show(getFragmentManager(), "BiddingPricesList");
    }
    private InsufficientWalletBalanceBlocker walletHandler;

    /**
     * The category id and category info are stored before the route is drawn.
     */
    private void storeCategorySelection(String zoneId, CategoryInfo category, RouteMetadata route) {
        this.categoryViewModel.getCategoryIdLive().setValue(zoneId);
        this.rideService.getCategoryLive().setValue(category);
        drawRouteForMetadata(route);
    }

    private boolean blockerShown;

    /**
     * When b is set and there are nearby locations, the camera is fitted to the nearby points, the
     * pickup and the decoded route polyline. Otherwise it centres on the pickup at zoom 15. A
     * LiveData result is returned only on the non-Ola map path. The Ola path, and the case with no
     * pickup, return null.
     */
    private MutableLiveData<MoveResult> buildMapMoveRequest(boolean b) {
        if (b && ObjectsUtils.isNotEmptyList(nearbyLocations)) {
            List<LatLng> lat = new ArrayList<>();
            if (ObjectsUtils.isNotEmptyList(nearbyLocations)) {
                for (LocationData data : nearbyLocations) {
                    addLatLngIfValid(lat, data);
                }
            }
            if (pickupLocation != null) {
                lat.add(pickupLocation.getLatLng());
            }
            if (lat.size() > 0) {
                Event<RouteMetadata> ev = this.categoryViewModel.getRouteMetadataLive().getValue();
                String s = null;
                RouteMetadata routeMetadata = ev != null ? ev.peekContent() : null;
                if (routeMetadata != null) {
                    s = routeMetadata.getPolyline();
                }
                if (s != null) {
                    lat.addAll(PolylineDecoder.decode(s, 10));
                }
                // arcDrawn is set on both map paths, before the camera is moved.
                arcDrawn = true;
                if (!mainViewModel3.isOlaMapActive()) {
                    MapMovedOptions.Builder builder = new MapMovedOptions.Builder();
                    MapMovedOptions options = builder.setBounds(lat).setAnimated(true).setDuration((int) StringUtils.convertDpToPixel(20.0F)).build();
                    return mapViewModel.requestMapMoved(options);
                } else {
                    yoda.rearch.olamap.OlaCameraState.Builder olaMapStateBuilder = new yoda.rearch.olamap.OlaCameraState.Builder().setBounds(lat);
                    olaMapViewModel.setCameraState(olaMapStateBuilder.build());
                }
            }
        } else if (pickupLocation != null) {
            if (!mainViewModel3.isOlaMapActive()) {
                MapMovedOptions options = new MapMovedOptions.Builder().setTarget(pickupLocation.mLatLng)
                        .setZoom(15.0F).setAnimated(true).build();
                return mapViewModel.requestMapMoved(options);

            } else {
                yoda.rearch.olamap.OlaCameraState.Builder olaMapStateBuilder = new yoda.rearch.olamap.OlaCameraState.Builder().
                        setTarget(pickupLocation.getLatLng())
                        .setZoomLevel(15.0);
                olaMapViewModel.setCameraState(olaMapStateBuilder.build());
            }
        }
        return null;
    }

    /**
     * The name says duration, but this value is a pixel distance: panel height plus close-icon
     * height plus its bottom padding. For example, 600 + 48 + 8 = 656 px, so the panel and icon
     * start 656 px below and slide to 0. The actual duration is the fixed 300 ms set on the
     * AnimatorSet.
     */
    private void animateBottomPanelIn(Action action) {
        int animationDuration = (int) (bottomLayout.getMeasuredHeight() + closeIcon.getMeasuredHeight() + closeIcon.getPaddingBottom());
        ValueAnimator heightAnimator = null;
        // The list-height animator is built only when categoryListSizeLive is set. Without it,
        // only the panel and close icon move, and the map zoom animator is created but never
        // played.
        if (categoryViewModel.getCategoryListSizeLive().getValue() != null) {
            heightAnimator = createHeightAnimator(scrollView, getTopOffset(), loadingView, animationDuration);
        }
        Animator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", animationDuration, 0);
        ValueAnimator mapAnimator = ValueAnimator.ofInt(0, animationDuration);
        mapAnimator.addUpdateListener(this::applyMinZoom);
        ObjectAnimator closerAnimator = ObjectAnimator.ofFloat(closeIcon, "translationY", new float[]{animationDuration, 0});
        bottomAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The action runs only while the fragment is still added, because the animation
                // can end after it has been removed.
                if (isAdded()) {
                    CategoryFragment.runOnUiAction(CategoryFragment.this, action);
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        if (null != heightAnimator) {
            animatorSet.playTogether(heightAnimator, bottomAnimator, mapAnimator, closerAnimator);
        } else {
            animatorSet.playTogether(bottomAnimator, closerAnimator);
        }
        animatorSet.start();
    }

    /**
     * The state description names the other state, not the current one. For example, minimize
     * shows the collapse icon and describes "maximize".
     */
    private void updateSheetToggle(SheetState sheetState) {
        switch (sheetState) {
            case minimize:
                closeIcon.setImageResource(com.lorvinor.customer.R.drawable.icr_map_collapse);
                AccessibilityKt.setStateDescription(closeIcon, SheetState.maximize.toString());
                break;
            case maximize:
            default:
                closeIcon.setImageResource(com.lorvinor.customer.R.drawable.icr_map_expand);
                AccessibilityKt.setStateDescription(closeIcon, SheetState.minimize.toString());
                break;
        }
    }

    private void refreshCabsList() {
        categoryViewModel.updateCabsList();
    }

    /**
     * The drop must be stored first, because navigateToBookingScreen reads dropLocation.
     */
    private void setDropLocationAndNavigate(LocationData locationData) {
        dropLocation = locationData;
        navigateToBookingScreen();
    }

    private void navigateToBookingScreen() {
        Log.d("taylor", "pickupLocation:\n" + this.pickupLocation + "\n\ndrop location:\n" + this.dropLocation);
        Log.d("taylor", "navigating to booking screen");
        String rentalAttrs = null;
        if (this.categoryViewModel instanceof CityRidesViewModel) {
            rentalAttrs = ((CityRidesViewModel) this.categoryViewModel).getFareId();
        }
        // Without a selected category, nothing is navigated. fare_id is null unless the view model
        // is a CityRidesViewModel.
        if (null != categoryInfo) {

            Bundle args = new Bundle();
            args.putParcelable("pickup_location", Parcels.wrap(pickupLocation));
            args.putParcelable("drop_location", Parcels.wrap(dropLocation));
            args.putParcelable("route_metadata", Parcels.wrap(categoryViewModel.getRouteMetadata(categoryInfo.catId)));
            args.putParcelable("category_metadata", Parcels.wrap((HashMap) categoryViewModel.getCategoryMetadataLive().getValue()));
            args.putParcelable("selected_category_info", Parcels.wrap(categoryInfo));
            args.putParcelable("fare_id", Parcels.wrap(rentalAttrs));
            getNavigator().navigateTo(NavDestination.BIKE_PACKAGE, args);
        }
    }

    /**
     * This uses the same pixel distance as the slide-in, so the panel, close icon and banner leave
     * by exactly the offset they entered with. The back button moves up by its own bottom edge.
     */
    private void animateBottomPanelOut(Action action) {
        ValueAnimator bottomAnimatior = ValueAnimator.ofInt(bottomLayout.getMeasuredHeight(), 0);
        int animationDuration = (int) (bottomLayout.getMeasuredHeight() + closeIcon.getMeasuredHeight() + closeIcon.getPaddingBottom());
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(backButton, "translationY", new float[]{0, -backButton.getBottom()});
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{0, animationDuration});
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(closeIcon, "translationY", new float[]{0, animationDuration});
        ObjectAnimator bannerAnimator = ObjectAnimator.ofFloat(bannerStripView.getBannerViews(), "translationY", new float[]{0, animationDuration});
        ValueAnimator mapAnimator = ValueAnimator.ofInt(animationDuration, 0);
        mapAnimator.addUpdateListener(this::applyMinZoomLevel);
        bottomAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                CategoryFragment.runOnUiAction(CategoryFragment.this, action);
            }
        });
        // All six animators are also kept in the animators list, besides being played by the set.
        animators.addAll(Arrays.asList(bottomAnimatior, backAnimator, bottomAnimator, closeAnimator, bannerAnimator, mapAnimator));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(bottomAnimatior, backAnimator, bottomAnimator, closeAnimator, bannerAnimator, mapAnimator);
        animatorSet.start();
    }
    private Marker marker;
    private CategoryInfo selectedCategory;
    private String fareExpirySubtext;
    private RecyclerView categoryListRecycler;
    private com.google.android.material.bottomsheet.BottomSheetDialog fareExpirySheetDialog;
    private boolean layoutInitialized;
    private com.google.android.m4b.maps.model.l_2 mapCamera;
    private MessageDialog alertDialogBuilder;
    private boolean sheetShown;
    private WalletBalanceViewModel walletViewModel;
    private ImageView arrowIcon;

    /**
     * Picks and binds the payment instrument, but only while the CTA is in book mode. Order of
     * preference: the remembered paymentInfo if it still qualifies, then the session or preferred
     * instrument matched by id, then the first qualifying instrument that has an id.
     */
    private void updatePaymentInstrument(String event) {
        if (confirmationView.isBook()) {
            InstrumentItem item = null;
            // The ride service's current selection is reused only during an active booking or for
            // the personal category. Otherwise it starts from the preferred instrument.
            if (isBookingActive() || "personal".equalsIgnoreCase(rideService.getRideCategory())) {
                item = (InstrumentItem) rideService.getPaymentSelectionLive().getValue();
            }
            if (item == null) {
                item = PaymentOptionsManager.getInstance(getContext()).getPreferredInstrument(rideService.getRideCategory(), event, bookingId, shouldUseDefaultInstrument());
            }
            if (item != null) {
                boolean l = categoryViewModel.isSyncEnabled();
                // Sync enabled means a ride now, so qualifying instruments are filtered for "NOW".
                // Otherwise they are filtered for "LATER".
                String time = (l) ? "NOW" : "LATER";
                InstrumentFilter request = buildWalletPaymentRequest(time, rideService.getRideCategory());
                PaymentOptionFilter excludeRequest = buildPaymentRequest(time);
                List<InstrumentItem> qualifyingInstruments = paymentManager.fetchOptions(request, excludeRequest);
                boolean isPaymentItemExists = ObjectsUtils.isNonNull(paymentInfo) && qualifyingInstruments.contains(paymentInfo);
                boolean isInstrumentMatched = false;
                for (InstrumentItem instrumentItem : qualifyingInstruments) {
                    // Ids are compared ignoring case. On a match, the instance from the qualifying
                    // list replaces the candidate, so later binding uses that list's data.
                    if (ObjectsUtils.isNonNull(item.mInstrument) && ObjectsUtils.isNonNull(instrumentItem.mInstrument) && ObjectsUtils.isNotEmpty(item.mInstrument.instrumentId) && item.mInstrument.instrumentId.equalsIgnoreCase(instrumentItem.mInstrument.instrumentId)) {
                        item = instrumentItem;
                        isInstrumentMatched = true;
                        break;
                    }
                }
                // A previously set-aside instrument that qualifies again wins over the match. It
                // is cleared so it is restored only once.
                if (isPaymentItemExists) {
                    item = paymentInfo;
                    paymentInfo = null;
                } else if (!isInstrumentMatched && ObjectsUtils.isNonNull(qualifyingInstruments.size())) {
                    // Fall back to the first usable instrument and remember the previous one
                    for (InstrumentItem instrumentItem : qualifyingInstruments) {
                        if (ObjectsUtils.isNonNull(instrumentItem.mInstrument) && ObjectsUtils.isNotEmpty(instrumentItem.mInstrument.instrumentId)) {
                            // The candidate that did not qualify is kept in paymentInfo, so it can
                            // come back once the filters accept it again.
                            paymentInfo = item;
                            item = instrumentItem;
                            break;
                        }
                    }
                }
                CharSequence method = getCompactLabelText(item);
                // Binding and the payment params update are skipped when no label can be built.
                // The selection below is still published.
                if (method != null) {
                    confirmationView.bindPaymentMethod(method.toString(), item.mInstrument.instrumentId, item.drawableMedium, item.imageBitmap, item.imageUrl, item.mInstrument.attributes.expired, WalletBalanceHelper.isBalanceInsufficient(getUpfrontFare(), item));
                    paymentManager.updatePaymentParams(buildPaymentParams(rideService.getRideCategory()));
                }
            } else {
                // No instrument could be found at all, so the user is asked to set one up and no
                // selection is published.
                showSetupPaymentPrompt();
            }
            if (ObjectsUtils.isNonNull(item)) {
                rideService.getPaymentSelectionLive().setValue(item);
            }
        }
    }

    /**
     * Acts on the book button label. An empty or null label does nothing, and any unlisted label
     * refreshes the category data.
     */
    private void handleDeeplinkAction() {
        String label = getBookButtonLabel();
        if (!ObjectsUtils.isNotEmpty(label)) return;
        switch (label) {
            case "MORE_DETAILS":
                openMoreDetails();
                break;
            case "DROP_REQUIRED":
                // The bottom container is hidden first. The drop search then reopens on a deferred
                // run rather than straight away.
                bottomContainer2.setVisibility(View.GONE);
                runDeferred(() -> {
                    reopenDropSearch();
                });
                break;
            default:
                refreshCategoryData2();
                break;
        }
    }

    /**
     * Stores the given location as pickupLocation. Without a map pickup, the drop is asked for
     * through the parcel detail sheet and comes back via onDropSelected. With a map pickup, only
     * the route is redrawn.
     */
    private void handleDropLocation(boolean isMapPickup, LocationData intermediate) {
        pickupLocation = intermediate;
        boolean isCalculationRequired = !isMapPickup;
        if (isCalculationRequired) {
            ParcelDeliveryDetailFragment frag = ParcelDeliveryDetailFragment.newInstance("drop", dropLocation, getResultRegistry());
            frag.setLocationListener((data) -> {
                CategoryFragment.this.onDropSelected(data);
            });
            frag.show(getChildFragmentManager(), null);
        } else {
            updateMapRoute();
        }
    }

    /**
     * Does nothing when detached from the activity. A non-null data bundle is filled in and passed
     * on as it is, not copied.
     */
    private void openPickupReview(Bundle data, List<BookingBlockerSheetData> sheetCategory) {
        if (isAttachedWithActivity()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Map width is the full display width in pixels. Height comes from the ride detail map
            // dimension.
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int mapHeight = getResources().getDimensionPixelSize(R.dimen.ola_ride_detail_map_height);
            Bundle bundle = (data != null) ? data : new Bundle();

            putTipBlockerData(bundle);

            bundle.putInt("map_height", mapHeight);
            bundle.putInt("map_width", width);
            bundle.putString("state", "ALLOCATION");
            bundle.putString("alloc_title_text", getSelectedZone());
            bundle.putParcelable("Pickup location", Parcels.wrap(pickupLocation));

            bundle.putStringArrayList("book_any_category_list", categoryViewModel.getBookAnyCategories());

            LocationData pricingLocation = (LocationData) categoryViewModel.getLocationLive().getValue();
            // Pricing falls back to the pickup location when the view model has no pricing
            // location yet.
            if (pricingLocation == null) {
                pricingLocation = pickupLocation;
            }
            bundle.putParcelable("service_type", Parcels.wrap(serviceType));
            bundle.putBoolean("coin_redemeption_user_consent", rideService.isBookable());
            bundle.putParcelable("Pricing location", Parcels.wrap(pricingLocation));
            bundle.putParcelable("booking_consent_data", Parcels.wrap(sheetCategory));
            bundle.putBoolean("bidding_applicable", isBiddingEligible());

            // The result comes back under request code 1006, which must match where results are
            // handled.
            getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.PICKUP_REVIEW_FROM_CATEGORY, 1006, bundle);
        }
    }

    private void markFirstTimeExperienceShown() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NEW_CATEGORY_FIRST_TIME_EXP", 1);
        // apply() writes asynchronously, so a read straight after in another process may not see
        // the flag yet.
        editor.apply();
    }

    /**
     * Returns a boxed Boolean that may be null, so callers must not unbox it blindly.
     */
    static Boolean getBiddingApplicable(CategoryFragment fragment) {
        return fragment.bookAccepted;
    }

    static void updatePaymentInstrumentFor(CategoryFragment fragment, String event) {
        fragment.updatePaymentInstrument(event);
    }

    /**
     * The rental-only cleanup runs at most once per held map object, because the field is nulled
     * afterwards. The bounds-ready event is posted for every service type.
     */
    private void resetRentalMap() {
        if ("rental".equalsIgnoreCase(serviceType)) {
            if (mapCamera != null) {
                mapCamera.a();
                mapCamera = null;
            }
            searchBar.setCalendarVisible(false);
        }
        mapViewModel.getBoundsReady().setValue(new Event<>(Boolean.TRUE));
    }

    /**
     * The deep-link category is cleared once a category arrives with it set, so it is applied a
     * single time.
     */
    private void clearDeeplinkCategory(CabCategoryModel category) {
        String deeplinkCategory = dataManager.getDeepLinkInfo().getDeeplinkCategory();
        boolean isCategoryValid = ObjectsUtils.isNonNull(category) && ObjectsUtils.isNotEmpty(deeplinkCategory);
        if (isCategoryValid) {
            dataManager.getDeepLinkInfo().setDeeplinkCategory("");
        }
    }

    private void updateDropLocation(LocationData position) {
        dropLocation = position;
        updateMapRoute();
    }

    /**
     * The drop given in the parcel detail sheet after the pickup: taken as the drop location, then on to booking.
     */
    private void onDropSelected(LocationData data) {
        setDropLocationAndNavigate(data);
    }

    /**
     * Positions in the update list are used directly as adapter positions. The list must match the
     * adapter's order and size.
     */
    private void refreshCategoryItems(List<CategoryInfo> update) {
        for (int i = 0; i < update.size(); i++) {
            CategoryInfo item = update.get(i);
            boolean isChanged = item.isUpdated;
            if (isChanged) {
                categoryAdapter.notifyItemChanged(i);
            }
        }
    }

    private void updateBottomSheetVisibility(boolean isExpanded) {
        // The measured height is 0 before the frame has been laid out, which makes the animation a
        // no-op.
        int viewHeight = blockerFrame.getMeasuredHeight();
        animateViewHeight(blockerFrame, 0, viewHeight);
        if (isExpanded) {
            closeIcon.setVisibility(View.GONE);
            setSheetExpanded(false);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
        // Reapplies the current sheet state after the close icon changes.
        setSheetState(sheetState);
    }

    static boolean isMinimizedFor(CategoryFragment fragment) {
        return fragment.bookingFlag;
    }

    static void clearFareExpiry(CategoryFragment fragment) {
        fragment.resetFareAndPricing();
    }

    /**
     * The arcDrawn guard makes repeated calls no-ops. Clearing goes to whichever map is active
     * now, so the active map must not change between drawing and release.
     */
    private void releaseMapResources() {
        if (arcDrawn) {
            RoutePolylineAnimator rideMapHelper = mapController;
            if (rideMapHelper != null)
                rideMapHelper.reset();
            if (mainViewModel3.isOlaMapActive()) {
                olaMapViewModel.removePolyline(ROUTE_POLYLINE_TAG);
                olaMapViewModel.setRoutePoints(null);
            } else {
                mapViewModel.drawRoute(null);
                mapViewModel.drawArc(null);
            }
            this.arcDrawn = false;
        }
    }

    private void onCouponStateChanged(boolean hidden) {
        if (hidden) {
            updateFareBreakdown();
        }
    }

    private void onFareDialogDismissed(DialogInterface dialog) {
        categoryAnalytics.trackDialogDismissed();
    }

    /**
     * Almost every observer is bound to the view lifecycle owner and goes away with the view.
     */
    private void observeViewModels() {
        categoryViewModel.getDiscoveryData2().observe(getViewLifecycleOwner(), rental -> onRentalUpdate(rental));
        categoryViewModel.getBookingMessage().observe(getViewLifecycleOwner(), message -> showCancellationFee(message));
        categoryViewModel.getPickupReady().observe(getViewLifecycleOwner(), show -> onCouponToggle(show));
        categoryViewModel.getPricingDataLive().observe(getViewLifecycleOwner(), pricing -> onFareDetailsReceived(pricing));
        categoryViewModel.getCategoryEnabled().observe(getViewLifecycleOwner(), enabled -> hideCoupons(enabled));
        categoryViewModel.getSearchBarLive().observe(getViewLifecycleOwner(), action -> onSearchAction(action));
        categoryViewModel.getCategoryListSizeLive().observe(getViewLifecycleOwner(),
                new EventObserver<CategoryListSize>(size -> updateCategorySize(size)));
        categoryViewModel.getGateLive().observe(getViewLifecycleOwner(),
                new EventObserver<Boolean>(showing -> onGateChanged(showing)));
        categoryViewModel.getCategoryInfoLive().observe(getViewLifecycleOwner(),
                new EventObserver<ArrayList<CategoryInfo>>(categories -> onCategoriesLoaded(categories)));
        categoryViewModel.getLoaderLive().observe(getViewLifecycleOwner(), loading -> onBlockerChanged(loading));
        categoryViewModel.getRouteMetadataLive().observe(getViewLifecycleOwner(),
                new EventObserver<RouteMetadata>(metadata -> updateRouteCategory(metadata)));
        categoryViewModel.getCabCategoryLive().observe(getViewLifecycleOwner(), category -> updateCabCategory(category));
        categoryViewModel.getBlockerShownLive().observe(getViewLifecycleOwner(), shown -> handleFlagChanged(shown));
        categoryViewModel.getPricingReadyLive().observe(getViewLifecycleOwner(), ready -> onPaymentCancelled(ready));
        categoryViewModel.getCabsLive().observe(getViewLifecycleOwner(), cabs -> updateCabMarkers(cabs));
        // A snapshot of pickup, waypoints and drop is pushed into the category view model before
        // the ride service observers below are attached.
        pickupLocation = (LocationData) rideService.getPickupMediatorLive().getValue();
        nearbyLocations = (ArrayList) rideService.getWaypoints().getValue();
        dropLocation = (LocationData) rideService.getDropLocationLive().getValue();
        categoryViewModel.getPickupLocationLive().setValue(pickupLocation);
        categoryViewModel.getDropLocationLive().setValue(dropLocation);
        // Outstation draws its route at once, but only when both ends have coordinates.
        if ("outstation".equalsIgnoreCase(serviceType) && pickupLocation != null && ObjectsUtils.isNonNull(pickupLocation.getLatLng()) && dropLocation != null
                && ObjectsUtils.isNonNull(dropLocation.getLatLng())) {
            drawRoute(pickupLocation.getLatLng(), dropLocation.getLatLng());
        }
        categoryViewModel.getTitleRefreshLive().observe(getViewLifecycleOwner(), shown -> refreshTitle(shown));
        rideService.getPickupMediatorLive().observe(getViewLifecycleOwner(), location -> onPickupChanged(location));
        rideService.getWaypoints().observe(getViewLifecycleOwner(), stops -> onStopsChanged(stops));
        rideService.getPricingEvent().observe(getViewLifecycleOwner(),
                new EventObserver<PricingResponseData>(pricing -> onPricingUpdated(pricing))
        );
        mapViewModel.getMapEvents().observe(getViewLifecycleOwner(), new EventObserver<LocationLabel>(location -> handleMapState(location)));
        olaMapViewModel.getEvents().observe(getViewLifecycleOwner(), new EventObserver<TypedLatLng>(latLng -> onOlaMapEvent(latLng)));
        rideService.getCorpReasonsLive().observe(getViewLifecycleOwner(), reasons -> handleCorpReasons(reasons));
        // Unlike the others, archObserver is registered without a lifecycle owner.
        rideService.getPaymentStatusLive().observeForever(archObserver);
        categoryViewModel.getCityLive().observe(getViewLifecycleOwner(), city -> onCityLoaded(city));
        rideService.getResultBundleLive().observe(getViewLifecycleOwner(), new EventObserver<Bundle>(bundle -> proceedWithBooking(bundle)));
        rideService.getAllocationConfigLive().observe(getViewLifecycleOwner(), config -> showBookingBlocker(config));
        // Registered only so the payment result stream has an observer while the view exists. The
        // callback does nothing but log.
        BookingRepository.getInstance().getPaymentResultLive().observe(getViewLifecycleOwner(), new Observer<PaymentResponse>() {
            @Override
            public void onChanged(PaymentResponse response) {
                OLog.e("Dummy observer to fix payment data issue");
            }
        });
        rideService.getUpsellInfoLive().observe(getViewLifecycleOwner(), new EventObserver<UpsellInfo>(upsellInfo -> applyUpsell(upsellInfo)));
        categoryViewModel.getFareExpirySheetLive().observe(getViewLifecycleOwner(), fareExpirySheet -> showFareExpirySheet(fareExpirySheet));
        walletViewModel.getInstrumentsLiveData().observe(getViewLifecycleOwner(), response -> onInstrumentsLoaded(response));
        rideService.getBlockerSheetEvent().observe(getViewLifecycleOwner(), new EventObserver<BasicResponse2>(basicResponse2 -> onBookingSuccess(basicResponse2)));
        rideService.getBlockerErrorEvent().observe(getViewLifecycleOwner(), new EventObserver<HttpsErrorCodes>(errorCodes -> showBookingError(errorCodes)));
        categoryViewModel.getDestinationClickEvent().observe(getViewLifecycleOwner(), new EventObserver<Boolean>(x -> onDestinationClick(x)));
        mainViewModel3.getEventState().observe(getViewLifecycleOwner(), new EventObserver<Boolean>(x -> onCouponStateChanged(x)));
    }

    static boolean isFareExpiredFor(CategoryFragment fragment) {
        return fragment.isFareExpired;
    }

    static void refreshPricing(CategoryFragment fragment) {
        fragment.updateRentalBoundary();
    }

    /**
     * Observers are removed before the value is cleared, so this fragment never receives the null.
     */
    private void removeUpsellObserver() {
        rideService.getUpsellInfoLive().removeObservers(this);
        rideService.getUpsellInfoLive().setValue(null);
    }

    /**
     * Missing CTA and subtext fall back to string resources. The subtext is kept for
     * updateFareExpiryDialog, and a missing text becomes "".
     */
    private void showFareExpirySheet(HttpsErrorCodes.FareExpirySheet sheetContent) {
        if (sheetContent != null) {
            String buttonText = ObjectsUtils.isNotEmpty(sheetContent.ctaText)
                    ? sheetContent.ctaText
                    : getResources().getString(R.string.accept_fare);
            fareExpirySubtext = ObjectsUtils.isNotEmpty(sheetContent.subtext)
                    ? sheetContent.subtext
                    : getString(R.string.fare_expiry_subtext_category_screen);
            String toastText = sheetContent.text;
            String text = ObjectsUtils.isNotEmpty(toastText) ? toastText : "";
            startFareFetch(text, buttonText);
        } else {
            Boolean loaderVisible = (Boolean) categoryViewModel.getLoaderLive().getValue();
            // A null sheet hides the loader only if it is visible. A null loader state counts as
            // hidden.
            if (loaderVisible == null || !loaderVisible) return;
            hideLoader();
        }
    }

    private void updateMapPadding() {
        boolean isMinimized = sheetState == SheetState.minimize;
        requestMapPadding(isMapPaddingRequired(categoryViewModel.listExpanded, isMinimized));
    }

    private void showSnackbar(int type) {
        startPaymentRequest(type, null, false);
    }

    private void showConfirmationSheet(String profileImageUrl) {
        // Only a ProfileSection confirmation view gets profile binding. The profile shown event is
        // sent before the profile is set.
        if (confirmationView instanceof ProfileSection) {
            BfseAnalytics.trackCategoryProfileShown();
            ProfileSection profile = (ProfileSection) confirmationView;
            profile.setProfile(profileImageUrl, isCorpUser(), rideService.corpRide);
            profile.setProfileClickListener(() -> onProfileClicked());
        }
    }

    static boolean isPaymentFlowFor(CategoryFragment fragment) {
        return fragment.isBookingEnabled;
    }

    static void runOnUiAction(CategoryFragment fragment, quanolor.functional.Action action) {
        fragment.runAction(action);
    }

    /**
     * Refreshes first, then clears the expiry event so it is not handled again.
     */
    private void resetFareAndPricing() {
        refreshCategoryData2();
        categoryViewModel.getFareExpirySheetLive().setValue(null);
    }

    private void updateFareExpiryDialog(PricingResponseData pricing) {
        // Runs only while the expiry sheet is showing. With new pricing it re-enables the CTA and
        // allows dismissal again, using the subtext stored by showFareExpirySheet.
        if (fareExpirySheetDialog.isShowing()) {
            if (ObjectsUtils.isNonNull(categoryInfo)) {
                CategoryFare categoryFare = categoryViewModel.getFare(categoryInfo.catId);
                if (categoryFare != null) {
                    // An empty fare text is shown as blank. A missing fare for the selected
                    // category leaves the old text.
                    String fareText = FareTextKt.getFareText(categoryFare, rideService.isBookable());
                    fareExpiryDialog.setFareTitle(TextUtils.isEmpty(fareText) ? "" : fareText);
                }
            }
            fareExpiryDialog.setSubtitle(fareExpirySubtext);
            fareExpiryDialog.setPositiveEnabled(true);
            fareExpirySheetDialog.setCancelable(true);
            fareExpirySheetDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void handlePaymentState(PaymentOptions paymentOptions) {
        // Nothing happens while a bottom sheet is showing, or when options are null or not
        // cancelable.
        if (!isBottomSheetShowing()) {
            if (paymentOptions != null && paymentOptions.isCancelable()) {
                if (paymentOptions.isCorporate()) {
                    // Corporate rides use the live corp reasons when present, and otherwise those
                    // held by the ride service.
                    startBookingPayment("corporate", (ObjectsUtils.isNonNull(rideService.getCorpReasonsLive().getValue())) ? (CorpReasons) rideService.getCorpReasonsLive().getValue() : rideService.getCorpReasons());
                } else {
                    startBookingPayment("personal", null);
                }
            }
        }
    }
    private String pendingCategoryId;
    private NoServiceDialog blockerDialog;
    private View bookingPanel;
    private int sheetOffset;
    private NoInternetModalFragment noInternetFragment;
    private boolean isConnected;
    private boolean blockerPending;
    private String selectedCategoryId = "";
    /**
     * Re-entrancy guard for pendingAction and true when idle. See onOlaMapEvent.
     */
    private boolean dispatching = true;

    private void fetchInstruments(int index, String catId, boolean corpRide) {
        paymentManager.setCorpRide(corpRide);
        walletViewModel.loadInstrumentsWithBalance((LocationData) rideService.getPickupLocation().getValue(), null);
        // The index is stored before observing so the instruments callback can refer back to it.
        pendingIndex = index;
        walletViewModel.getInstrumentsLiveData().observe(this, response -> onInstrumentsLoaded(catId, corpRide, response));
    }

    private void trackRentalPackage() {
        if ("local".equalsIgnoreCase(serviceType) || "rental".equalsIgnoreCase(serviceType)) {
            // The cast requires categoryViewModel to be a RentalCategoryViewModel whenever
            // serviceType is local or rental. Otherwise it throws ClassCastException.
            RentalCategoryViewModel rentalViewModel = (RentalCategoryViewModel) categoryViewModel;
            categoryAnalytics.trackPackageSelected((String) rentalViewModel.getSelectedPackageIdLiveData().getValue());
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
            walletViewModel.loadInstrumentsWithBalance(pickupLocation, null);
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
                couponManager.onBack();
            }
            dismissFareSheet();
        } else {
            if (couponManager != null) {
                couponManager.expand(null);
            }
            paymentManager.reopenIfShown();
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
            walletHandler.dismissSheet();
        }
        PaymentResultData result = PaymentResultParser.parseResult(data);
        // A success resets fare and pricing. A failure only re-requests the booking when it came
        // from the payment sheet, and other sources are ignored.
        if (result.isSuccess()) {
            resetFareAndPricing();
        } else if ("payment_sheet".equalsIgnoreCase(result.getShowScreen())) {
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
        if (confirmationView.isBook()) {
            showSnackbar(-1);
            rideService.getSelectedInstrument().observe(this, this::onInstrumentSelected);
            fetchInstruments(-1, bookingId, rideService.corpRide);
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
            walletHandler.dismissSheet();
        }

        PaymentResultData result = PaymentResultParser.parseResult(data);

        if (result.isEnrolled() && !"payment_sheet".equalsIgnoreCase(result.getShowScreen())) {
            resetFareAndPricing();
        } else if (result.isEnrolled() && "payment_sheet".equalsIgnoreCase(result.getShowScreen())) {
            requestBookingWithCurrentLocation();
            showSnackbar(requestCode);
        } else if (result.isFailure()) {
            // A failure from the Play Store source opens the store for the PhonePe package named
            // in the app configuration.
            if ("phonepe_play_store".equalsIgnoreCase(result.getShowScreen())) {
                PhonepeWalletPackageHelper.openPlayStore(
                        getActivity(),
                        appConfig.getConfigurationResponse().getPhonepePackage());
            } else if ("payment_sheet".equalsIgnoreCase(result.getShowScreen())) {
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
                mainViewModel3.mapPadding)).get(RideServiceViewModel.class);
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
        rideService.setCategoryScreenVisible(false);
        isPaymentVisible = false;
        closeIcon.setVisibility(View.GONE);
        setBottomPanelVisible(false);
        // The adapter gets the new list before the stored selection is applied.
        // notifyDataSetChanged runs last, so one redraw reflects both.
        categoryAdapter.setCategories(list);
        selectCategory(getSelectedCategoryId());
        categoryAdapter.clearSelection();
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
        confirmationView = BookingCtaFactory.create(TemplateType.SINGLE_LAYER.getTemplateType(),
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
            categoryViewModel.getPreselectedCategory().setValue(pendingCategoryId);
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
            couponManager.clearCouponState();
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

            rideService.getLocationPrompt().setValue(promptModel);
        } else {
            rideService.getLocationPrompt().setValue(null);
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
            blockerSheet.show();
            blockerSheet.showDialog(bookingConsentDismissListener);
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
            rideService.getUpsellInfoLive().setValue(new Event<>(new UpsellInfo()));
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
                .setStyle(RouteOverlayView.RouteType.ARC)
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
                .getRentalDataLiveData().getValue();

        if (response == null) return;

        ArrayList<Boundary> boundaries =
                response.getBoundaryList();

        Location currentZone = categoryViewModel.getCurrentLocation();

        if (!(ObjectsUtils.isNotEmptyList(boundaries) && ObjectsUtils.isNonNull(currentZone))) {
            return;
        }

        MapViewModel.PolygonRequest polygonRequest =
                RentalUtils.buildBoundaryPolygon(currentZone, boundaries);

        if (polygonRequest == null) return;

        if (ObjectsUtils.isNotEmpty(response.getBoundaryNote())) {
            // show the boundary note on the search bar
            searchBar.setInfoText(response.getBoundaryNote());
            searchBar.showInfoText(true);
        }

        polygonRequest.polyline.observe(this, polyline -> setRoutePolyline(polyline));

        mapViewModel.getPolygonRequest().setValue(polygonRequest);

        // The camera is fitted to the boundary bounds with 10dp padding. The recenter event is
        // posted as FALSE right after the move.
        MapMovedOptions options = new MapMovedOptions.Builder()
                .setBounds(RentalUtils.toLatLngs(boundaries))
                .setPadding((int) StringUtils.dpToPx(10.0F))
                .setAnimated(true)
                .build();

        mapViewModel.moveCamera(options);
        mapViewModel.getRecenterEvent().setValue(new Event<>(Boolean.FALSE));
    }

    /**
     * Skip on the soft-block sheet: the booking held in pendingBundle goes on.
     */
    @Override
    public void onSkipAndBook() {
        continueBookingFlow(pendingBundle);
    }

    /**
     * Clear dues on the soft-block sheet: the sheet goes and the dues are paid on the pending
     * payment screen.
     */
    @Override
    public void onClearDues() {
        dismissSoftBlockSheet();
        getNavigator().navigateTo(NavDestination.PENDING_PAYMENT_FROM_ALLOCATION, pendingBundle);
    }

    private void dismissSoftBlockSheet() {
        if (softBlockDialog != null) {
            softBlockDialog.dismissDialog();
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

    private ConstraintLayout cabListLayout;
    private FrameLayout upsellCtaLayout;
    private FrameLayout dynamicLayout;

    private View confirmationSearchView;

    private BottomSheetDialog bottomSheetDialog2;

    private View paymentOfferLayout;

    private LinearLayout moreBelowLayout;
    private View recyclerViewTopShadow;

    /**
     * Draws the route only when the encoded polyline decodes to at least one point. A null, empty
     * or pointless polyline leaves arcDrawn as it was.
     */
    private void drawRoutePolyline(String encodedPolyline) {
        int greenColor = ContextCompat.getColor(getActivity(),
                R.color.new_polyline_color);

        int greyColor = ContextCompat.getColor(getActivity(),
                R.color.new_grey_polyline_color);

        PolylineOptions polylineOptions = DrawingUtils.createPolylineOptions(
                getActivity().getResources().getDimension(R.dimen.dk_margin_3_2),
                greenColor, 2);


        PolylineOptions grayPolylineOptions = DrawingUtils.createPolylineOptions(getActivity().getResources().getDimension(
                R.dimen.dk_margin_3_2), greyColor, 2);
        List<LatLng> latLngArr = new ArrayList<>();
        if (ObjectsUtils.isNotEmpty(encodedPolyline)) {
            latLngArr.addAll(PolylineDecoder.decode(encodedPolyline, 10));
            if(latLngArr.size() > 0) {
                // The Ola map path gets the decoded points. The other path gets the encoded string
                // with both colour styles, and reports back through onRoutePolylineDrawn.
                if(mainViewModel3.isOlaMapActive()){
                    olaMapViewModel.addPolyline(ROUTE_POLYLINE_TAG,latLngArr, false);
                }
                else {
                    RearchUtils.observeOnce(mapViewModel.createMapFromCategory(new RoutePolylineStyle(encodedPolyline, greenColor, greyColor, polylineOptions, grayPolylineOptions)),
                            this::onRoutePolylineDrawn);
                }
                // Set as soon as the draw is requested, before the non-Ola callback has run.
                arcDrawn = true;
            }
        }
    }

    /**
     * categoryViewModel, confirmationView and olaMapViewModel must be set before this runs, since
     * they are used here. Booking starts disabled.
     */
    private void bindViews(View view) {
        bottomLayout = view.findViewById(R.id.bottom_layout);
        upsellCtaLayout = view.findViewById(R.id.upsell_cta_layout);
        paymentOfferLayout = view.findViewById(R.id.payment_offer_layout);
        titleSwitcher = view.findViewById(R.id.payment_offer_text_switcher);
        cardView = view.findViewById(R.id.disclaimer_sheet_content);
        arrowImage = view.findViewById(R.id.disclaimer_info_icon);
        disclaimerText = view.findViewById(R.id.disclaimer_text_holder);
        cabListLayout = view.findViewById(R.id.cab_list_layout);
        recyclerViewTopShadow = view.findViewById(R.id.recycler_view_top_shadow);
        dynamicLayout = view.findViewById(R.id.dynamic_layout);
        categoryRecycler = view.findViewById(R.id.bottom_sheet_rv);
        confirmationSearchView = view.findViewById(R.id.confirmation_search);
        bookingCtaPanelShadow = view.findViewById(R.id.booking_cta_panel_shadow);
        searchBar = new BookingSearchBar(getActivity(), confirmationSearchView, this);
        closeIcon = view.findViewById(R.id.maximize_viewport_button);
        closeIcon.setOnClickListener(this);
        AccessibilityKt.setAccessibilityLabel(closeIcon, SheetState.minimize.toString());
        bottomSheetView = view.findViewById(R.id.current_btn);
        bottomSheetView.setOnClickListener(this);
        bottomSheetDialog2 = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
        moreBelowLayout = view.findViewById(R.id.more_below_layout);
        moreBelowLayout.setVisibility(View.GONE);
        bottomView = view.findViewById(R.id.extra_charges_layout);
        extraChargeText = bottomView.findViewById(R.id.extra_charge_txt);
        extraFareText = bottomView.findViewById(R.id.extra_fare);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.floating_button_parent);
        rideMode = (BookingRideMode) view.findViewById(R.id.ride_mode);
        bottomContainer2 = view.findViewById(R.id.upsell_subsription_strip);
        loader = view.findViewById(R.id.progress_loader);
        blockerFrame = view.findViewById(R.id.blocker_frame);
        bottomContainer = view.findViewById(R.id.bottom_container);
        bottomContainer3 = view.findViewById(R.id.bottom_frame);
        buttonContainer = view.findViewById(R.id.container_button);
        contentView2 = view.findViewById(R.id.content_view);
        placeholderView = view.findViewById(R.id.placeholder);
        bookingPanel = view.findViewById(R.id.bottom_panel);

        if (!categoryViewModel.showSearchDivider()) {
            view.findViewById(R.id.empty_line_top_panel).setVisibility(View.GONE);
            view.findViewById(R.id.confirmation_search_divider).setVisibility(View.GONE);
        }
        setupCategoryList();

        showCardView(confirmationView.getParentView());
        confirmationPanel = new ConfirmationPanel(confirmationView.getParentView(), upsellCtaLayout);
        initBottomPanels();
        setBookingEnabled(false);

        backButton = view.findViewById(R.id.back_floating_button);
        backButton.setOnClickListener(this);
        titleSwitcher.setVisibility(View.GONE);
        TextExtensionsKt.initTextSwitcher(titleSwitcher);
        olaMapViewModel.initialize();
        titleSwitcher.setOnClickListener(this::onTitleSwitcherClick);

        categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scroll_start is tracked only while no refresh is pending; setting the flag stops
                // repeats until it is reset elsewhere.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isPendingRefresh(CategoryFragment.this)){
                    getAnalytics(CategoryFragment.this).trackPickupDrop("scroll_start", getPickupLocation(CategoryFragment.this), getDropLocation(CategoryFragment.this));
                    setPendingRefresh(CategoryFragment.this, true);
                }

                // The shadow hides when the layout manager reports 0. Otherwise it is shown only
                // while the list can still scroll down, and is left as it was when it cannot.
                if (getLayoutManager(CategoryFragment.this).findFirstCompletelyVisibleItemPosition() == 0) {
                    getRecyclerViewTopShadow(CategoryFragment.this).setVisibility(View.GONE);
                } else {
                    if (recyclerView.canScrollVertically(1)) {
                        getRecyclerViewTopShadow(CategoryFragment.this).setVisibility(View.VISIBLE);
                    }
                }

                // scroll_end is tracked once per wasShown flag, and only when scrolling stops with
                // nothing further below.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!wasShown(CategoryFragment.this)) {
                        if (!recyclerView.canScrollVertically(1)) {
                            getAnalytics(CategoryFragment.this).trackPickupDrop("scroll_end", getPickupLocation(CategoryFragment.this), getDropLocation(CategoryFragment.this));
                            setWasShown(CategoryFragment.this, true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(isMoreBelowEnabled(CategoryFragment.this)) {
                    getButtonContainer(CategoryFragment.this).setOnClickListener(CategoryFragment.this);
                    // The container hides on horizontal or upward movement, a maximized viewport,
                    // a list at its end or a minimized sheet. The fare is cleared only when the
                    // container was visible before hiding.
                    if (((dy <= 0) && (dx != 0)) || getViewModel(CategoryFragment.this).isViewportMaximized || !recyclerView.canScrollVertically(1) ||
                            getListState(CategoryFragment.this) == SheetState.minimize) {
                        if (getButtonContainer(CategoryFragment.this).getVisibility() == View.VISIBLE) {
                            setFareVisible(CategoryFragment.this, false);
                        }
                        getButtonContainer(CategoryFragment.this).setVisibility(View.GONE);
                    } else {
                        showCategoryOffers(CategoryFragment.this);
                        getButtonContainer(CategoryFragment.this).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        bottomLayout.addOnLayoutChangeListener(this::onCategoryLayoutChanged);
        AccessibilityUtils.setContentDescription(rideMode, R.string.acc_schedule_ride);
    }

    private void updateCabCategory(final CabCategoryModel model) {
        clearDeeplinkCategory(model);
        updateCategoryViews(model);
    }

    /**
     * A null resource is ignored. CACHED is handled like SUCCESS, and any state other than CACHED,
     * SUCCESS and FAILURE does nothing.
     */
    private void handlePaymentResult(Resource<RidePaymentDetail, HttpsErrorCodes> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.state) {
            case "CACHED":
            case "SUCCESS":
                RidePaymentDetail ridePaymentDetail = resource.getData();
                // A success with no payment detail neither opens the postpaid screen nor dismisses
                // the upsell sheet.
                if (ridePaymentDetail != null) {
                    Intent intent = new Intent(getActivity(), OMPostpaidActivity.class);
                    intent.putExtra("launch_state", 3);
                    intent.putExtra("source", "soft_block");
                    intent.putExtra("show_biometric", true);
                    // Request code 105 has to match whatever handles this activity result.
                    startActivityForResult(intent, 105);

                    // When the soft block dialog still has a root view, the dismissal is posted
                    // 100 ms later on that view; otherwise the sheet is dismissed at once.
                    if (this.softBlockDialog != null && this.softBlockDialog.getContentView() != null) {
                        this.softBlockDialog.getContentView().postDelayed(this::dismissUpsellSheet, 100);
                    } else {
                        dismissUpsellSheet();
                    }
                }
                break;
            case "FAILURE":
                dismissUpsellSheet();
                alertDialogBuilder.showOk(null, null);
                break;

        }
    }

    /**
     * Returns early when the fragment is detached, because requireContext would throw.
     */
    private void showDisclaimer(String title, String imgUrl) {
        if (!isAdded()) {
            return;
        }
        if (ObjectsUtils.isEmpty(title)) {
            animateHeight(cardView, 0);
        } else {
            cardView.setVisibility(View.VISIBLE);
            disclaimerText.setText(title);
            Glide.with(requireContext()).load(imgUrl).placeholder(R.drawable.bgr_gray_placeholder).into(arrowImage);
            // Measures with the parent's exact width and an unspecified height to get the card's
            // full height before animating to it. This needs the parent laid out; a parent width
            // of 0 measures the card at width 0.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(((View) (cardView.getParent())).getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            cardView.measure(widthMeasureSpec, heightMeasureSpec);
            animateHeight(cardView, cardView.getMeasuredHeight());
            // Passes null when no payment mode is set.
            categoryAnalytics.trackDisclaimerShown(appConfig.getPaymentMode() != null ? appConfig.getPaymentMode().getSubType() : null);
        }
    }

    /**
     * Static accessor so the anonymous scroll listener can reach the field.
     */
    static View getRecyclerViewTopShadow(CategoryFragment presenter) {
        return presenter.recyclerViewTopShadow;
    }

    static boolean isBottomSheetEnabled(CategoryFragment presenter) {
        return presenter.isCityRideOpen();
    }

    /**
     * Whether this category screen is the city rides one (the other screens are rental and
     * outstation).
     */
    private boolean isCityRideOpen() {
        return categoryViewModel instanceof CityRidesViewModel;
    }

    /**
     * refreshNonOutstation runs even for null metadata. An empty type draws nothing.
     */
    private void drawRouteForMetadata(RouteMetadata routeMetData) {
        refreshNonOutstation();
        if (routeMetData != null) {
            String type = routeMetData.getType();
            if (ObjectsUtils.isNotEmpty(type)) {
                switch (type) {
                    case "arch":
                        // An arch needs both ends; if either location is unknown nothing is drawn.
                        if (pickupLocation != null && dropLocation != null) {
                            drawRoute(pickupLocation.getLatLng(), dropLocation.getLatLng());
                        }
                        break;
                    default:
                        drawRoutePolyline(routeMetData.getPolyline());
                        break;
                }
            }
        }
    }

    private boolean hasPickupRoute() {
        return ObjectsUtils.isNotEmpty(categoryId) && categoryViewModel.isBiddingApplicable(categoryId);
    }

    /**
     * A null flag counts as false. Pending callbacks are cancelled first, so only one message 1 is
     * queued per change.
     */
    private void handleFlagChanged(Boolean isPricing) {
        if (ObjectsUtils.nonNull(isPricing) && isPricing) {
            cancelPendingCallbacks();
            handler2.sendEmptyMessage(1);
        } else {
            cancelPendingCallbacks();
        }
    }

    /**
     * Removes every error-code observer this fragment registered, so later errors are not seen
     * here until it observes again. The coupon is cleared even without a coupon manager.
     */
    private void handleFailure(HttpsErrorCodes errorCode) {
        categoryViewModel.getErrorCodes().removeObservers(this);
        if (couponManager != null) {
            couponManager.onError(errorCode);
        }
        paymentManager.clearCoupon();
    }

    private boolean isAnyTrue(boolean isFlag1, boolean isFlag2) {
        return isFlag1 || isFlag2;
    }

    @Override
    public void onCloseRequested() {
        dismissFareSheet();
    }

    /**
     * Returns false until a profile has been loaded.
     */
    public boolean isCorpUser() {
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        return profile != null && profile.isCorpUser();
    }

    /**
     * The consent sheet is always torn down and the shown time saved, even when the user declines.
     * Allocation opens only on proceed, while still attached, with the bundle saved earlier.
     */
    @Override
    public void onFlowComplete(boolean isProceed) {
        if (blockerSheet != null) {
            blockerSheet.dismissDialog();
            blockerSheet.dismissSilently();
            blockerSheet = null;
        }
        blockerPending = true;
        blockersShown = false;
        rideService.saveBlockersShownTime(getActivity());

        if (!isProceed || !FragmentExtensionsKt.isFragmentAttached(this)) {
            return;
        }
        openAllocation(pendingBundle);
    }

    /**
     * The pricing call flag is cleared before the new pickup time is stored and categories are
     * refreshed.
     */
    @Override
    public void onTimeConfirmed(long value) {
        categoryViewModel.getPricingCallLive().setValue(Boolean.FALSE);
        categoryViewModel.setPickupTime(value);
        dismissFareSheet();
        updateSearchBar(buildSearchBarModel());
        updateRideMode(categoryViewModel.getSearchBarLive().getValue());
        refreshCategories(true);
        updateBottomPanels();
        categoryAnalytics.trackSchedulerConfirmClicked();
    }

    /**
     * Rental records the uptime and shows loading instead of reloading the panel. Uptime ignores
     * wall-clock changes.
     */
    @Override
    protected void onLayoutWidthChanged(int width) {
        super.onLayoutWidthChanged(width);
        fareRequested = true;
        if ("rental".equalsIgnoreCase(serviceType)) {
            lastFareUpdateMillis = SystemClock.uptimeMillis();
            categoryViewModel.setLoading(true);
        } else {
            runWhenMapReady(this::reloadPanel);
        }
        // measure(0, 0) gives both dimensions an unspecified spec, so the strip reports its
        // natural height. It is measured once; a result of 0 is retried on the next width change.
        if (campaignCount <= 0) {
            bottomContainer2.measure(0, 0);
            campaignCount = bottomContainer2.getMeasuredHeight();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Hides this view and its children from accessibility until onNavigationPrepared restores
        // them.
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

    }

    /**
     * Only RESULT_OK results with data are handled. Keys are checked in order, so a bundle with
     * drop_location never reaches the blocker or navigation branches.
     */
    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);
        if (result == null)
            return;
        Bundle resultData = result.data;
        if (result.resultCode != android.app.Activity.RESULT_OK
                || resultData == null)
            return;
        if (resultData.containsKey("drop_location")) {
            LocationData dropLocation = Parcels.unwrap(resultData
                    .getParcelable("drop_location"));
            rideService.setDropLocation(dropLocation);
        } else if (resultData.containsKey("BLOCKER_RESPONSE")) {
            Gson gson = new Gson();
            // BLOCKER_RESPONSE holds JSON that is parsed into an AllocationFailureResponse.
            AllocationFailureResponse res2 = gson.fromJson(resultData.getString("BLOCKER_RESPONSE"), AllocationFailureResponse.class);
            // The tip package is set only when both id and type are present. A missing tip_amount
            // reads as 0.0.
            if (resultData.containsKey("selected_tip_package_id") && resultData.containsKey("selected_tip_package_type")) {
                categoryViewModel.updateFare(resultData.getString("selected_tip_package_id"), resultData.getString("selected_tip_package_type"), resultData.getDouble("tip_amount"));
            }
            handlePaymentFailure(res2, resultData.getString("BOOKING_STATE"));

        } else {
            // For request 1005 the same pickup is pushed to the ride service result event, the
            // ride service pickup and the category view model before categories are recomputed.
            if (result.requestCode == 1005) {
                LocationData pickupLocation = Parcels
                        .unwrap(resultData.getParcelable("pickup_location"));
                rideService.getPickupResultLive().setValue(new Event<>(pickupLocation));
                rideService.getPickupLocationLive().setValue(pickupLocation);
                categoryViewModel.getPickupLocationLive().setValue(pickupLocation);
                categoryViewModel.onCategoryChanged();
            } else if (getNavigator() != null && resultData.containsKey("navigate_to_discovery")) {
                getNavigator().navigate(NavDestination.DISCOVERY);
            } else if (resultData.getBoolean("navigate_to_allocation")) {
                openAllocation(resultData);
                // The flag is cleared after use so the same bundle does not open allocation a
                // second time.
                resultData.putBoolean("navigate_to_allocation",
                        false);
            } else if (resultData.getBoolean("navigate_to_bidding_details")) {
                openBiddingDetails(resultData);
                // Cleared for the same reason: the bundle must not reopen bidding details.
                resultData.putBoolean("navigate_to_bidding_details",
                        false);
            }
        }
    }

    @Override
    public void onNavigationPrepared() {
        super.onNavigationPrepared();
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * bookingInProgress follows connectivity. The modal is toggled only when the connection comes
     * back.
     */
    @Override
    public void onStatusChanged(boolean isInternetAvailable) {
        bookingInProgress = isInternetAvailable;
        isConnected = isInternetAvailable;
        if (isInternetAvailable) {
            toggleNoInternetModal(isInternetAvailable);
        }
    }

    @Override
    public void onRateCardBack() {
        dismissFareSheet();
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_floating_button:
                getActivity().onBackPressed();
                break;
            case R.id.maximize_viewport_button:
                isMapReady = true;
                logZoomEvent();
                toggleExpandState();
                break;
            case R.id.current_btn:
                pendingAction = this::hidePlaceholder;
                // Treats the map as covering the screen when the viewport is maximized or the
                // sheet is minimized. A null result leaves pendingAction set and observes nothing.
                final LiveData<MoveResult> liveData = getMapMovedLiveData(isAnyTrue(categoryViewModel.isViewportMaximized, sheetState == SheetState.minimize));
                if (liveData != null) {
                    liveData.observe(this, this::hidePlaceholderForMap);
                }
                break;
            case R.id.more_below_layout:
                bookingFlag = false;
                CabCategoryModel categoryModelData = categoryViewModel.getCabCategoryLive().getValue();
                // Acts only when the category list has items. The position passed is the last
                // index, so 8 categories give 7.
                if (ObjectsUtils.nonNull(categoryModelData) && ObjectsUtils.hasItems(categoryModelData.categoryList)) {
                    markFirstTimeExperienceShown();
                    categoryRecycler.stopScroll();
                    moreBelowLayout.setVisibility(View.GONE);
                    categoryRecycler.smoothScrollToPosition(categoryModelData.categoryList.size() - 1);
                }
                break;
            case R.id.review_booking_btn:
                continueOutstationBooking();
                break;
            default:
                break;
        }
    }
    private TextView infoTextView;
    private int categoryItemHeight;
    private int dkConst56;
    private int margin32;
    private boolean isSheetSwiped;
    private View spliceView;
    private int headerOffset;
    private BfseContactSheet bfseController;
    private int categoryHeaderHeight;
    private Boolean bookAccepted2;
    private int margin8;
    private int margin92;
    private boolean isListExpanded;
    private boolean layoutHandled;
    private boolean scrollHandled;
    private long lastRefreshTime;
    private boolean isRestoredState;
    private String entrySource = "";
    private int margin6 = 0;
    private int margin10 = 0;

    @Override
    public void onSecondaryClick(ErrorCards errorCards) {
        // The dismiss listener is cleared before dismiss() so closing the blocker here does not
        // trigger its normal dismissal handling.
        NoServiceDialog dialog = blockerDialog;
        if (dialog != null) {
            dialog.trackEvent("daily_panel_change_location_click");
            blockerDialog.setOnDismissListener(null);
            blockerDialog.dismiss();
        }

        // Uses the selected category's waypoint support when one is chosen, otherwise the
        // service-level setting.
        boolean isWayPointsSupported;
        if (ObjectsUtils.isNonNull(categoryInfo)) {
            isWayPointsSupported = hasWayPoints();
        } else {
            isWayPointsSupported = isWayPointsEnabled();
        }

        Bundle bundle;

        // More than one nearby location with waypoint support opens waypoint search seeded with
        // the drop. Otherwise an error card decides the search screen, and with no card a plain
        // drop search opens.
        if (isWayPointsSupported && ObjectsUtils.isNotEmptyList(nearbyLocations) && nearbyLocations.size() > 1) {
            bundle = SearchNavigator.wayPointsArgs(dropLocation);
        } else if (errorCards != null) {
            bundle = buildCardBundle(errorCards);
        } else {
            bundle = SearchNavigator.dropSearchArgs(null);
        }

        // These extras are added whichever search bundle was built above. The cast requires the
        // stored waypoints to be an ArrayList, or it throws ClassCastException.
        bundle.putString("service_type", StringUtils.normalize(serviceType));
        bundle.putBoolean("is_way_points_supported", isWayPointsSupported);
        bundle.putString("selected_category", bookingId);
        bundle.putParcelable("way_points", Parcels.wrap((ArrayList<?>) rideService.getWaypoints().getValue()));
        OLog.breadcrumb("Change Location Button click");
        getNavigator().startForResult(CategoryFragment.class.getName(), NavDestination.SEARCH, 1003, bundle);
    }

    @Override
    public void showOverlay(View view, boolean shouldForceSheet, DialogInterface.OnDismissListener dismissListener) {
        showOverlaySheet(view, shouldForceSheet, dismissListener);
        PaymentUtils.expandBottomSheet(view);
    }

    @Override
    public void onChangeInstrument(String value) {
        // An instrument type the payment manager cannot find is handled as a change of payment
        // method, which opens the wallet blocker.
        InstrumentItem selectedInstrument = paymentManager.findOptionByType(value);
        if (ObjectsUtils.isNonNull(selectedInstrument)) {
            rideService.getPaymentSelectionLive().setValue(selectedInstrument);
            updatePaymentInstrument(getRideTypeLabel());
            refreshFare();
        } else {
            onChangePaymentMethod();
        }
    }

    @Override
    public void removeOverlay(View view) {
        if (ObjectsUtils.isNonNull(view)) {
            // A view can have only one parent, so the calendar is detached before it becomes the
            // dialog's content. Otherwise setContentView would throw IllegalStateException.
            View calendarLayout = (LinearLayout) view.findViewById(com.lorvinor.customer.R.id.layout_outstation_calendar);
            if (calendarLayout.getParent() != null) {
                ((ViewGroup) calendarLayout.getParent()).removeView(calendarLayout);
            }
            bottomSheetDialog2.setOnDismissListener(null);
            bottomSheetDialog2.setCanceledOnTouchOutside(true);
            bottomSheetDialog2.setCancelable(true);
            bottomSheetDialog2.setContentView(calendarLayout);
            bottomSheetDialog2.show();
            // The calendar's parent is the sheet container only after setContentView, so the
            // expanded state is set after it and after show().
            BottomSheetBehavior.from((View) calendarLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
            PaymentUtils.expandBottomSheet(view);
        }
    }

    public void onDateSelectionReset() {
        initSelectedDate();
    }

    @Override
    public void onNegativeClick() {
        bookAccepted2 = Boolean.FALSE;
        CategoryFareExpiryAnalytics.reportFareExpiryDialogCTAClicked("cancel");
        bottomSheetDialog2.dismiss();
    }

    @Override
    public void onPrimaryBookClick() {
        Dialog dialog = blockerDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            blockerDialog.dismiss();
        }
        // The service type is switched to outstation before navigating, so the next category
        // screen reads the new type.
        rideService.getServiceTypeLive().setValue("outstation");
        Bundle bundle = new Bundle();
        bundle.putString("service_id", "outstation");
        getNavigator().navigate(NavDestination.CATEGORY_FROM_OUTSTATION_DIALOG, bundle);
    }

    @Override
    public void onConsentAccepted() {
        // Uses the bundle stored before consent was requested. It is null if none was stored.
        proceedWithBundle(pendingBundle);
    }

    public void updatePaymentAttributes() {
        HashMap<String, String> map = new HashMap<>();
        String profile = rideService.getProfile();
        InstrumentItem instrumentItem = (InstrumentItem) rideService.getPaymentSelectionLive().getValue();
        // With no live selection, the session's preferred mode for the current profile is used.
        // The map is published even when no instrument is found, empty in that case.
        if (instrumentItem == null) {
            CustomerSession session = appConfig;
            if (session != null) {
                instrumentItem = session.getPreferredPaymentMode(getContext(), profile);
            } else {
                instrumentItem = null;
            }
        }
        if (instrumentItem != null) {
            map.put("profile", profile);
            Instrument mInstrument = instrumentItem.mInstrument;
            // id and type are added only together, and only when the instrument has both
            // attributes and an id.
            if (mInstrument != null && mInstrument.attributes != null) {
                String instrumentId = mInstrument.instrumentId;
                if (instrumentId != null) {
                    map.put("id", instrumentId);
                    map.put("type", instrumentItem.mInstrument.attributes.subType);
                }
            }
        }
        rideService.getPaymentAttributesLive().setValue(map);
    }

    @Override
    public void onDismiss2() {
        isSheetSwiped = true;
        sheetState = SheetState.maximize;
        updateSheetState();
        categoryAnalytics.trackMapSwipe("swipe_down");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routing by request code: 101 goes to the payment SDK parser when it is enabled,
        // otherwise to onPaymentResult. 103 and 105 reload the wallet balance. 1015, 1020 and 1025
        // fall through to handleSearchResult. 1017, 1022, 1027, 109, 110, 116, 117 and 119 to 121
        // each have their own handler, and any other code is ignored.
        if (requestCode != 101) {
            // Only the contact pick (110) checks resultCode. Every other code is dispatched
            // whatever the result, so each handler must cope with a cancelled or null intent
            // itself.
            if (requestCode != 103 && requestCode != 105) {
                if (requestCode != 1015) {
                    if (requestCode == 1017) {
                        handleProfileResult(intent, requestCode);
                        return;
                    }
                    if (requestCode != 1020) {
                        if (requestCode == 1022) {
                            handleBookingResult(intent, requestCode);
                            return;
                        }
                        if (requestCode != 1025) {
                            if (requestCode != 1027) {
                                if (requestCode != 109) {
                                    if (requestCode != 110) {
                                        if (requestCode != 116 && requestCode != 117) {
                                            switch (requestCode) {
                                                case 119:
                                                    paymentManager.refreshInstruments();
                                                    return;
                                                case 120:
                                                case 121: {
                                                    // Only acts if the wallet blocker was created. The
                                                    // old coupon is cleared before refreshFare so it is
                                                    // not reapplied to the fare for the newly topped-up
                                                    // instrument.
                                                    InsufficientWalletBalanceBlocker blocker = this.walletHandler;
                                                    if (blocker != null) {
                                                        blocker.dismissSheet();
                                                        refreshWalletBalance(new WeakReference<>(balanceLoadListener));
                                                        updatePaymentInstrument(getRideTypeLabel());
                                                        categoryViewModel.getCouponCodeLive().setValue(null);
                                                        categoryViewModel.getCouponResult().setValue(null);
                                                        refreshFare();
                                                    }
                                                    return;
                                                }
                                                default:
                                                    return;
                                            }
                                        }
                                        handleCouponResult();
                                        return;
                                    }
                                    // Contact picked for booking on behalf of someone else
                                    try {
                                        // -1 is Activity.RESULT_OK. A cancelled picker or a null
                                        // intent does nothing. When the profile switch sheet is
                                        // showing, it gets the contact instead of the contact
                                        // sheet.
                                        if (resultCode == -1 && ObjectsUtils.isNonNull(intent)) {
                                            if (isProfileSwitchSheetShown() && ObjectsUtils.isNonNull(switchDialog)) {
                                                Uri data = intent.getData();
                                                switchDialog.onContactPicked(data);
                                                return;
                                            }
                                            bfseController.onContactPicked(intent.getData());
                                        }
                                        return;
                                    } catch (SecurityException | CursorIndexOutOfBoundsException e) {
                                        new MessageDialog(requireContext())
                                                .showAlert("Failed", "Failed to get contact details.", "Okay");
                                        OLog.exception(e, "BookingProfileSelectionFragmentContactsException");
                                        return;
                                    }
                                }
                                onPaymentResult(requestCode);
                                return;
                            }
                            handleWebPaymentResult(intent, requestCode);
                            return;
                        }
                    }
                }
                handleSearchResult(intent);
            } else {
                // The listener goes in through a WeakReference, so a pending balance load does not
                // keep the listener alive.
                new OlaMoneyBalanceLoader(requireContext()).fetchBalance(new WeakReference<>(balanceLoadListener));
            }
        } else if (DortarixManager.isDortarixReady()) {
            // The SDK result is parsed from the intent here. The legacy path below hands the
            // intent on to onPaymentResult.
            PaymentResultData data = PaymentResultParser.parseResult(intent);
            handlePaymentSdkResult(requestCode, data.getInstrumentId(), data.isSuccess());
        } else {
            onPaymentResult(intent, requestCode);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (fromTopSheet) {
            categoryViewModel.getCategoryAnalytics().trackBackPress("back_press_software");
        }
        // Child fragments are popped first, and the category state is left untouched in that case.
        // Returning true in both branches means the activity never handles this back press itself.
        if (hasChildFragmentBackStack()) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        // Ride state and coupons are cleared before the exit animation is scheduled. The pop back
        // to the category screen runs only after that animation ends.
        rideService.setBookableFlag(null);
        rideService.setDropLocation(null);
        rideService.getBlockersShownTimeLive().setValue(null);
        resetCoupons();
        runAfterExitAnimation(() -> popBackToCategory());
        clearSelection();
        categoryViewModel.onExit(1);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugStateLogger.logSavedState(bundle, "category");
        mainViewModel3 = getMainViewModel();
        rideService = getRideServiceViewModel();
        // the same two view models, as the pieces beside read them
        mainViewModel = mainViewModel3;
        rideServiceViewModel = rideService;
        handler2 = autoBookingHandler;
        margin6 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.margin_6);
        margin10 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.margin_10);
        if (bundle != null) {
            ServiceAnalytics.trackRestoreSavedInstanceData(getClass().getSimpleName());
            rideService.onStateRestored(getClass().getSimpleName());
            restoreState(bundle);
        }
        initCategoryViewModel();
        bannerController = new CategoryBannerController(categoryViewModel);
        bannerStripView = bannerController;
        bannerController.init();
        bannerController.setVisibilityListener(visible -> onBannerVisibilityChanged(visible));
        categoryListSize = new CategoryListSize();
        handler = new Handler();
        // Missing arguments or a missing key leave forceBackToCategory false.
        if (ObjectsUtils.isNonNull(getArguments())) {
            forceBackToCategory = getArguments().getBoolean("force_back_to_category");
        }
        OLog.breadcrumb("Category Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        ScreenTracker.trackScreen(requireContext(), "Category");
        categoryViewModel.observeViewModel();
        setupPaymentManager();
        return inflater.inflate(com.lorvinor.customer.R.layout.fragment_category, group, false);
    }

    @Override
    public void onDestroy() {
        PaymentManager manager = paymentManager;
        if (manager != null) {
            manager.release();
        }
        Handler currentHandler = handler;
        if (currentHandler != null) {
            // Drops a pending runnable so it cannot run after the fragment is destroyed.
            currentHandler.removeCallbacks(pendingRunnable);
        }
        InsufficientWalletBalanceBlocker blocker = this.walletHandler;
        if (blocker != null) {
            blocker.dismissSheet();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view-scoped fields below are reset because the fragment may outlive its view and
        // build a new one. -1 means no selected category, and 0 offsets are the starting state
        // onViewCreated expects.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(hardwareBackReceiver);
        rideService.getPaymentStatusLive().removeObserver(archObserver);
        bannerController.release();
        this.categoryViewModel.getCategoryAnalytics().reset();
        this.categoryViewModel.clearData();
        ConnectivitySnackbarManager.dismissSnackbar();
        scrollY = 0;
        selectedIndex = -1;
        campaignDataProvider.cancelFetch();
        passCampaignDataProvider.cancelFetch();
        headerOffset = 0;
        // Markers are cleared and the map is re-enabled with a camera reset, so the next screen
        // gets the map back in its default state.
        cabMarkerManager.setMappedMarkers(new ArrayList<>(), null);
        olaMapViewModel.clearCabs();
        stopTimers();
        hideViews();
        removeMarkers();
        disableMap();
        mapViewModel.getResetCameraLive().setValue(Boolean.TRUE);
        olaMapViewModel.setEnabled(true);
        isSheetSwiped = false;
        // Listeners are removed so a running animator cannot call back into views that no longer
        // exist.
        Animator animator = valueAnimator;
        if (animator != null) {
            animator.removeAllListeners();
        }
        if (layoutListener2 != null) {
            bannerController.getBannerViews().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener2);
        }
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        // Only the city rides view model keeps extra state, which is cleared here with the entry
        // source.
        if (viewModel instanceof CityRidesViewModel) {
            entrySource = "";
            ((CityRidesViewModel) viewModel).clearState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        rideService.getCategoriesLive().removeObservers(this);
        mapViewModel.getPauseEvent().setValue(new Event<>(Boolean.TRUE));
        categoryViewModel.unregisterCampaigns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unpause event is sent only when a map overlay exists. onPause sends the pause event
        // unconditionally.
        if (ObjectsUtils.isNonNull(mapOverlay)) {
            mapViewModel.getPauseEvent().setValue(new Event<>(Boolean.FALSE));
        }
        // Refresh categories when coming back after the timeout
        if (lastRefreshTime != 0L && ObjectsUtils.isNonNull(categoryViewModel)
                && SystemClock.uptimeMillis() - lastRefreshTime >= PICKUP_TIMEOUT_MILLIS) {
            // uptimeMillis stops during deep sleep, so only awake time counts toward the timeout.
            // Example: last refresh at 1,000,000 ms and now 1,300,000 ms gives 300,000 ms, five
            // minutes, so the list refreshes. A lastRefreshTime of 0 means no refresh time was
            // recorded and never triggers this.
            categoryViewModel.refreshCategory();
        }
        categoryViewModel.registerCampaigns();
        int resumedCount = 0;
        // Resumes animators that onSaveInstanceState paused, and reports how many through
        // analytics and the non-fatal log.
        for (ValueAnimator animator : animators) {
            if (animator.isPaused()) {
                animator.resume();
                resumedCount++;
            }
        }
        if (resumedCount > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("animation_state", "resumed");
            map.put("animation_count", String.valueOf(resumedCount));
            FireBaseAnalytics.logEventWithParams("exit_animation_state_change", map);
            OLog.report(NonFatalTag.NF_CATEGORY_EXIT_ANIMATION_STATE_CHANGE, null, new Object[]{map});
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        RideServiceViewModel viewModel = this.rideService;
        if (viewModel != null) {
            viewModel.onSaveState(getClass().getSimpleName());
        }
        // The selected category is stored under selected_category_live. It may be null when
        // nothing is selected.
        bundle.putString("selected_category_live", (String) categoryViewModel.getCategoryIdLive().getValue());
        // isStarted also covers an animator still in its start delay. Pausing them keeps their end
        // callbacks from running while state is being saved, and onResume resumes them.
        int pausedCount = 0;
        for (ValueAnimator animator : animators) {
            if (animator.isStarted() || animator.isRunning()) {
                animator.pause();
                pausedCount++;
            }
        }
        if (pausedCount > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("animation_state", "paused");
            map.put("animation_count", String.valueOf(pausedCount));
            FireBaseAnalytics.logEventWithParams("exit_animation_state_change", map);
            OLog.report(NonFatalTag.NF_CATEGORY_EXIT_ANIMATION_STATE_CHANGE, null, new Object[]{map});
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A missing navigator is logged as a non-fatal and patched with the fragment's own
        // navigator, so the screen still works.
        if (categoryViewModel.getNavigator() == null) {
            OLog.nonFatal(new Throwable(), "NavControll is null");
            categoryViewModel.setNavigator(getNavigator());
        }
        headerOffset = 0;
        messageDialog = new MessageDialog(getContext());
        alertHelper = messageDialog;
        alertDialogBuilder = messageDialog;
        rootView = view;
        initObservers();
        isBookingEnabled = isBookNowEnabled();
        dataManager = ((OlaApp) getActivity().getApplication()).getDataManager();
        categoryAnalytics = categoryViewModel.getCategoryAnalytics();
        analytics = categoryAnalytics;
        initArguments();
        initViews(view);
        attachMapViewModel(mapViewModel);
        CustomerSession session = getCustomerSession();
        if (mainViewModel3.isOlaMapActive()) {
            attachOlaMapViewModel(olaMapViewModel);
        }
        observeData();
        checkConnectivity();
        updatePaymentInstrument("NOW");
        updateSearchBar(getSearchBarModel());
        setupObservers();
        // The wallet balance is fetched up front only for rental and outstation services.
        if (isRentalService(serviceType) || isOutstationService(serviceType)) {
            refreshWalletBalance(null);
        }
        spliceAdapter = CategorySpliceFactory.createSpliceAdapter(serviceType);
        spliceView = spliceAdapter.createView(getContext(), this, categoryViewModel, rideService, this);
        // Some services have no extra bottom view. Their container is hidden instead of left
        // empty.
        if (spliceView != null) {
            bottomContainer3.setVisibility(View.VISIBLE);
            bottomContainer3.addView(spliceView);
        } else {
            bottomContainer3.setVisibility(View.GONE);
        }
        // Row height is the item height plus its card padding.
        categoryItemHeight = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.category_item_height)
                + getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.category_card_padding);
        dkConst56 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_const_56);
        categoryHeaderHeight = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.category_header_height);
        margin8 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_8);
        this.margin92 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_92);
        cabMarkerManager = new CabMarkerManager(getContext(), mapViewModel);
        margin32 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_32);
        setupTransitions();
        registerListeners();
        observeCampaigns();
        categoryViewModel.getCategoryAnalytics().trackCategoryShown(pickupLocation, nearbyLocations, entrySource);
        scrollHandled = false;
        layoutHandled = false;
        bfseController = new BfseContactSheet(requireActivity(), rideService, requireActivity().getActivityResultRegistry());
        getLifecycle().addObserver(bfseController);
        // When the screen opens in picture-in-picture but the user does not want it, the task is
        // sent to the background.
        if (session.isInPIPMode() && !session.doesWantToBeInPip() && getActivity() != null) {
            OLog.breadcrumb("Category opened from PIP , so force to move background");
            getActivity().moveTaskToBack(false);
        }
        bannerController.onViewCreated(view, getViewLifecycleOwner());
        bannerController.setCategoryAnalytics(categoryAnalytics);
    }

    @Override
    public void onPositiveClick() {
        // The choice is recorded before dismiss(), so it is already set when the dialog's
        // dismissal is handled.
        bookAccepted2 = Boolean.TRUE;
        CategoryFareExpiryAnalytics.reportFareExpiryDialogCTAClicked("accept_book");
        bottomSheetDialog2.dismiss();
        categoryViewModel.setCategoryConsent(selectedCategoryId, true);
    }

    @Override
    public void onLinkClick() {}

    @Override
    public void onConfirm() {
        isSheetSwiped = true;
        sheetState = SheetState.minimize;
        updateSheetState();
        categoryAnalytics.trackMapSwipe("swipe_up");
    }

    @Override
    public void onBidConfirmed(Bundle bundle) {
        proceedWithBundle(bundle);
    }

    @Override
    public void onConsentDismissed() {}

    public void onRetry() {
        retryFetch();
    }

    @Override
    public void onResetToNow() {
        categoryViewModel.getRefreshLive().setValue(Boolean.TRUE);
        // A scheduled time of 0 means no scheduled ride. Categories are refreshed after the date,
        // search bar and ride mode are reset.
        categoryViewModel.setPickupTime(0L);
        initSelectedDate();
        updateSearchBar(getSearchBarModel());
        updateRideMode(categoryViewModel.getSearchBarLive().getValue());
        refreshCategories(true);
        resetBookingState();
    }

    public void onOptionSelected(String value) {
        // A null option is ignored. Any other option clears the coupon, because it was applied to
        // the previous fare.
        if (value != null) {
            categoryViewModel.getSelectedOptionLive().setValue(value);
            categoryViewModel.getCouponCodeLive().setValue(null);
            categoryViewModel.getCouponResult().setValue(null);
            refreshFare();
        }
    }

    /**
     * Continue on the wallet blocker goes on with the booking held in pendingBundle, as consent
     * does.
     */
    @Override
    public void onContinueBooking(String templateType) {
        proceedWithBundle(pendingBundle);
    }

    @Override
    public void onChangePaymentMethod() {
        categoryViewModel.getCouponCodeLive().setValue(null);
        categoryViewModel.getCouponResult().setValue(null);
        showWalletBlocker(BookingRepository.getInstance().getStateLive().getValue(), rideService.getCorpReasons());
    }

    // region accessors used by the listeners declared above

    static CategoryBaseViewModel getViewModel(CategoryFragment fragment) {
        return fragment.categoryViewModel;
    }

    static CategoryBaseViewModel accessCategoryViewModel(CategoryFragment fragment) {
        return fragment.categoryViewModel;
    }

    static RideServiceViewModel getRideService(CategoryFragment fragment) {
        return fragment.rideService;
    }

    static RideServiceViewModel getRideServiceViewModel(CategoryFragment fragment) {
        return fragment.rideService;
    }

    static MainActivityViewModel getActivityViewModel(CategoryFragment fragment) {
        return fragment.activityViewModel;
    }

    static OlaMapViewModel getOlaMapViewModel(CategoryFragment fragment) {
        return fragment.olaMapViewModel;
    }

    static PaymentManager getPaymentManager(CategoryFragment fragment) {
        return fragment.paymentManager;
    }

    static CustomerSession getCustomerSession(CategoryFragment fragment) {
        return fragment.getAppConfig();
    }

    static CustomerSession getCityStore(CategoryFragment fragment) {
        return fragment.getAppConfig();
    }

    static CategoryAnalytics getCategoryAnalytics(CategoryFragment fragment) {
        return fragment.categoryAnalytics;
    }

    static BookingCta getBookingCta(CategoryFragment fragment) {
        return fragment.confirmationView;
    }

    static BookingCta getConfirmationCta(CategoryFragment fragment) {
        return fragment.confirmationView;
    }

    static CouponSheetController getCouponSheetController(CategoryFragment fragment) {
        return fragment.couponManager;
    }

    static void setCouponSheetController(CategoryFragment fragment, CouponSheetController controller) {
        fragment.couponManager = controller;
    }

    static CouponHost getCouponHost(CategoryFragment fragment) {
        return fragment.couponHost;
    }

    static CouponSelectionInfo getCouponSelectionInfo(CategoryFragment fragment) {
        return fragment.couponSelectionInfo;
    }

    static CtaRedirectionListener getCtaRedirectionListener(CategoryFragment fragment) {
        return fragment.ctaRedirectionListener;
    }

    static PassNavigator getCategoryListener(CategoryFragment fragment) {
        return fragment.passNavigator;
    }

    static PassNavigator getPassNavigator(CategoryFragment fragment) {
        return fragment.passNavigator;
    }

    static CategoryAdapter getCategoryAdapter(CategoryFragment fragment) {
        return fragment.categoryAdapter;
    }

    static LinearLayoutManager getListLayoutManager(CategoryFragment fragment) {
        return fragment.bottomSheetLayoutManager;
    }

    static CategoryBannerController getBannerStrip(CategoryFragment fragment) {
        return fragment.bannerStripView;
    }

    static BookingConsentDialog getBookingConsentDialog(CategoryFragment fragment) {
        return fragment.blockerSheet;
    }

    static View getContentView(CategoryFragment fragment) {
        return fragment.contentView2;
    }

    static int getContentHeight(CategoryFragment fragment) {
        return fragment.contentView2 != null ? fragment.contentView2.getHeight() : 0;
    }

    static View getExtraChargesView(CategoryFragment fragment) {
        return fragment.bottomView;
    }

    static TextView getFooterTextView(CategoryFragment fragment) {
        return fragment.extraChargeText;
    }

    static TextView getFareTextView(CategoryFragment fragment) {
        return fragment.extraFareText;
    }

    static View getFareContainer(CategoryFragment fragment) {
        return fragment.bottomView;
    }

    static Handler getHandler(CategoryFragment fragment) {
        return fragment.handler;
    }

    static Handler getDelayHandler(CategoryFragment fragment) {
        if (fragment.handler == null) {
            fragment.handler = new Handler();
        }
        return fragment.handler;
    }

    static Runnable getPendingRunnable(CategoryFragment fragment) {
        return fragment.pendingRunnable;
    }

    static int getSelectedPosition(CategoryFragment fragment) {
        return fragment.selectedIndex;
    }

    static CategoryInfo getCategoryInfo(CategoryFragment fragment) {
        return fragment.categoryInfo;
    }

    static String getCategoryId(CategoryFragment fragment) {
        return fragment.categoryInfo != null ? fragment.categoryInfo.catId : fragment.categoryId;
    }

    static String getSelectedCategoryId(CategoryFragment fragment) {
        return fragment.selectedCategoryId;
    }

    static String getCategoryKey(CategoryFragment fragment) {
        return fragment.bookingId;
    }

    static String getCategoryTitle(CategoryFragment fragment) {
        return fragment.categoryInfo != null ? fragment.categoryInfo.categoryName : null;
    }

    static String getCategoryStatus(CategoryFragment fragment) {
        return fragment.categoryInfo != null ? fragment.getBookButtonLabel() : null;
    }

    static String getServiceType(CategoryFragment fragment) {
        return fragment.serviceType;
    }

    static String getTripType(CategoryFragment fragment) {
        return fragment.serviceType;
    }

    static String getUpsellKey(CategoryFragment fragment) {
        return fragment.pendingTag;
    }

    static void setUpsellKey(CategoryFragment fragment, String key) {
        fragment.pendingTag = key;
    }

    static BookingSearchBar.UiModel getSearchUiModel(CategoryFragment fragment) {
        return fragment.searchBarModel;
    }

    static void applySearchBarModel(CategoryFragment fragment, BookingSearchBar.UiModel model) {
        fragment.updateSearchBar(model);
    }

    static int getPassCampaignCount(CategoryFragment fragment) {
        return fragment.passCampaignCount;
    }

    static void setPassCampaignCount(CategoryFragment fragment, int count) {
        fragment.passCampaignCount = count;
    }

    static void setCampaignCount(CategoryFragment fragment, int count) {
        fragment.campaignCount = count;
    }

    static int getScrollOffset(CategoryFragment fragment) {
        return fragment.scrollOffset;
    }

    static int getBaseListHeight(CategoryFragment fragment) {
        return fragment.defaultListHeight;
    }

    static boolean isCategoryVisible(CategoryFragment fragment) {
        return fragment.categoryVisible;
    }

    static boolean isConsentAccepted(CategoryFragment fragment) {
        return Boolean.TRUE.equals(fragment.bookAccepted2);
    }

    static boolean isPricingLoaded(CategoryFragment fragment) {
        return fragment.pricingFlag;
    }

    static long getAutoBookingDelay(CategoryFragment fragment) {
        return fragment.getRefreshIntervalMillis();
    }

    static WalletBalanceViewModel getWalletBalance(CategoryFragment fragment) {
        return fragment.walletViewModel;
    }

    static Fragment getBiddingFragment(CategoryFragment fragment) {
        return fragment.getFragmentManager() != null
                ? fragment.getFragmentManager().findFragmentByTag("BiddingPricesList") : null;
    }

    /**
     * True when the given service is the one selected now; a null service type never matches.
     */
    static boolean isCurrentService(CategoryFragment fragment, String serviceType) {
        return serviceType != null && fragment.rideService != null
                && serviceType.equalsIgnoreCase((String) fragment.rideService.getSelectedServiceType().getValue());
    }

    static boolean shouldShowCampaigns(CategoryFragment fragment, ArrayList<ParsedCampaign<Campaign>> list) {
        return fragment.isAdded();
    }

    static CharSequence getPaymentLabel(CategoryFragment fragment, InstrumentItem instrument) {
        return fragment.getCompactLabelText(instrument);
    }

    static void setDisclaimerText(CategoryFragment fragment, String text) {
        fragment.disclaimerString = text;
    }

    static void setDisclaimerIcon(CategoryFragment fragment, String icon) {
        fragment.disclaimerIcon = icon;
    }

    static void setSheetDismissed(CategoryFragment fragment, boolean dismissed) {
        fragment.sheetDismissed = dismissed;
    }

    static void setBlockersShown(CategoryFragment fragment, boolean shown) {
        fragment.blockersShown = shown;
    }

    static void setConsentDialogVisible(CategoryFragment fragment, boolean visible) {
        fragment.sheetShown = visible;
    }

    static void markSoftBlockDismissed(CategoryFragment fragment, boolean dismissed) {
        fragment.blockerShown = dismissed;
    }

    static void setCouponUpdated(CategoryFragment fragment, boolean updated) {
        fragment.isCouponApplied = updated;
    }

    static void setFareSheet(CategoryFragment fragment, com.google.android.material.bottomsheet.BottomSheetDialog sheet) {
        fragment.fareExpirySheetDialog = sheet;
    }

    static void setLoadingState(CategoryFragment fragment, boolean loading) {
        fragment.setLoadingState(loading);
    }

    static void exitCategory(CategoryFragment fragment, boolean force) {
        fragment.forceBackToCategory = force;
        fragment.onBackPressed();
    }

    static void handleHttpsError(CategoryFragment fragment, HttpsErrorCodes codes) {
        fragment.showBookingError(codes);
    }

    static void handleInstrumentSelection(CategoryFragment fragment) {
        fragment.refreshPaymentView();
    }

    static void handlePaymentMessage(CategoryFragment fragment, String message) {
        fragment.showSnackbarMessage(message);
    }

    static void showPendingMessage(CategoryFragment fragment) {
        fragment.showSnackbarMessage((String) fragment.categoryViewModel.getPendingMessage().getValue());
        fragment.categoryViewModel.getPendingMessage().setValue(null);
    }

    static void reloadFares(CategoryFragment fragment) {
        fragment.refreshCategoryData();
    }

    static void onCategoriesRefresh(CategoryFragment fragment) {
        fragment.refreshCategories();
    }

    static void updateCampaignViews(CategoryFragment fragment) {
        fragment.refreshCampaignBanner();
    }

    static void updateFareState(CategoryFragment fragment, FareBreakUp fareBreakUp, FareBreakUp options, SectionType sectionType) {
        fragment.showFareBreakdown(fareBreakUp, options, sectionType);
    }

    static void updateSearchBarVisibility(CategoryFragment fragment) {
        fragment.updateSearchBar(fragment.buildSearchBarModel());
    }

    static void updateSubtitle(CategoryFragment fragment, String subtitle) {
        fragment.showOfferText(subtitle);
    }

    static void refreshAfterBooking(CategoryFragment fragment) {
        fragment.refreshCabsList();
    }

    static void delegateOutstationBooking(CategoryFragment fragment) {
        fragment.onOutstationBookClicked();
    }

    static void delegateUpSell(CategoryFragment fragment, UpSellSubscriptionData data) {
        fragment.onUpSellSubscriptionAdded(data);
    }

    static void applyCardOffset(CategoryFragment fragment, View card, int offset) {
        fragment.baseBottomOffset = offset;
        fragment.updateMapPadding();
    }

    static void requestListResize(CategoryFragment fragment, int height, Action onEnd) {
        fragment.resizeList(height, onEnd);
    }

    static void refreshSheetLayout(CategoryFragment fragment, SheetState state) {
        fragment.updateSheetToggle(state);
    }

    static int computeSizeValue(CategoryFragment fragment, CategoryListSize size) {
        return fragment.computeListHeight(size);
    }

    static void animateSheetHeight(CategoryFragment fragment, View view, int height) {
        fragment.animateHeight(view, height);
    }

    static void invokeCallback(CategoryFragment fragment, Action callback) {
        fragment.runAction(callback);
    }

    static void onSheetAnimationEnd(CategoryFragment fragment) {
        fragment.updateMapPadding();
    }

    /**
     * Shows a payment or pending message over the screen; an empty message shows nothing.
     */
    private void showSnackbarMessage(String message) {
        if (ObjectsUtils.isNotEmpty(message) && getView() != null) {
            com.google.android.material.snackbar.Snackbar.make(getView(), message,
                    com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The search bar model, built on first use.
     */
    private BookingSearchBar.UiModel getSearchBarModel() {
        return searchBarModel != null ? searchBarModel : buildSearchBarModel();
    }

    private void restoreState(Bundle bundle) {
        continueBookingFlow(bundle);
    }

    /**
     * Runs the action on the main thread once the sheet being shown has been laid out.
     */
    private void runAfterSheet(Runnable action) {
        getDelayHandler(this).post(action);
    }

    private int getFareAmount() {
        return getUpfrontFare();
    }

    private void continueOutstationBooking() {
        onOutstationBookClicked();
    }

    private void refreshFare() {
        resetFareAndPricing();
    }

    static int getScrollPosition(CategoryFragment fragment) {
        return fragment.selectedIndex;
    }

    static LinearLayout getButtonContainer(CategoryFragment fragment) {
        return fragment.buttonContainer;
    }

    /**
     * The book action of the CTA: the view model checks GPS, payment and blockers, then proceeds
     * to the allocation with the booking data.
     */
    private void refreshCategoryData2() {
        categoryViewModel.refreshCategory();
    }

    private void setCtaEnabled(boolean enabled) {
        if (confirmationView != null) {
            confirmationView.setCtaEnabled(enabled);
        }
    }

    /**
     * Animates the category list to the given height, then runs onEnd.
     */
    private void resizeList(int height, Action onEnd) {
        animateViewHeight(categoryRecycler, height, onEnd);
    }

    // endregion

    // region helpers named by the calls above

    static LocationData getPickupLocation(CategoryFragment fragment) {
        return fragment.pickupLocation;
    }

    static boolean isPendingRefresh(CategoryFragment fragment) {
        return fragment.isFareExpired;
    }

    static boolean wasShown(CategoryFragment fragment) {
        return fragment.bookingFlag;
    }

    static boolean isMoreBelowEnabled(CategoryFragment fragment) {
        return fragment.isBookingEnabled;
    }

    static SheetState getListState(CategoryFragment fragment) {
        return fragment.sheetState;
    }

    static void showCategoryOffers(CategoryFragment fragment) {
        setFareVisible(fragment, true);
    }

    static RecyclerView getCategoryRecycler(CategoryFragment fragment) {
        return fragment.categoryRecycler;
    }

    private RideServiceViewModel getRideServiceViewModel() {
        return createRideViewModel();
    }

    private CustomerSession getCustomerSession() {
        return getAppConfig();
    }

    private MainActivityViewModel getMainViewModel() {
        return obtainMainViewModel();
    }

    private String getSelectedCategoryId() {
        return selectedCategoryId;
    }

    private boolean shouldShowCampaigns(ArrayList list) {
        return shouldShowCampaigns(this, list);
    }

    private void setLoadingState(boolean loading) {
        categoryViewModel.setPricingLoading(loading);
    }

    private void restoreFromBundle(Bundle bundle, List<BookingBlockerSheetData> blockerSheets) {
        openPickupReview(bundle, blockerSheets);
    }

    private void animateSheetHeight(View view, int height) {
        animateHeight(view, height);
    }

    private void setSheetExpanded(boolean expanded) {
        setSheetExpanded(this, expanded);
    }

    private void setSheetState(SheetState state) {
        setSheetState(this, state);
        updateSheetToggle(state);
    }

    private void applySheetState(SheetState state) {
        applySheetState(this, state == SheetState.maximize);
    }

    private void onPaymentResult(int requestCode) {
        onPaymentResult(null, requestCode);
    }

    private void initCategoryViewModel() {
        initViewModels();
    }

    private void initObservers() {
        registerBroadcastReceiver();
    }

    private void initViews(View view) {
        bindViews(view);
    }

    private void observeData() {
        observeViewModels();
    }

    private void setupObservers() {
        observeMapState();
    }

    private void setupPaymentManager() {
        if (paymentManager == null) {
            initPaymentManager();
        }
    }

    private void initArguments() {
        if (getArguments() != null) {
            entrySource = getArguments().getString("source_screen", entrySource);
        }
    }

    private void attachMapViewModel(MapViewModel viewModel) {
        viewModel.getResetCameraLive().setValue(Boolean.FALSE);
    }

    /**
     * Online, the categories of the route are asked for; offline, the no-internet modal shows.
     */
    private void checkConnectivity() {
        isConnected = StringUtils.isNetworkAvailable(getContext());
        if (isConnected) {
            refreshCategories(true);
        } else {
            refreshNoInternet();
        }
    }

    private void setupTransitions() {
        computeLayoutHeights();
    }

    private void registerListeners() {
        configureBookingActions();
    }

    private void observeCampaigns() {
        requestCampaigns();
    }

    private boolean isBookNowEnabled() {
        return isBookingReviewEnabled();
    }

    private boolean isRentalService(String type) {
        return "rental".equalsIgnoreCase(type);
    }

    private boolean isOutstationService(String type) {
        return "outstation".equalsIgnoreCase(type);
    }

    private void refreshWalletBalance(WeakReference<BalanceLoadListener> listener) {
        walletViewModel.refreshWalletBalance();
        if (listener != null) {
            registerPaymentListener(listener);
        }
    }

    private void updateFareSheet(PricingResponseData pricingResponseData) {
        updateFareExpiryDialog(pricingResponseData);
    }

    private void selectPaymentAt(int index) {
        paymentManager.reopenIfShown();
        updatePaymentInstrument(getRideTypeLabel());
    }

    private void onBannerVisibilityChanged(Boolean visible) {
        onBannerStripVisibilityChanged(visible);
    }

    private void onPickupClicked() {
        openPickupSearch();
    }

    private void onDropClicked() {
        openDropSearch();
    }

    private void openSearchScreen(String field) {
        onSearchBarClicked(field);
    }

    private PaymentOptions buildPaymentOptions(String rideMode, String rideCategory) {
        return new PaymentOptions(true, true);
    }

    private PaymentOptionFilter buildPaymentFilter(String rideMode) {
        return buildPaymentRequest(rideMode);
    }

    // The selected instrument's words (its title), not its type code; null when none is selected.
    private String getPaymentDisplayText(String rideCategory, String rideMode) {
        Instrument selected = paymentManager.getSelectedInstrument();
        return selected != null && selected.attributes != null ? selected.attributes.title : null;
    }

    private void logBookingEvent(String eventName, String nextScreen) {
        HashMap<String, String> data = new HashMap<>();
        data.put("sourceScreen", "category_screen");
        data.put("nextScreen", nextScreen);
        yoda.analytics.Analytics.trackEvent(eventName, data);
    }

    private void trackScreenTransition(String sourceScreen, String nextScreen) {
        HashMap<String, String> data = new HashMap<>();
        data.put("sourceScreen", sourceScreen);
        data.put("nextScreen", nextScreen);
        yoda.analytics.Analytics.trackEvent("screen_transition", data);
    }

    private void continueBookingFlow(Bundle bundle) {
        expandBottomSheet(bundle);
    }

    private int getUpsellBannerHeight() {
        return hasCityRidesBanner() ? getBannerMargin() : 0;
    }

    private void trackRentalCategory() {
        trackRentalPackage();
    }

    private void applyLayoutHeight(ViewGroup.LayoutParams params, ValueAnimator animator) {
        setBottomSheetHeight(params, animator);
    }

    private void applyViewHeight(View view, ValueAnimator animator) {
        view.getLayoutParams().height = (int) animator.getAnimatedValue();
        view.requestLayout();
    }

    private boolean isValidLatLng(LatLng latLng) {
        return hasValidLatLng(latLng);
    }

    private boolean hasCorporateProfile() {
        return isCorpUser();
    }

    private boolean isPaymentFilterEnabled() {
        return isSessionPaymentEnabled();
    }

    private void addDropMarkers() {
        addStopMarkers();
    }

    private int getMaximizedHeight() {
        return computeListHeight(categoryListSize);
    }

    private int getMinimizedHeight() {
        return getPanelHeight();
    }

    private void showExpandedViews() {
        showCardView(bottomContainer);
    }

    private void refreshCtaViews() {
        configureBookingActions();
    }

    private void refreshPaymentView() {
        applyCategoryCoupon();
    }

    /**
     * The ride's selected instrument changed: the payment view shows it (as the payment
     * listener does for a chosen instrument).
     */
    private void onInstrumentSelected(InstrumentItem instrument) {
        if (instrument != null) {
            refreshPaymentView();
        }
    }

    private String getPaymentTypeEnum() {
        return paymentManager.getSelectedInstrumentType();
    }

    private void updateInstrument(String paymentType) {
        updatePaymentInstrument(paymentType);
    }

    private void triggerBooking() {
        requestBooking(this);
    }

    private void fetchDropAddress(LatLng latLng) {
        queryAddressForLocation(latLng);
    }

    private void setBookingVisible(boolean visible) {
        updateBottomSheetBookingContainer(visible);
    }

    private void runAfterLoad(Action action) {
        runAfterSheet(action::execute);
    }

    private void runCallback(Action callback) {
        runAction(callback);
    }

    private int getHeightForSize(CategoryListSize size) {
        return computeListHeight(size);
    }

    private void showCategoriesLoading() {
        categoryViewModel.loadPlaceholderCategories();
    }

    private boolean isRideFlagSet() {
        return isBookingActive();
    }

    private void scheduleDelayedTask() {
        postDelayedTask();
    }

    private void putTipBlockerData(Bundle bundle) {
        addTipBlockerData(bundle);
    }

    private boolean shouldUseDefaultInstrument() {
        return isPaymentFilterEnabled();
    }

    private InstrumentFilter buildWalletPaymentRequest(String time, String rideCategory) {
        return buildInstrumentFilter(time, rideCategory);
    }

    private void openMoreDetails() {
        resolveAddressesAndMove();
    }

    private void runDeferred(Action action) {
        runAfterLoad(action);
    }

    private void updateMapRoute() {
        updateRouteMarkers();
    }

    private boolean isBiddingEligible() {
        return Boolean.TRUE.equals(getBiddingApplicable(this));
    }

    private void updateCategorySize(CategoryListSize size) {
        onCategoryListSizeChanged(size);
    }

    private void onGateChanged(Boolean showing) {
        setCtaEnabled(!Boolean.TRUE.equals(showing));
    }

    private void onBlockerChanged(Boolean loading) {
        setLoadingState(Boolean.TRUE.equals(loading));
    }

    private void updateCabMarkers(List<DiscoveryCabsData> cabs) {
        if (ObjectsUtils.hasItems(cabs)) {
            cabMarkerManager.setMappedMarkers(cabs, cab -> new CabMarker.CabMarkerBuilder(cab.getId(), cab.getCategory())
                    .setLatitude(cab.getLocation().getLat())
                    .setLongitude(cab.getLocation().getLng()).build());
        }
    }

    private void onPricingUpdated(PricingResponseData pricing) {
        onPricingLoaded(pricing);
    }

    private void handleMapState(LocationLabel label) {
        onMapEvent(label);
    }

    private void handleCorpReasons(CorpReasons reasons) {
        onCorpReasonsChanged(reasons);
    }

    private void onCityLoaded(String city) {
        applyCityChange(city);
    }

    private void applyUpsell(UpsellInfo upsellInfo) {
        onUpsellSelected(upsellInfo);
    }

    private void hideLoader() {
        setLoadingState(false);
    }

    private void startPaymentRequest(int type, Bundle args, boolean forced) {
        if (type >= 0) {
            showForcedPaymentSheet();
        } else if (forced) {
            scheduleForcedPaymentSheet();
        }
    }

    private void onProfileClicked() {
        onProfileSwitchClicked();
    }

    private void refreshRentalData() {
        updateRentalBoundary();
    }

    private void setBottomPanelVisible(boolean visible) {
        updateBottomSheetBookingContainer(visible);
    }

    private void fetchCityData() {
        categoryViewModel.getCityLive().setValue(categoryViewModel.getCityLive().getValue());
    }

    private void setBlockTripNow(Boolean block) {
        setCtaEnabled(!Boolean.TRUE.equals(block));
    }

    private void setRoutePolyline(com.google.android.m4b.maps.model.l_2 polyline) {
        this.routeLine = polyline;
    }

    private void updateRouteFor(String categoryId, CategoryInfo info, RouteMetadata routeMetadata) {
        storeCategorySelection(categoryId, info, routeMetadata);
    }

    private void initBottomPanels() {
        updateBottomSheetBookingContainer(false);
    }

    private void setBookingEnabled(boolean enabled) {
        setCtaEnabled(enabled);
    }

    private void updateCategoryViews(CabCategoryModel model) {
        onBookingStateUpdate(model);
    }

    private void dismissUpsellSheet() {
        dismissSoftBlockSheet();
    }

    private void openAllocation(Bundle bundle) {
        expandBottomSheet(bundle);
    }

    private void openBiddingDetails(Bundle bundle) {
        openBiddingPrices(bundle);
    }

    private void updateBottomPanels() {
        refreshBookingState();
    }

    private void handlePaymentFailure(AllocationFailureResponse response, String bookingState) {
        showInsufficientBalanceBlocker(response, bookingState);
    }

    private boolean isWayPointsEnabled() {
        return hasWayPoints();
    }

    private void showOverlaySheet(View view, boolean shouldForceSheet, DialogInterface.OnDismissListener dismissListener) {
        showBottomSheet(view, shouldForceSheet, dismissListener);
    }

    private void initSelectedDate() {
        categoryViewModel.setPickupTime(0L);
    }

    private void proceedWithBundle(Bundle bundle) {
        proceedWithBooking(bundle);
    }

    private void handleProfileResult(Intent intent, int requestCode) {
        updatePaymentInstrument(getRideTypeLabel());
    }

    private void handleBookingResult(Intent intent, int requestCode) {
        handlePaymentResult(intent, requestCode);
    }

    private void handleCouponResult() {
        applyCategoryCoupon();
    }

    private boolean isProfileSwitchSheetShown() {
        return isBottomSheetShowing();
    }

    private void handleWebPaymentResult(Intent intent, int requestCode) {
        handleWalletPayment(intent, requestCode);
    }

    private void handleSearchResult(Intent intent) {
        if (intent != null && intent.hasExtra("drop_location")) {
            updateDropLocation(Parcels.unwrap(intent.getParcelableExtra("drop_location")));
        }
    }

    private boolean hasChildFragmentBackStack() {
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    private void resetCoupons() {
        paymentManager.clearCoupon();
    }

    private void runAfterExitAnimation(Action action) {
        animateBottomPanelOut(action);
    }

    private void popBackToCategory() {
        popBackToDiscovery();
    }

    private void clearSelection() {
        resetCategoryState();
    }

    private void stopTimers() {
        cancelPendingCallbacks();
    }

    private void hideViews() {
        clearHeaderView();
    }

    private void removeMarkers() {
        clearCabMarkers();
    }

    private void disableMap() {
        clearMapOverlays();
    }

    private void retryFetch() {
        refreshCategories();
    }

    private void resetBookingState() {
        isBookingInProgress = false;
    }

    private void showWalletBlocker(UserProfile profile, CorpReasons corpReasons) {
        showUpsellBlocker();
    }

    private void refreshBottomSheet() {
        updateSheetState();
    }

    private void refreshCategoryList() {
        refreshCategories();
    }

    private void initRateCard() {
        updateFareBreakdown();
    }

    private void showFareBreakdown(FareBreakUp fareBreakUp, FareBreakUp previousFareBreakUp, SectionType sectionType) {
        showFareDetails(fareBreakUp, previousFareBreakUp, sectionType);
    }

    private void showPromoBanner(String title) {
        showOfferText(title);
    }

    private void handleViewClick(View view, int position) {
        selectedPosition = position;
        deBounceOnClick(view);
    }

    private int computeListPadding() {
        return bottomPadding;
    }

    private BookingSearchBar.UiModel buildSearchBarUiModel() {
        return buildSearchBarModel();
    }

    private CharSequence getInstrumentLabel(InstrumentItem instrument) {
        return getCompactLabelText(instrument);
    }

    private int getSheetHeight() {
        return getCurrentListHeight();
    }

    private boolean isSearchBarReady() {
        return searchBar != null;
    }

    private boolean isCategoryAvailable(String id) {
        CabCategoryModel model = categoryViewModel.getCabCategoryLive().getValue();
        return model != null && model.categoryList != null && ObjectsUtils.isNotEmpty(id);
    }

    private MutableLiveData<MoveResult> getMapLiveData(boolean coversScreen) {
        return buildMapMoveRequest(coversScreen);
    }

    private MutableLiveData<MoveResult> getMapMovedLiveData(boolean coversScreen) {
        return buildMapMoveRequest(coversScreen);
    }

    private boolean shouldAnimateMap(boolean expandedByDefault, boolean isMinimized) {
        return isAnyTrue(expandedByDefault, isMinimized);
    }

    private boolean isMapPaddingRequired(boolean listExpanded, boolean isMinimized) {
        return isAnyTrue(listExpanded, isMinimized);
    }

    private void animateMapPadding(boolean required) {
        requestMapPadding(required);
    }

    private void requestMapPadding(boolean required) {
        applyMapPadding(required ? getCurrentListHeight() : 0, this::onMapPaddingApplied);
    }

    private void runWhenMapReady(Action action) {
        runAfterSheet(action::execute);
    }

    private void reloadPanel() {
        updateSheetState();
    }

    private void selectCategory(String categoryId) {
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            categoryViewModel.getCategoryIdLive().setValue(categoryId);
        }
    }

    private void onMarkerAdded(Marker marker) {
        addMarker(marker);
    }

    private void onPickupMarkerAdded(Marker marker) {
        pickupMarker = marker;
    }

    /**
     * The route drawn on the map: its animator is kept (releaseMapResources resets it) and the
     * map padding is updated.
     */
    private void onRoutePolylineDrawn(RoutePolylineAnimator animator) {
        setMapPresenter(animator);
        updateMapPadding();
    }

    private void onTitleSwitcherClick(View view) {
        toggleExpandState();
    }

    private void refreshTitle(Boolean refresh) {
        if (Boolean.TRUE.equals(refresh)) {
            startOfferTextRotation();
        }
    }

    private void onCategoryLayoutChanged(View view, int left, int top, int right, int bottom,
                                         int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
            updateMapPadding();
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        sheetDismissed = true;
    }

    private void handlePaymentSdkResult(int requestCode, String status, boolean isSuccessful) {
        handlePaymentResult(requestCode, status, isSuccessful);
    }

    private void attachOlaMapViewModel(OlaMapViewModel viewModel) {
        viewModel.setEnabled(true);
    }

    // endregion
}
