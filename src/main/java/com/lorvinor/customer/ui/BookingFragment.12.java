package com.lorvinor.customer.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressResolver;
import com.lorvinor.customer.analytics.BookingAnalytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.TraceConfig;
import com.lorvinor.customer.app.exceptions.MysteriousParentException;
import com.lorvinor.customer.booking.CabInfoEvent;
import com.lorvinor.customer.booking.category.BaseCategory;
import com.lorvinor.customer.booking.category.BookingAction;
import com.lorvinor.customer.booking.category.MapHost;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.confirmation.ui.ConfirmationFragment;
import com.lorvinor.customer.confirmation.ui.OfflineConfirmationFragment;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.mapping.LocationMapper;
import com.lorvinor.customer.mapping.MapCenterProvider;
import com.lorvinor.customer.model.BookingDetails;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryCard;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CountryDetails;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.DropSuggestionsResponse;
import com.lorvinor.customer.model.FrequentDrop;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PickupPoint;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.SessionConfig;
import com.lorvinor.customer.model.ZoneBoundaryInfo;
import com.lorvinor.customer.model.ride.RideRequest;
import com.lorvinor.customer.network.NetworkEvent;
import com.lorvinor.customer.retry.RetryResult;
import com.lorvinor.customer.ui.events.CityChangedEvent;
import com.lorvinor.customer.ui.profile.ProfileSelection;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchCallback;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.DeepLinkLauncher;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import n1.lib.common.home.banner.BannerData;
import n1.lib.common.home.banner.BannerTracker;
import n2.util.Maybe;
import v2.booking.alert.BookingAlert;
import v2.foodpanda.entry.session.FoodPandaSession;
import v2.foodpanda.launch.FoodPandaIntentBuilder;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.utils.ValueUtils;
import quanolor.utils.Safe;

public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler,
        AddressResolver.AddressCallback, MapHost, SearchCallback, BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileSelectListener, TabManager.TabSelectionListener,
        Observer<Location>, BookingProfileSelectionFragment.SkipListener {
    public static final String TAG = BookingFragment.class.getSimpleName();
    public static int refreshIntervalSeconds = 5;
    /**
     * Derived from refreshIntervalSeconds and recomputed whenever a cab-info event changes it. For
     * example, 5 seconds gives 5000 ms.
     */
    private static int refreshIntervalMillis = BookingFragment.refreshIntervalSeconds * 1000;
    private Marker pickupMarker;
    private LocationData pickupLocation;
    private boolean isPickupPending;
    private LocationData dropLocation;
    private int cabInfoEventSource;
    private int bottomPanelHeight;
    private ZoneController zoneManager;
    private boolean trackSubPanelMapMoves;
    private AppComponent appSession;
    private String cityName;
    private SingleLineSnackBar snackBar;
    private int snackBarOffset;
    private int mapPaddingBottom;
    private BottomFragment bottomFragment;
    private boolean isFirstLoad;
    private Tooltip.e_2 tooltip;
    private AlertDialog alertDialog;
    private CabRefreshController cabRefreshController;
    private CategoryConfig selectedCategory;
    private boolean panelInitialized;
    private BookingDetails bookingDetails;
    private FrameLayout searchContainer;
    private BookingAnalytics analyticsTracker;
    private SearchPanel searchPanel;
    private MapHelper mapHelper;
    private SearchPanel offlineSearchPanel;
    private MapController mapController;
    public SharedPreferences preferences;
    private RideRequest rideRequest;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private Handler uiHandler;
    private BookingResponse cabInfo;
    private boolean dropSuggestionsRequested;
    private long lastDropRequestTime;
    private BottomSheetDialog bottomSheetDialog;
    int bookingState;
    private boolean isActivityPaused;
    private FoodPandaSession foodPandaSession;
    private MapCenterProvider mapCenterProvider;
    private boolean isFoodPandaAvailable;
    private LocationMapper locationMapper;
    private LatLng pickupLatLng;
    private boolean isDropLocationSet;
    private View noLocationSearchPanel;
    /**
     * Delay in milliseconds before the drop-suggestion message is delivered.
     */
    private int dropSuggestionDelay = 2000;
    private String currentAddressTag = "";
    private List<Marker> markers = new ArrayList<>();
    private CameraAnimationCallback cameraAnimationCallback = new CameraAnimationCallback();
    private String pickupAddressText = "";
    private String deepLinkSource;
    int zoneId;
    private Runnable cabRefreshRunnable;
    private ResponseCallback pickupResponseCallback;
    private ResponseCallback dropSuggestionsCallback;
    private View.OnClickListener panelClickListener;
    int panelHeight;

    /**
     * Applies a cab-info event. It stores the refresh interval and city, logs booking analytics
     * once per session, triggers a one-time drop-suggestion request, and handles a city change. It
     * always updates the stored flow flag and default city, and always handles a pending deep
     * link.
     */
    private void onCabInfoReceived(CabInfoEvent event) {
        refreshIntervalSeconds = event.refreshIntervalSeconds;
        refreshIntervalMillis = refreshIntervalSeconds * 1000;
        cityName = event.city;
        if (cityName != null) {
            // City tagging and the booking-screen analytics run only once per session. The session
            // flag is set here, so later cab-info events skip this block.
            if (!appSession.getSessionConfig().isCityTaggedForEvents()) {
                analyticsTracker.setCity(cityName);
                appSession.getUserInfo().setCity(cityName);
                CountryDetails countryDetails = this.cabInfo.countryDetails;
                String countryCode = countryDetails == null ? "" : countryDetails.countryCode;
                appSession.getUserInfo().setCountry(countryCode);
                appSession.getSessionConfig().setCityTaggedForEvents(true);
                appSession.getUserInfo().getUserLocation();
                DeviceInfo.getInstance(getContext()).getDeviceType();
                BookingResponse cabInfo = this.cabInfo;
                boolean hasEta = cabInfo != null && cabInfo.getEtaHashMap() != null;
                if (event.hasZoneInfo) {
                    CategoryConfig selectedCategory = this.selectedCategory;
                    if (selectedCategory != null && selectedCategory.getCategoryPickupList() != null
                            && this.selectedCategory.getCategoryPickupList().size() > 0) {
                        BookingResponse currentCabInfo = this.cabInfo;
                        if (currentCabInfo != null && currentCabInfo.isNotEmpty()) {
                            ZoneBoundaryInfo zoneBoundaryInfo = this.cabInfo.getZoneBoundaryInfo();
                            if (zoneBoundaryInfo != null) {
                                zoneId = zoneBoundaryInfo.getZoneId();
                            }
                        }
                    }
                }
                HashMap<String, CategoryCard> cardDataMap = event.cardDataMap;
                // true when any category in the map carries card data
                boolean hasCardData;
                // Sets hasCardData to true as soon as one entry has a non-null value whose
                // cardData is non-null. A null map, an empty map, or entries without card data all
                // fall through to false.
                cardCheck: {
                    scan: {
                        if (cardDataMap != null) {
                            Iterator<Map.Entry<String, CategoryCard>> iterator = cardDataMap.entrySet()
                                    .iterator();
                            CategoryCard value;
                            do {
                                if (!iterator.hasNext()) {
                                    break scan;
                                }
                                value = iterator.next().getValue();
                            } while (value == null || value.cardData == null);
                            hasCardData = true;
                            break cardCheck;
                        }
                    }
                    hasCardData = false;
                }
                analyticsTracker.logZoneInfo(zoneId, hasEta, hasCardData);
                if (TraceConfig.isEnabled("Cabinfo Response")) {
                    analyticsTracker.logCabInfoResponse(this.cabInfo, cabInfoEventSource);
                }
                BaseCategory category = findCategory(this.cabInfo.getResponseCategory());
                String[] addresses = getPickupDropAddresses();
                analyticsTracker.logBookingScreen(this.cabInfo, category, isFirstLoad, getBookingMode(), addresses[0],
                        addresses[1], isFoodPandaAvailable);
                analyticsTracker.flush();
            }
            // Drop suggestions are requested at most once. The flag is set even when no last
            // location exists, so a missing location at this point means no request is made from
            // here later.
            if (!dropSuggestionsRequested) {
                Location location = appSession.getLastLocation();
                if (location != null) {
                    // Records when drop suggestions were last requested, before the request is
                    // sent.
                    lastDropRequestTime = System.currentTimeMillis();
                    // The session gets only a weak reference to the callback. The
                    // dropSuggestionsCallback field is what keeps it reachable until the response
                    // arrives.
                    appSession.requestDropSuggestions(new WeakReference<ResponseCallback>(dropSuggestionsCallback),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "DROP",
                            "", false, TAG, this.cabInfo.getResponseCategory());
                }
                dropSuggestionsRequested = true;
            }
            // The zone view is reset when no zone view is shown, or when the pickup has moved
            // outside the current zone.
            if (!isZoneViewShown() || !zoneManager.containsLocation(pickupLocation.getLatLng())) {
                resetZoneView();
            }
            BaseCategory category = findCategory(this.selectedCategory.getId());
            if (category != null) {
                updateFoodPandaAvailability(category.getState().getCabInfo());
            }
            // On a city change, the surcharge map is cleared before CityChangedEvent is posted and
            // zones are refreshed. Listeners therefore never see the previous city's surcharges.
            if (isCityChanged(cityName)) {
                appSession.getSessionConfig().clearCategorySurchargeMap();
                EventBus.getDefault().b(new CityChangedEvent());
                refreshZones();
                if (findCategory("shuttle") != null) {
                    loadShuttleData();
                }
                if (ValueUtils.isNotBlank(pickupAddressText)) {
                    updatePickupAddress();
                }
                onCityChanged(cityName);
            }
        }
        analyticsTracker.setPickupAddress(pickupAddressText);
        // is_green_flow is written on every cab-info event, even when the event has no city.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_green_flow", event.greenFlow).apply();
        String savedCity = preferences.getString("city", "");
        // The stored city is replaced only when it is empty or "unknown" (case-insensitive) and
        // the event supplies a default. A city that is already known is never overwritten here.
        if ((TextUtils.isEmpty(savedCity) || savedCity.equalsIgnoreCase("unknown")) && event.defaultCity != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("city", event.defaultCity);
            editor.apply();
        }
        String responseTag = event.responseTag;
        DeepLinkLauncher.handlePendingLink(mainActivity);
    }

    /**
     * Food Panda counts as available only if some cab category has the id "food_panda". A null
     * response or an empty category list leaves it unavailable.
     */
    private void updateFoodPandaAvailability(BookingResponse response) {
        if (response != null && ValueUtils.hasItems(response.getCabCategories())) {
            for (CategoryConfig category : response.getCabCategories()) {
                if ("food_panda".equals(category.getId())) {
                    isFoodPandaAvailable = true;
                    return;
                }
            }
        }
        isFoodPandaAvailable = false;
    }

    @Override
    public void setSearchPanel(SearchPanel panel) {
        if (panel != null) {
            searchContainer.removeAllViews();
            // In offline mode the offline panel is installed instead of the one passed in. A null
            // panel leaves the current search panel unchanged.
            if (isOfflineMode()) {
                this.searchPanel = offlineSearchPanel;
            } else {
                this.searchPanel = panel;
            }
            LocationData data = pickupLocation;
            if (data != null) {
                LocationData panelLocation = locationMapper.toPanelLocation(data);
                this.searchPanel.setPickupLocation(panelLocation, false);
            }
            dropLocation = getDropLocationData();
            if (this.searchPanel != null && dropLocation != null) {
                AppLogger.debug("Drop Sync : setting drop location to category");
                // Drop sync is enabled only when a drop location exists, and the drop is pushed
                // without the second flag that the pickup call also passes as false.
                this.searchPanel.setDropSyncEnabled(true);
                this.searchPanel.setDropLocation(dropLocation, false);
            }
            // A view can have only one parent. The passed panel's content view is detached and
            // logged before any panel view is added, because addView would otherwise throw.
            if (panel.getContentView().getParent() != null) {
                AppLogger.logException(new MysteriousParentException(),
                        "searchView's mysterious parent : " + panel.getContentView().getParent() + " SearchContainer " + searchContainer);
                ((ViewGroup) panel.getContentView().getParent()).removeView(panel.getContentView());
            }
            SearchPanel currentPanel = this.searchPanel;
            if (currentPanel != null) {
                searchContainer.addView(currentPanel.getContentView());
                // Places the search panel between the notification view and the
                // move-to-user-location button in accessibility traversal order.
                this.searchPanel.setAccessibilityTraversalAfter(R.id.notification_view);
                this.searchPanel.setAccessibilityTraversalBefore(R.id.button_move_to_user_location);
            }
        }
    }

    @Override
    public void onLocationUpdated(LocationData data) {
        // The Food Panda entry appears only when it is available, the screen is online, and no
        // confirmation is showing. In every other case it is hidden.
        if (isFoodPandaAvailable && !isOfflineMode() && !isConfirmationShown()) {
            bottomFragment.showFoodPandaEntry(data);
        } else {
            bottomFragment.hideFoodPandaEntry();
        }
    }

    @Override
    public void showCategoryFragment(Fragment fragment, String categoryId) {
        if (isEmbeddedCategory(categoryId)) {
            showInlineFragment(fragment, bookingDetails);
        } else {
            replaceSubPanel(fragment);
        }
    }

    @Override
    public void onProfileSelected(ProfileSelection selection) {
        if (!handleProfileSelection(selection)) {
            BaseCategory category = findCategory(selectedCategory.id);
            if (category != null) {
                category.applyProfile(category.selectedProfile);
            }
        }
    }

    @Override
    public void showConfirmation(RideRequest rideRequest, ConfirmationResponse confirmation, String categoryId) {
        this.rideRequest = rideRequest;
        BaseCategory category = findCategory(categoryId);
        // A scheduled ride (not ride-now) in offline mode shows no confirmation. rideRequest is
        // still stored before returning.
        if (!this.rideRequest.isRideNow() && isOfflineMode()) {
            return;
        }
        if (isEmbeddedCategory(categoryId)) {
            if (category != null) {
                showInlineFragment(ConfirmationFragment.newInstance(categoryId, confirmation), bookingDetails);
            }
        } else {
            SessionConfig config = appSession.getSessionConfig();
            if (config != null) {
                config.getCityBaseCarModelDetails(categoryId);
            }
            // Offline mode uses the offline confirmation fragment, and this is logged separately.
            if (isOfflineMode()) {
                analyticsTracker.logOfflineConfirmation(categoryId);
                replaceSubPanel(OfflineConfirmationFragment.newInstance(categoryId, confirmation));
            } else {
                replaceSubPanel(ConfirmationFragment.newInstance(categoryId, confirmation));
            }
        }
    }

    @Override
    public void showFragmentIfOnline(Fragment fragment) {
        // The fragment is shown only when the network is available and the map is ready. Otherwise
        // the request is dropped without notice.
        if (NetworkUtils.isNetworkAvailable(mainActivity.getApplicationContext()) && mapController.isMapReady()) {
            mainActivity.showFragment(fragment);
        }
    }

    @Override
    public void showBottomSheet(View view, DialogInterface.OnDismissListener listener) {
        if (view != null) {
            // The view is detached from any previous parent before being set as the sheet content.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheetDialog.setContentView(view);
            // A null listener leaves any dismiss listener set by an earlier call in place.
            if (listener != null) {
                bottomSheetDialog.setOnDismissListener(listener);
            }
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onCategorySelected(CategoryConfig category) {
        this.selectedCategory = category;
        MainActivity activity = mainActivity;
        if (activity != null) {
            activity.setSelectedCategoryId(this.selectedCategory.id);
        }
    }

    public void showRetryFragment(AbstractRetryFragment fragment) {
        // Does nothing unless the fragment is both added and resumed. Before the retry fragment is
        // added, cab refresh stops, zones and their snack bar are cleared, and the search panel
        // and FAB are hidden.
        if (isAdded() && isResumed()) {
            cabRefreshController.stop();
            ZoneController zoneController = zoneManager;
            if (zoneController != null) {
                zoneController.clearZones();
                zoneManager.hideSnackBar();
            }
            setPanelMode(-1);
            searchContainer.setVisibility(View.INVISIBLE);
            setFabVisibility(false);
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            // No animations are used. Adding to the back stack lets a back press remove the retry
            // fragment.
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction.b(R.id.auxiliary_fragment_container, fragment, "retry_fragment");
            transaction.addToBackStack(null);
            transaction.a();
            childFragmentManager.p();
        }
    }

    public void updateRetryFragment(RetryResult result) {
        // Results are delivered only while the retry fragment is attached. Otherwise they are
        // ignored.
        if (getChildFragmentManager().findFragmentByTag("retry_fragment") != null) {
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag("retry_fragment")).updateResult(result);
        }
    }

    private void setPickupPoint(PickupPoint pickupPoint) {
        if (pickupPoint != null) {
            // The pickup is rebuilt from the pickup point with an empty tag, and the camera then
            // follows it. A null point changes nothing.
            pickupLocation = new LocationData("", pickupPoint.getLatLng(), pickupPoint.getPickupPointName(), false);
            moveCameraTo(pickupLocation.getLatLng());
        }
    }

    @Override
    public LatLng adjustLatLng(LatLng latLng) {
        return mapCenterProvider.adjust(latLng);
    }

    @Override
    public void setPickupLatLng(LatLng pickupLatLng, boolean pending) {
        this.pickupLatLng = pickupLatLng;
        // The camera state is recomputed from the new pickup position and pending flag.
        isPickupPending = pending;
        updateCameraState();
    }

    @Override
    public boolean showMultipleBookingDialogIfNeeded(BookingAction action) {
        boolean showDialog = Safe.call(() -> appSession.getSessionConfig().showMultipleBookingDialog()).orDefault(false);
        BookingAlert alert = Safe.call(() -> cabInfo.mBookingAlert).orDefault(null);
        // The dialog is shown only when the session flag is on, the alert has at least one action,
        // and no booking is in progress. A true return means the dialog now owns the action, and
        // proceed runs only if the user picks continue.
        if (showDialog && alert != null && ValueUtils.hasItems(alert.actions) && !isBookingInProgress()) {
            showMultipleBookingDialog(action, alert);
            // Counted only when the dialog was actually shown.
            appSession.getSessionConfig().incMultipleBookingDialogShownCount();
            return true;
        }
        return false;
    }

    private void showMultipleBookingDialog(BookingAction action, BookingAlert alert) {
        SessionConfig config = appSession.getSessionConfig();
        String header;
        String message;
        // Blank alert text falls back to string resources. The session config texts are used only
        // when there is no alert at all.
        if (alert != null) {
            if (ValueUtils.isNotBlank(alert.header)) {
                header = alert.header;
            } else {
                header = getString(R.string.ride_later_alert_header_fallback);
            }
            if (ValueUtils.isNotBlank(alert.message)) {
                message = alert.message;
            } else {
                message = getString(R.string.ride_later_alert_msg_fallback);
            }
        } else {
            header = config.getMultipleBookingDialogHeader();
            message = config.getMultipleBookingDialogText();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                .inflate(R.layout.dailog_concurrent_booking, null, false);
        builder.b(view);
        alertDialog = builder.a();
        // Empty header or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(header)) {
            ((TextView) view.findViewById(R.id.header)).setText(header);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.text)).setText(message);
        }
        TextView continueButton = (TextView) view.findViewById(R.id.continue_booking);
        TextView trackButton = (TextView) view.findViewById(R.id.track_ride);
        // actionCount is 0 when the alert or its action list is null. Buttons take labels from the
        // first two actions. For example, with one action, continue uses actions[0] and track
        // falls back to "TRACK_RIDE".
        int actionCount = Maybe.of(alert).map(bookingAlert -> {
            return bookingAlert.actions;
        }).map(actions -> {
            return actions.size();
        }).orElse(0);
        if (actionCount > 0) {
            continueButton.setText(alert.actions.get(0).label);
        }
        if (actionCount > 1) {
            trackButton.setText(alert.actions.get(1).label);
        }
        continueButton.setOnClickListener(clicked -> {
            handleMultipleBookingAction(actionCount > 0 ? alert.actions.get(0).action : "CONTINUE_BOOKING", alert, action);
            alertDialog.dismiss();
        });
        trackButton.setOnClickListener(clicked -> {
            handleMultipleBookingAction(actionCount > 1 ? alert.actions.get(1).action : "TRACK_RIDE", alert, action);
            alertDialog.dismiss();
        });
        // Touching outside does not dismiss the dialog, so one of the two buttons decides the
        // outcome.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The dialog type is "ride_in_progress" when there is no alert and
        // "ride_scheduled_already" otherwise.
        analyticsTracker.logMultipleBookingDialogShown(selectedCategory, alert == null ? "ride_in_progress" : "ride_scheduled_already");
    }

    /**
     * Unknown actions do nothing except log "NA". Ride details receive category and booking id
     * only when an alert exists.
     */
    private void handleMultipleBookingAction(String action, BookingAlert alert, BookingAction bookingAction) {
        String eventAction;
        switch (action) {
            case "CONTINUE_BOOKING":
                bookingAction.proceed();
                eventAction = "continue";
                break;
            case "TRACK_RIDE":
                openTrackRide(alert);
                eventAction = "track_ride";
                break;
            case "RIDE_DETAILS":
                Intent intent = new Intent(getContext(), BillingDetailsActivity.class);
                if (alert != null) {
                    intent.putExtra("car_category", alert.carCategory);
                    intent.putExtra("booking_id", alert.bookingId);
                }
                getActivity().startActivity(intent);
                eventAction = "ride_details";
                break;
            default:
                eventAction = "NA";
                break;
        }
        analyticsTracker.logMultipleBookingAction(selectedCategory, eventAction, alert == null ? "ride_in_progress" : "ride_scheduled_already");
    }

    public void showBanner(BannerData banner, BannerTracker tracker) {
        // Nothing is shown when snack bars are not allowed or the banner is null.
        if (isSnackBarAllowed() && banner != null) {
            snackBar.setPanelClickListener(new SingleLineSnackBar.PanelClickListener() {
                @Override
                public void onPanelClicked() {
                    tracker.onClicked();
                    if (ValueUtils.isNotBlank(banner.getDeepLink())) {
                        Uri uri = Uri.parse(banner.getDeepLink());
                        DeepLinkLauncher.open(BookingFragment.this.getActivity(), uri);
                    }
                }

                @Override
                public void onCloseClicked() {
                    tracker.onDismissed();
                    BookingFragment.this.setSnackBarVisible(false);
                    // Closing the banner removes its offset and restores the map padding to
                    // mapPaddingBottom.
                    BookingFragment.this.snackBarOffset = 0;
                    BookingFragment fragment = BookingFragment.this;
                    fragment.updateMapPadding(fragment.mapPaddingBottom);
                }
            });
            snackBar.show(banner.getMessage(), banner.getCtaText(), banner.getIconUrl());
            tracker.onShown();
            snackBar.setScreenName(TAG);
            // The snack bar becomes visible only while the bottom panel is visible.
            if (bottomFragment.isPanelVisible()) {
                setSnackBarVisible(true);
            }
        }
    }

    /**
     * Frequent drops are applied only if the coordinates they were requested for lie within 500.0
     * of the current pickup. When the response lacks "lat" or "lng", the distance defaults to
     * 1000.0, so those suggestions are always discarded.
     */
    private void processDropSuggestions(DropSuggestionsResponse response) {
        List<BaseCategory> categories = getCategories();
        ArrayList<FrequentDrop> mFrequentDropsList = response.mFrequentDropsList;
        Map<String, String> origRequestParams = response.origRequestParams;
        // distance between the location the suggestions were requested for and the current pickup
        double distanceFromRequest = origRequestParams != null && origRequestParams.containsKey("lat")
                && origRequestParams.containsKey("lng")
                ? GeoUtils.distanceBetween(new LatLng(Double.parseDouble(origRequestParams.get("lat")),
                Double.parseDouble(origRequestParams.get("lng"))), pickupLocation.getLatLng()) : 1000.0;
        if (categories != null && mFrequentDropsList != null && !mFrequentDropsList.isEmpty() && distanceFromRequest < 500.0) {
            analyticsTracker.logFrequentDropsCount(mFrequentDropsList.size());
            for (BaseCategory category : categories) {
                AppLogger.info("DROP PANEL : Category :" + category.getClass().getName());
                int dropSuggestionCount = response.dropSuggestionCount;
                // A count of 0 from the response means "not set" and becomes 3, so each category
                // gets at most three suggestions unless the response says otherwise.
                if (dropSuggestionCount == 0) {
                    dropSuggestionCount = 3;
                }
                category.setFrequentDrops(mFrequentDropsList, dropSuggestionCount);
            }
            // Message 2002 carries the category list and is delivered after dropSuggestionDelay
            // milliseconds, 2000 by default, which is two seconds after processing.
            Message message = Message.obtain();
            message.what = 2002;
            message.obj = categories;
            messageHandler.sendMessageDelayed(message, dropSuggestionDelay);
        }
    }

    public void launchFoodPanda(Activity activity, String deepLink) {
        FoodPandaIntentBuilder builder = new FoodPandaIntentBuilder();
        builder.setToken(foodPandaSession.getToken());
        builder.setSource("Booking");
        builder.setConfig(SessionConfig.getInstance(activity.getApplicationContext()).getFoodPandaConfigData());
        builder.setUserId(foodPandaSession.getUserId());
        // The location at index 0 of the search panel is passed as the Food Panda location.
        builder.setLocation(searchPanel.getLocationAt(0));
        builder.build().launch(activity, deepLink);
    }

    public String getPreferredPointTag(int type) {
        // Type 0 maps to the pickup tag, and every other value maps to the drop tag.
        return type == 0 ? "PreferredPickup" : "PreferredDrop";
    }

    @Override
    public void onMapLoaded() {}

    public void onEventMainThread(NetworkEvent event) {}

    public class SubPanelMapMovedCallback implements MapMovedCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            // Reacts only while sub-panel tracking is on and the sub-panel container currently
            // holds a BookingFragment.
            if (BookingFragment.this.trackSubPanelMapMoves && BookingFragment.this.getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                BookingFragment.this.onSubPanelMapMoved();
            }
        }
    }

    public class ZoneRefreshMapMovedCallback implements MapMovedCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            BookingFragment.this.refreshZones();
        }
    }

    static class BookingCountDownTimer extends CountDownTimer {
        public BookingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {}

        @Override
        public void onTick(long millisUntilFinished) {}
    }

    /**
     * Tracks whether a camera animation started through start() is still running. Both callbacks
     * clear the flag.
     */
    private class CameraAnimationCallback implements GoogleMap.CancelableCallback {
        private boolean animating;

        @Override
        public void a() {
            animating = false;
        }

        @Override
        public void b() {
            animating = false;
            // The pickup marker is settled only when the search panel's selected field is 1.
            if (BookingFragment.this.searchPanel.getSelectedField() == 1) {
                BookingFragment fragment = BookingFragment.this;
                fragment.onPickupMarkerSettled(fragment.pickupMarker);
            }
        }

        /**
         * Sets the animating flag and returns this instance so it can be passed straight to the
         * camera call.
         */
        public GoogleMap.CancelableCallback start() {
            animating = true;
            return this;
        }

        public boolean isAnimating() {
            return animating;
        }
    }

    public enum TransitionSource {
        FROM_CANCEL,
        FROM_DIALOG,
        TO_TRACKRIDE,
        LAUNCH_SCREEN
    }
}
