/*
 * Shows the ride's way points as two lists and lets the rider add, swap, delete and reorder the
 * pending stops, while the map shows markers and a route from the pickup. onCreate reads the
 * intent extras and splits allWayPoints into reachedWayPoints and pendingWayPoints. Every edit
 * rebuilds allWayPoints as reached followed by pending, redraws the markers and calls fetchRoute.
 * fetchRoute sends the request, and its callback stores the polyline and calls fitMapToRoute,
 * which draws the route once the camera moves. Stop selection runs through EventBus to a
 * SearchFragment, and forwardExitResult writes the chosen place back into pendingWayPoints.
 * Confirming returns or saves the filled stops.
 */
package yoda.waypoints.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.map.MapCallbacks;
import com.lorvinor.customer.map.MapClickListener;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.MarkerAnimation;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.ui.NavigationCallbacks;
import com.lorvinor.customer.ui.SearchFragment;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.ixtatix.progressdialog.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

import yoda.analytics.AnalyticsTracker;
import yoda.extensions.ScreenTracker;
import yoda.waypoints.route.RouteOverlayController;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.waypoints.adapter.DropAddressAdapter;
import yoda.waypoints.adapter.StopsAdapter;
import yoda.waypoints.model.WayPointsRoute;
import yoda.waypoints.model.DirectionsData;
import yoda.waypoints.model.WayPointsDetails;

import com.ixtatix.network.ResponseCallback;

import org.parceler.Parcels;

import yoda.utils.StringUtils;

/**
 *  Activity class for the way point screen. Here the Stop list and Drop list are displayed. For any
 *  change in the way point, it fetches the route for the way points and displays the
 *  path in map.
 *
 *  Listeners:
 *  1. Listener interface for the stops adapter.
 *  2. Listener interfaces for the map call backs.
 */

public class WayPointsActivity extends AppCompatActivity implements MapReadyListener, NavigationCallbacks,
        MarkerClickListener, MapCallbacks, MapClickListener, StopsAdapter.Listener {

    // Bundle key storing the way point list.
    public static final String WAY_POINTS = "way_points";
    // Tag for the search fragment.
    private static final String SEARCH_FRAGMENT = "SEARCH_FRAGMENT";
    // Tag key for new way point update.
    private static final String WP_KEY = "way_points_";
    /**
     * Toolbar row; its height is part of the top padding that calculateTopPanelHeight gives the
     * map.
     */
    private RelativeLayout toolbar;
    private RecyclerView stopsRecyclerView;
    private RecyclerView dropAddressRecyclerView;
    private StopsAdapter stopsAdapter;
    /**
     * Built only when reached stops exist, so it stays null otherwise and every use checks for
     * null.
     */
    private DropAddressAdapter dropAddressAdapter;
    private FrameLayout stopsCardView;
    private TextView confirmButton;
    private TextView waitingTimeView;
    private View pickupLineView;
    private View emptyView;
    private ConstraintLayout bottomPanel;
    private MapController mapManager;
    /**
     * Reached stops followed by pending stops, rebuilt after each edit; fetchRoute, fitMapToRoute
     * and redrawStopMarkers all read it, so it must be rebuilt before they run.
     */
    private ArrayList<LocationData> allWayPoints = new ArrayList<>();
    private ArrayList<LocationData> reachedWayPoints = new ArrayList<>();
    /**
     * The same list object is handed to StopsAdapter, so changes made here and in the adapter are
     * seen by both; it can hold placeholder stops from createEmptyStop.
     */
    private ArrayList<LocationData> pendingWayPoints = new ArrayList<>();
    /**
     * Set only when both pickup extras are non-zero, so it may stay null.
     */
    private LatLng pickupLatLng;
    private String pickupAddress;
    private String categoryId;
    private TextView pickupAddressView;
    String source;
    /**
     * Encoded overview polyline from the last successful route response; it is cleared to null
     * before each new request so a stale route is not drawn.
     */
    private String routePolyline;
    private RouteOverlayController routeOverlay;
    private Marker pickupMarker;
    /**
     * Markers follow the order of allWayPoints but skip entries without coordinates or address, so
     * their indexes can be fewer than the list's.
     */
    private List<Marker> stopMarkers = new ArrayList<>();
    /**
     * Upper bound on reached plus pending entries used when deciding whether to append a
     * placeholder stop; defaults to 2 without configuration.
     */
    int maxWayPoints;
    private FragmentManager fragmentManager;
    /**
     * Pending-list index the user tapped; forwardExitResult replaces the entry at this index with
     * the search result.
     */
    int selectedStopIndex;
    private DialogHelper2 dialogHelper;
    protected CustomerSession appDataManager;
    private AppComponent appComponent;
    /**
     * Created lazily on the first fetchRoute call.
     */
    private LocationService directionsService;

    // Callback to handle the route API response
    private ResponseCallback<DirectionsData, HttpsErrorCodes> responseCallback = new ResponseCallback<DirectionsData, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes errorCode) {
            // Skips map work once the activity is finishing. On failure routePolyline is still
            // null from fetchRoute, so only the camera is refitted and no route is drawn.
            if (isFinishing()) {
                return;
            }
            fitMapToRoute(true);
        }
        @Override
        public void onSuccess(DirectionsData response) {
            if (isFinishing()) {
                return;
            }
            // The polyline is stored before fitMapToRoute(true) because the camera-move listener
            // it installs draws routePolyline.
            if (response != null) {
                DirectionsData.OverviewPolyline
                        overViewPolyline = response.overViewPolyline();
                if (overViewPolyline != null && StringUtils.isNotEmpty(overViewPolyline.points)) {
                    routePolyline = overViewPolyline.points;
                    fitMapToRoute(true);
                }
            }
        }
    };

    /**
     * Bus message handled by onEvent: type 1 opens search with value as the caller key, and type 2
     * closes it with no value.
     */
    static class WayPointEvent {
        private int type;
        private String value;

        public WayPointEvent(int type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public int getType() {
            return type;
        }

        public WayPointEvent(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout.
        setContentView(R.layout.activity_drop_stops);
        // The app component supplies the configuration and later the route service.
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        appDataManager = appComponent.getAppConfig();

        fragmentManager = getSupportFragmentManager();

        // Get title from ConfigurationResponse
        String title = getString(R.string.drop_stops_title);

        // The configuration may be null; title, maxWayPoints and the waiting-time strings each
        // fall back to local values in that case.
        ConfigurationResponse configurationResponse = appDataManager.getConfigurationResponse();
        if (configurationResponse != null && StringUtils
                .isNotEmpty(configurationResponse.routeScreenTitle)) {
            title = configurationResponse.routeScreenTitle;
        }

        // Initialize the toolbar.
        toolbar = findViewById(R.id.toolbar);
        ((AppCompatTextView) toolbar.findViewById(com.visa.R.id.title)).setText(title);
        ImageView backButton = toolbar.findViewById(R.id.back_button);
        // The back arrow follows the same discard check as the system back key.
        backButton.setOnClickListener(v -> showExitDialog());

        new ProgressDialogHelper(this);
        // Helper for the discard confirmation dialog.
        dialogHelper = new DialogHelper2(this);

        // Parse the data received from the extras.
        readIntentExtras();

        // Initialize the views.
        pickupAddressView = findViewById(R.id.pickup_address);
        // A null or empty pickup address shows the fixed "Pin Location" label.
        pickupAddressView
                .setText(StringUtils.isNotEmpty(pickupAddress) ? pickupAddress : "Pin Location");
        stopsRecyclerView = findViewById(R.id.drop_stop_recycler_view);
        dropAddressRecyclerView = findViewById(R.id.drop_address_recycler_view);
        stopsCardView = findViewById(R.id.stops_card_view);
        waitingTimeView = findViewById(R.id.waiting_time_text);
        bottomPanel = findViewById(R.id.way_points_bottom_panel);
        emptyView = findViewById(R.id.empty_view);
        pickupLineView = findViewById(R.id.pickup_line_view);
        confirmButton = findViewById(R.id.confirm_way_points);
        confirmButton.setOnClickListener(AnalyticsTracker.trackedClickListener("your_route_confirm_clicked",
                HashMap::new, v -> confirmWayPoints()));

        // Recentres on the route with the 800 ms camera move and without the route-redraw
        // listener.
        findViewById(R.id.button_user_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fitMapToRoute(false);
            }
        });

        // Must be set before splitWayPoints, because setupStopsList compares the way point count
        // with it.
        maxWayPoints = configurationResponse != null ? configurationResponse.getMaxWayPoints() : 2;

        String waitingTimeText = (configurationResponse != null && StringUtils
                .isNotEmpty(configurationResponse.waitingTimeText)) ?
                configurationResponse.waitingTimeText
                : getString(R.string.waiting_time_text);

        // The placeholder position is taken from the template before substitution, which is also
        // where the value starts afterwards. Example: template "Wait @wait_time free" gives 5;
        // with "3 min" the text becomes "Wait 3 min free" and characters 5 to 10 are bold.
        int startIndex = waitingTimeText.indexOf("@wait_time");

        String waitingTime = (configurationResponse != null && StringUtils
                .isNotEmpty(configurationResponse.waitingTime)) ?
                configurationResponse.waitingTime
                :getString(R.string.waiting_time);

        final String formattedWaitingTime = waitingTimeText.replace("@wait_time", waitingTime);

        SpannableString spannableString = new SpannableString(formattedWaitingTime);
        // Without a placeholder the text is shown plain with no span.
        if (startIndex != -1) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
                    startIndex + waitingTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        waitingTimeView.setText(spannableString);

        // Relies on readIntentExtras having filled allWayPoints and maxWayPoints being set.
        // setupMap then has to run before routeOverlay is created, because RouteOverlayController
        // is built with mapManager.
        splitWayPoints();
        setupMap();
        if (mapManager.hasLocationPermission()) {
            enableLocationLayer();
        }
        routeOverlay = new RouteOverlayController(this, mapManager);
    }

    /**
     * The discard dialog appears only after an edit, since confirmButton is made visible only by
     * refreshWayPoints and onItemSwapped. Without edits the screen just finishes with no result
     * set.
     */
    private void showExitDialog() {
        AnalyticsTracker.trackEvent("your_route_screen_back_clicked");
        if (confirmButton.getVisibility() == View.VISIBLE) {
            dialogHelper.showYesNo(getString(R.string.way_point_discard_dialog_title),
                    getString(R.string.way_point_discard_dialog_text),
                    getString(R.string.text_yes_caps),
                    getString(R.string.text_no_caps));
            dialogHelper.setListener(new DialogHelper2.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // Confirming discard returns result code 122 with way_points_changed false, so
                    // the caller can tell nothing was kept.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("way_points_changed", false);
                    intent.putExtras(bundle);
                    setResult(122, intent);
                    finish();
                }

                @Override
                public void onNegativeClick() {

                }
            });
        } else {
            finish();
        }
    }

    /**
     * Initialise the data from intent Bundle.
     */
    private void readIntentExtras() {
        // With no extras the lists stay empty, and setupStopsList later adds two placeholders.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            allWayPoints = Parcels.unwrap(bundle.getParcelable(WAY_POINTS));
            categoryId = bundle.getString("category_id");
            pickupAddress = bundle.getString("pickup_address");
            source = bundle.getString("source");

            double latitude = bundle.getDouble("pick_up_lat");
            double longitude = bundle.getDouble("pick_up_lng");
            // A missing key yields 0.0, and a pickup with either coordinate exactly 0.0 is treated
            // as absent. Later code checks pickupLatLng for null for this reason.
            if (!(latitude == 0.0 || longitude == 0.0)) {
                pickupLatLng = new LatLng(latitude, longitude);
            }
        }
    }

    /**
     * Method iterates through the pending way points and check if any non editable stops are present
     * in pending way points.
     * @return true if non editable stops are present.
     */
    private boolean hasNonEditableStops(){
        // Returns true as soon as any pending entry reports getIsNotEditable(), such as a
        // placeholder that has not yet been filled.
        for (LocationData pendingWayPoint : pendingWayPoints) {
            if (pendingWayPoint.getIsNotEditable()) return true;
        }
        return false;
    }

    /**
     * Method called on pressing the confirm button. We pass the data to the track ride screen or
     * save it in the app config.
     */
    private void confirmWayPoints() {
        // The list is rebuilt from the two halves so that reordering done in pendingWayPoints is
        // included.
        allWayPoints = new ArrayList<>();
        allWayPoints.addAll(reachedWayPoints);
        allWayPoints.addAll(pendingWayPoints);
        ArrayList<LocationData> wayPoints = new ArrayList<>();
        if (allWayPoints != null && allWayPoints.size() > 0) {
            for (LocationData wayPoint : allWayPoints) {
                // Filter out the empty stops
                if (!wayPoint.getIsNotEditable()) {
                    wayPoints.add(wayPoint);
                }
            }
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The source match ignores case. For "track ride screen" the stops go back in the result
        // extras; for any other source, including null, they are saved through appDataManager.
        // Both paths set the flag to true.
        if (source != null && source.equalsIgnoreCase("track ride screen")) {
            bundle.putParcelable(WAY_POINTS, Parcels.wrap(wayPoints));
            bundle.putBoolean("way_points_changed", true);
            intent.putExtras(bundle);
        } else {
            appDataManager.saveWayPointsData(wayPoints);
            bundle.putBoolean("way_points_changed", true);
            intent.putExtras(bundle);
        }
        // Uses the same result code as the discard path, so the caller tells them apart by
        // way_points_changed.
        setResult(122, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // An open search fragment is closed first, so back does not leave the screen while
        // searching.
        if (getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT) != null) {
            popSearchFragment();
        } else {
            showExitDialog();
        }
    }

    /**
     * Method creates a stop LocationData model with dummy Data.
     * @return the dummy stop.
     */
    private LocationData createEmptyStop() {
        // Placeholder rows carry the "Add a stop" label and the mIsNoteEditable flag, which
        // countFilledDrops and moveStopMarker treat as an unfilled stop.
        LocationData locationData = new LocationData();
        locationData.mAddress = "Add a stop";
        locationData.mIsNoteEditable = true;
        return locationData;
    }

    /**
     * Method returns the no: of Drops filled in the pending way points. This returns the no: of
     * stops in pending way points
     * @return the no of drop filled in the way points.
     */
    private int countFilledDrops() {
        // Example: pending [A, placeholder] gives 1. fitMapToRoute uses 0 to decide to centre on
        // the pickup instead of fitting a route.
        int filledDrops = 0;
        for (LocationData wayPoint : pendingWayPoints) {
            if (!wayPoint.mIsNoteEditable) {
                filledDrops++;
            }
        }

        return filledDrops;
    }

    /**
     * Method returns the height of the views above the map to fit the route into the map.
     * @return the height of the top panel.
     */
    private int calculateTopPanelHeight() {
        // Sums the views stacked above the map plus a 10-dimension margin. Heights are 0 before
        // layout, so calls made earlier give only the margin.
        return toolbar.getHeight() + pickupAddressView.getHeight() + stopsCardView
                .getHeight() + dropAddressRecyclerView.getHeight() + emptyView.getHeight() +
                (int) getResources().getDimension(R.dimen.margin_10);
    }

    /**
     * Method makes a ROUTE API call to get the route between pickup to the way points.
     */
    private void fetchRoute() {
        // Fetched once and reused for later route requests.
        if (directionsService == null) {
            directionsService = appComponent.getService(LocationService.class);
        }
        List<WayPointsDetails> wayPoints = new ArrayList<>();
        if (allWayPoints != null && allWayPoints.size() > 0) {
            for (LocationData data : allWayPoints) {
                // Entries without coordinates, or with either coordinate exactly 0.0, are left out
                // of the request.
                if (data != null && data.getLatLng() != null
                        && data.getLatLng().longitude != 0.0 && data.getLatLng().latitude != 0.0) {
                    WayPointsDetails wayPointDetails = new WayPointsDetails();
                    wayPointDetails.setLat(data.getLatLng().latitude);
                    wayPointDetails.setLng(data.getLatLng().longitude);
                    wayPointDetails.setPlaceId(data.getPlaceId());
                    wayPoints.add(wayPointDetails);
                }
            }
        }

        // Clear the previous route before fetching a new one.
        routePolyline = null;
        // Clearing both the polyline and the overlay first means that a failed or skipped request
        // leaves no old route on the map.
        resetRouteOverlay();

        // A request needs at least one usable way point and a pickup. Otherwise only the camera is
        // refitted, with no polyline to draw.
        if (StringUtils.hasItems(wayPoints) && pickupLatLng != null) {
            WayPointsDetails pickUp = new WayPointsDetails();
            pickUp.setLat(pickupLatLng.latitude);
            pickUp.setLng(pickupLatLng.longitude);
            WayPointsRoute directionsRequest = new WayPointsRoute(pickUp, wayPoints);
            this.directionsService.getWaypointDirections(directionsRequest)
                    .execute("v3/location/waypoint_directions", responseCallback);
        } else {
            fitMapToRoute(true);
        }
    }

    /**
     * Remove pickup marker from map.
     */
    private void removePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
    }

    /**
     * Method resets the route overlay. Removes the anchor points and route from the map.
     */
    private void resetRouteOverlay() {
        // Both anchors and route are removed so the next drawRoute starts from an empty overlay.
        routeOverlay.removeAnchorPoints();
        routeOverlay.removeRoute();
    }

    /**
     * Hides the search fragment if it is visible and pops it from the back stack.
     */
    private void popSearchFragment() {
        // Looks up the fragment by container rather than by tag. Nothing happens unless it is
        // present and visible; the named back-stack entry is then popped inclusively.
        Fragment searchFragment = fragmentManager.findFragmentById(in.dortarix.hypersdk.R.id.container);
        if (searchFragment != null && searchFragment.isVisible()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slidedown, R.anim.slidedown);
            transaction.remove(searchFragment);
            transaction.commit();
            fragmentManager.popBackStack(SEARCH_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Method sets up the reached way points recycler view.
     */
    private void setupReachedAdapter() {
        if (StringUtils.hasItems(reachedWayPoints)) {
            // The second argument tells the adapter whether any pending stops exist.
            // refreshWayPoints and onItemSwapped later update it with a stricter check on the
            // first pending entry.
            dropAddressAdapter = new DropAddressAdapter(reachedWayPoints,
                    StringUtils.hasItems(pendingWayPoints), false, false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            dropAddressRecyclerView.setLayoutManager(layoutManager);
            dropAddressRecyclerView.setAdapter(dropAddressAdapter);
        }
    }

    /**
     * Method makes animation of the stop marker.
     * @param stopIndex the initial position of the stop.
     * @param dropIndex the final position of the stop.
     */
    private void moveStopMarker(int stopIndex, int dropIndex) {
        // Placeholders have no marker, so nothing moves when either index points at one.
        if (pendingWayPoints.get(stopIndex).mIsNoteEditable
                || pendingWayPoints.get(dropIndex).mIsNoteEditable) {
            return;
        }

        // Example: stopIndex 1 and dropIndex 0 move the marker that belongs to pending index 1
        // onto the coordinates now stored at pending index 0.
        LatLng stopLatLng = pendingWayPoints.get(dropIndex).getLatLng();

        if (stopLatLng == null || stopLatLng.longitude == 0.0 || stopLatLng.latitude == 0.0) {
            return;
        }

        // Converts the pending index to a marker index. Example: with reached stops, stopIndex 2
        // becomes 3; if pending index 0 is a placeholder, it drops back to 2. Only one slot is
        // added for reached stops, however many there are.
        int stopPosition = StringUtils.hasItems(reachedWayPoints) ? stopIndex+1 : stopIndex;
        if (stopIndex != 0 && pendingWayPoints.get(0).mIsNoteEditable) {
            stopPosition--;
        }
        if (stopMarkers != null) {
            MapUtils.animateMarker(stopMarkers.get(stopPosition), stopLatLng);
        }
    }

    /**
     * Clears all the stop markers and redraw them with new stops.
     */
    private void redrawStopMarkers() {
        // Every stop marker is removed and rebuilt from allWayPoints, so the order of stopMarkers
        // always follows the list.
        clearStopMarkers();
        if (allWayPoints != null && allWayPoints.size() > 0) {
            for (int i = 0; i < allWayPoints.size(); i++) {
                LatLng markerLatLng = allWayPoints.get(i).getLatLng();
                if (markerLatLng != null
                        && (markerLatLng.latitude != 0.0 && markerLatLng.longitude != 0.0)) {
                    // Entries with coordinates but an empty address get no marker.
                    if (StringUtils.isNotEmpty(allWayPoints.get(i).getAddress())) {
                        // The marker type and icon come from MapUtils.areTrailingLocationsLocked
                        // for this index: "DROP" when it returns true, "STOP" otherwise.
                        boolean isDrop = MapUtils.areTrailingLocationsLocked(i, allWayPoints);
                        addStopMarker(new LatLng(markerLatLng.latitude, markerLatLng.longitude),
                                isDrop ? "DROP" : "STOP");
                    }
                }
            }
        }
    }

    /**
     * Split the way points into reached and pending stops and update the lists.
     */
    private void splitWayPoints() {
        if (allWayPoints != null && allWayPoints.size() > 0) {
            for (LocationData data : allWayPoints) {
                // The status match ignores case. Any status other than "reached", including null,
                // puts the stop in the pending list.
                if ("reached".equalsIgnoreCase(data.getStopStatus())) {
                    reachedWayPoints.add(data);
                } else {
                    pendingWayPoints.add(data);
                }
            }
        }
        setupReachedAdapter();
        setupStopsList();
        updateBottomPanelVisibility();
    }

    /**
     * Method makes the pending stops setup for the list.
     */
    private void setupStopsList() {
        // Example: no way points gives two placeholders. With maxWayPoints 2 and one way point,
        // one placeholder is appended. At or above the limit, none is added.
        if (allWayPoints == null || allWayPoints.size() == 0) {
            pendingWayPoints.add(createEmptyStop());
            pendingWayPoints.add(createEmptyStop());
        } else if (allWayPoints.size() < maxWayPoints){
            pendingWayPoints.add(createEmptyStop());
        }
        stopsAdapter = new StopsAdapter(pendingWayPoints, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        stopsRecyclerView.setLayoutManager(layoutManager);
        stopsRecyclerView.setAdapter(stopsAdapter);
    }

    /**
     * Method makes the map controller to show the user location on the map.
     */
    private void enableLocationLayer() {
        mapManager.setMyLocationEnabled(true);
    }

    /**
     * Shows the pickup line view only when there are reached stops or a filled pending stop.
     */
    private void updateBottomPanelVisibility() {
        // Because && binds tighter than ||, this reads: reached stops exist, or the first pending
        // entry is a filled stop.
        boolean showDrop = reachedWayPoints.size() > 0 || pendingWayPoints.size() > 0
                && !pendingWayPoints.get(0).getIsNotEditable();
        if (showDrop) {
            pickupLineView.setVisibility(View.VISIBLE);
        } else {
            pickupLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method sets the marker on the pickup location.
     */
    private void updatePickupMarker() {
        // Without a usable pickup or a map there is no pickup marker at all.
        if (pickupLatLng == null || pickupLatLng.latitude == 0.0 || pickupLatLng.longitude == 0.0
                || mapManager == null) {
            return;
        }

        // The old marker is removed first, so each refresh leaves only one pickup marker.
        removePickupMarker();
        pickupMarker = mapManager.addMarker(
                new MarkerOptions()
                        .position(new LatLng(pickupLatLng.latitude, pickupLatLng.longitude))
                        .a(0.2f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(2131233472)));
    }

    /**
     * Method setup the map in the way point activity.
     */
    private void setupMap() {
        // Starts at zoom 15 on the pickup; the target may be null when no pickup was passed. The
        // activity registers itself for marker, map, ready and click callbacks.
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();
        builder.setZoom(15.0f);
        builder.setTarget(pickupLatLng);
        builder.setGesturesEnabled(true);
        builder.setMarkerClickListener((MarkerClickListener) this);
        builder.setMapCallbacks((MapCallbacks) this);
        builder.setMyLocationButtonEnabled(false);
        builder.setMapReadyListener((MapReadyListener) this);
        builder.setMapClickListener((MapClickListener) this);
        builder.attach(getSupportFragmentManager(), R.id.container_map);
        // mapManager is available as soon as build returns, so onCreate can query location
        // permission and create the route overlay right after.
        mapManager = builder.build();
    }

    /**
     * Method changes the map bounds so that the route fits between the top views and the bottom panel.
     * @param shouldAnimate true to redraw the route once the camera has moved.
     */
    private void fitMapToRoute(boolean shouldAnimate) {
        // pickupLatLng is added even when it is null.
        List<LatLng> coordinates = new ArrayList<>();
        coordinates.add(pickupLatLng);
        if (allWayPoints != null && allWayPoints.size() > 0) {
            for (LocationData data : allWayPoints) {
                if (data.getLatLng() != null && data.getLatLng().latitude != 0.0
                        && data.getLatLng().longitude != 0.0) {
                    coordinates.add(data.getLatLng());
                    if (StringUtils.isNotEmpty(routePolyline)) {
                        // When a polyline is stored, its decoded points are added to the bounds
                        // along with each usable way point.
                        coordinates.addAll(PolylineDecoder.decode(routePolyline, 10));
                    }
                }
            }
        }

        int calculatedHeight = calculateTopPanelHeight();
        // The top and bottom padding keep the fitted route clear of the panels laid over the map.
        mapManager.setPadding(20, calculatedHeight, 20, bottomPanel.getHeight());

        if (countFilledDrops() != 0) {
            if (shouldAnimate) {
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                // Each camera move clears the overlay and draws the stored polyline again. With no
                // polyline the overlay is simply cleared.
                builder.setCameraMoveListener((state, latLng) -> {
                    resetRouteOverlay();
                    if (StringUtils.isNotEmpty(routePolyline)){
                        routeOverlay.drawRoute(routePolyline);
                    }
                });
                builder.setDuration(300);
                builder.setPoints(coordinates);
                builder.setPadding(10);
                mapManager.animateCamera(builder.build());
            } else {
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.setDuration(800);
                builder.setPoints(coordinates);
                builder.setPadding(10);
                mapManager.animateCamera(builder.build());
            }
        } else {
            // With no filled stops the camera centres on the pickup at zoom 15. Without a usable
            // pickup the camera is not moved.
            if (pickupLatLng != null
                    && pickupLatLng.latitude != 0.0 && pickupLatLng.longitude != 0.0) {
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.setTarget(pickupLatLng);
                builder.setDuration(800);
                builder.setZoom(15.0F);
                builder.setPadding(10);
                mapManager.animateCamera(builder.build());
            }
        }
    }

    /**
     * Clear the stop markers from the map.
     */
    private void clearStopMarkers() {
        // The list object is cleared, not replaced, so the field keeps the same reference.
        if (stopMarkers != null) {
            for (Marker m : stopMarkers) {
                m.remove();
            }
            stopMarkers.clear();
        }
    }

    /**
     * Method handles the add stop marker.
     * @param wp latLng of the wp location.
     * @param markerType Stop or Drop marker type.
     */
    private void addStopMarker(LatLng wp, String markerType) {
        Marker marker = mapManager
                .addMarker(
                        new MarkerOptions()
                                .position(wp)
                                .icon(MapUtils.getMarkerIcon(this, markerType)));

        // The tag is what onMarkerClicked reads. A marker is tracked only if the map returned one.
        if (marker != null && stopMarkers != null) {
            marker.setTag(markerType);
            stopMarkers.add(marker);
        }
    }

    /**
     * Method called on updating the current way point
     */
    public void refreshWayPoints() {
        // Any edit shows the confirm button, which also turns on the discard dialog in
        // showExitDialog.
        confirmButton.setVisibility(View.VISIBLE);
        // The list is rebuilt before the marker redraw and the route fetch, because both read
        // allWayPoints.
        allWayPoints = new ArrayList<>();
        allWayPoints.addAll(reachedWayPoints);
        allWayPoints.addAll(pendingWayPoints);
        if (dropAddressAdapter != null) {
            // The adapter is told pending stops exist only when the first pending entry is a
            // filled stop.
            dropAddressAdapter.setHasPendingStops(pendingWayPoints.size() > 0
                    && !pendingWayPoints.get(0).getIsNotEditable());
        }
        redrawStopMarkers();
        updateBottomPanelVisibility();
        fetchRoute();
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapMoved() {

    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }


    @Override
    public void onScreenResumed() {
        // Track the screen name.
        ScreenTracker.trackScreen(this, "Way points screen");
        // On each call the pickup and stop markers are rebuilt. The route is fetched only when way
        // points exist; otherwise the camera just centres.
        updatePickupMarker();
        redrawStopMarkers();
        if (allWayPoints != null && allWayPoints.size() > 0) {
            fetchRoute();
        } else {
            fitMapToRoute(true);
        }
    }

    @Override
    public void onItemSwapped(int stopIndex, int dropIndex) {
        // The list is rebuilt and the adapter and panel are updated just as in refreshWayPoints,
        // but markers are not redrawn here.
        confirmButton.setVisibility(View.VISIBLE);
        allWayPoints = new ArrayList<>();
        allWayPoints.addAll(reachedWayPoints);
        allWayPoints.addAll(pendingWayPoints);
        if (dropAddressAdapter != null) {
            dropAddressAdapter.setHasPendingStops(pendingWayPoints.size() > 0
                    && !pendingWayPoints.get(0).getIsNotEditable());
        }
        updateBottomPanelVisibility();
        // A swap that involves a placeholder leaves the route unchanged, so only the camera is
        // refitted. A swap between filled stops fetches a new route.
        if (pendingWayPoints == null || pendingWayPoints.get(stopIndex).getIsNotEditable()
                || pendingWayPoints.get(dropIndex).getIsNotEditable()) {
            fitMapToRoute(false);
        } else {
            fetchRoute();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("position", String.valueOf(dropIndex));
        // Counted after the swap; moving stops does not change the count.
        map.put("no_of_drop_filled", String.valueOf(countFilledDrops()));
        AnalyticsTracker.trackEvent("way_point_swap_clicked", map);
    }

    @Override
    public void onItemDeleted(int itemPosition) {
        // Rebuilds from pendingWayPoints, so the adapter must already have removed the item from
        // the shared list.
        refreshWayPoints();
        AnalyticsTracker.trackEvent("way_point_delete_clicked");
    }

    /**
     * Method called on the notification of newWayPoint event.
     * Type 1 opens the search screen, type 2 closes it.
     * @param event WayPointEvent object.
     */
    public void onEvent(WayPointEvent event) {
        // Reached through EventBus, so events arrive only while the activity is registered,
        // between onResume and onPause.
        switch (event.getType()) {
            case 1:
                if (pickupLatLng != null && pickupLatLng.latitude != 0.0 && pickupLatLng.longitude != 0.0) {
                    openSearch(pickupLatLng.latitude, pickupLatLng.longitude, event.getValue());
                } else {
                    // Without a usable pickup the search starts from fixed coordinates.
                    openSearch(13.435107, 77.5646793, event.getValue());
                }
                break;
            case 2:
                popSearchFragment();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume keeps bus events, including the ones this
        // screen posts to itself, limited to the time it is resumed.
        if (EventBus.getDefault().isRegistered(this)) {
            OLog.log("EventBus unregister onPause");
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            OLog.log("EventBus register onResume");
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Each call moves one marker to the coordinates stored at the other index. Calling both
        // directions exchanges the two markers on the map.
        moveStopMarker(fromPosition, toPosition);
        moveStopMarker(toPosition, fromPosition);
    }

    @Override
    public void onStopSelected(int itemPosition) {
        // The index is stored before posting because forwardExitResult writes the search result
        // back at this position. Example: position 1 gives the caller key "way_points_1".
        selectedStopIndex = itemPosition;
        String key = WP_KEY + itemPosition;
        EventBus.getDefault().post(new WayPointEvent(1, key));
    }

    /**
     * open the search fragment.
     * @param curLatitude latitude to start the search from.
     * @param curLongitude longitude to start the search from.
     * @param wayPointKey key of the way point being edited.
     */
    private void openSearch(double curLatitude, double curLongitude, String wayPointKey) {
        // A transaction is not started once the activity is finishing.
        if (!isFinishing()) {
            SearchFragment.SearchArgsBuilder builder = new SearchFragment.SearchArgsBuilder();
            builder.setLatitude(curLatitude);
            builder.setLongitude(curLongitude);
            builder.setCallerTag(wayPointKey);
            builder.setTag("DROP");
            builder.setCategoryId(categoryId);
            builder.setAdapterList(new byte[]{2});
            builder.setHint(getString(R.string.add_a_stop));
            SearchFragment searchFragment = builder.build();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Added with the SEARCH_FRAGMENT tag and back-stack name, which onBackPressed and
            // popSearchFragment look up later.
            transaction.add(in.dortarix.hypersdk.R.id.container, searchFragment, SEARCH_FRAGMENT);
            transaction.addToBackStack(SEARCH_FRAGMENT);
            transaction.commit();
        }
    }

    public static void start(Context context, Bundle bundle, String source) {
        // Extras come from the caller's bundle, and "source" decides later whether
        // confirmWayPoints returns the stops or saves them.
        Intent intent = new Intent(context, WayPointsActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("source", source);
        // Only an Activity context is started for a result, with request code 123, and only then
        // is the first-time hint preference updated. Any other context starts the screen without a
        // result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 123);
            ((Activity) context).overridePendingTransition(0, Build.VERSION.SDK_INT > Build.VERSION_CODES.N ? R.anim.fade_out : 0);
            AppComponent appComponent = ((OlaApp)context.getApplicationContext()).getAppComponent();
            // The preference is written only when an FTUE helper exists and its hint has not been
            // shown yet.
            if (appComponent.getWayPointFtue() != null && !appComponent.getWayPointFtue().isWayPointFTUEShown()) {
                appComponent.getWayPointFtue().updateWayPointFTUEPreference();
            }
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onMarkerClicked(Marker marker) {
        if (marker.getTag() != null) {
            // The label comes from the tag set in addStopMarker: "DROP" becomes drop_pin, "STOP"
            // becomes way_point_marker, and any other tag becomes NA.
            String markerType = marker.getTag().toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("marker_type", markerType
                    .equals("DROP") ? "drop_pin" : markerType
                    .equals("STOP") ? "way_point_marker" : "NA");
            AnalyticsTracker.trackEvent("way_point_marker_tapped", map);
        }
    }

    @Override
    public void forwardExitResult(SearchExitResult searchExitResult) {
        // The search fragment is closed through the bus; this takes effect only while the activity
        // is registered.
        EventBus.getDefault().post(new WayPointEvent(2));
        Bundle bundle = searchExitResult.getBundle();
        int index = selectedStopIndex;
        // An empty result bundle leaves the pending list unchanged.
        if (!bundle.isEmpty()) {
            LatLng httpLoc = new LatLng(bundle.getDouble("search_exit_latitude"), bundle.getDouble("search_exit_longitude"));
            LocationData loc = new LocationData(bundle.getString("search_exit_address"),
                    httpLoc, bundle.getString("search_exit_fav_name"),
                    bundle.getBoolean(" search_exit_fav_location"),
                    (SearchLocationType) bundle.getSerializable("search_exit_location_origin_type"),
                    bundle.getString("search_exit_recent_type"),
                    bundle.getString("search_exit_uid"), bundle.getString("search_exit_score"),
                    bundle.getString("search_exit_api_version"), bundle.getString(" search_exit_place_id"),
                    bundle.getString(" search_exit_id"),
                    bundle.getString("search_exit_place_type"));
            // Replaces the entry the user selected, usually a placeholder, then rebuilds
            // allWayPoints, markers and route through refreshWayPoints.
            pendingWayPoints.remove(index);
            pendingWayPoints.add(index, loc);
            refreshWayPoints();
            if (stopsAdapter != null) {
                // A new placeholder is added only while reached plus pending are under
                // maxWayPoints and no flagged stop remains. Example: max 3 and pending [A, B]
                // after the replacement gives [A, B, placeholder]. allWayPoints does not hold this
                // placeholder until the next rebuild.
                if (allWayPoints != null && allWayPoints.size() < maxWayPoints
                        && !hasNonEditableStops()) {
                    pendingWayPoints.add(createEmptyStop());
                }
                stopsAdapter.notifyDataSetChanged();
            }
        }
    }
}
