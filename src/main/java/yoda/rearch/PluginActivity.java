/*
 * Hosts a map above a bottom sheet whose list is built from widgets fetched from the service
 * locator. onCreate lays out the views, sets up the map and location tracking, and starts polling.
 * It then gives each widget a refresh callback and a resolver that fetches view models for this
 * activity. Each poll response goes to the widgets that accept responses, then all widgets' items
 * are joined in list order and handed to the adapter. onDestroy drops the pending poll, cancels
 * the request in flight and destroys the widgets.
 */
package yoda.rearch;

import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixtatix.network.NetworkRequest;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.ViewModelProviders;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.CameraUpdateBuilder;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.ui.BaseActivity;

import lib.network.api.model.ApiResponse;
import lib.network.callback.Callback;
import lib.plugin.locator.Resolver;
import lib.plugin.locator.ServiceLocator;

import yoda.location.LocationTracker;
import yoda.rearch.plugins.eta.EtaWidget;
import yoda.rearch.plugins.quickbook.QuickBookWidget;
import yoda.rearch.plugins.rateride.RateRideWidget;
import yoda.rearch.plugins.networkdependent.NetworkDependentWidget;
import yoda.rearch.plugins.ResponsiveWidget;

import java.util.ArrayList;
import java.util.List;

public class PluginActivity extends BaseActivity implements MapReadyListener, View.OnClickListener {
    /**
     * The order of this list sets the order on screen, since refreshItems joins each widget's
     * items in turn.
     */
    List<Widget> widgets = new ArrayList<>();
    private RideViewModel viewModel;
    private MapController mapFragment;
    private View bottomContainer;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private LatLng currentLatLng;
    private RecyclerView recyclerView;
    private WidgetAdapter adapter;
    /**
     * Replaced on every poll, so onDestroy cancels only the most recently enqueued request.
     */
    private NetworkRequest<ApiResponse, HttpsErrorCodes> pollRequest;
    /**
     * Kept in a field so that the instance schedulePoll posts is the same one onDestroy can remove
     * from the view's queue.
     */
    private final Runnable pollRunnable = () -> pollStatus();
    /**
     * Shared by every widget so that any of them can ask for the whole list to be rebuilt.
     */
    RefreshCallback refreshCallback = () -> {
        refreshItems();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main_ativity);
        findViewById(R.id.current_btn).setOnClickListener(this);
        bottomContainer = findViewById(R.id.bottomContainer);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new WidgetAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Pixel offsets: 25 above and below each item and 50 on each side.
                outRect.bottom = 25;
                outRect.top = 25;
                outRect.left = 50;
                outRect.right = 50;
            }
        });

        bottomSheetBehavior = BottomSheetBehavior.from(bottomContainer);
        // The collapsed sheet shows 500 px of the list.
        bottomSheetBehavior.setPeekHeight(500);

        // Must come before pollStatus, which gets its request from this view model.
        viewModel = ViewModelProviders.of(this).get(RideViewModel.class);
        setupMap();
        pollStatus();
        EtaWidget etaWidget = ServiceLocator.get("eta", null);
        RateRideWidget rateRideWidget = ServiceLocator.get("rate_ride", null);
        QuickBookWidget quickBookWidget = ServiceLocator.get("quick_book", null);
        NetworkDependentWidget networkDependentWidget = ServiceLocator.get("network_dependent", null);

        widgets.add(etaWidget);
        widgets.add(rateRideWidget);
        widgets.add(networkDependentWidget);
        widgets.add(quickBookWidget);

        for (Widget widget : widgets) {
            widget.setRefreshCallback(refreshCallback);
            // Each resolver answers through ViewModelProviders for this activity, the same source
            // used for viewModel.
            widget.setResolver(new Resolver() {
                @Override
                public <T> T get(Class<T> type) {
                    return ViewModelProviders.of(PluginActivity.this).get(type);
                }
            });
        }
        // Builds the first list from what the widgets hold before any poll reply arrives.
        refreshItems();
    }

    private void pollStatus() {
        pollRequest = viewModel.getPollService();
        // The next poll is scheduled on both failure and success, so polling repeats until
        // onDestroy removes it; on success it is scheduled before the widgets see the response.
        pollRequest.enqueue("POLL_CALL", new Callback<ApiResponse, HttpsErrorCodes>() {

            @Override
            public void onFailure(Throwable t, HttpsErrorCodes errorResponse) {
                Log.d(PluginActivity.class.getSimpleName(), "onFailure() called with: t = [" + t + "], errorResponse = [" + errorResponse + "]");
                schedulePoll();
            }

            @Override
            public void onResponse(ApiResponse response) {
                Log.d(PluginActivity.class.getSimpleName(), "onResponse() called with: response = [" + response + "]");
                schedulePoll();
                onPollResponse(response);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The next poll and the call in flight are dropped, and widgets are released, before the
        // superclass teardown runs.
        bottomContainer.removeCallbacks(pollRunnable);
        pollRequest.cancel();
        for (Widget widget : widgets) {
            widget.destroy();
        }
        super.onDestroy();
    }

    private void onPollResponse(ApiResponse response) {
        for (Widget widget : widgets) {
            // Only widgets that implement ResponsiveWidget receive poll data; the others only
            // contribute items.
            if (widget instanceof ResponsiveWidget) {
                ResponsiveWidget responsiveWidget = (ResponsiveWidget) widget;
                responsiveWidget.setResponse(response);
            }
        }
        // Rebuilds the list once after all responsive widgets have been updated, not once per
        // widget.
        refreshItems();
    }


    private void refreshItems() {
        ArrayList<WidgetItem> list = new ArrayList<>();
        for (Widget widget : widgets) {
            list.addAll(widget.getItems());
        }
        adapter.setItems(list);
    }


    private void schedulePoll() {
        // The delay starts when a reply or failure arrives, so calls are spaced by the request
        // time plus 5000 ms.
        bottomContainer.postDelayed(pollRunnable, 5000);
    }

    @Override
    public void onMapReady() {
    }

    private void enableLocation() {
        mapFragment.setMyLocationEnabled(true);
    }

    private void setupMap() {
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();

        builder.zoom(15f);
        // Starting camera position, used until the user taps the current-location button.
        builder.target(new LatLng(12.9462677, 77.6415469));

        builder.setCompassEnabled(true);
        builder.zoomControls(false);

        builder.setListener(this);
        builder.attach(getSupportFragmentManager(), R.id.container_map);
        mapFragment = builder.build();
        // The location layer is turned on only if the map is ready at this point, because
        // onMapReady does nothing.
        if (mapFragment.isReady()) {
            enableLocation();
        }
        // The observer is tied to this activity's lifecycle, and each update overwrites
        // currentLatLng.
        LocationTracker.INSTANCE.currentLocation().observe(this, location -> {
            updateLocation(location);
        });
    }

    private void updateLocation(Location location) {
        currentLatLng = toLatLng(location);
    }

    public LatLng toLatLng(Location location) {
        // A null location gives a null LatLng rather than throwing.
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    @Override
    public void onClick(View v) {
        CameraUpdateBuilder builder = new CameraUpdateBuilder();
        // currentLatLng stays null until the tracker delivers a location.
        builder.target(currentLatLng);
        builder.duration(800);
        builder.zoom(15f);
        builder.padding(10);
        mapFragment.animateCamera(builder.build());
    }
}
