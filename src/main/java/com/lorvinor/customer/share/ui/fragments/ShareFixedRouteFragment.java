/*
 * Lets a shared-ride user pick a route option on a map owned by the parent fragment, then reports
 * the choice on the default EventBus. newInstance packs fare lists and route details into the
 * arguments; onCreate unpacks them and picks one RouteController: walk-to-share when both its
 * fares and its route detail exist, otherwise the fixed/normal route controller. The controller
 * binds its views in onCreateView and fills its panel in onViewCreated; its map drawing runs once
 * the bottom panel is measured and map padding set, and again on route-button taps. Both
 * controllers write shared fields: selectedRoute, routePoints, and the polylines and markers
 * lists. Confirm, accept and skip each pop the back stack and post RouteSelectedEvent with
 * selectedRoute.
 */
package com.lorvinor.customer.share.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Polyline;
import com.lorvinor.customer.R;
import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.share.models.Eta;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.share.models.LocationPoint;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.share.models.RouteDetail;
import com.lorvinor.customer.share.models.WalkToShareDetail;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.utils.PolylineDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;
import com.squareup.phrase.Phrase;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;
import de.greenrobot.event.EventBus;

/**
 * This fragment shows fixed routes for shared rides
 */

public class ShareFixedRouteFragment extends Fragment implements View.OnClickListener,
        BackPressListener {

    /**
     * Argument keys for the four wrapped values; newInstance writes them and onCreate reads them,
     * so the two sides must use the same constant for each value.
     */
    private static final String KEY_FARE_LIST_NORMAL_ROUTE = "KEY_FARE_LIST_NORMAL_ROUTE";

    private static final String KEY_FARE_LIST_FIXED_ROUTE = "KEY_FARE_LIST_FIXED_ROUTE";

    private static final String KEY_FARE_LIST_WALK_TO_SHARE_ROUTE = "KEY_FARE_LIST_WALK_TO_SHARE_ROUTE";

    private static final String KEY_FIXED_ROUTE_DETAILS = "KEY_FIXED_ROUTE_DETAILS";
    private Toolbar toolbar;

    /**
     * Points the camera was last fitted to. drawFixedRoute and drawNormalRoute replace this list
     * with a new one, while drawWalkToSharePath clears and refills it in place; the location
     * button refits the camera to whatever it holds.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Overlays this fragment put on the shared map, kept so clearMapOverlays can take them off;
     * addMarker and addCustomMarker store only non-null markers.
     */
    private List<Polyline> polylines = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();

    /**
     * Unpacked in onCreate; each fare button reads only entry 0 of its list, and a non-null
     * walkToShareFares is one of the two conditions for choosing the walk-to-share controller.
     */
    private ArrayList<OlaShareRideCost> normalRouteFares;
    private ArrayList<OlaShareRideCost> fixedRouteFares;
    private ArrayList<OlaShareRideCost> walkToShareFares;
    private FixedRouteDetails routeDetails;

    /**
     * Taken from the parent in onAttach, so the map is shared with the parent and any padding or
     * overlays set here stay on it until reset or removed.
     */
    private MapController mapController;

    // User selection from panel UI, 0 means fixed route and 1 means regular route,
    // 2 means walk to share accepted
    private int selectedRoute;

    /**
     * Assigned only by FixedRouteController.updateRouteSelection, which builds a new map on every
     * refresh; the walk-to-share flow never assigns it.
     */
    private HashMap<String, String> analyticsParams;

    private View normalRouteButton;
    private View fixedRouteButton;
    private View rideConfirmButton;
    private TextView farePanelText;

    private View fixedRouteDottedLine1;
    private View fixedRouteDottedLine2;
    private ImageView dropPointIcon;
    private ImageView manIcon1;
    private ImageView manIcon2;
    private TextView walkTimePickText;
    private TextView walkTimeDropText;
    private TextView travelTimeText;
    private View bottomContainer;
    private View mainPanel;
    private View walkToShareLayout;

    private TextView headerText;

    private TextView subHeaderText;

    private Button acceptButton;

    private TextView skipText;

    private LocationButton moveToUserLocationButton;

    /**
     * Chosen once in onCreate and only when arguments are present; every lifecycle step after that
     * delegates panel binding and drawing to it.
     */
    private RouteController routeController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement MapHost, otherwise this cast throws
        // ClassCastException during attach.
        mapController = ((MapHost) getParentFragment()).getMapController();
        Analytics.trackEvent("Share Route Selection Screen Shown");
    }

    @Override
    public boolean onBackPressed() {
        // Undoes the padding set in onViewCreated so the parent's map is not left inset once this
        // screen is gone.
        mapController.setMapPadding(0, 0, 0, 0);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_move_to_user_location:
                // Refits to the last drawn route with margin_20 padding, whereas the fits made
                // while drawing pass no padding of their own.
                if (routePoints != null) {
                    mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().points(routePoints)
                            .padding(
                                    getResources().getDimensionPixelSize(R.dimen.margin_20)
                            ).build()
                    );
                }
                break;
            case R.id.button_ride_conform:
                // The back stack is popped before the event is posted; the event carries
                // selectedRoute as it is at the moment of the tap.
                getFragmentManager().popBackStack();
                EventBus.getDefault().post(new RouteSelectedEvent(selectedRoute));
                Analytics.trackEvent("SE continue clicked", analyticsParams);
                break;
            case R.id.normal_route_btn:
            case R.id.fixed_route_btn:
                int oldSelectedRoute = selectedRoute;
                // Fixed button maps to 0, normal button to 1. Selection analytics fire only on a
                // real change, but refresh always runs, so tapping the already selected button
                // still redraws the panel and map.
                selectedRoute = (view.getId() == R.id.fixed_route_btn) ? 0 : 1;
                if (oldSelectedRoute != selectedRoute) {
                    trackRouteSelection();
                }
                routeController.refresh();
                Analytics.trackEvent("SE switch between panels", analyticsParams);
                break;
            case R.id.accept_button:
                // Accept records 2 and skip records 1, the regular-route code; both leave without
                // the continue analytics event that the confirm button sends.
                selectedRoute = 2;
                finishWithRouteResult();
                break;
            case R.id.skip_text:
                selectedRoute = 1;
                finishWithRouteResult();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is unpacked and no controller is created.
        Bundle bundle = getArguments();
        if (bundle != null) {
            normalRouteFares = (ArrayList<OlaShareRideCost>) Parcels.unwrap(bundle.getParcelable
                    (KEY_FARE_LIST_NORMAL_ROUTE));
            fixedRouteFares = (ArrayList<OlaShareRideCost>) Parcels.unwrap(bundle.getParcelable
                    (KEY_FARE_LIST_FIXED_ROUTE));
            walkToShareFares = (ArrayList<OlaShareRideCost>) Parcels.unwrap(bundle.getParcelable
                    (KEY_FARE_LIST_WALK_TO_SHARE_ROUTE));
            routeDetails = (FixedRouteDetails) Parcels.unwrap(bundle.getParcelable
                    (KEY_FIXED_ROUTE_DETAILS));
            // Must come after the unpacking above because createRouteController reads
            // walkToShareFares and routeDetails.
            routeController = createRouteController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating through a cloned inflater wrapped in AppCompatTheme makes the layout's views
        // take that theme whatever theme the host activity uses.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
                R.style
                        .AppCompatTheme);
        LayoutInflater contextThemedInflater = inflater.cloneInContext(contextThemeWrapper);
        View fareView = contextThemedInflater
                .inflate(R.layout.share_fixed_route_layout, container, false);

        bottomContainer = fareView.findViewById(R.id.bottom_container);
        mainPanel = fareView.findViewById(R.id.main_panel);
        walkToShareLayout = fareView.findViewById(R.id.layout_walk_to_share);

        moveToUserLocationButton = (LocationButton) fareView.findViewById(R.id
                .button_move_to_user_location);
        moveToUserLocationButton.setOnClickListener(this);

        toolbar = (Toolbar) fareView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Each controller looks up only its own views, so the view fields used by the other mode
        // stay null.
        routeController.bindViews(fareView);
        return fareView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        clearMapOverlays();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Toolbar is hidden while paused and shown again in onResume.
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initPanel runs first so the panel visibility it sets is already applied when the posted
        // runnable reads measured heights.
        routeController.initPanel();

        // Posting defers the work until after layout, so getMeasuredHeight returns real sizes;
        // isAdded skips it if the fragment was detached meanwhile, when getResources would throw.
        bottomContainer.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // Left and right get margin_10, top gets toolbar height plus margin_86, bottom
                    // gets panel height plus margin_xxxlarge, so later camera fits keep the route
                    // clear of toolbar and panel; refresh follows so its fit uses this padding.
                    mapController.setMapPadding(getResources().getDimensionPixelSize(R.dimen.margin_10),
                            toolbar.getMeasuredHeight() +
                                    getResources().getDimensionPixelSize(R.dimen.margin_86),
                            getResources().getDimensionPixelSize(R.dimen.margin_10),
                            bottomContainer.getMeasuredHeight() +
                                    getResources().getDimensionPixelSize(R.dimen.margin_xxxlarge));
                    routeController.refresh();
                }
            }
        });
    }

    /**
     * Called from onDestroyView and before every fixed/normal redraw; markers are removed from the
     * map and both lists are emptied so the next draw starts with no tracked overlays.
     */
    private void clearMapOverlays() {
        if (polylines != null) {
            for (Polyline line : polylines) {
                line.b();
            }
            polylines.clear();
        }
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    /**
     * MapUtils may return null, in which case nothing is tracked and clearMapOverlays has nothing
     * to remove for that point.
     */
    private void addMarker(MapController mapController, LatLng point, int id) {
        Marker marker = MapUtils.addMarker(mapController, point, id);
        if (null != marker) {
            markers.add(marker);
        }
    }

    private void addCustomMarker(MapController mapController, LatLng point, int id) {
        Marker marker = MapUtils.addCustomMarker(mapController, point, id);
        if (null != marker) {
            markers.add(marker);
        }
    }

    /**
     * Wraps the three fare lists and the route details chosen by isPickupAddressEdited into the
     * arguments bundle that onCreate reads back.
     */
    public static Fragment newInstance(Context context, CategoryEstimate categoryEstimate, boolean
            isPickupAddressEdited) {
        Fragment shareConfirmationFragment = new ShareFixedRouteFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FARE_LIST_NORMAL_ROUTE, Parcels.wrap(categoryEstimate.fares));
        bundle.putParcelable(KEY_FARE_LIST_FIXED_ROUTE, Parcels.wrap(categoryEstimate
                .faresFixedRoute));

        bundle.putParcelable(KEY_FARE_LIST_WALK_TO_SHARE_ROUTE, Parcels.wrap(categoryEstimate
                .faresWAlkToShareRoute));

        bundle.putParcelable(KEY_FIXED_ROUTE_DETAILS, Parcels.wrap(categoryEstimate
                .getRouteDetails(isPickupAddressEdited)));
        shareConfirmationFragment.setArguments(bundle);
        return shareConfirmationFragment;
    }

    private void trackRouteSelection() {
        Map<String, String> analyticsMap = new HashMap<String, String>();
        // Any value other than 0, including 2, is logged as the regular route.
        analyticsMap.put("Route", (selectedRoute == 0) ? "Fixed Route" : "Regular Route");
        Analytics.trackEvent("Share Route Selected", analyticsMap);
    }

    /**
     * Same exit as the confirm button, minus the analytics event.
     */
    private void finishWithRouteResult() {
        getFragmentManager().popBackStack();
        EventBus.getDefault().post(new RouteSelectedEvent(selectedRoute));

    }

    private RouteController createRouteController() {
        // For example, walk-to-share fares present and routeDetails.walkToShareRoute set gives
        // WalkToShareController; if either is null, FixedRouteController is used.
        return isWalkToShareAvailable() ? new WalkToShareController() : new FixedRouteController();
    }

    private boolean isWalkToShareAvailable() {
        // Reads routeDetails without a check, so it expects the route details argument to have
        // been present.
        return walkToShareFares != null && routeDetails.walkToShareRoute != null;

    }

    /**
     * Call order used by the fragment: bindViews from onCreateView, initPanel from onViewCreated,
     * refresh after map padding is set and on route-button taps.
     */
    private interface RouteController {

        void bindViews(View fareView);

        void refresh();

        void initPanel();
    }

    /**
     * Walk-to-share mode: hides the main panel, shows accept and skip, and draws walking legs
     * between real and suggested pickup and drop.
     */
    private class WalkToShareController implements RouteController {
        @Override
        public void bindViews(View fareView) {
            headerText = (TextView) fareView.findViewById(R.id.header);
            subHeaderText = (TextView) fareView.findViewById(R.id.sub_header);
            acceptButton = (Button) fareView.findViewById(R.id.accept_button);
            skipText = (TextView) fareView.findViewById(R.id.skip_text);

        }

        @Override
        public void refresh() {
            // Unlike the fixed/normal controller, this refresh does not clear earlier overlays
            // before drawing.
            drawWalkToSharePath();
        }

        @Override
        public void initPanel() {
            // Swaps the fare panel for the walk-to-share layout before text is bound.
            mainPanel.setVisibility(View.GONE);
            walkToShareLayout.setVisibility(View.VISIBLE);
            bindWalkToShareDetails();
        }

        /**
         * A walking leg is drawn only when the walk point differs from the real pickup or drop.
         * Otherwise a single marker is added and only that point goes into routePoints.
         */
        private void drawWalkToSharePath() {
            WalkToShareDetail walkToShareRoute = routeDetails.walkToShareRoute;

            // Clears the field's own list rather than replacing it, so the location button sees
            // the new points.
            routePoints.clear();
            if (walkToShareRoute != null) {
                if (walkToShareRoute.pickup != null) {
                    // Example: pickup A and walk pickup B differ, so routePoints gets A and B, a
                    // dotted line joins them, a cab marker goes on B and a walk icon on A; if B
                    // were null or equal to A, only A is added with a cab marker.
                    if (walkToShareRoute.walkToSharePickup != null &&
                            !walkToShareRoute.pickup.equals(walkToShareRoute.walkToSharePickup)) {
                        routePoints.add(walkToShareRoute.pickup.getLatLng());
                        routePoints.add(walkToShareRoute.walkToSharePickup.getLatLng());
                        Polyline line = MapUtils.drawDottedLine(mapController,
                                walkToShareRoute.pickup.getLatLng(),
                                walkToShareRoute.walkToSharePickup.getLatLng(),
                                getContext());
                        if (line != null) polylines.add(line);
                        addMarker(mapController, walkToShareRoute.walkToSharePickup.getLatLng(),
                                R.drawable.ic_cab_marker_green);
                        addCustomMarker(mapController, walkToShareRoute.pickup.getLatLng(),
                                R.drawable.share_walk_icon);

                    } else {
                        routePoints.add(walkToShareRoute.pickup.getLatLng());
                        addMarker(mapController, walkToShareRoute.pickup.getLatLng(),
                                R.drawable.ic_cab_marker_green);
                    }
                }

                if (walkToShareRoute.drop != null) {
                    if (walkToShareRoute.walkToShareDrop != null &&
                            !walkToShareRoute.drop.equals(walkToShareRoute.walkToShareDrop)) {
                        routePoints.add(walkToShareRoute.drop.getLatLng());
                        routePoints.add(walkToShareRoute.walkToShareDrop.getLatLng());
                        // The drop leg's dotted line runs from the walk drop point to the real
                        // drop, the reverse order of the pickup leg.
                        Polyline line = MapUtils.drawDottedLine(mapController,
                                walkToShareRoute.walkToShareDrop.getLatLng(),
                                walkToShareRoute.drop.getLatLng(),
                                getContext());
                        if (line != null) polylines.add(line);
                        addMarker(mapController, walkToShareRoute.walkToShareDrop.getLatLng(),
                                R.drawable.ic_take_me_mark);
                        addCustomMarker(mapController, walkToShareRoute.drop.getLatLng(),
                                R.drawable.ic_shared_route_current_location);
                    } else {
                        routePoints.add(walkToShareRoute.drop.getLatLng());
                        addMarker(mapController, walkToShareRoute.drop.getLatLng(),
                                R.drawable.ic_take_me_mark);
                    }

                }
                // Fit has no padding argument and so relies on the map padding; it runs even when
                // both pickup and drop are null and routePoints is empty.
                mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().points(routePoints)
                        .build()
                );
            }
        }

        /**
         * Listeners are attached only inside this check, so without a walk-to-share route the
         * accept and skip views do nothing.
         */
        private void bindWalkToShareDetails() {
            WalkToShareDetail walkToShareRoute = routeDetails.walkToShareRoute;
            if (walkToShareRoute != null) {
                acceptButton.setText(walkToShareRoute.ctaAccept);
                skipText.setText(walkToShareRoute.ctaSkip);

                headerText.setText(walkToShareRoute.header);
                subHeaderText.setText(walkToShareRoute.subHeader);
                toolbar.setTitle(walkToShareRoute.title);

                acceptButton.setOnClickListener(ShareFixedRouteFragment.this);
                skipText.setOnClickListener(ShareFixedRouteFragment.this);

            }
        }
    }


    /**
     * Fixed/normal mode: two fare buttons toggle selectedRoute between 0 and 1, and each refresh
     * rewrites panel text, timings, map overlays and button states.
     */
    private class FixedRouteController implements RouteController {

        @Override
        public void bindViews(View fareView) {
            fixedRouteButton = fareView.findViewById(R.id.fixed_route_btn);
            normalRouteButton = fareView.findViewById(R.id.normal_route_btn);
            rideConfirmButton = fareView.findViewById(R.id.button_ride_conform);
            farePanelText = (TextView) fareView.findViewById(R.id.fare_panel_tv);
            fixedRouteDottedLine1 = fareView.findViewById(R.id.fixed_route_dotted_line1);
            fixedRouteDottedLine2 = fareView.findViewById(R.id.fixed_route_dotted_line2);
            dropPointIcon = (ImageView) fareView.findViewById(R.id.drop_point);
            manIcon1 = (ImageView) fareView.findViewById(R.id.man_icon1);
            manIcon2 = (ImageView) fareView.findViewById(R.id.man_icon2);
            walkTimePickText = (TextView) fareView.findViewById(R.id.walk_time_pick);
            walkTimeDropText = (TextView) fareView.findViewById(R.id.walk_time_drop);
            travelTimeText = (TextView) fareView.findViewById(R.id.travel_time);
        }

        @Override
        public void refresh() {
            // Order matters: updateRouteSelection rebuilds analyticsParams before the trackEvent
            // below and before onClick's own trackEvent that follows refresh.
            updateRouteVisibility();
            updatePanelText();
            refreshMapRoute();
            updateRouteSelection();

            toolbar.setTitle(selectedRoute == 0 ? getString(R.string.get_express_share) :
                    getString(R.string.get_normal_share));
            Analytics.trackEvent("SE Express shown", analyticsParams);
        }

        @Override
        public void initPanel() {
            mainPanel.setVisibility(View.VISIBLE);
            walkToShareLayout.setVisibility(View.GONE);
            // With no fixed route the screen starts on the regular route; otherwise selectedRoute
            // keeps its default 0.
            if (routeDetails.fixedRoute == null) {
                selectedRoute = 1;
            }
            showFares();
        }

        private void updatePanelText() {
            // Reads the fixed route only when selectedRoute is 0, which initPanel guarantees is
            // impossible when fixedRoute is null.
            farePanelText.setText(
                    selectedRoute == 0 ? routeDetails.fixedRoute.panelText : routeDetails
                            .normalRoute.panelText);
        }

        private void updateRouteVisibility() {
            if (selectedRoute == 0) {
                RouteDetail fixedRoute = routeDetails.fixedRoute;
                fixedRouteDottedLine1.setVisibility(View.VISIBLE);
                fixedRouteDottedLine2.setVisibility(View.VISIBLE);
                dropPointIcon.setVisibility(View.VISIBLE);
                manIcon1.setVisibility(View.VISIBLE);
                manIcon2.setVisibility(View.VISIBLE);
                // Fixed route shows dotted lines, icons and both walk times; the normal branch
                // hides all of them and binds only the travel time.
                bindEtaView(walkTimePickText, fixedRoute.walkTimePickup);
                bindEtaView(walkTimeDropText, fixedRoute.walkTimeDrop);
                bindEtaView(travelTimeText, fixedRoute.travelTime);

            } else {
                RouteDetail normalRoute = routeDetails.normalRoute;
                fixedRouteDottedLine1.setVisibility(View.GONE);
                fixedRouteDottedLine2.setVisibility(View.GONE);
                dropPointIcon.setVisibility(View.GONE);
                manIcon1.setVisibility(View.GONE);
                manIcon2.setVisibility(View.GONE);
                walkTimePickText.setVisibility(View.GONE);
                walkTimeDropText.setVisibility(View.GONE);
                bindEtaView(travelTimeText, normalRoute.travelTime);
            }
        }

        private void refreshMapRoute() {
            // If the map is not ready nothing is cleared or drawn, so routePoints keeps its
            // previous contents.
            if (!mapController.isMapReady()) {
                return;
            }

            clearMapOverlays();
            if (selectedRoute == 0) {
                drawFixedRoute();
            } else {
                drawNormalRoute();
            }
        }

        private void drawFixedRoute() {
            RouteDetail fixedRoute = routeDetails.fixedRoute;
            // The extra points appended below only widen the camera fit to cover destination,
            // source, pickup and drop.
            List<LatLng> routePoints = PolylineDecoder.decode(fixedRoute.route.polyline, 10);
            polylines.add(MapUtils.drawPolyline(mapController, routePoints, ContextCompat.getColor
                    (getContext(), R.color.pickup_drop_line_color)));
            LocationPoint destination = fixedRoute.route.destination;
            if (destination != null) {
                routePoints.add(destination.getLatLng());
            }

            routePoints.add(fixedRoute.route.source.getLatLng());
            routePoints.add(fixedRoute.pickup.getLatLng());
            routePoints.add(fixedRoute.drop.getLatLng());

            // Replaces the field's list so the location button refits to this route.
            ShareFixedRouteFragment.this.routePoints = routePoints;
            mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().points(routePoints)
                    .build()
            );

            addMarker(mapController, fixedRoute.route.source.getLatLng(),
                    R.drawable.ic_cab_marker_green);
            if (fixedRoute.route.destination != null)
                addMarker(mapController, fixedRoute.route.destination.getLatLng(),
                        R.drawable.ic_take_me_mark);

            // Dotted walking legs: pickup to route source, and route destination to drop when a
            // destination exists.
            Polyline line = MapUtils.drawDottedLine(mapController, fixedRoute.pickup.getLatLng(), fixedRoute.route
                    .source.getLatLng(), getContext());
            if (line != null) polylines.add(line);

            if (fixedRoute.route.destination != null) {
                line = MapUtils.drawDottedLine(mapController, fixedRoute.route.destination.getLatLng(),
                        fixedRoute.drop.getLatLng(), getContext());
                if (line != null) polylines.add(line);
            }

            addCustomMarker(mapController, fixedRoute.pickup.getLatLng(),
                    R.drawable.share_walk_icon);
            addCustomMarker(mapController, fixedRoute.drop.getLatLng(),
                    R.drawable.ic_shared_route_current_location);
        }

        /**
         * Normal route: camera fits pickup and drop, each with a marker and no line between them.
         */
        private void drawNormalRoute() {
            RouteDetail normalRoute = routeDetails.normalRoute;
            List<LatLng> routePoints = new ArrayList<>();
            routePoints.add(normalRoute.pickup.getLatLng());
            routePoints.add(normalRoute.drop.getLatLng());
            ShareFixedRouteFragment.this.routePoints = routePoints;
            mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().points(routePoints)
                    .build()
            );

            addMarker(mapController, normalRoute.pickup.getLatLng(),
                    R.drawable.ic_cab_marker_green);
            addMarker(mapController, normalRoute.drop.getLatLng(),
                    R.drawable.ic_take_me_mark);

        }

        private void updateRouteSelection() {
            // A new map each time, so keys never carry over from an earlier selection.
            analyticsParams = new HashMap<>();
            switch (selectedRoute) {
                case 0:
                    fixedRouteButton.setSelected(true);
                    normalRouteButton.setSelected(false);
                    analyticsParams.put("Selected", "Express");
                    break;
                case 1:
                    fixedRouteButton.setSelected(false);
                    normalRouteButton.setSelected(true);
                    analyticsParams.put("Selected", "Regular");
                    break;
                // Any other value, such as 2, highlights the fixed button and leaves
                // analyticsParams empty.
                default:
                    fixedRouteButton.setSelected(true);
                    normalRouteButton.setSelected(false);

                    break;
            }
        }

        private void showFares() {
            // A fare button stays visible only when its list has more than one entry and its route
            // has non-empty displayText; for example, a fixed fare list of one entry hides the
            // fixed button. The shown price is entry 0's cost.
            if (fixedRouteFares != null && fixedRouteFares.size() > 1 &&
                    routeDetails.fixedRoute != null && StringUtils.isNotEmpty(routeDetails.fixedRoute
                    .displayText)) {

                bindFareView(fixedRouteFares.get(0).getCost(),
                        routeDetails.fixedRoute.displayText, fixedRouteButton);
            } else {
                fixedRouteButton.setVisibility(View.GONE);
            }

            if (normalRouteFares != null && normalRouteFares.size() > 1 &&
                    routeDetails.normalRoute != null && StringUtils.isNotEmpty(routeDetails.normalRoute
                    .displayText)) {

                bindFareView(normalRouteFares.get(0).getCost(),
                        routeDetails.normalRoute.displayText, normalRouteButton);
            } else {
                normalRouteButton.setVisibility(View.GONE);
            }
            // Set whether or not either fare button is visible, so confirm always works.
            rideConfirmButton.setOnClickListener(ShareFixedRouteFragment.this);
        }


        /**
         * Puts the cost into the rupee format string and the short text into the sub-title, then
         * routes the container's taps to onClick, which tells the buttons apart by view id.
         */
        private void bindFareView(String fareText, String shortInformation, View
                buttonContainer) {

            TextView fareTextView = (TextView) buttonContainer.findViewById(R
                    .id.fare);
            fareTextView.setText(String.format(getContext().getString(R.string
                    .rupee_symbol_with_amount), fareText));

            TextView shortInfoTextView = (TextView) buttonContainer
                    .findViewById(R.id.sub_title);
            shortInfoTextView.setText(shortInformation);

            buttonContainer.setOnClickListener(ShareFixedRouteFragment.this);
        }

        private void bindEtaView(TextView view, Eta eta) {
            // Hidden when the ETA is null or not valid; otherwise the eta_with_unit template gets
            // its eta and unit values filled in.
            if (eta != null && eta.isValid()) {
                view.setVisibility(View.VISIBLE);
                Phrase messageFormatter = Phrase.from(getString(R.string
                        .eta_with_unit));
                messageFormatter.put("eta", eta.value);
                messageFormatter.put("unit", eta.unit);
                view.setText(messageFormatter.format().toString());
            } else {
                view.setVisibility(View.GONE);


            }
        }

    }


    /**
     * Posted on leaving the screen; selectedRoute is 0 for fixed, 1 for regular and 2 when
     * walk-to-share is accepted.
     */
    public static class RouteSelectedEvent {

        public int selectedRoute;

        public RouteSelectedEvent(int selectedRoute) {
            this.selectedRoute = selectedRoute;
        }
    }
}
