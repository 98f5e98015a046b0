package yoda.rearch.core;

import android.annotation.TargetApi;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.moengage.inapp.MoEInAppHelper;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.chatsdk.OlaChat;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.databinding.HomeDrawerBinding;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.AssetConfigResponse;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.NavigationMenuModel;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.QrValidDomains;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.PostCallParams;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionPrimerController;
import com.lorvinor.customer.permission.PrimerDismissListener;
import com.lorvinor.customer.permission.PrimerResourceHelper;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.customer.ui.SelfServeFragment;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.core.fragments.WebFragment;
import com.lorvinor.olamoneyrest.utils.DeeplinkHandler;
import com.lorvinor.paymentsreact.appcontract.AnalyticsCallback;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.tracker.utils.PermissionUtils;
import com.brasanix.ola_finance.OlaFinanceConfig;
import com.brasanix.ola_finance.views.RemoteConfigLoader;

import daltetia.cards.BrandingLogoSmallCard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.location.LocationAnalytics;
import yoda.location.LocationTracker;
import yoda.nogps.FlowType;
import yoda.nogps.NoGpsSession;
import yoda.nogps.NoGpsState;
import yoda.nogps.NoGpsViewModel;
import yoda.payment.RazorpayManager;
import yoda.payment.model.OfferStrip;
import yoda.perf.AppStartupManager;
import yoda.perf.DeviceInfoLite;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.discovery.MenuIconTarget;
import yoda.rearch.core.location.LocationSettingsHandler;
import yoda.rearch.core.profile.SidePanelViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalyticsKt;
import yoda.rearch.core.rideservice.discovery.analytics.PwaAnalytics;
import yoda.rearch.core.rideservice.discovery.generic.GenericTabFragment;
import yoda.rearch.core.rideservice.guardianalert.GuardianAlertSheet;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;
import yoda.rearch.deeplink.DeeplinkFragment;
import yoda.rearch.map.BaseMapPresenter;
import yoda.rearch.map.MapType;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerInfoAdapter;
import yoda.rearch.models.Insets;
import yoda.rearch.models.LocationPromptModel;
import yoda.rearch.models.Referral2WResponse;
import yoda.rearch.models.RideCard;
import yoda.rearch.models.TabData;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.inboxcards.PendingPaymentInbox;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.SideMenuNavigator;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.hosts.NavHostContainerFragment;
import yoda.rearch.navigation.hosts.NavHostOverlayFragment;
import yoda.rearch.brasanix.WebViewBundleHelper;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.implementations.PaymentReactModuleBuildDependencyResolver;
import yoda.rearch.utils.PwaNavigator;
import yoda.ui.referral.ApplyReferralCodeActivity;
import yoda.utils.ObjectsUtils;
import yoda.utils.network.NetworkTypeTracker;

import quanolor.functional.Action;
import quanolor.utils.OptionalUtils;
import quanolor.utils.ThreadPools;

public class NewMainActivity extends BaseAppcompatActivity implements PrimerDismissListener, MarkerInfoAdapter, BrandingLogoSmallCard.DrawerViewDimensions, WebFragment.BottomViewListener {

    // PaymentReactSdk holds its analytics callback only weakly, so it is kept here; being static,
    // it holds no activity.
    private static final AnalyticsCallback PAYMENT_ANALYTICS_CALLBACK = new AnalyticsCallback() {
        // Passes each payment SDK event name and attribute map on, unchanged, to the app-wide
        // analytics logger.
        @Override
        public void onEvent(@NotNull String s, @NotNull HashMap<String, String> map) {
            Analytics.logEvent(s, map);
        }
    };

    /**
     * Read from the launching intent's "is_from_splash" extra in onCreate, where it also switches
     * discovery analytics logging on; onBottomNavigationCleared sets it back to false.
     */
    private boolean isFromSplash;
    /**
     * Gates the signup payment screens together with the add-card flags: showPaymentSetup needs it
     * to be true, and shouldShowSignupCard accepts it in place of a received profile.
     */
    private boolean gpsEnabled;
    /**
     * Set on the first profile delivery. From then on shouldShowSignupCard no longer needs
     * gpsEnabled, and onSignupLocation takes its profile-based branches.
     */
    private boolean profileResponseReceived;
    private AppStartupManager paymentSdk;
    private View headerView;
    /**
     * Set to true at the end of onPostResume and recorded in the deep-link landing analytics; the
     * pwa landing page returns early while it is false, unless the no-GPS flow is BLOCKER.
     */
    public boolean isActivityResumed;
    /**
     * Whether the device reports the picture-in-picture system feature. Read once in onCreate and
     * checked again before each attempt in onUserLeaveHint.
     */
    private boolean pipSupported;
    private MainActivityViewModel mainViewModel;
    /**
     * Created from the first usable location in onLocationUpdated and shared through the main view
     * model; onDestroy refreshes it and clears it.
     */
    private BaseMapPresenter mapPresenter;
    private NavigationController navController;
    private SidePanelViewModel profileViewModel;
    private RideServiceViewModel rideServiceViewModel;
    private CustomerSession session;
    private DrawerLayout drawerLayout;
    private DiscoveryAnalyticsKt discoveryAnalytics;
    /**
     * True only when the saved state held fragment state. setupViewModels reads it to decide
     * whether the map view model is cleared.
     */
    private boolean isRestoringState;
    /**
     * The permission primer currently shown. It stays non-null until releasePermissionRequest
     * dismisses it, and onNoGpsPermission acts only while it is set.
     */
    private PermissionPrimerController permissionRequest;
    /**
     * Becomes true when releasePermissionRequest dismisses a primer. onSignupLocation then starts
     * the signup payment lookup itself as its last fallback.
     */
    private boolean permissionReleased;
    /**
     * Records whether the location-settings result (request code 2) came back as RESULT_CANCELED.
     */
    private boolean primerCancelled = false;
    private DataManager dataManager;
    /**
     * The location at which an address lookup last started. resolveAddress measures each new
     * location against it.
     */
    private Location lastLocation;
    /**
     * The pending address lookup. onAddressResolved tags the location only while this future
     * exists and has not been cancelled.
     */
    private Future addressFuture;
    /**
     * Kept in a field because AddressResolver receives only a WeakReference to it through
     * createAddressCallback; without this strong reference the listener could be collected before
     * the address arrives.
     */
    private final AddressResolver.AddressListener addressListener = this::onAddressResolved;
    /**
     * A single stored instance, so that updateSignupCity can remove exactly the observer onCreate
     * registered.
     */
    private final Observer<Location> signupLocationObserver = this::onSignupLocation;
    private ActivityResultLauncher<String[]> notificationPermissionLauncher;
    private NavigationView navigationView;
    private NavigationView navigationViewSub;
    private WalletBalanceViewModel walletViewModel;
    /**
     * Static holders for the host fragments, assigned only when setupNavFragments creates them and
     * cleared in onDestroy. The getters look the fragments up by tag instead of reading these
     * fields.
     */
    private static NavHostContainerFragment navHostContainer;
    private static NavHostOverlayFragment navHostOverlay;
    /**
     * The one-shot observer left by runWhenResumed while it waits for RESUMED. onStop removes it,
     * so an action still waiting at stop never runs.
     */
    private DefaultLifecycleObserver lifecycleObserver = null;

    /**
     * The LocationSettingsHandler, which is an activity lifecycle observer. It is separate from
     * the LocationTracker singleton that supplies location updates.
     */
    private LocationSettingsHandler locationTracker;
    HomeDrawerBinding binding;
    BottomNavigationView bottomNavigation;

    /**
     * Extras to merge into the next bottom-tab navigation. selectTabWithBundle and the
     * pwa_with_type deep link set it, and navigateToBottomTab merges it once and then clears it.
     */
    private Bundle pendingBundle = null;

    /**
     * Bundle filter for tab deep links. The same object is also called directly by
     * openElectricDeeplink with a bundle carrying "type".
     */
    public DeepLinkHandler.BundleFilter deepLinkCallback = new DeepLinkHandler.BundleFilter() {
        // Navigates to the tab named by the bundle's "type" whenever that value is non-empty,
        // without checking that the bar offers it. It always reports false.
        @Override
        public boolean accept(Bundle bundle) {
            if (bundle != null) {
                String type = bundle.getString("type");
                if (ObjectsUtils.isNotEmpty(type)) {
                    navigateToBottomTab(type, bundle);
                }
            }
            return false;
        }

        // Claims the bundle, returning true, only when its type is an enabled bottom tab. Before
        // navigating it sets "set_nav_item" so that the bar's selection moves to that tab as well.
        @Override
        public boolean reject(Bundle bundle) {
            if (bundle != null) {
                String type = bundle.getString("type");
                if (type != null && isBottomNavEnabledFor(type)) {
                    bundle.putBoolean("set_nav_item", true);
                    navigateToBottomTab(type, bundle);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Makes trackBottomNavShown fire once per activity instance, the first time
     * showBottomNavigation actually shows the bar.
     */
    private boolean bottomTabShownEvent = false;

    /**
     * Creates the activity-scoped view models and wires their LiveData to this activity's
     * handlers. It must run after the data binding is set, because it adds the drawer header
     * through binding.navigationView.
     */
    private void setupViewModels() {
        mainViewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        MapViewModel mapViewModel = ViewModelProviders.of(this).get(MapViewModel.class);

        // With saved fragments present, the map view model is emptied before anything here
        // observes it.
        if (isRestoringState())
            mapViewModel.clearAll();

        profileViewModel = ViewModelProviders.of(this).get(SidePanelViewModel.class);
        profileViewModel.getNavigationMenuLiveData()
            .observe(this, this::populateNavigationMenu);

        // The factory takes mainViewModel.mapPadding, so this has to follow the main view model's
        // creation above.
        rideServiceViewModel = ViewModelProviders.of(this, new RideServiceViewModelFactory(this, mainViewModel.mapPadding))
            .get(RideServiceViewModel.class);
        // Each selected service is copied into the main view model as its service type.
        rideServiceViewModel.getSelectedServiceLive().observe(this, mainViewModel::setServiceType);
        mainViewModel.getDrawerEnabled()
            .observe(this, this::applyDrawerLock);

        // Header index 0 is the view populateNavigationMenu fills with the name and number and the
        // view onCreate labels for accessibility, so this must be the first header added.
        binding.navigationView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.new_header_navigation_drawer, null));

        // A LocationPromptModel posted here, for example by checkLocationMode, opens the low-GPS
        // search screen.
        rideServiceViewModel.getCategoryDetailsLive()
            .observe(this, this::showLowGpsScreen);

        profileViewModel.getProfileLiveData()
            .observe(this, this::onProfileResponse);
        // The balance refresh is started immediately. The observer below does nothing with the
        // value, but it still gives the LiveData an active observer while the activity is started.
        walletViewModel = new ViewModelProvider(this).get(WalletBalanceViewModel.class);
        walletViewModel.refreshWalletBalance();
        walletViewModel.getWalletBalanceLiveData()
            .observe(this, NewMainActivity::ignorePaymentState);

        // Fare and fare-error events are wrapped in EventObserver before they reach their
        // handlers.
        rideServiceViewModel.getFareEvent()
            .observe(this, new EventObserver<>(this::onBookingUpdate));
        rideServiceViewModel.getFareErrorEvent()
            .observe(this, new EventObserver<>(this::onErrorCodes));
    }

    /**
     * Handles a suggested pickup from the no-GPS state. A non-null suggestion fills the pickup
     * only if none is set, stops polling and restarts the permission flow, and with device
     * location off it also replays the tracker's current location and flags GPS as disabled.
     * Afterwards it detaches itself so each suggestion is handled once.
     */
    private void observeSuggestedLocation(LocationData locationData) {
        OLog.b("*** NO GPS Observe suggested location ");
        if (ObjectsUtils.isNonNull(locationData)) {
            // An existing pickup is kept; the suggestion only fills an empty one.
            if (rideServiceViewModel.getPickupLocationLive().getValue() == null) {
                rideServiceViewModel.getPickupLocationLive().setValue(locationData);
            }

            locationTracker.setLocationPolling(false);
            startPermissionFlow(); // check permission
            if (!StringUtils.isLocationEnabled(OlaApp.appContext)) {
                // Feeds the map whatever LocationTracker last held; onLocationUpdated falls back
                // to the suggestion stored in NoGpsState if that value is not usable.
                onLocationUpdated(LocationTracker.INSTANCE.currentLocation().getValue());
                NoGpsState.INSTANCE.getGpsDisabledData().setValue(Boolean.TRUE); // to show blocker or location update bottom sheet
            }
            NoGpsState noGpsState = NoGpsState.INSTANCE;
            // Observers are removed before the value is cleared, so the null reset is not
            // delivered back here. Clearing it also stops onStart's next observe from replaying
            // the same suggestion.
            noGpsState.getLocationData().removeObservers(this);
            noGpsState.getLocationData().setValue(null);
            rideServiceViewModel.getDeviceLocationLive().removeObservers(this);
        }
    }

    private boolean isAddCardOnSignup() {
        return dataManager.getCurrentBooking().addCardOnSignup();
    }

    private boolean isAddCardOnSignupIndia() {
        return dataManager.getCurrentBooking().addCardOnSignupIndia();
    }

    /**
     * Called with every profile delivery. A reactivated user gets the card preference stored and
     * the payments screen with reactivation headings; any other response, null included, goes to
     * finishSignupFlow. When the bottom-nav tab titles differ from those last built, it observes
     * the session's bottom-nav flag so the tabs are rebuilt.
     */
    private void onProfileResponse(final ProfileDetailsResponse response) {
        Log.v("log_tag", "onProfileResponse");
        profileResponseReceived = true;
        if (ObjectsUtils.isNonNull(response) && response.isReactivated) {
            session.setPaymentCardInPref(true);
            navigateToPayments(false, true);
        } else {
            finishSignupFlow();
        }
        // Only a non-null response can rebuild tabs, because onBottomNavEnabled reads its feature
        // config.
        if (ObjectsUtils.isNonNull(response) && bottomNavItemsChanged()) {
            session.isBottomNavEnabledLive.observe(this, isBottomNavEnabled -> onBottomNavEnabled(response, isBottomNavEnabled));
        }
    }

    /**
     * True when either add-card flag (international or India) is set on the current booking
     * session. This one test decides whether signup payment setup is still pending.
     */
    private boolean needsSignupCard() {
        return isAddCardOnSignup() || isAddCardOnSignupIndia();
    }

    /**
     * Replays a deep link kept on the session from BookingRepository. onStart calls it after the
     * location flow, and onActivityResult calls it after location settings succeed.
     */
    private void processStoredDeeplink() {
        CustomerSession customerSession = BookingRepository.getInstance().getDetailsLive().getValue();
        if (ObjectsUtils.isNonNull(customerSession) && ObjectsUtils.isNotEmpty(customerSession.getStoredDeeplink())) {
            String deeplinkUrl = customerSession.getStoredDeeplink();
            // Clear the stored link so that it is handled only once
            dataManager.getCurrentBooking().setStoreDeeplink(null);
            DeepLinkHandler.handleDeepLinkString(this, deeplinkUrl);
        }
    }

    /**
     * Opens the signup payments screen. Any deep link on record is marked as handled first, and
     * the bundle carries the signup or reactivation variant.
     */
    private void navigateToPayments(boolean addCardOnSignup, boolean isReactivated) {

        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
        if (ObjectsUtils.isNonNull(deepLinkInfo)) {
            deepLinkInfo.setHandlingCompleted();
        }
        Bundle bundle = buildSignupPaymentBundle(addCardOnSignup, isReactivated);
        mainViewModel.getNavigationPresenter()
            .navigateWithBundle(NavDestination.PAYMENTS, bundle);
    }

    /**
     * Compares the session's current tabs with the last built list, by position and by title
     * ignoring case. No last list, a missing current list or a different size counts as changed.
     * Example: last [Home, Money] against current [home, MONEY] gives false; against [Home] it
     * gives true.
     */
    private boolean bottomNavItemsChanged() {
        if (lastBottomNavItems == null) {
            return true;
        } else if (ObjectsUtils.isNonNull(session.getBottomNavItems()) && session.getBottomNavItems().size() == lastBottomNavItems.size()) {
            for (int i = 0; i < lastBottomNavItems.size(); i++) {
                if (!((TabData) session.getBottomNavItems().get(i)).getTitle().equalsIgnoreCase(lastBottomNavItems.get(i).getTitle()))
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks two levels down: the nav host fragment in the activity's container, then the screen
     * inside the host's own container. Only these five screen types may show the bottom bar;
     * nothing in the container means no bar.
     */
    private boolean isBottomNavSupportedFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        boolean isBottomNavSupportedFragment = false;
        if (currentFragment != null) {
            Fragment childFragment = currentFragment.getChildFragmentManager().findFragmentById(R.id.container);
            DebugLogKt.logIfDogfood("log_tag", "show bottom navigation , childFragment : " + childFragment);

            isBottomNavSupportedFragment =
                childFragment instanceof DiscoveryFragment ||
                    childFragment instanceof SelfServeFragment ||
                    childFragment instanceof DeeplinkFragment ||
                    childFragment instanceof WebFragment ||
                    childFragment instanceof OlaMoneyDashboard;
        }
        return isBottomNavSupportedFragment;
    }

    /**
     * Closes the self-serve web screen when it is the screen shown.
     */
    public void closeSelfServe() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null) {
            Fragment childFragment = currentFragment.getChildFragmentManager().findFragmentById(R.id.container);
            // navController is set to null in onDestroy, hence the check before removing the
            // screen.
            if (childFragment instanceof SelfServeFragment && navController != null) {
                navController.removeFragment(childFragment);
            }
        }
    }

    /**
     * Acts only when the stored deep link has data. If the data is present the info object is
     * non-null, so the later dereferences hold. With a landing page, a link not yet launched is
     * resumed; otherwise the landing-page condition is evaluated with deepLinkHandlerCallback,
     * which leads to routeDeepLink. Without a landing page, a network URL is opened in a web view
     * and marked done.
     */
    private void processPendingDeeplink() {
        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();

        Uri dlData = deepLinkInfo != null ? deepLinkInfo.getData() : null;
        // An absent info object gives an empty landing page, but then the data is null too and the
        // method returns below.
        String landingPage = deepLinkInfo != null ? deepLinkInfo.getLandingPage() : "";

        DebugLogKt.logLazy("temp_deeplink_log", () -> {
            return describeDeeplink(landingPage, dlData);
        });

        //process only if there is a deeplink
        if (dlData == null || !ObjectsUtils.isNotEmpty(dlData.toString()))
            return;

        if (ObjectsUtils.isNotEmpty(landingPage)) {
            if (!deepLinkInfo.mIsLaunchPerformed) {
                DeepLinkHandler.resumeDeepLink(this, dlData);
            } else {
                DeepLinkHandler.handleLandingPageCondition(deepLinkHandlerCallback, this, true);
            }
        } else if (deepLinkInfo.requireToHandleNetworkUrl()) {
            OlaWebView.openWithHeader(this, dlData.toString(), null, "");
            deepLinkInfo.setHandleCompleteOfNetworkUrl();
        }
    }

    /**
     * Chooses the payment screen headings. addCardOnSignup wins over isReactivated and sets only a
     * heading; the reactivated and default cases each set a heading and a sub-heading.
     */
    private void putPaymentHeadings(boolean addCardOnSignup, boolean isReactivated, Bundle bundle) {
        if (addCardOnSignup) {
            bundle.putString("PAYMENT_CONST_HEADING", getString(R.string.setup_payment_method));
        } else if (isReactivated) {
            bundle.putString("PAYMENT_CONST_HEADING", getString(R.string.reactivated_user_header));
            bundle.putString("PAYMENT_CONST_SUB_HEADING", getString(R.string.reactivated_user_sub_header));
        } else {
            bundle.putString("PAYMENT_CONST_HEADING", getString(R.string.setup_payment_method_header_in));
            bundle.putString("PAYMENT_CONST_SUB_HEADING", getString(R.string.payment_setup_sub_heading_in));
        }
    }

    /**
     * Reads the device location mode. Mode 0 is only logged; modes 1, 2 and 4, when the ride has
     * no user location, post a LocationPromptModel(false) that showLowGpsScreen turns into the
     * low-GPS search screen. Any other value does nothing.
     */
    private void checkLocationMode() {
        int mode = StringUtils.getLocationMode(this);
        switch (mode) {
            case 0:
                OLog.l("Location Mode Off");
                return;

            case 1:
            case 2:
            case 4:
                if (dataManager.getCurrentRide().getUserLocation() == null)
                    rideServiceViewModel.getCategoryDetailsLive()
                        .setValue(new LocationPromptModel(false));
                return;

        }
    }

    /**
     * Writes the pickup to LastLocationStore as separate fields and as Gson JSON, but only when
     * latitude and longitude are both non-zero. Example: (12.9, 0.0) is not saved. onDestroy calls
     * it while the ride view model is still referenced.
     */
    private void saveLastLocation() {
        if (rideServiceViewModel != null) {
            LocationData data = rideServiceViewModel.getPickupMediatorLive().getValue();
            if (data != null && data.getLatLng() != null && data.getLatLng().latitude != 0.0
                && data.getLatLng().longitude != 0.0) {
                yoda.rearch.core.location.LastLocationStore locationWriter = new yoda.rearch.core.location.LastLocationStore(getBaseContext());
                locationWriter.saveLastLocation(data.getLatLng().latitude, data.getLatLng().longitude, data.accuracy, data.time);
                locationWriter.saveLastLocationJson(new GsonBuilder().create().toJson(data));
            }
        }
    }

    /**
     * Opens ride history when the intent carries "mr". The extra is then removed so that a later
     * onPostResume with the same intent does not open it again.
     */
    private void handleHistoryExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("mr")) {
            mainViewModel.getNavigationPresenter().navigate(NavDestination.HISTORY);
            getIntent().removeExtra("mr");
        }
    }

    /**
     * Any exception while checking, such as a security failure, is logged and treated as a missing
     * file.
     */
    private static boolean fileExists(File file) {
        try {
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("Image", e.toString());
        }
        return false;
    }

    /**
     * Runs only with non-zero coordinates while showPaymentSetup holds. The international add-card
     * flag is cleared before the fetch, so it does not start twice, and onSignUpAddress then sends
     * the user home.
     */
    private void handleSignupLocation(LocationData data) {
        if (hasValidLatLng(data) && showPaymentSetup()) {
            dataManager.getCurrentBooking().disableAddCardOnSignup();
            RearchUtils.observeOnce(rideServiceViewModel.getPaymentsRepo()
                .fetchInstrumentListFrom(data, "SIGN_UP"), this::onSignUpAddress);
        }
    }

    /**
     * Needs every location permission plus the mandatory set; without them it only logs. With
     * location services off, it dismisses the primer for any non-default no-GPS flow, returns for
     * a pwa deep link under BLOCKER, and otherwise asks the settings handler for location. With
     * location on, it clears the GPS-disabled flag and restarts the permission flow.
     */
    private void updateLocationFlow(boolean isFromPrimer) {
        if (PermissionController.checkAppAllLocationPermission()
            && PermissionController.INSTANCE.hasAppMandatoryPermissions()) {
            if (!StringUtils.isLocationEnabled(OlaApp.appContext)) {
                final FlowType flowType = NoGpsSession.INSTANCE.getFlowType();
                if (flowType != FlowType.DEFAULT) {
                    releasePermissionRequest(); // dismiss UI permission handler to avoid UI disturbance
                }
                DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
                if (deepLinkInfo != null && deepLinkInfo.getLandingPage() != null && "pwa".equalsIgnoreCase(deepLinkInfo.getLandingPage())) {
                    if (flowType == FlowType.BLOCKER)
                        return;
                }
                locationTracker.requestLocation(isFromPrimer);
            } else {
                NoGpsState.INSTANCE.getGpsDisabledData().setValue(Boolean.FALSE);
                startPermissionFlow(); //  no gps entry point
            }
        } else {
            OLog.b("NO Gps NO AppMandatoryPermissions");
        }
    }

    /**
     * Signup card screens apply only while an add-card flag is set and either the profile has
     * arrived or GPS is enabled.
     */
    private boolean shouldShowSignupCard() {
        return needsSignupCard() && (profileResponseReceived || gpsEnabled);
    }

    /**
     * Uses the timeout variant of the instrument fetch. Its result sends the user home through
     * onSignUpAddressSuggested.
     */
    private void signUpWithSuggestedLocation(LocationData data) {
        if (hasValidLatLng(data)) {
            RearchUtils.observeOnce(rideServiceViewModel.getPaymentsRepo()
                .fetchInstrumentListWithTimeout(data, "SIGN_UP", true), this::onSignUpAddressSuggested);
        }
    }

    /**
     * True while allocation or track ride is in the navigation stack; onUserLeaveHint needs this
     * before entering picture-in-picture.
     */
    private boolean isBookingOrTrackRide() {
        return navController.contains(BookingAllocationFragment.class) ||
            navController.contains(TrackRideFragment.class);
    }

    /**
     * Returns while a primer dialog is already visible, so repeated onStart calls do not stack
     * dialogs. The permission result goes to onPermissionsResult, which waits until the activity
     * is resumed.
     */
    private void showPermissionPrimer(boolean isFirstTimePrimer) {
        if (this.permissionRequest != null && permissionRequest.isDialogVisible())
            return;

        PermissionController permissionController = PermissionController.INSTANCE;
        String[] scopes = PermissionController.INITIAL_PERMISSIONS;
        PermissionPrimerController.PermissionPrimerBuilder builder =
            permissionController.requestPermissions(scopes, this, (list, denied) -> onPermissionsResult(list, denied))
                .primerBuilder();
        builder.setResources(PrimerResourceHelper.createPrimerResources(this, scopes, isFirstTimePrimer));
        if (isFirstTimePrimer)
            builder.markFirstTimePrimer();
        this.permissionRequest = builder.build();
        this.permissionRequest.show(this);
    }

    /**
     * Runs before super.onCreate. When fragment state was saved under the support key, it sets the
     * restoring flag and removes that entry from the bundle passed on; the class loader is set
     * first because the bundle is unparcelled when the entry is removed. Otherwise the flag is
     * false.
     */
    private Bundle restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (hasSavedFragments(savedInstanceState)) {
                setRestoringState(true);
                savedInstanceState.setClassLoader(getClassLoader());
                savedInstanceState.remove(getFragmentsStateKey());
            } else {
                setRestoringState(false);
            }
        } else
            setRestoringState(false);
        return savedInstanceState;
    }

    /**
     * Builds the NavigationController over the container and overlay frames and the two host
     * fragments found by tag, then hands it to the main view model. setupNavFragments has to
     * commit the hosts first.
     */
    private void initNavController() {
        navController = new NavigationController(
            this,
            (FrameLayout) findViewById(R.id.container),
            (FrameLayout) findViewById(R.id.overlay),
            getNavHostContainer(),
            getNavHostOverlay()
        );

        mainViewModel.setNavigationPresenter(navController);
        OLog.e("NewMainActivity NavController created");
    }

    /**
     * Drawable.createFromPath gives null when the file cannot be decoded. requireNonNull turns
     * that into an exception caught below, so an unreadable file and a failure both return null.
     */
    public static Drawable loadDrawableFromFile(File file) {
        try {
            Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
            Objects.requireNonNull(drawable);
            return drawable;
        } catch (Exception e) {
            Log.e("ImageUtils", "Error loading image from file: " + e.getMessage());
            return null;
        }
    }

    private void setIconFromFile(File file, MenuItem item) {
        item.setIcon(loadDrawableFromFile(file));
    }

    /**
     * Sets a bottom tab's icon, selected or unselected by comparing titles. It first tries a local
     * file at filesDir/tabId/key/tabTitle, then a URL from the asset config's
     * categoryList[categoryKey][key][tabId]. Example: tab "money" titled "Money" while "Home" is
     * selected uses key bottom_nav_unselected and the file money/bottom_nav_unselected/Money. With
     * no config or no category entry the icon is left unchanged.
     */
    private void loadBottomNavIcon(@NonNull MenuItem tab_icon, TabData bottomTabData, String categoryKey, String selectedTabTitle) {
        //step1: try to load from local
        File localIcon = null;
        String tab_img_key;
        if (tab_icon.getTitle().equals(selectedTabTitle))
            tab_img_key = "bottom_nav";
        else
            tab_img_key = "bottom_nav_unselected";
        String path = buildImagePath(bottomTabData.getId(), tab_img_key, ObjectsUtils.isNotEmpty(bottomTabData.getTitle()) ? bottomTabData.getTitle().toString() : "");
        if (path != null) {
            localIcon = new File(path);
        }
        if (localIcon != null && fileExists(localIcon)) {
            setIconFromFile(localIcon, tab_icon);
        } else {
            // Step2: try to load the icon from the static config url
            AssetConfigResponse assetConfigResponse = getCategoryConfig();
            if (assetConfigResponse != null) {
                String baseUrl = assetConfigResponse.getBaseUrl();
                // The category list maps an image key to a map from tab id to asset path.
                HashMap<String, HashMap<String, String>> categoryDetails = (HashMap) assetConfigResponse.getCategoryList().get(categoryKey);
                HashMap<String, String> assetList;
                if (categoryDetails != null) {
                    assetList = categoryDetails.get(tab_img_key);
                    // A category without an asset for this tab id gets the placeholder icon.
                    if (assetList != null && assetList.get(bottomTabData.getId()) != null) {
                        // get density specific ( xxhdpi) folder to fetch images based on devices mDensity.
                        String img_url = baseUrl + File.separator + getDensityFolder() + assetList.get(bottomTabData.getId());

                        // Analytics brackets the download: a start record here and an end record
                        // with success or failure in the callbacks.
                        discoveryAnalytics.logResourceLoadStart("bottom_nav", "IMAGE", img_url);
                        GlideHelper.withActivity(this).asBitmap()
                            .load(img_url)
                            .placeholder(R.drawable.ic_placeholder_medium)
                            .error(R.drawable.ic_placeholder_medium)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                    // The loaded bitmap replaces the menu item's icon in place.
                                    tab_icon.setIcon(new BitmapDrawable(resource));
                                    discoveryAnalytics.logResourceLoadEnd("bottom_nav", "IMAGE", img_url, "success");
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    // When Glide clears the load, the placeholder goes back on the
                                    // tab so the item never holds a recycled bitmap.
                                    tab_icon.setIcon(R.drawable.ic_placeholder_medium);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    tab_icon.setIcon(R.drawable.ic_placeholder_medium);
                                    discoveryAnalytics.logResourceLoadEnd("bottom_nav", "IMAGE", img_url, "failure");
                                }
                            });
                    } else {
                        tab_icon.setIcon(R.drawable.ic_placeholder_medium);
                    }
                }
            }
        }
    }

    /**
     * The navigation view's first child is the menu list, cast as such, and its vertical scrollbar
     * is turned off.
     */
    private void disableNavScrollbar(NavigationView navigationView) {
        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Payment setup right after location needs GPS enabled and the international add-card flag.
     */
    private boolean showPaymentSetup() {
        return this.gpsEnabled && isAddCardOnSignup();
    }

    /**
     * Dismisses and forgets the current primer and records that a primer was released; with no
     * primer it does nothing. onStop, startPermissionFlow and updateLocationFlow all call it.
     */
    private void releasePermissionRequest() {
        if (this.permissionRequest != null) {
            this.permissionRequest.dismiss(this);
            this.permissionRequest = null;
            permissionReleased = true;
        }
    }

    /**
     * handleDeepLink uses this to hold back routing while a signup card step is pending.
     */
    private boolean isSignupCardFlow() {
        return needsSignupCard();
    }

    private void lockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private boolean isOverlayVisible() {
        View overlayContainer = findViewById(R.id.overlay);
        return overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlocking is skipped while the overlay container is visible, so the drawer keeps its current
     * lock mode until the overlay hides.
     */
    private void unlockDrawer() {
        if (drawerLayout != null) {
            if (!isOverlayVisible()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Zero is treated as no coordinate on either axis. Example: (0.0, 77.5) is rejected.
     */
    private boolean hasValidLatLng(LocationData locationData) {
        if (ObjectsUtils.isNonNull(locationData)) {
            LatLng latLng = locationData.getLatLng();
            return ObjectsUtils.isNonNull(latLng) && latLng.latitude != 0.0 && latLng.longitude != 0.0;
        } else {
            return false;
        }
    }

    /**
     * Sends a deep link to its screen by landing page, after logging a landing analytics event.
     * Most branches mark the link handled. The category, discovery, tr and default branches do
     * not, qrc marks it inside openQrDeeplink, and pwa marks it only after its resume check.
     */
    private void routeDeepLink(DeepLinkInfo deepLinkInfo, boolean qrFlow, boolean isInitLaunch) {
        String landingPage = deepLinkInfo.getLandingPage();
        trackDeeplinkLanding(landingPage, deepLinkInfo.getDeepLinkId());
        Bundle emptyBundle = new Bundle();
        switch (landingPage) {
            // Category links only step the navigator back.
            case "category":
                mainViewModel.getNavigationPresenter().handleBack();
                break;
            case "profile_page":
            case "mr":
            case "about":
            case "support": {
                // These keys map straight to side-menu destinations.
                NavDestination nav = DeepLinkHandler.getNavigationTabForKey(landingPage);
                mainViewModel.getNavigationPresenter()
                    .navigate(nav);
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            // Payments open with the deep-link payment bundle. A secondary page equal to the UPI
            // value adds a flag for that screen.
            case "payments": {
                String pageTobeOpened = deepLinkInfo.getSecondaryPage(true);

                Bundle paymentsBundle = buildPaymentBundle();
                if (ObjectsUtils.isNotEmpty(pageTobeOpened) && "ola_pay_upi".equalsIgnoreCase(pageTobeOpened)) {
                    paymentsBundle.putBoolean("ola_pay_upi", true);
                }
                mainViewModel.getNavigationPresenter().navigateWithBundle(NavDestination.PAYMENTS, paymentsBundle);
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            case "discovery":
            case "bk": {
                mainViewModel.getNavigationPresenter()
                    .navigate(NavDestination.DISCOVERY);
                break;
            }
            case "ie": {
                mainViewModel.getNavigationPresenter()
                    .navigateWithBundle(NavDestination.OFFER, buildDeeplinkBundle());
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            // Posts a TRUE event to the main view model's event state; its observers decide what
            // the coupon step shows.
            case "coupon": {
                mainViewModel.getEventState()
                    .setValue(new Event<>(Boolean.TRUE));
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            case "qrc": {
                openQrDeeplink(deepLinkInfo);
                break;
            }
            // Marked handled before navigating. The currency and instrument type come from the
            // link.
            case "payment_pending": {
                deepLinkInfo.setHandlingCompleted();
                Bundle bundle = new Bundle();
                bundle.putString("PP_CURRENCY", deepLinkInfo.mCurrencyCode);
                bundle.putString("PP_INSTRUMENT_TYPE", deepLinkInfo.mInstrumentType);
                bundle.putString("source", "deep link");
                mainViewModel.getNavigationPresenter().navigateWithBundle(NavDestination.PENDING_PAYMENT_FROM_DISCOVERY, bundle);
                break;
            }
            // Self-serve parameters merge device and user info and the booking fields, then every
            // query parameter except landing_page. putAll runs last, so a query value replaces a
            // field of the same name; for example a "brand" query parameter overrides the link's
            // brand. A non-empty action opens dynamic actions with ss_act, otherwise track ride.
            case "ss": {
                HashMap<String, String> params = new HashMap<>();
                String action = deepLinkInfo.getDeepLinkSsAction();

                SelfServeHelper selfServeHelper = new SelfServeHelper();
                selfServeHelper.addDeviceInfo(dataManager, params);
                selfServeHelper.addUserInfo(dataManager, params);

                params.put("booking_id", String.valueOf(deepLinkInfo.getDeepLinkBookingId()));
                params.put("brand", deepLinkInfo.getDeepLinkBrand());
                params.put("booking_ref_no", deepLinkInfo.getDeepLinkBookingRefNo());
                HashMap<String, String> queryParams = StringUtils.getQueryParams(deepLinkInfo.getData());
                queryParams.remove("landing_page");
                params.putAll(queryParams);
                if (ObjectsUtils.isNotEmpty(action)) {
                    params.put("ss_act", action);
                    selfServeHelper.openPage(this, "dynamic actions", params);
                } else {
                    selfServeHelper.openPage(this, "track ride", params);
                }
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            // Opens a bottom tab when the link comes from a QR flow or names an enabled tab; an
            // empty type can only reach this branch in a QR flow and then defaults to "money". The
            // handler's stored bundle is reused when there is one, otherwise a new one is built.
            // On the initial launch the tab's static parameters are added; later launches set
            // set_nav_item. Links that fail the test navigate by landing page key.
            case "omh": {
                String type = deepLinkInfo.getBottomNavId();
                if (qrFlow || (ObjectsUtils.isNotEmpty(type) && isBottomNavEnabledFor(type))) {

                    if (!ObjectsUtils.isNotEmpty(type)) {
                        type = "money";
                    }
                    Bundle bundle = new DeeplinkHandler(this).getDeeplinkBundle();
                    if (ObjectsUtils.isNonNull(bundle)) {
                        bundle.putString("type", type);
                        if (!isInitLaunch) {
                            bundle.putBoolean("set_nav_item", true);
                        }
                        navigateToBottomTab(type, bundle);
                    } else {

                        Bundle data = new Bundle();
                        data.putBoolean("from_navigation_bar", true);
                        data.putString("deeplink_service_type", type);
                        data.putString("type", type);
                        if (isInitLaunch) {
                            // Static parameters are written after type and deeplink_service_type,
                            // so a static entry with the same key replaces them.
                            putStaticParams(type, data);
                        } else {
                            data.putBoolean("set_nav_item", true);
                        }
                        navigateToBottomTab(type, data);
                    }
                } else {
                    NavDestination nav = DeepLinkHandler.getNavigationTabForKey(landingPage);
                    mainViewModel.getNavigationPresenter().navigate(nav);
                }
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            case "add_on": {
                // Both self-serve launches use the same helper with their own URL, title and
                // request code, 116 here and 117 for donations.
                DeepLinkHandler.launchAddOnSelfServe(this, deepLinkInfo.getData(), AddOnSelfServeHandler.getInsuranceUrl(), "Benefit Details", 116);
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            case "donation": {
                DeepLinkHandler.launchAddOnSelfServe(this, deepLinkInfo.getData(), AddOnSelfServeHandler.getDonationUrl(), "Donation Details", 117);
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            // Returns without marking the link handled while the activity has not resumed, unless
            // the no-GPS flow is BLOCKER. When this is reached from onPostResume before
            // isActivityResumed is first set, that return applies. A non-empty link id opens the
            // deep-link screen, going through the bottom bar when the named tab is enabled.
            case "pwa": {
                if (!isActivityResumed && NoGpsSession.INSTANCE.getFlowType() != FlowType.BLOCKER)
                    return;
                deepLinkInfo.setHandlingCompleted();
                String id = deepLinkInfo.getDeepLinkId();
                if (ObjectsUtils.isNotEmpty(id)) {
                    String landing_page_pwa = deepLinkInfo.getBottomNavId();
                    Log.v("log_tag", "NewMainActivity landing_page_pwa:" + landing_page_pwa);
                    Bundle bundle = new Bundle();
                    bundle.putString("deeplink_info", id);
                    bundle.putString("deeplink_uri", deepLinkInfo.getData()
                        .toString());
                    if (ObjectsUtils.isNotEmpty(landing_page_pwa) && isBottomNavEnabledFor(landing_page_pwa)) {
                        bundle.putBoolean("from_navigation_bar", true);
                        bundle.putString("deeplink_service_type", landing_page_pwa);
                        mainViewModel.getNavigationPresenter().navigateIfReady(NavDestination.DEEPLINK, bundle, true, true);
                    } else {
                        mainViewModel.getNavigationPresenter()
                            .navigateWithBundle(NavDestination.DEEPLINK, bundle);
                    }
                }
                break;
            }
            // Track ride needs both a booking id and a tenant; otherwise the link falls back to
            // discovery.
            case "tr": {
                String bookingId = deepLinkInfo.getDeepLinkBookingId();
                String bookingTenant = deepLinkInfo.getServiceTenant();
                if (ObjectsUtils.isNotEmpty(bookingId) && ObjectsUtils.isNotEmpty(bookingTenant)) {
                    emptyBundle.putString("booking_id", bookingId);
                    emptyBundle.putString("tenant", bookingTenant);
                    mainViewModel.getNavigationPresenter()
                        .navigateWithBundle(NavDestination.TRACK_RIDE, emptyBundle);
                } else {
                    mainViewModel.getNavigationPresenter()
                        .navigate(NavDestination.DISCOVERY);
                }
                break;
            }
            // Copies the booking, request, tenant and guardian type into track-ride arguments,
            // marks the link handled and leaves the choice of screen to handleGuardianDeeplink.
            case "guardian": {
                String bookingId = deepLinkInfo.getDeepLinkBookingId();
                String requestId = deepLinkInfo.getDeepLinkRequestId();
                String tenant = deepLinkInfo.getServiceTenant();
                String guardianType = deepLinkInfo.getDeepLinkGuardianType();

                Bundle argsTrackRide = new Bundle();
                argsTrackRide.putString("booking_id", bookingId);
                argsTrackRide.putString("req_id", requestId);
                argsTrackRide.putString("tenant", tenant);
                argsTrackRide.putString("guardian_type", guardianType);
                deepLinkInfo.setHandlingCompleted();

                handleGuardianDeeplink(argsTrackRide, deepLinkInfo);
                break;
            }
            case "outstation_faqs": {
                openOutstationFaqs();
                deepLinkInfo.setHandlingCompleted();
                break;
            }

            // Booking id and tenant are read into local names, the secondary page is set to
            // guardian_info and the link is marked handled; track ride opens only when both values
            // are present.
            case "guardian_info": {
                String recipient = deepLinkInfo.getDeepLinkBookingId();
                String streamType = deepLinkInfo.getServiceTenant();
                deepLinkInfo.setSecondaryPage("guardian_info");

                deepLinkInfo.setHandlingCompleted();
                if (ObjectsUtils.isNotEmpty(recipient) && ObjectsUtils.isNotEmpty(streamType)) {
                    Bundle trackRideData = new Bundle();
                    trackRideData.putString("booking_id", recipient);
                    trackRideData.putString("tenant", streamType);
                    mainViewModel.getNavigationPresenter()
                        .navigateWithBundle(NavDestination.TRACK_RIDE, trackRideData);
                } else {
                    mainViewModel.getNavigationPresenter()
                        .navigate(NavDestination.DISCOVERY);
                }
                break;
            }
            case "arc": {
                // The referral screen's result under request code 100 reaches onActivityResult's
                // default branch and so the navigation controller.
                Intent intent = new Intent(this, ApplyReferralCodeActivity.class);
                startActivityForResult(intent, 100);
                deepLinkInfo.setHandlingCompleted();
                break;
            }
            // Builds the electric page URL as the finance config base URL + "/" + secondary path,
            // with an empty path when none is given, and a UTM source that defaults to "deeplink".
            // Example: path "bike" gives base/bike. An HTTP method of POST builds a parameter
            // bundle through buildElectricBundle, once with flowId true to navigate and once with
            // false for analytics; anything else uses a basic bundle.
            case "ola_electric": {
                String flowType = deepLinkInfo.getHttpMethodType();
                String secondaryPage = deepLinkInfo.getSecondaryPath();
                String source = deepLinkInfo.getUtmSource();
                String type = deepLinkInfo.getBottomNavId();

                if (secondaryPage == null) secondaryPage = "";

                String baseUrlElectric = OlaFinanceConfig.INSTANCE.getBaseUrl();
                String utmSource = ObjectsUtils.isEmpty(source) ? "deeplink" : source;

                if (flowType != null && flowType.equalsIgnoreCase("post")) {
                    PwaAnalytics.trackPrePwaTrigger("ola_electric", "POST");

                    String electricDeeplinkUrl = baseUrlElectric + "/" + secondaryPage;
                    openElectricDeeplink(buildElectricBundle(utmSource, electricDeeplinkUrl, true), type, qrFlow, isInitLaunch);

                    PwaAnalytics.trackElectricDeeplink("POST", buildElectricBundle(utmSource, electricDeeplinkUrl, false), source);
                } else {
                    PwaAnalytics.trackPrePwaTrigger("ola_electric", "GET");

                    Bundle bundle = WebViewBundleHelper.buildBasicBundle(utmSource, baseUrlElectric + "/" + secondaryPage);
                    openElectricDeeplink(bundle, type, qrFlow, isInitLaunch);

                    PwaAnalytics.trackElectricDeeplink("GET", bundle, source);
                }

                deepLinkInfo.setHandlingCompleted();
                break;
            }
            // The query parameters get trigger_source DEEPLINK and travel as one JSON string. The
            // bundle is also kept in pendingBundle, so a navigateToBottomTab that follows merges
            // the same parameters.
            case "pwa_with_type": {
                deepLinkInfo.setHandlingCompleted();
                String type = deepLinkInfo.getType();
                DebugLogKt.logLazy("log_tag", () -> {
                    return describePwa(type);
                });

                if (ObjectsUtils.isNotEmpty(type)) {
                    HashMap<String, String> queryParams = deepLinkInfo.getDeeplinkParams();
                    if (queryParams == null) {
                        queryParams = new HashMap<>();
                    }
                    queryParams.put("trigger_source", "DEEPLINK");
                    Bundle data = new Bundle();
                    data.putString("deeplink_params", StringUtils.toJsonString(queryParams));
                    pendingBundle = data;
                    openWebDeeplinkWithParams(data, type, "DEEPLINK");
                }
                break;
            }
            // Unknown landing pages open discovery.
            default: {
                mainViewModel.getNavigationPresenter()
                    .navigate(NavDestination.DISCOVERY);
                break;
            }
        }
    }

    /**
     * Address results count only while their lookup future is still live. The location permission
     * type is then tagged with the current pickup and the resolved address.
     */
    private void onAddressResolved(Address address) {
        Future future = addressFuture;
        if (future != null && !future.isCancelled()) {
            mainViewModel.tagLocationPermissionType(dataManager, rideServiceViewModel.getPickupMediatorLive().getValue(), address);
        }
    }

    /**
     * Copies every static post-call parameter of the tab's metadata into the bundle as strings,
     * replacing keys already present. With no metadata, no post parameters or an empty map, the
     * bundle is unchanged.
     */
    private void putStaticParams(String type, Bundle data) {
        ConfigurationResponse.TabMetaDeta metadata = getTabMetadata(type);
        if (ObjectsUtils.isNonNull(metadata)) {
            PostCallParams postParams = metadata.postParams;
            if (ObjectsUtils.isNonNull(postParams)) {
                HashMap<String, String> staticParams = postParams.getStaticParams();
                if (ObjectsUtils.isNonNull(staticParams) && !staticParams.isEmpty()) {
                    for (Map.Entry<String, String> map : staticParams.entrySet()) {
                        data.putString(map.getKey(), map.getValue());
                    }
                }
            }
        }
    }

    /**
     * Returns the shared asset config only when it has a category list, so callers need just one
     * null check.
     */
    private AssetConfigResponse getCategoryConfig() {
        AssetConfigResponse assetConfigResponse = BookingRepository.getInstance().getResourceLive().getValue();
        return assetConfigResponse != null && assetConfigResponse.getCategoryList() != null ? assetConfigResponse : null;
    }

    private static String bottomTabDebugMessage(String selectedBottomTab, int i, List<TabData> navItems) {
        return "getBottomTabData with id:" + selectedBottomTab + " , index : " + i + " :: " + navItems.get(i).getId();
    }

    /**
     * While the drawer is open the main view model's loading flag is TRUE; closing it sets FALSE.
     * The slide and state callbacks do nothing.
     */
    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mainViewModel.loading.setValue(Boolean.TRUE);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mainViewModel.loading.setValue(Boolean.FALSE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private static String webRedirectMessage() {
        return "NewMainActivity, handleGenericPwaRedirection ProcessDeeplink(), Navigating to WEBPAGE";
    }

    /**
     * Returns Unit because it runs as the body of a Kotlin lambda passed to the PWA token check.
     * The redirection is logged with whether location is on and permitted, then the tab opens with
     * the given bundle and trigger source.
     */
    private Unit openWebDeeplink(String category, String triggerSource, Bundle bundle) {
        DebugLogKt.logLazy("temp_deeplink_log", () -> webRedirectMessage());
        new DiscoveryAnalyticsKt().logPwaRedirection(category, triggerSource, StringUtils.isLocationEnabled(this.getApplicationContext()), PermissionUtils.hasLocationPermission(this));
        GenericTabFragment.openTabFromSource(this, category, false, bundle, triggerSource);
        return Unit.INSTANCE;
    }

    /**
     * Starts the LocationTracker singleton and sends each location it reports to
     * onLocationUpdated. startPermissionFlow calls this each time it runs.
     */
    private void initLocationTracking() {
        LocationTracker locationTracker = LocationTracker.INSTANCE;
        locationTracker.init();
        locationTracker.currentLocation()
            .observe(this, (a) -> onLocationUpdated(a));
    }

    /**
     * Bottom-nav item ids equal their positions, because createBottomNavigationTabs adds item i
     * with id i, so the id indexes the session's tab list directly. Out of range or no list gives
     * null.
     */
    private TabData getBottomTabItem(int selectedItemId) {
        List<TabData> navItems = session.getBottomNavItems();
        DebugLogKt.logIfDogfood("log_tag", "getbottomtabData:" + selectedItemId + "::" + navItems);
        if (ObjectsUtils.isNonNull(navItems) && (navItems.size() > selectedItemId)) {
            DebugLogKt.logIfDogfood("log_tag", "getbottomtabData not null:" + selectedItemId + "::" + navItems.size());

            return navItems.get(selectedItemId);
        }
        return null;
    }

    /**
     * Falls back to the suggested LocationData when the device location is unusable, and returns
     * if that is unusable too. The first usable location builds the map presenter at zoom 15, with
     * the map type chosen from the session flag. Every usable location then goes to
     * resolveAddress.
     */
    private void onLocationUpdated(Location location) {

        NoGpsState noGpsState = NoGpsState.INSTANCE;
        LocationData data = noGpsState.getLocationData().getValue();

        if (noGpsState.isInvalidLocation(location)) { // use location data if gps is on and location is invalid
            LocationAnalytics.INSTANCE.logDeviceLocationEmpty();
            if (noGpsState.isInvalidLocationData(data)) // if both locations are invalid just return
                return;
            else { // If we are able to get location from Location data
                // A Location carrying only the suggested coordinates stands in for the device fix
                // so the map and address lookup can proceed.
                location = new Location("");
                location.setLatitude(data.getLatLng().latitude);
                location.setLongitude(data.getLatLng().longitude);
            }
        }

        // The presenter is built once; later locations only reach address resolution.
        if (mapPresenter == null) {
            OLog.b("No Gps LOCATION SETUP MAP lat--" + location.getLatitude() + "--Lng-" + location.getLongitude() + "--accuracy-" + location.getAccuracy() + "--time--" + location.getTime());
            LatLng location2 = new LatLng(location.getLatitude(), location.getLongitude());
            MapType type = session.isOlaMapEnabled() ? MapType.OLA_MAP : MapType.GOOGLE_MAP;
            mapPresenter = new BaseMapPresenter.Builder()
                .setActivity(this)
                .setContainer(getSupportFragmentManager(), R.id.container_map)
                .setMapType(type)
                .setLocation(location2)
                .setZoom(15f)
                .setListener(this)
                .build();
            mainViewModel.setMapPresenter(mapPresenter);
            LocationAnalytics.INSTANCE.logMapLoaded(location, type.name(), session.getOlaMapABFlag());
        }
        resolveAddress(location);
    }

    /**
     * Looks up the tab's metadata in the configuration's bottom-nav map, giving null when the
     * configuration or the key is missing.
     */
    private ConfigurationResponse.TabMetaDeta getTabMetadata(String type) {
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (ObjectsUtils.isNonNull(config)) {
            Map<String, ConfigurationResponse.TabMetaDeta> tabs = config.bottomNavMetadata;
            if (ObjectsUtils.isNonNull(tabs) && tabs.containsKey(type)) {
                return config.bottomNavMetadata.get(type);
            }
        }
        return null;
    }

    /**
     * Only the grant result is logged; the permission list is not used.
     */
    private static void logNotificationPermission(List allowedPermissions, boolean granted) {
        OLog.k("Post Notification Permission Granted: " + granted);
    }

    /**
     * Adds each host fragment only if none with its tag exists, so a recreated activity keeps the
     * ones the fragment manager restored. commitNow runs the transaction immediately, which lets
     * initNavController find the hosts by tag right after.
     */
    private void setupNavFragments() {
        Fragment container = getSupportFragmentManager().findFragmentByTag("NavHostContainerFragment");
        Fragment overlay = getSupportFragmentManager().findFragmentByTag("NavHostOverlayFragment");

        if (container == null) {
            navHostContainer = NavHostContainerFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, navHostContainer, "NavHostContainerFragment")
                .commitNow();
        }

        if (overlay == null) {
            navHostOverlay = NavHostOverlayFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                .add(R.id.overlay, navHostOverlay, "NavHostOverlayFragment")
                .commitNow();
        }
    }

    /**
     * Combines the device location and the chosen pickup into the web view bundle; flowId is
     * passed on as given.
     */
    private Bundle buildElectricBundle(String source, String pageUrl, boolean flowId) {
        Location location = rideServiceViewModel.getDeviceLocation().getValue();
        LocationData locationData = rideServiceViewModel.getPickupLocationLive().getValue();
        return WebViewBundleHelper.buildBundleWithParams(source, pageUrl, this, location, locationData, flowId);
    }

    private static void ignorePaymentState(WalletBalanceResponse walletBalance) {

    }


    /**
     * Host fragments come first, then the controller that needs them. When no deep link started
     * the activity, the container host shows discovery if it is empty.
     */
    private void initNavigation() {
        setupNavFragments();
        initNavController();
        // A start by a link opens the link's page by its route, not the home (whose rides under way route again)
        if (!DataManager.getInstance(this).getDeepLinkInfo().isDeeplinked()) {
            getNavHostContainer().showDiscoveryIfEmpty();
        }
    }

    private String getFragmentsStateKey() {
        return "android:support:fragments";
    }

    /**
     * Turns the system window insets into an Insets value, publishes it to the map padding
     * LiveData and pads the drawer. The listener is then removed, so this runs only for the first
     * dispatch, and the system insets are returned consumed.
     */
    private WindowInsetsCompat onWindowInsets(MutableLiveData<Insets> insetsMutableLiveData,
                                              View drawerLayout,
                                              View view,
                                              WindowInsetsCompat windowInsetsCompat) {
        Insets insets = new Insets(
            windowInsetsCompat.getSystemWindowInsetLeft(),
            windowInsetsCompat.getSystemWindowInsetTop(),
            windowInsetsCompat.getSystemWindowInsetRight(),
            windowInsetsCompat.getSystemWindowInsetBottom()
        );
        insetsMutableLiveData.setValue(insets);
        applyWindowInsets(insets);
        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, null);
        return windowInsetsCompat.consumeSystemWindowInsets();
    }

    public MainActivityViewModel getHomeViewModel() {
        return mainViewModel;
    }

    private WeakReference<AddressResolver.AddressListener> createAddressCallback() {
        return new WeakReference<>(addressListener);
    }

    private LocationData currentLocationData() {
        return rideServiceViewModel.getPickupMediatorLive().getValue();
    }

    /**
     * Opens a bottom tab's screen. The drawer is locked, and with set_nav_item the matching bar
     * item (or the first one) is checked and the icons reloaded. The tab name picks the
     * destination and any extra keys, the generic web fragment otherwise, and pendingBundle is
     * merged last so its keys win. Example: "insurance" adds the session id as access_token and
     * goes to the insurance fragment; an unlisted tab such as "travel" opens the generic web
     * fragment tagged "travel".
     */
    private void navigateToBottomTab(String tab, Bundle bundle) {

        mainViewModel.getDrawerEnabled().setValue(Boolean.FALSE);
        AuthStore authStore = ((OlaApp) OlaApp.appContext).getAppComponent().getAuthStore();

        NavDestination destination = NavDestination.GENERIC_WEB_FRAGMENT;
        if (bundle.getBoolean("set_nav_item")) {
            final Menu menu = bottomNavigation.getMenu();
            // A tab missing from the session list maps to index 0.
            int id = getBottomNavIndexOrFirst(tab);
            if (menu.size() > id) {
                final MenuItem item = menu.getItem(id);
                if (item != null) {
                    item.setChecked(true);
                    selectNavItem(item);
                }
            }
        }

        switch (tab) {
            case "money":
                bundle.putBoolean("from_navigation_bar", true);
                destination = NavDestination.OLA_MONEY_FRAGMENT;
                break;

            case "BBPS":
                bundle.putBoolean("from_navigation_bar", true);
                destination = NavDestination.BBPS_FRAGMENT;
                break;

            case "personal_loan":
                bundle.putString("access_token", authStore.getSessionId());
                bundle.putBoolean("from_navigation_bar", true);
                bundle.putString("type", tab);
                destination = NavDestination.INSURANCE_FRAGMENT;
                break;
            case "insurance":
                bundle.putString("access_token", authStore.getSessionId());
                bundle.putBoolean("from_navigation_bar", true);
                bundle.putString("type", tab);
                destination = NavDestination.INSURANCE_FRAGMENT;
                break;
            // Electric changes destination only when the bundle came from a feed or deep link
            // (from_feed); otherwise it stays on the generic web fragment.
            case "electric":
                if (bundle.getBoolean("from_feed")) {
                    bundle.putBoolean("from_navigation_bar", true);
                    destination = NavDestination.OLA_ELECTRIC_PRE_BOOK_PWA_FRAGMENT;
                }
                break;
        }
        if (pendingBundle != null) {
            bundle.putAll(pendingBundle);
            pendingBundle = null;
        }
        // The destination is tagged with the tab name before navigating.
        destination.setTag(tab);
        DebugLogKt.logIfDogfood("temp_log", "navigate Bundle : " + bundle);
        navController.navigateIfReady(destination, bundle, true, true);
    }

    /**
     * Builds filesDir/tabId/imgKey/tabName as an absolute path. Any exception is logged and gives
     * null, which loadBottomNavIcon treats as no local icon.
     */
    private String buildImagePath(String tabId, String img_key, String selectedTabName) {
        String tabIconsPath = File.separator + tabId + File.separator + img_key + File.separator;
        String path = null;
        try {
            path = new File(getFilesDir().toString() + tabIconsPath + selectedTabName).getAbsolutePath();
        } catch (Exception e) {
            Log.e("ImageUtils", "ResourcesNotFoundException");
        }
        return path;
    }

    /**
     * Clears both add-card flags before fetching instruments for the bare coordinates, with an
     * empty address, so this signup step does not repeat.
     */
    private void handleSignupFromLocation(Location location) {
        dataManager.getCurrentBooking().disableAddCardOnSignup();
        dataManager.getCurrentBooking().disableAddCardOnSignupIndia();
        signUpWithSuggestedLocation(new LocationData("", new LatLng(location.getLatitude(), location.getLongitude())));
    }


    public DeepLinkHandler.DeepLinkCondition deepLinkHandlerCallback = this::handleDeepLink;

    private NavHostContainerFragment getNavHostContainer() {
        return ((NavHostContainerFragment) getSupportFragmentManager()
            .findFragmentByTag("NavHostContainerFragment"));
    }

    /**
     * Routing is held back while a signup card step is pending. It always reports false to the
     * deep-link handler.
     */
    private boolean handleDeepLink(DeepLinkInfo deepLinkInfo, boolean qrFlow, boolean isInitLaunch) {
        if (!isSignupCardFlow()) routeDeepLink(deepLinkInfo, qrFlow, isInitLaunch);
        return false;
    }

    /**
     * Opens the outstation FAQ self-serve page for a result, with device and user parameters.
     */
    private void openOutstationFaqs() {

        HashMap<String, String> params = new HashMap<>();
        SelfServeHelper selfServeHelper = new SelfServeHelper();
        selfServeHelper.addDeviceInfo(dataManager, params);
        selfServeHelper.addUserInfo(dataManager, params);
        selfServeHelper.openPageForResult(this, "outstation_faqs", params);

    }


    private NavHostOverlayFragment getNavHostOverlay() {
        return ((NavHostOverlayFragment) getSupportFragmentManager()
            .findFragmentByTag("NavHostOverlayFragment"));
    }

    /**
     * Rebuilds the side panel for a new offer. While the activity is in the foreground, the
     * book-another-ride item is removed before it is added again, so only one copy remains.
     */
    private void onOfferStrip(OfferStrip offerStrip) {
        profileViewModel.buildSidePanelItems();
        if (mainViewModel.isInForeground()) {
            removeBookAnotherRideMenu();
            addBookAnotherRideMenu();
        }
    }

    /**
     * Resolves a server-given id name to an id resource; Resources.getIdentifier gives 0 when the
     * name is unknown.
     */
    private int getIdResource(String navigationId) {
        return getResources().getIdentifier(navigationId, "id", getPackageName());
    }

    private static void ignoreValue(Object ignored) {

    }

    /**
     * Always returns true, so the bar shows the tapped item as selected even when no tab data
     * matches its id.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        TabData selectedItem = getBottomTabItem(item.getItemId());
        if (selectedItem != null) {
            DiscoveryAnalytics.trackBottomTabClicked(selectedItem.getId(), item.getItemId());
            selectBottomTab(selectedItem.getId());
            selectNavItem(item);
        }
        return true;
    }

    /**
     * Empty landing page or link id values are logged as "NA".
     */
    private void trackDeeplinkLanding(String landingPage, String deepLinkId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("landing page", !ObjectsUtils.isNotEmpty(landingPage) ? "NA" : landingPage);
        map.put("deeplink_id", !ObjectsUtils.isNotEmpty(deepLinkId) ? "NA" : deepLinkId);
        map.put("is_activity_resumed", String.valueOf(isActivityResumed));
        Analytics.logEvent("deeplink_landing_page", map);
    }

    /**
     * Bundle for the payments deep link: currency, new flow, a heading, the source "deeplink" and
     * the pickup wrapped with Parcels.
     */
    private Bundle buildPaymentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("PAYMENT_CONST_CURRENCY", dataManager.getCurrentBooking().getCurrencyCode());
        bundle.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        bundle.putString("PAYMENT_CONST_HEADING", getBaseContext().getString(R.string.payment_method));
        bundle.putString("PAYMENT_CONST_SOURCE_SCREEN", "deeplink".toLowerCase());
        bundle.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(rideServiceViewModel.getPickupMediatorLive().getValue()));
        return bundle;
    }

    private LocationData getLocationDataForSearch() {
        return this.rideServiceViewModel.getPickupMediatorLive().getValue();
    }

    /**
     * The signup currency is used when set, otherwise the booking currency. Example:
     * navigateToPayments(false, true) for a reactivated user gives PAYMENT_CONST_NOT_INTERNATIONAL
     * true, PAYMENT_REACTIVATED true and the reactivation headings.
     */
    private Bundle buildSignupPaymentBundle(boolean addCardOnSignup, boolean isReactivated) {
        Bundle bundle = new Bundle();
        String currency = dataManager.getCurrentBooking().getSignupCurrencyCode();
        if (ObjectsUtils.isEmpty(currency)) {
            currency = dataManager.getCurrentBooking().getCurrencyCode();
        }
        bundle.putString("PAYMENT_CONST_CURRENCY", currency);
        bundle.putString("flow_type", EntryPoint.signup.name());
        bundle.putBoolean("PAYMENT_CONST_SIGN_UP", true);
        bundle.putBoolean("PAYMENT_CONST_NOT_INTERNATIONAL", !addCardOnSignup);
        bundle.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        bundle.putBoolean("PAYMENT_REACTIVATED", isReactivated);
        putPaymentHeadings(addCardOnSignup, isReactivated, bundle);
        bundle.putString("PAYMENT_CONST_SOURCE_SCREEN", "signup");
        bundle.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(rideServiceViewModel.getPickupMediatorLive().getValue()));
        return bundle;
    }

    private static String describeStoredDeeplink(CustomerSession customerSession) {
        String storedDeeplink = customerSession != null ? customerSession.getStoredDeeplink() : "null";
        return "onPostResume , StoredDeeplink : " + storedDeeplink;
    }

    /**
     * Observer for drawerEnabled: true tries to unlock the drawer, false locks it closed.
     */
    private void applyDrawerLock(boolean enabled) {
        if (enabled) {
            unlockDrawer();
        } else {
            lockDrawer();
        }
    }

    /**
     * Rebuilds the bottom tabs with the profile's category asset key, or with null when the
     * feature config has none.
     */
    private void onBottomNavEnabled(ProfileDetailsResponse response, Boolean enabled) {
        String categoryAssetKey = null;
        if (response.getFeatureConfig() != null && response.getFeatureConfig().getCategoryAssetKey() != null) {
            categoryAssetKey = response.getFeatureConfig().getCategoryAssetKey();
        }
        createBottomNavigationTabs(enabled, categoryAssetKey);
    }

    /**
     * Schedules a single profile config fetch after the session's delay, taken in milliseconds by
     * postDelayed; a delay of zero or less schedules nothing. When it fires, the fetch is skipped
     * while the session marks a location update in the profile.
     */
    private void scheduleProfileRefresh() {
        int DELAY = session.getProfileTimerAPI();
        if (DELAY <= 0) return;

        // A Handler created without a looper uses the calling thread's looper, which is the main
        // thread when onResume calls this.
        Handler refreshProfileHandler = new Handler();
        refreshProfileHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!session.isLocationUpdateInProfile) {
                    String param[] = {"profile_data"};
                    ConfigFetcher.getInstance(getApplicationContext()).fetchConfigs(param);
                }
            }
        }, DELAY);
    }

    private Bundle buildDeeplinkBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "deeplink");
        return bundle;
    }

    private static String describeDeeplink(String landingPage, Uri deepLinkData) {
        String dataString = deepLinkData != null ? deepLinkData.toString() : " null";
        return "processDeeplink INSIDE 1, landingpage : " + landingPage + " , dlData : " + dataString;
    }

    /**
     * The view model returns the name at index 0 and the mobile number at index 1.
     */
    private void bindProfileHeader(View view) {
        TextView nameText = view.findViewById(R.id.item_name);
        TextView mobileNumberText = view.findViewById(R.id.item_mobile_number);
        String[] nameAndNumber = profileViewModel.getNameAndNumber();
        nameText.setText(nameAndNumber[0]);
        mobileNumberText.setText(nameAndNumber[1]);
    }

    private int getDrawableResource(String drawables) {
        return getResources().getIdentifier(drawables, "drawable", getPackageName());
    }

    private void onSignUpAddress(Resource<?, ?> suggestAddr) {
        refreshSession();
    }

    /**
     * Rebuilds the side menu from the server list. Orders start at 2 because currIndex is
     * pre-incremented from 1, which keeps order 1 free for the book-another-ride item; three items
     * get orders 2, 3 and 4. Icons load with both Glide caches skipped and a local drawable as
     * fallback, and each key can attach an action view that is also added to the item's content
     * description.
     */
    private void populateNavigationMenu(List<NavigationMenuModel> navigationItems) {
        final String DESC_NEW = "\n New";
        Menu menu = navigationView.getMenu();
        menu.clear();

        headerView = navigationView.getHeaderView(0);
        bindProfileHeader(headerView);
        int currIndex = 1;

        for (NavigationMenuModel item : navigationItems) {
            final int groupId = 0;
            final int navId = getIdResource(item.getNavigationId());
            final int order = ++currIndex;

            StringBuilder menuDescriptionBuilder = new StringBuilder();
            MenuItem menuItem = menu.add(groupId, navId, order, item.getName());

            String description = "Menu " + item.getName();
            menuDescriptionBuilder.append(description);

            GlideHelper.withActivity(this)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .load(item.getIconUrl())
                .placeholder(getDrawableResource(item.getDrawables()))
                .into(new MenuIconTarget<>(getDrawableResource(item.getDrawables()), menuItem));

            // The ABOUT item shows the version label as its action view and in its spoken
            // description.
            if (item.getKey().equalsIgnoreCase("ABOUT")) {
                View v = LayoutInflater.from(this).inflate(R.layout.app_version, null);
                ((AppCompatTextView) v.findViewById(R.id.version)).setText("7.3.4");

                menuDescriptionBuilder.append("\n version7.3.4");
                menuItem.setActionView(v);
            } else if (item.getKey().equalsIgnoreCase("PM")) {
                OfferStrip offerObj = profileViewModel.getOfferStripLiveData().getValue();
                if (ObjectsUtils.isNonNull(offerObj) && (ObjectsUtils.isNotEmpty(offerObj.title))) {
                    String offerTittle = offerObj.title;
                    menuDescriptionBuilder.append("\n " + offerTittle);

                    String img = offerObj.img;
                    View view = LayoutInflater.from(this).inflate(R.layout.offer_count_tag_template, null);
                    ((AppCompatTextView) view.findViewById(R.id.offer_count_tag_txt)).setText(offerTittle);

                    AppCompatImageView imageView = view.findViewById(R.id.img_offers_tag);
                    RequestOptions requestOptionsOffer = new RequestOptions()
                        .placeholder(R.drawable.drawable_mock_image)
                        .error(R.drawable.icr_offers_tag_default);

                    GlideHelper.withActivity(this)
                        .load(img)
                        .apply(requestOptionsOffer)
                        .into(imageView);

                    menuItem.setActionView(view);
                }
            } else if (item.isNew()) {
                View view = LayoutInflater.from(this).inflate(R.layout.new_tag, null);
                menuItem.setActionView(view);

                menuDescriptionBuilder.append(DESC_NEW);
            } else if (item.isDynamic()) {
                View dynamicView = new View(this);
                dynamicView.setVisibility(View.GONE);
                dynamicView.setTag(item.getKey());
                menuItem.setActionView(dynamicView);
            }

            // MenuItem.setContentDescription exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menuItem.setContentDescription(menuDescriptionBuilder.toString());
            }

            // Clearing the tint keeps the remote icons in their own colours.
            navigationView.setItemIconTintList(null);
            navigationView.setItemTextAppearance(R.style.nav_item_normal_14_black);
        }
    }

    /**
     * Maps the device density to an image folder: xxhdpi and xhdpi are used as they are, xxxhdpi
     * falls back to xxhdpi, and any other density gets hdpi.
     */
    private String getDensityFolder() {
        String density = DeviceInfo.getDeviceDensity();
        if (density.equals("xxhdpi") || DeviceInfo.getDeviceDensity().equals("xhdpi")) {
            return DeviceInfo.getDeviceDensity();
        } else if (DeviceInfo.getDeviceDensity().equals("xxxhdpi")) {
            return "xxhdpi";
        } else return "hdpi";
    }

    /**
     * A tab that is not found maps to the first tab.
     */
    private int getBottomNavIndexOrFirst(String tab) {
        int index = findBottomNavIndex(tab);
        return index == -1 ? 0 : index;
    }

    private void onSignUpAddressSuggested(Resource<?, ?> suggestAddr) {
        refreshSession();
    }

    private void onErrorCodes(HttpsErrorCodes error) {

    }

    /**
     * Acts only while a primer request exists: location is marked untagged and, unless the
     * location-settings result was a cancel, the location flow is resumed as if it came from the
     * primer.
     */
    private void onNoGpsPermission() {
        if (permissionRequest != null) {
            MainActivityViewModel viewModel = this.mainViewModel;
            if (viewModel != null) {
                viewModel.setLocationTagged(Boolean.FALSE);
            }
            if (!primerCancelled) {
                updateLocationFlow(true);
                primerCancelled = false;
            }
        }
    }

    private void onBookingUpdate(Referral2WResponse fare) {
    }

    /**
     * Sends the coordinates once in a PUT to the signup-city endpoint under the configured base
     * URL. The session's update flag is then cleared and the signup observer removed, so later
     * locations do not send it again. A null location or session does nothing.
     */
    private void updateSignupCity(Location location) {
        if (location == null || session == null) {
            return;
        }
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("lat", String.valueOf(location.getLatitude()));
        requestMap.put("lng", String.valueOf(location.getLongitude()));
        Batcher.newBuilder()
            .setMethod(Batcher.HttpMethod.PUT)
            .setUrl(BuildConfiguration.baseUrl + "v3/user/update_signup_city")
            .setParams(requestMap)
            .build()
            .execute();

        session.updateSignUpLatLong(false);
        LocationTracker.INSTANCE
            .currentLocation()
            .removeObserver(signupLocationObserver);
    }

    /**
     * Permission results can arrive before the activity is resumed, so the no-GPS handling waits
     * for RESUMED.
     */
    private void onPermissionsResult(List list, boolean denied) {
        runWhenResumed(() -> onNoGpsPermission());
    }

    /**
     * An empty guardian type does nothing. The midway-drop type stores the arguments with source
     * discovery_screen and shows the guardian alert sheet. Any other type sets the secondary page
     * and opens track ride when the link has a booking id and tenant, or discovery when it does
     * not.
     */
    private void handleGuardianDeeplink(Bundle args, DeepLinkInfo deepLinkInfo) {
        String guardianType = args.getString("guardian_type");
        String recipient = args.getString("booking_id");
        String tenant = args.getString("tenant");

        if (ObjectsUtils.isNotEmpty(guardianType)) {
            if ("CITYTAXI_MIDWAY_DROP".equalsIgnoreCase(guardianType)) {
                args.putString("source", "discovery_screen");
                rideServiceViewModel.setSavedArgs(args);
                new GuardianAlertSheet(this, args, navController);
            } else {
                String bookingId = deepLinkInfo.getDeepLinkBookingId();
                String bookingTenant = deepLinkInfo.getServiceTenant();
                deepLinkInfo.setSecondaryPage("guardian");
                if (ObjectsUtils.isNotEmpty(bookingId) && ObjectsUtils.isNotEmpty(bookingTenant)) {
                    args.putString("booking_id", recipient);
                    args.putString("tenant", tenant);
                    mainViewModel.getNavigationPresenter()
                        .navigateWithBundle(NavDestination.TRACK_RIDE, args);
                } else {
                    mainViewModel.getNavigationPresenter()
                        .navigate(NavDestination.DISCOVERY);
                }
            }
        }
    }

    private static String describePwa(String type) {
        return "NewMainActivity, landing_page_pwa : " + type;
    }

    /**
     * The home tab re-enables the drawer and dialogs and opens discovery, unless discovery is
     * already showing. Every other tab id is opened as a generic tab.
     */
    private void selectBottomTab(String tabId) {
        if ("home".equalsIgnoreCase(tabId)) {
            MainActivityViewModel viewModel = this.mainViewModel;
            boolean isOnDiscovery = viewModel != null && viewModel.getNavigationPresenter() != null
                && this.mainViewModel.getNavigationPresenter().isShowing(DiscoveryFragment.class);
            if (!isOnDiscovery) {
                MutableLiveData<Boolean> drawerEnabled = this.mainViewModel.getDrawerEnabled();
                Boolean enabled = Boolean.TRUE;
                drawerEnabled.setValue(enabled);
                this.mainViewModel.getDialogVisible().setValue(enabled);
                this.mainViewModel.getNavigationPresenter().navigateIfReady(NavDestination.DISCOVERY, null, false, true);
            }
        } else {
            GenericTabFragment.openTab(this, tabId, true);
        }
    }

    /**
     * Routes the drawer's first inset dispatch to onWindowInsets, which detaches this listener.
     */
    private void bindDrawerInsets(View view, MutableLiveData<Insets> insetsLiveData) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (insetView, compat) -> onWindowInsets(insetsLiveData, view, insetView, compat));
    }

    /**
     * Reloads every tab icon using the selected item's title, so that item gets the selected image
     * and the others the unselected one. Nothing happens without a category asset key.
     */
    private void selectNavItem(MenuItem selectedItem) {
        CustomerSession customerSession = this.session;
        String categoryAssetKey;
        if (customerSession != null && customerSession.getFeatureConfig() != null && this.session.getFeatureConfig().getCategoryAssetKey() != null) {
            categoryAssetKey = this.session.getFeatureConfig().getCategoryAssetKey();
        } else {
            categoryAssetKey = "";
        }
        if (ObjectsUtils.isNotEmpty(categoryAssetKey)) {
            for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
                MenuItem tabItem = bottomNavigation.getMenu().getItem(i);
                if (this.session.getBottomNavItems() != null && this.session.getBottomNavItems().size() > i) {
                    loadBottomNavIcon(tabItem, (TabData) this.session.getBottomNavItems().get(i), categoryAssetKey,
                        ObjectsUtils.isNonNull(selectedItem.getTitle()) ? selectedItem.getTitle().toString() : "");
                }
            }
        }
    }

    /**
     * Outside a QR flow, a link whose type is empty or not an enabled tab opens the electric
     * pre-book PWA directly. Otherwise the type defaults to "electric" and from_feed is set, which
     * navigateToBottomTab needs to choose the electric pre-book fragment, and set_nav_item is set
     * except on the initial launch. Example: type "electric" on a later launch selects the
     * electric tab and opens that fragment.
     */
    private void openElectricDeeplink(Bundle bundle, String type, boolean qrFlow, boolean isInitLaunch) {
        if (!qrFlow && (!ObjectsUtils.isNotEmpty(type) || !isBottomNavEnabledFor(type))) {
            mainViewModel.getNavigationPresenter().navigateWithBundle(NavDestination.OLA_ELECTRIC_PRE_BOOK_PWA, bundle);
        } else {
            bundle.putString("type", !ObjectsUtils.isNotEmpty(type) ? "electric" : type);
            bundle.putBoolean("from_feed", true);
            if (!isInitLaunch) {
                bundle.putBoolean("set_nav_item", true);
            }
            deepLinkCallback.accept(bundle);
        }
    }

    /**
     * Every signup branch that finishes ends here by navigating home.
     */
    private void refreshSession() {
        mainViewModel.getNavigationPresenter().navigateToHome();
    }

    /**
     * Releases any primer and starts location tracking. The notification permission prompt is
     * raised at most once, because the session records that it was shown. Then, with no signup
     * card due, it goes home; with payment setup due, it starts the signup lookup for the current
     * pickup.
     */
    private void startPermissionFlow() {
        releasePermissionRequest();
        initLocationTracking();
        if (!session.getPostNotificationPermissionDialogShown()) {
            String[] scopes = PermissionController.POST_NOTIFICATIONS;
            if (!PermissionController.checkPermission(scopes)) {
                PermissionController permissionController = PermissionController.INSTANCE;
                notificationPermissionLauncher = permissionController.requestPermissionsWithoutPrimerRegistry(scopes, getActivityResultRegistry(),
                    NewMainActivity.class.getSimpleName(), (list, granted) -> logNotificationPermission(list, granted));
                permissionController.requestPermissionsWithoutPrimerLaunch(scopes, notificationPermissionLauncher);
                session.setPostNotificationPermissionDialogShown(true);
            }
        }
        if (!shouldShowSignupCard()) {
            refreshSession();
        } else if (showPaymentSetup()) {
            handleSignupLocation(rideServiceViewModel.getPickupMediatorLive().getValue());
        }
    }

    /**
     * Starts a background address lookup for the first location and afterwards only when the new
     * location is more than 10 away, by GeoUtils.distanceBetween, from the last lookup point.
     * Because lastLocation moves only when a lookup starts, small moves add up: two steps of 6
     * along a line give 12 from the anchor and trigger a lookup.
     */
    private void resolveAddress(Location location) {
        Location previousLocation = lastLocation;
        // resolve the address again only once the location has moved by more than 10
        if (previousLocation == null || GeoUtils.distanceBetween(previousLocation, location) > 10.0) {
            AddressResolver addressResolver = new AddressResolver(new Geocoder(this, Locale.getDefault()),
                new LatLng(location.getLatitude(), location.getLongitude()), createAddressCallback());
            addressFuture = ThreadPools.INSTANCE.postAndGet("locationAddress", addressResolver);
            lastLocation = location;
        }
    }

    /**
     * Only a navigate_search event acts: polling is turned back on and the manual search screen
     * opens.
     */
    private void handleNoGpsNavigation(Event<String> event) {
        OLog.b("*** NO GPS handleNoGpsNavigation- Flow-" + event);
        if (event != null) {
            String flow = event.getContentIfNotHandled();
            if (flow != null && flow.equals("navigate_search")) {
                locationTracker.setLocationPolling(true);
                navigateToSearchFromPickupBar();
            }
        }
    }

    /**
     * Opens manual search from the pickup bar, with the current pickup or null. It also observes
     * the device-location LiveData so handleSearchBack can react when search returns.
     */
    private void navigateToSearchFromPickupBar() {
        OLog.b("*** NO GPS navigateToSearchFromPickupBar");
        rideServiceViewModel.getDeviceLocationLive().observe(this, this::handleSearchBack);
        Bundle bundle = SearchNavigator.manualSearchArgs(
            OptionalUtils.ofSupplier(this::currentLocationData).orElse(null)
        );
        bundle.putString("source_screen", "no_gps_manual_search");
        bundle.putString("next_screen", "discovery_screen");
        bundle.putString("service_type", rideServiceViewModel.getSelectedServiceLive().getValue());
        bundle.putBoolean("skip_enabled", false);
        bundle.putString("skip_enabled_cta", "");
        navController.navigateWithBundle(NavDestination.SEARCH, bundle);
    }

    /**
     * Opens the QR web page named by the landing page in the session's valid domains, passing the
     * session token, phone, pickup coordinates and address as query parameters. Its result returns
     * under request code 569. The link is marked handled even when no domains are configured.
     */
    private void openQrDeeplink(DeepLinkInfo deepLinkInfo) {
        String token = ((OlaApp) OlaApp.appContext).getAppComponent()
            .getAuthStore()
            .getSessionId();

        HashMap<String, String> queryParams = new HashMap<>();
        if (ObjectsUtils.isNotEmpty(token))
            queryParams.put("authorization", token);

        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();

        if (profile != null) {
            queryParams.put("phone", profile.getPhoneNumber());
        }
        LocationData pickUp = rideServiceViewModel.getPickupMediatorLive().getValue();
        if (pickUp != null) {
            LatLng latlng = pickUp.getLatLng();
            if (latlng != null) {
                queryParams.put("lat", String.valueOf(latlng.latitude));
                queryParams.put("lng", String.valueOf(latlng.longitude));
            }
            // String.valueOf turns a missing address into the text "null".
            queryParams.put("current_address", String.valueOf(pickUp.getAddress()));
        }
        if (session != null && session.getValidDomains() != null) {
            QrValidDomains domains = session.getValidDomains();
            if (domains != null && ObjectsUtils.isNotEmpty(domains.getDeepLinks())) {
                String url = (String) domains.getDeepLinks().get(deepLinkInfo.getLandingPage());
                new OlaWebViewActivity.Builder()
                    .setActivity(this)
                    .setStartForResult(true)
                    .setUrl(url)
                    .setParams(queryParams)
                    .setRequestCode(569)
                    .setNavigationType(0)
                    .start();
            }
        }
        deepLinkInfo.setHandlingCompleted();
    }

    /**
     * The lifecycle observation passes a no-op callback; offer strip changes reach onOfferStrip.
     */
    private void observeOfferStrip() {
        profileViewModel.observeLifecycle(this, NewMainActivity::ignoreValue);

        profileViewModel.getOfferStripLiveData()
            .observe(this, this::onOfferStrip);
    }

    /**
     * A TRUE value from search resumes the location flow and, with location on, returns to
     * discovery. The observer is then removed and the value cleared so the same signal is not
     * handled twice.
     */
    private void handleSearchBack(Boolean goBack) {
        if (goBack != null && goBack) {
            OLog.b("*** NO GPS Handle search back-------<<<<");
            updateLocationFlow(true);
            if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
                mainViewModel.getNavigationPresenter().navigate(NavDestination.DISCOVERY); // home page has been navigated from search page before
            }
            rideServiceViewModel.getDeviceLocationLive().removeObservers(this);
            rideServiceViewModel.getDeviceLocationLive().setValue(null);
        }
    }

    /**
     * A TRUE from the no-GPS state's enabled flag restarts the permission flow.
     */
    private void onLocationEnabled(Boolean isEnabled) {
        if (isEnabled != null && isEnabled) {
            OLog.b("*** NO GPS onLocationEnabled-");
            startPermissionFlow();
        }
    }

    /**
     * True only when the bundle holds an entry under the fragment state key.
     */
    private boolean hasSavedFragments(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.get(getFragmentsStateKey()) != null;
    }

    /**
     * For each non-null signup location, it updates the map, then takes the first matching case:
     * go home when no signup card is due; do the delayed signup once when the profile arrived and
     * a delay is pending; finish signup when the profile arrived; or start the lookup when a
     * primer was released. updateSignupCity then removes this observer.
     */
    private void onSignupLocation(Location location) {
        if (location != null) {
            onLocationUpdated(location);
            if (!shouldShowSignupCard()) {
                refreshSession();
            } else if (profileResponseReceived && session.rearchSessionData.isSignupDelayPending()) {
                session.rearchSessionData.setSignupDelayPending(false);
                handleSignupFromLocation(location);
            } else if (profileResponseReceived) {
                finishSignupFlow();
            } else if (permissionReleased) {
                handleSignupLocation(new LocationData("", new LatLng(location.getLatitude(), location.getLongitude())));
            }

            updateSignupCity(location);
        }
    }

    /**
     * Binds the side menu's item listeners to both navigation views, the controller and the
     * drawer.
     */
    private void initNavHostBinding() {
        SideMenuNavigator.create(this, session, rideServiceViewModel)
            .setListeners(navigationView, navController, drawerLayout, navigationViewSub);
    }

    /**
     * Opens pickup search with the prompt's header, message and CTA and source low_gps. Only the
     * category-screen low-GPS source adds next_screen allocation. A prompt without a source is
     * logged with an empty status.
     */
    private void showLowGpsScreen(LocationPromptModel prompt) {
        if (prompt != null) {
            Bundle args = SearchNavigator.pickupArgs(
                OptionalUtils.ofSupplier(this::getLocationDataForSearch).orElse(null)
            );
            args.putString("HEADER", prompt.header);
            args.putString("MESSAGE", prompt.message);
            args.putString("CTA", prompt.cta);
            args.putString("source_screen", "low_gps");
            if (prompt.source == BookingAllocationFragment.ScreenType.CATEGORY_SCREEN_LOW_GPS) {
                args.putString("next_screen", "allocation");
            }
            String status = ObjectsUtils.isNonNull(prompt.source) ? prompt.source.name() : "";
            ServiceAnalytics.trackLowGpsFlow(rideServiceViewModel.getSelectedServiceLive().getValue(),
                status, prompt.isGpsAvailable);
            OLog.l("Low GPS status");
            mainViewModel.getNavigationPresenter()
                .navigateWithBundle(NavDestination.SEARCH, args);
        }
    }

    /**
     * The marker's tag chooses the info template: a snap-location tooltip showing the snippet, or
     * a discovery ETA bubble showing the title. An empty or unknown tag gives null.
     */
    @Override
    public View getMarkerView(Marker marker) {
        String title = (String) marker.getTag();
        String snippet = marker.getSnippet();
        if (ObjectsUtils.isEmpty(title)) {
            return null;
        }
        switch (title) {
            case "snap_location_marker_tag": {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snap_location_tooltip_template, null);
                TextView txtPickup = view.findViewById(R.id.tooltip_message);
                if (ObjectsUtils.isNotEmpty(snippet)) {
                    txtPickup.setText(snippet);
                }
                return view;
            }
            case "discovery_markers": {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cab_eta_info, null);
                TextView txtTime = view.findViewById(R.id.txt_eta_value);
                if (ObjectsUtils.isNotEmpty(marker.getTitle())) {
                    txtTime.setText(marker.getTitle());
                }
                return view;
            }
        }
        return null;
    }

    /**
     * Adds the book-another-ride item at order 1, ahead of the populated items, which start at
     * order 2. Unlike those items, its icon loads with Glide's default caching.
     */
    public void addBookAnotherRideMenu() {
        NavigationMenuModel bookAnotherRideMenu = profileViewModel.getBookAnotherRideMenuItem();
        MenuItem item = navigationView.getMenu().add(0, getIdResource(bookAnotherRideMenu.getNavigationId()), 1, bookAnotherRideMenu.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.setContentDescription("Menu " + bookAnotherRideMenu.getName());
        }

        GlideHelper.withActivity(this)
            .asBitmap()
            .load(bookAnotherRideMenu.getIconUrl())
            .placeholder(getDrawableResource(bookAnotherRideMenu.getDrawables()))
            .into(new MenuIconTarget<>(getDrawableResource(bookAnotherRideMenu.getDrawables()), item));
    }

    public boolean isRestoringState() {
        return isRestoringState;
    }

    public boolean isFromSplashScreen() {
        return isFromSplash;
    }

    /**
     * Removes the item only if it is present, so repeated calls are harmless.
     */
    public void removeBookAnotherRideMenu() {
        if (navigationView.getMenu().findItem(R.id.nav_book_another_ride) != null) {
            navigationView.getMenu().removeItem(R.id.nav_book_another_ride);
        }
    }

    /**
     * Only campaign clicks act. A deep link goes to the deep-link handler; any other URL opens
     * without a toolbar, carrying the campaign workflow and theme as JSON. The drawer is then
     * toggled with the "Connect Feed" analytics section.
     */
    private InboxCardContainer.InboxCallback feedCallback = new InboxCardContainer.InboxCallback() {
        @Override
        public void onInboxString(String string) {

        }

        @Override
        public void onInboxMessage(String messageId) {

        }

        @Override
        public void onFeedbackCard(FeedbackInbox feedbackInbox, float height) {

        }

        @Override
        public void onInboxEmpty() {

        }

        @Override
        public void onPendingPayment(PendingPaymentInbox pendingPayment) {

        }

        @Override
        public void onRideCard(RideCard rideCard) {

        }

        @Override
        public void onInboxCardClick(String string) {

        }

        @Override
        public void onCampaignClick(String deeplink, Campaign campaign) {
            if (StringUtils.isDeepLink(deeplink)) {
                DeepLinkHandler.handleDeepLinkString(NewMainActivity.this, deeplink);
            } else {
                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("workflow", new Gson().toJson(campaign.attributes.workflow));
                queryParams.put("theme", new Gson().toJson(campaign.theme));
                OlaWebView.openWithoutToolbar(NewMainActivity.this, deeplink, queryParams);
            }
            toggleDrawer("Connect Feed");
        }
    };

    /**
     * The tab list used in the last build. bottomNavItemsChanged compares against it, and null
     * means no tabs were built.
     */
    private List<TabData> lastBottomNavItems = null;

    /**
     * Rebuilds the bar from the session's tabs, up to the bar's maximum item count, with each
     * item's id and order equal to its index. Example: seven tabs with a maximum of five give
     * items 0 to 4. An empty list hides the bar but is remembered; a disabled bar or missing
     * session hides it and resets the memory to null.
     */
    public void createBottomNavigationTabs(boolean isBottomNavEnabled, String categoryAssetKey) {
        DebugLogKt.logIfDogfood("log_tag", "createBottomNavigationTabs:" + isBottomNavEnabled);
        if (isBottomNavEnabled && session != null) {
            List<TabData> navItems = session.getBottomNavItems();
            Log.v("log_tag", "BottomNavigation SessionInfo:" + session.getBottomNavItems() + "::" + session.isBottomNavEnabled() + "::" + bottomNavigation.getMenu().size());
            if (navItems != null && !navItems.isEmpty()) {
                bottomNavigation.getMenu().clear();

                Menu menu = bottomNavigation.getMenu();
                final int max = Math.min(navItems.size(), bottomNavigation.getMaxItemCount());

                DebugLogKt.logIfDogfood("log_tag", "NavItems : " + navItems.size() + " , NavMaxItemCount : " + bottomNavigation.getMaxItemCount());

                for (int i = 0; i < max; i++) {
                    TabData tabData = navItems.get(i);
                    menu.add(0, i, i, tabData.getTitle());

                    MenuItem tab_icon = menu.getItem(menu.size() - 1);

                    // with a category key the icons come from the category asset config,
                    // otherwise from the tab metadata image url
                    if (ObjectsUtils.isNotEmpty(categoryAssetKey)) {
                        // With a category key the icons keep their own colours, and the first
                        // tab's title counts as selected, so tab 0 gets the selected image.
                        bottomNavigation.setItemIconTintList(null);
                        loadBottomNavIcon(tab_icon, tabData, categoryAssetKey, menu.getItem(0).getTitle().toString());
                    } else {

                        // Without a key each tab's image comes from its metadata URL, and the bar
                        // applies the selector tint.
                        ConfigurationResponse.TabMetaDeta metaDeta = getTabMetadata(tabData.getId());
                        if (metaDeta != null) {
                            String imgUrl = metaDeta.imgUrl;
                            GlideHelper.withActivity(this).asBitmap()
                                .load(imgUrl)
                                .placeholder(R.drawable.ic_placeholder_medium)
                                .error(R.drawable.ic_placeholder_medium)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        tab_icon.setIcon(new BitmapDrawable(resource));
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        tab_icon.setIcon(R.drawable.ic_placeholder_medium);
                                    }
                                });
                        }
                        ColorStateList iconColors = ContextCompat.getColorStateList(this, R.color.bottom_bar_item_selector);
                        bottomNavigation.setItemIconTintList(iconColors);
                    }
                }
            } else {
                DebugLogKt.logIfDogfood("log_tag", "createBottomNavigationTabs else 1");
                hideBottomNavigation();
            }
            lastBottomNavItems = navItems;
            return;
        }
        DebugLogKt.logIfDogfood("log_tag", "createBottomNavigationTabs else 2");

        hideBottomNavigation();

        lastBottomNavItems = null;
    }

    /**
     * Ends the splash-start state and turns discovery analytics logging off.
     */
    public void onBottomNavigationCleared() {
        isFromSplash = false;
        DiscoveryAnalyticsKt analytics = this.discoveryAnalytics;
        if (analytics != null) {
            analytics.enableLogging(false);
        }
    }

    /**
     * True only when the session enables the bottom bar and the type matches a tab id. Each call
     * also records the result in analytics.
     */
    public boolean isBottomNavEnabledFor(String type) {
        boolean isBottomNavEnabled = (session != null && session.isBottomNavEnabled());
        int tabIndex = findBottomNavIndex(type);

        DiscoveryAnalytics.trackServiceAvailableInBottomNav(isBottomNavEnabled, tabIndex, type);

        return isBottomNavEnabled && tabIndex != -1;
    }

    /**
     * True when the screen a card targets is a tab of the bottom navigation, so it opens in place.
     */
    public boolean canOpenScreen(String targetScreen) {
        return isBottomNavEnabledFor(targetScreen);
    }

    /**
     * restoreState sets this through every path it takes; setupViewModels reads it.
     */
    public void setRestoringState(boolean restoringState) {
        isRestoringState = restoringState;
    }

    /**
     * Pads the side menu by the top system inset, with a fixed 10 px at the bottom.
     */
    public void applyWindowInsets(Insets v) {
        if (ObjectsUtils.isNonNull(v)) {
            navigationView.setPadding(0, v.top, 0, 10);
            navigationView.requestLayout();
        }
    }

    /**
     * Runs the action now when resumed; otherwise it runs at the next resume through an observer
     * that removes itself first. Only the latest waiting observer is kept in the field that onStop
     * clears.
     */
    public void runWhenResumed(@NonNull Action action) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            action.execute();
        } else {
            this.lifecycleObserver = new DefaultLifecycleObserver() {
                @Override
                public void onResume(@NonNull LifecycleOwner owner) {
                    getLifecycle().removeObserver(this);
                    action.execute();
                }
            };
            getLifecycle().addObserver(this.lifecycleObserver);
        }
    }

    /**
     * Cached bar height. It stays 0 until the bar has been laid out, so getBottomNavHeight keeps
     * measuring until the value is positive.
     */
    private int bottomNavHeight;

    public int getBottomNavHeight() {
        if (bottomNavigation == null)
            return 0;
        if (bottomNavHeight <= 0) {
            bottomNavHeight = bottomNavigation.getHeight();
        }
        DebugLogKt.logIfDogfood("log_tag", "getBottomNavigationViewHeight : " + bottomNavHeight);
        return bottomNavHeight;
    }

    /**
     * The bar shows only when it has items and the current screen is one
     * isBottomNavSupportedFragment accepts; otherwise setBottomNavVisibility hides it and zeroes
     * the bar's own bottom margin. The first time it shows, the tab titles are logged joined by ",
     * ", for example "Home, Money".
     */
    public void showBottomNavigation() {
        if (bottomNavigation == null) {
            return;
        }
        boolean bottomNavSupportedFragment = isBottomNavSupportedFragment();

        Menu menu = bottomNavigation.getMenu();
        DebugLogKt.logIfDogfood("log_tag", "show bottom navigation , getMaxItemCount : " + bottomNavigation.getMaxItemCount() +
                " , Menu size : " + menu.size() + ", bottomNavSupportedFragment : " + bottomNavSupportedFragment);
        if (menu.size() > 0 && bottomNavSupportedFragment) {
            if (!bottomTabShownEvent) {
                StringBuilder bottomNavTabTitles = new StringBuilder();
                CharSequence title;
                for (int i = 0; i < menu.size(); i++) {
                    if (i > 0) bottomNavTabTitles.append(", ");
                    title = menu.getItem(i).getTitle();
                    bottomNavTabTitles.append(ObjectsUtils.isNonNull(title) ? title.toString() : "");
                }
                DebugLogKt.logIfDogfood("log_tag", "First bottomTab shown event");
                DiscoveryAnalytics.trackBottomNavShown(bottomNavTabTitles.toString());
            }
            bottomTabShownEvent = true;
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            setBottomNavVisibility(false, bottomNavigation);
        }
    }

    /**
     * Re-enables the drawer and dialogs, shows the bar and selects the home tab, or the first tab
     * when there is none. Selecting through the bar calls onBottomNavItemSelected.
     */
    public void selectHomeTab() {
        MutableLiveData<Boolean> drawerEnabled = mainViewModel.getDrawerEnabled();
        Boolean enabled = Boolean.TRUE;
        drawerEnabled.setValue(enabled);
        mainViewModel.getDialogVisible().setValue(enabled);
        showBottomNavigation();
        bottomNavigation.setSelectedItemId(getBottomNavIndexOrFirst("home"));
    }

    /**
     * Keeps the bundle for the next navigateToBottomTab and selects the tab's position, which runs
     * the bar's selection listener.
     */
    public void selectTabWithBundle(String bottomNavId, Bundle data) {
        pendingBundle = data;
        int pos = getBottomNavIndexOrFirst(bottomNavId);
        bottomNavigation.setSelectedItemId(pos);
    }

    @Override
    public void onMarkerInfoClick(Marker marker) {

    }

    /**
     * Finds the first tab, among those the bar can show, whose id matches ignoring case; -1 when
     * there is none. Analytics gets the 1-based position (or -1) and the titles scanned up to the
     * match. Example: ids [home, money, insurance] and "MONEY" return 1, log 2 and list "Home,
     * Money".
     */
    int findBottomNavIndex(String tab) {
        StringBuilder navsString = new StringBuilder();
        List<TabData> navItems = session.getBottomNavItems();
        int index = -1;
        int max;

        if (navItems != null && !navItems.isEmpty()) {
            max = Math.min(navItems.size(), bottomNavigation.getMaxItemCount());
            for (int i = 0; i < max; i++) {
                final int finalI = i;
                DebugLogKt.logLazy("log_tag", () -> bottomTabDebugMessage(tab, finalI, navItems));
                if (i > 0) navsString.append(", ");
                navsString.append(navItems.get(i).getTitle());
                if (tab.equalsIgnoreCase(navItems.get(i).getId())) {
                    index = i;
                    break;
                }
            }
        } else {
            max = 0;
        }
        DiscoveryAnalytics.trackBottomNavTabsFilter(index >= 0 ? index + 1 : index, tab, max, navItems != null ? navItems.size() : 0, navsString.toString());
        return index;
    }

    /**
     * Opens the side menu, whose header is the rider's profile; the source goes to analytics.
     */
    public void openProfile(String source) {
        toggleDrawer(source);
    }

    /**
     * Analytics records only the opening of the drawer, not the closing.
     */
    public void toggleDrawer(String analyticsSection) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            ServiceAnalytics.trackSideMenuClicked(analyticsSection);
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Picture-in-picture window at 7:9, width to height.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Rational getPipAspectRatio() {
        return new Rational(7, 9);
    }

    public void onHomeTabSelected() {
        selectHomeTab();
    }

    public MainActivityViewModel getMainViewModel() {
        return mainViewModel;
    }

    /**
     * Request 1200 with result 1200 clears the saved card preference. Request 126 treats a scanned
     * code as a deep link, 569 records whether the QR web flow needs an active booking, and 2 is
     * the location-settings result. Everything else goes to the navigation controller. The
     * superclass and the payment manager, when its activity is ready, see every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1200:
                if (resultCode == 1200) {
                    session.setPaymentCardInPref(false);
                }
                break;
            case 126:
                if (ObjectsUtils.isNonNull(data)) {
                    String barCode = data.getStringExtra("key_captured_barcode");
                    if (ObjectsUtils.isNotEmpty(barCode))
                        DeepLinkHandler.handleDeepLinkString(this, barCode);
                }
                break;
            case 569:
                if (ObjectsUtils.isNonNull(data))
                    this.session.isActiveBookingRequired = data.getBooleanExtra("qr_booking_flow_data", false);
                break;
            case 2:
                primerCancelled = (resultCode == RESULT_CANCELED);
                locationTracker.handleActivityResult(data, resultCode);
                // Only a successful, non-finishing result continues the location flow and then
                // replays a stored deep link.
                if (resultCode == RESULT_OK && !isFinishing()) {
                    // GPS is enabled here, GPS polling is not required anymore.
                    locationTracker.setLocationPolling(false);
                    updateLocationFlow(false);
                    processStoredDeeplink();
                }
                break;
            default:
                navController.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        RazorpayManager razorpayManager = RazorpayManager.INSTANCE;
        if (razorpayManager.isActivityReady())
            razorpayManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The international flag is checked before the India flag, and at most one payments screen
     * opens per call. Each flag is cleared after navigating, so later profile responses do not
     * open it again.
     */
    private synchronized void finishSignupFlow() {
        if (dataManager.getCurrentBooking().addCardOnSignup()) {
            navigateToPayments(true, false);
            dataManager.getCurrentBooking().disableAddCardOnSignup();
        } else if (dataManager.getCurrentBooking().addCardOnSignupIndia()) {
            navigateToPayments(false, false);
            dataManager.getCurrentBooking().disableAddCardOnSignupIndia();
        }
    }

    /**
     * Back first closes an open drawer. A web screen in the host handles back itself, the money
     * dashboard returns to the home tab, and any other screen goes to the navigator; the default
     * back runs only if the navigator does not consume it.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            boolean shouldRunDefaultBack = true;

            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

            if (currentFragment instanceof NavHostContainerFragment) {
                Fragment navChild = currentFragment.getChildFragmentManager().findFragmentById(R.id.container);

                if (navChild instanceof WebFragment) {
                    ((WebFragment) navChild).handleBackPress();
                    shouldRunDefaultBack = false;
                } else if (navChild instanceof OlaMoneyDashboard) {
                    selectHomeTab();
                    shouldRunDefaultBack = false;
                } else {
                    shouldRunDefaultBack = true;
                    Log.d("FragmentCheck", "Current child fragment is NOT an instance of WebFragment");
                }
            }

            if (shouldRunDefaultBack && !mainViewModel.getNavigationPresenter().handleBack()) {
                super.onBackPressed();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreState must change the bundle before the superclass restores fragments from it.
        super.onCreate(restoreState(savedInstanceState));

        Intent intent = getIntent();
        isFromSplash = intent.getBooleanExtra("is_from_splash", false);

        // Enable analytics logging, if it is launched from splash screen.
        discoveryAnalytics = new DiscoveryAnalyticsKt();
        discoveryAnalytics.setLoggingEnabled(isFromSplash);

        DebugStateLogger.init();

        // The content binding has to exist before setupViewModels adds the drawer header through
        // it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_main);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The bar starts hidden and out of accessibility until tabs are built and a supporting
        // screen is shown.
        bottomNavigation.setVisibility(View.GONE);
        bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        bottomNavigation.setItemIconTintList(null);
        if (bottomNavigation != null) {
            bottomNavigation.setOnItemSelectedListener(this::onBottomNavItemSelected);
            bottomNavHeight = bottomNavigation.getHeight();
        }
        locationTracker = new LocationSettingsHandler(this);
        // The settings handler observes the activity lifecycle from here on.
        getLifecycle().addObserver(locationTracker);
        setupViewModels();
        initNavigation();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        RazorpayManager.INSTANCE.init(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationViewSub = findViewById(R.id.navigation_view_sub);

        disableNavScrollbar(navigationView);
        // The first window insets set the map padding and the side menu's top padding.
        bindDrawerInsets(drawerLayout, mainViewModel.mapPadding);
        observeOfferStrip();

        dataManager = ((OlaApp) getApplication()).getDataManager();
        session = CustomerSession.getInstance(getBaseContext());
        pipSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        session.wantToBeInPip(pipSupported);
        PipAnalytics.observePipCapability(pipSupported);
        initNavHostBinding();
        // While the session still needs the signup coordinates, every location is passed to
        // onSignupLocation until updateSignupCity detaches it.
        if (session != null && session.needsSignUpLatLongUpdate()) {
            LocationTracker.INSTANCE.currentLocation()
                .observe(this, signupLocationObserver);
        }
        // The low-GPS prompt check is skipped while a signup card step is pending.
        if (!needsSignupCard()) {
            checkLocationMode();
        }
        paymentSdk = new AppStartupManager(this, new DeviceInfoLite());
        paymentSdk.initOlaMoney(this, getString(R.string.dortarix_merchant_key_holder, getString(R.string.dortarix_merchant_gpay_key)));


        PaymentReactSdk.initialize(this, new WeakReference<>(PAYMENT_ANALYTICS_CALLBACK), new PaymentReactModuleBuildDependencyResolver());

        DortarixManager.init(this);
        new OlaMoneyBalanceLoader(this);
        NetworkTypeTracker.trackNetworkType("home_screen");

        RemoteConfigLoader.fetchRemoteConfig(this);
        setupDrawerListener();
        OLog.e("NewMainActivity created");

        AccessibilityUtils.setAccessibilityDescriptionRes(navigationView.getHeaderView(0), R.string.acc_view_profile);

        // App-level initialisers run last, after the navigation, payment and analytics setup
        // above.
        AppInitializer.INSTANCE.init(this);
    }

    @Override
    protected void onDestroy() {
        // The last pickup is saved after super.onDestroy, while the ride view model is still
        // referenced. The static host holders, observers and controller are then released.
        super.onDestroy();
        saveLastLocation();
        if (mapPresenter != null) {
            mapPresenter.refreshMap();
            mapPresenter = null;
        }
        navHostContainer = null;
        navHostOverlay = null;
        feedCallback = null;
        profileViewModel.getNavigationMenuLiveData().removeObservers(this);
        profileViewModel.getOfferStripLiveData().removeObservers(this);
        profileViewModel.getProfileLiveData().removeObservers(this);
        navController.clearPendingCallbacks();
        navController = null;
        OlaChat.INSTANCE.unsubscribe();
    }

    /**
     * Every key code is broadcast locally before the default handling, so screens can react to
     * back and other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent(Constants.BACK_PRESSED_RECEIVER_NAME)
            .putExtra(Constants.KEY_CODE_EXTRA, keyCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The new intent replaces the stored one, so later getIntent calls such as handleHistoryExtra
     * read its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        intent.getExtras();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stores the picture-in-picture state in the session and closes an open drawer on entering it;
     * the settings handler then checks the GPS state again.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode) {
        super.onPictureInPictureModeChanged(isInPipMode);
        session.setIsinPIPMode(isInPipMode);
        if (isInPipMode && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START); // closing side navigation when pip called
        }
        locationTracker.onGpsStateChanged(getBaseContext());
    }

    /**
     * Pending deep links and the history extra are processed only when a session exists with no
     * stored deep link; a stored link is replayed by processStoredDeeplink instead. The resumed
     * flag is set only after this pass.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        final CustomerSession customerSession = BookingRepository.getInstance().getDetailsLive().getValue();
        DebugLogKt.logLazy("temp_deeplink_log", () -> {
            return describeStoredDeeplink(customerSession);
        });

        if (customerSession != null && customerSession.getStoredDeeplink() == null) {
            processPendingDeeplink();
            handleHistoryExtra();
        }
        isActivityResumed = true;
    }

    /**
     * The first resume for a session without a loaded profile fetches the app, profile and asset
     * configs, marks the profile loaded and schedules one more profile refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        OLog.e("NewMainActivity resumed");

        CustomerSession customerSession = dataManager.getCurrentBooking();
        if (!customerSession.isProfileLoaded()) {
            String param[] = {"app_config", "profile_data", "asset_config"};
            ConfigFetcher.getInstance(getApplicationContext()).fetchConfigs(param);
            customerSession.setProfileLoaded(true);
            scheduleProfileRefresh();
        }
        profileViewModel.startObservingProfile();

        // Payment handlers are released and in-app messages requested on every resume.
        PaymentReactSdk.releaseHandlers();
        MoEInAppHelper.getInstance().showInApp(this);

        if (dataManager.getCurrentRide().getMetaEventEnabled()) {
            AppEventsLogger.activateApp(this.getApplication());
        }
    }

    /**
     * Builds the side panel, then shows the permission primer when this is the first time or
     * mandatory permissions are missing. With permissions in place it continues the location flow
     * and replays a stored deep link. The no-GPS observers registered here are removed and their
     * values cleared in onStop.
     */
    @Override
    protected void onStart() {

        profileViewModel.buildSidePanelItems();
        super.onStart();
        PermissionController permissionController = PermissionController.INSTANCE;
        boolean shouldShowFirstTimePrimer = permissionController.shouldShowFirstTimePrimer();
        if (shouldShowFirstTimePrimer || !permissionController.hasAppMandatoryPermissions()) {
            showPermissionPrimer(shouldShowFirstTimePrimer);
            HashMap<String, String> map = new HashMap<>();
            map.put("androidOs", DeviceInfo.getOsVersion());
            map.put("phone model", DeviceInfo.getPhoneModel());
            Analytics.logEvent("permission_primer_screen_shown", map);
        } else {
            updateLocationFlow(true);
            processStoredDeeplink();
        }
        CommunicationHub.setEnabled(true);
        CommunicationHub.setSession("side menu", CustomerSession.getSessionId());

        NoGpsState noGpsState = NoGpsState.INSTANCE;
        noGpsState.getLocationData().observe(this, this::observeSuggestedLocation);
        NoGpsViewModel.INSTANCE.navigationEvents().observe(this, this::handleNoGpsNavigation);
        noGpsState.getGpsEnabledData().observe(this, this::onLocationEnabled);
    }

    /**
     * Dismisses the primer, drops a pending runWhenResumed action, stops profile observation and
     * clears the shared no-GPS values, so a restart does not replay them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePermissionRequest();
        if (lifecycleObserver != null) {
            getLifecycle().removeObserver(this.lifecycleObserver);
            this.lifecycleObserver = null;
        }
        profileViewModel.stopObservingProfile();
        NoGpsState noGpsState = NoGpsState.INSTANCE;
        noGpsState.getLocationData().removeObservers(this);
        noGpsState.getLocationData().setValue(null);

        NoGpsViewModel.INSTANCE.navigationEvents().removeObservers(this);
        NoGpsViewModel.INSTANCE.navigationEvents().setValue(null);

        noGpsState.getGpsEnabledData().removeObservers(this);
        noGpsState.getGpsEnabledData().setValue(null);
    }

    /** Called by the track ride screen when it stops: it is no longer shown in picture-in-picture. */
    public void onTrackRideStopped() {
        session.setIsinPIPMode(false);
    }

    /**
     * Enters picture-in-picture only when the device supports it, the session allows it and the
     * ride flow is valid, location is on, allocation or track ride is in the stack, and
     * picture-in-picture was enabled at ride start. API 26 and later pass the 7:9 ratio. Any
     * exception is reported to analytics with its stack trace.
     */
    @Override
    public void onUserLeaveHint() {
        try {
            if (pipSupported && session.doesWantToBeInPip() && session.isValidPipFlow() &&
                StringUtils.isLocationEnabled(getBaseContext()) && isBookingOrTrackRide() && session.isPipEnabledFromRideStart()) {
                int sdk = Build.VERSION.SDK_INT;
                String source = navController.contains(BookingAllocationFragment.class) ? "BookingAllocation" : "TrackRide";
                PipAnalytics.trackPipCalled(source, session.getBookingId());
                if (sdk >= Build.VERSION_CODES.O) {
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(getPipAspectRatio()).build());
                } else {
                    enterPictureInPictureMode();
                }
            }
        } catch (Exception e) {
            HashMap<String, String> crashMap = new HashMap<>();
            crashMap.put("Exception message", e.getMessage());
            crashMap.put("Stacktrace", Log.getStackTraceString(e));
            PipAnalytics.trackPipException(crashMap);
        }
    }

    /**
     * Dismissing the primer asks the settings handler for location without the primer flag.
     */
    @Override
    public void onPrimerDismissed() {
        locationTracker.requestLocation(false);
    }

    /**
     * Shows or hides the bar and sets the container's bottom margin to match: the bar height when
     * shown, 0 when hidden. Only FrameLayout and RelativeLayout parameters are changed.
     */
    @Override
    public void setBottomNavVisibility(boolean isBottomNavEnabled, View containerView) {
        if (isBottomNavEnabled) {
            showBottomNavigation();
            if (containerView != null) {
                ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                    params.bottomMargin = getBottomNavHeight();
                    containerView.setLayoutParams(params);
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    params.bottomMargin = getBottomNavHeight();
                    containerView.setLayoutParams(params);
                }
            }
        } else {
            hideBottomNavigation();
            if (containerView != null) {
                ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerView
                        .getLayoutParams();
                    params.bottomMargin = 0;
                    containerView.setLayoutParams(params);
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerView
                        .getLayoutParams();
                    params.bottomMargin = 0;
                    containerView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * The web page opens only through the PWA token check, which calls openWebDeeplink.
     */
    public void openWebDeeplinkWithParams(Bundle params, String category, String triggerSource) {
        PwaNavigator.openPwaWithTokenCheck(this, "web_deeplink", () -> openWebDeeplink(category, triggerSource, params));
    }

    /**
     * Width of the secondary navigation view; 0 until it has been laid out.
     */
    @Override
    public int getDrawerWidth() {
        return findViewById(R.id.navigation_view_sub).getWidth();
    }

    /**
     * Only "BBPS", ignoring case, navigates; any other target is ignored.
     */
    @Override
    public void navigateTo(String url, Bundle bundle) {
        if ("BBPS".equalsIgnoreCase(url)) {
            navController.navigateWithBundle(NavDestination.BBPS_FRAGMENT, bundle);
        }
    }

    /**
     * Hides the bar and removes it from accessibility.
     */
    public void hideBottomNavigation() {
        DebugLogKt.logIfDogfood("log_tag", "hideBottomNavigation");
        if (bottomNavigation != null) {
            bottomNavigation.setVisibility(View.GONE);
            bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }
}
