/*
 * Shows fixed routes near the user on a map, with a swipeable card pager below it holding one card
 * per route. The routes and an optional user location arrive in the launching intent. onCreate
 * builds the map fragment and the pager, and once the map reports ready the first route is drawn.
 * Each later page change redraws the map for the selected route through showRoute, which clears
 * the map, draws the decoded line, fits the camera and adds markers. currentIndex and pickupMarker
 * are shared between showRoute, the page listener and the map and marker click listeners.
 */
package com.lorvinor.customer.ui;

import yoda.analytics.Analytics;
import yoda.analytics.AnalyticsTracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.b;
import com.lorvinor.customer.R;
import com.lorvinor.customer.map.MapClickListener;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.FixedRoutesNearByInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.ui.widgets.DepthPageTransformer;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.customer.utils.StringUtils;

import com.squareup.phrase.Phrase;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class FixedRoutesNearByMapActivity extends FragmentActivity implements MapReadyListener,
        ViewPager.OnPageChangeListener {
    /**
     * Unwrapped from the intent's "fixed_routes" extra. The same list backs both the pager and
     * showRoute, so each page position is an index into it.
     */
    private ArrayList<FixedRoutesNearByInfo> routes;
    private RoutesPagerAdapter routesAdapter;
    private TextView introMessage;
    private Toolbar toolbar;
    private ViewPager routesPager;
    private MapController mapController;
    private Marker pickupMarker;
    /**
     * Stays null unless the intent carried a non-zero latitude and a non-zero longitude. While it
     * is null, no walking pickup marker is drawn.
     */
    private LatLng userLocation;
    /**
     * Index of the route currently on the map, or -1 before the first showRoute. It lets
     * onPageSelected skip redrawing the route already shown.
     */
    private int currentIndex = -1;

    /**
     * Any tap on the map reopens the pickup marker's info window, so the walking ETA stays
     * visible. Nothing happens when no pickup marker exists.
     */
    private MapClickListener mapClickListener = new MapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            showMarkerInfo(pickupMarker);
        }
    };

    /**
     * Tapping any marker, not only the pickup one, shows the pickup marker's info window.
     */
    private MarkerClickListener markerClickListener = new MarkerClickListener() {
        @Override
        public void onMarkerClick(Marker marker) {
            showMarkerInfo(pickupMarker);
        }
    };

    /**
     * Attaches the map fragment into container_map and registers this activity for the ready
     * callback. This is why showRoute is first reached through onMapReady rather than from
     * onCreate.
     */
    private void initMap() {
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();
        builder.setMapReadyListener(this);
        builder.setMarkerClickListener(markerClickListener);
        builder.setMapClickListener(mapClickListener);

        builder.attach(getSupportFragmentManager(), R.id.container_map);
        this.mapController = builder.build();
    }

    /**
     * Adds a marker at latLng whose icon is a bitmap rendered from the label text by StringUtils.
     * It is used to print the route name on the map.
     */
    private Marker addLabelMarker(LatLng latLng, String label) {
        MarkerOptions options = new MarkerOptions().position(latLng);
        options.a(0.5f, 1.0f);
        options.a(b.a(StringUtils.createLabelBitmap(getApplicationContext(), label)));
        return MapUtils.addMarker(mapController, options);
    }

    /**
     * Inflates one route card per position. The page view itself serves as the key object, which
     * is why isViewFromObject compares by identity.
     */
    private class RoutesPagerAdapter extends PagerAdapter {
        private ArrayList<FixedRoutesNearByInfo> routes;

        LayoutInflater inflater = (LayoutInflater) FixedRoutesNearByMapActivity.this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        RoutesPagerAdapter(ArrayList<FixedRoutesNearByInfo> routes) {
            this.routes = routes;
        }

        @Override
        public Object instantiateItem(ViewGroup container_imageview, int position) {

            FixedRoutesNearByInfo info = this.routes.get(position);
            View view = inflater.inflate(R.layout.share_express_near_by_routes_cell, container_imageview, false);
            ((TextView) view.findViewById(R.id.route_name)).setText(info.routeName);
            ((TextView) view.findViewById(R.id.available_time)).setText(info.availability);
            ((TextView) view.findViewById(R.id.from_value)).setText(info.from);
            ((TextView) view.findViewById(R.id.to_value)).setText(info.to);
            ((TextView) view.findViewById(R.id.via)).setText(info.info);
            ((TextView) view.findViewById(R.id.pickup_at)).setText(info.pickupAddress);
            TextView etaView = (TextView) view.findViewById(R.id.eta);
            // The ETA string resource is a Phrase template whose eta placeholder is filled from
            // the route's eta value.
            Phrase formatter = Phrase.from(getString(R.string.eta_min_dynamic));
            formatter.put("eta", info.eta);
            etaView.setText(formatter.format());
            container_imageview.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A null route list yields an empty pager instead of a crash.
            return (routes != null) ? routes.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container_imageview, int position, Object object) {
            // The object passed in is the view that instantiateItem added and returned, so
            // removing it undoes that call.
            container_imageview.removeView((LinearLayout) object);
        }
    }

    /**
     * Accepts null because pickupMarker stays unset until a route is drawn with a known user
     * location.
     */
    private void showMarkerInfo(Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * Redraws the map for routes[index] in a fixed order: clear, draw the route line, pad and fit
     * the camera, then add the label, pickup, start and end markers. index must be a valid
     * position in routes.
     */
    private void showRoute(int index) {
        // Runs first so that every later step draws onto a cleared map for this route.
        mapController.clear();
        FixedRoutesNearByInfo info = routes.get(index);
        List<LatLng> coords = PolylineDecoder.decode(info.polyline, 10);
        MapUtils.drawPolyline(mapController, coords, ContextCompat.getColor(this, R.color.pickup_drop_line_color));

        // Start and end points are appended after the line is drawn. They widen the camera bounds
        // without changing the drawn polyline.
        coords.add(info.routeStartPos.getLatLng());
        coords.add(info.routeEndPos.getLatLng());

        // Pads the map so the fitted route lands in the area the overlays leave free. Left and
        // right get a margin_40 margin. The top gets toolbar height plus intro message height plus
        // the margin, and the bottom gets pager height plus the margin. Measured heights are 0
        // until those views have been laid out.
        mapController.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_40),
                toolbar.getMeasuredHeight() + introMessage.getMeasuredHeight() + getResources()
                        .getDimensionPixelSize(
                                R.dimen.margin_40),
                getResources().getDimensionPixelSize(R.dimen.margin_40),
                routesPager.getMeasuredHeight() + getResources()
                        .getDimensionPixelSize(
                                R.dimen.margin_40));

        // If fitting the bounds throws IllegalStateException, the same points are fitted again
        // with the screen width and height given to the builder explicitly.
        try {
            RouteBounds.CameraUpdateBuilder builder1 = new RouteBounds.CameraUpdateBuilder();
            builder1.include(coords);
            mapController.animateCamera(builder1.build());
        } catch (IllegalStateException e) {
            RouteBounds.CameraUpdateBuilder builder1 = new RouteBounds.CameraUpdateBuilder();
            builder1.include(coords);
            builder1.setWidth(DeviceInfo.getScreenWidth());
            builder1.setHeight(DeviceInfo.getScreenHeight());
            mapController.animateCamera(builder1.build());
        }

        addLabelMarker(info.labelPos.getLatLng(), info.routeName);

        if (userLocation != null) {
            // The pickup marker sits at the user's location. Its title is the route's ETA, its
            // snippet is the walk label, and its info window opens right away.
            pickupMarker = MapUtils.addMarker(mapController, userLocation, R.drawable.ic_location_pin_walk);
            if (pickupMarker != null) {
                Phrase formatter = Phrase.from(getString(R.string.eta_min_dynamic));
                formatter.put("eta", info.eta);
                pickupMarker.setTitle(formatter.format().toString());
                pickupMarker.setSnippet(getString(R.string.walk));
                pickupMarker.showInfoWindow();
            }
        }

        MapUtils.addMarker(mapController, info.routeStartPos.getLatLng(), R.drawable.choose_dest_marker);
        MapUtils.addMarker(mapController, info.routeEndPos.getLatLng(), R.drawable.choose_dest_marker);

        // Recorded last, once every drawing step has run, so onPageSelected compares against the
        // route actually shown.
        currentIndex = index;
    }

    @Override
    public void onMapReady() {
        AnalyticsTracker.trackScreen("Fixed route nearby map");
        // Draws the first route once the map exists. This requires routes to hold at least one
        // entry.
        showRoute(0);
    }

    @Override
    public void onPageSelected(int position) {
        // Skips redrawing when the selected page is already on the map, for example when route 0
        // is selected again after onMapReady drew it.
        if (position != currentIndex) {
            Analytics.trackEvent("EV2_browse routes swipe");
            showRoute(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_routes_near_by);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing extras read as 0. A value of exactly 0 on either axis leaves
                // userLocation null.
                double lat = bundle.getDouble("latitude", 0), lng = bundle.getDouble("longitude", 0);
                if (lat != 0 && lng != 0) {
                    this.userLocation = new LatLng(lat, lng);
                }

                routes = (ArrayList<FixedRoutesNearByInfo>) Parcels.unwrap(bundle.getParcelable(
                        "fixed_routes"));
            }
        }
        Analytics.trackEvent("EV2_browse routes shown");
        initMap();
        this.routesPager = (ViewPager) findViewById(R.id.routes_info);
        this.introMessage = (TextView) findViewById(R.id.intro_msg);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Phrase titleFormatter = Phrase.from(getString(R.string.near_by));
        // The title template's count placeholder takes the number of routes; for example, 4 routes
        // fill it with 4.
        titleFormatter.put("count", routes.size());
        toolbar.setTitle(titleFormatter.format());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        routesAdapter = new RoutesPagerAdapter(routes);
        // The page margin is twice the routes_viewpager_margin integer, read as dp and converted
        // to pixels. A value of 6 gives 12 dp, which is 24 px on a display density of 2.0.
        int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * getResources().getInteger(R.integer.routes_viewpager_margin),
                        getResources().getDisplayMetrics());
        routesPager.setAdapter(routesAdapter);
        routesPager.setPageMargin(pageMargin);
        // Keeps three pages on each side of the current one alive, so swiping back and forth does
        // not re-inflate cards.
        routesPager.setOffscreenPageLimit(3);
        DepthPageTransformer pageTransformer1 = new DepthPageTransformer();
        pageTransformer1.setMinScale(1.0f);
        // Passing true draws pages from last to first, so later pages are drawn beneath earlier
        // ones.
        routesPager.setPageTransformer(true, pageTransformer1);
        // Registered only after the adapter is set. From then on, page changes drive showRoute.
        routesPager.addOnPageChangeListener(this);
    }
}
