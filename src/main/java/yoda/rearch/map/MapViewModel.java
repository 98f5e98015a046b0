package yoda.rearch.map;

import android.animation.Animator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.d_2;
import com.google.android.m4b.maps.model.l_2;
import com.google.android.m4b.maps.model.m_2;
import com.ixtatix.mapsorchestrator.MapsOrchestrator;
import com.ixtatix.mapsorchestrator.layer.models.camera.CameraUpdate;
import com.lorvinor.customer.ui.widgets.mapoverlays.marker.OverlayMarker;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.category.core.ui.RoutePolylineStyle;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.map.wrappers.MapStateHolder;
import yoda.rearch.models.Insets;

/**
 * Activity-scoped link between the screens and the map they draw on. Screens ask for markers,
 * lines, shapes and camera moves here; each drawing request is queued as a MapRequest whose result
 * LiveData the map fills with the drawn object once it is on the map. Map state (padding, zoom,
 * traffic, camera lock) and map events are shared through the LiveData getters.
 */
public class MapViewModel extends ViewModel {

    /**
     * One drawing or camera request: what to draw, an optional tag naming it, and the LiveData that
     * receives the drawn object.
     */
    public static class MapRequest<O, R> {
        public final String type;
        public final O options;
        public final String tag;
        public final MutableLiveData<R> result = new MutableLiveData<>();

        MapRequest(String type, O options, String tag) {
            this.type = type;
            this.options = options;
            this.tag = tag;
        }
    }

    /**
     * A polygon to draw, and where the drawn polygon is delivered.
     */
    public static class PolygonRequest {
        public final PolygonOptions polygonOptions;
        public final MutableLiveData<l_2> polyline;

        public PolygonRequest(PolygonOptions polygonOptions, MutableLiveData<l_2> polyline) {
            this.polygonOptions = polygonOptions;
            this.polyline = polyline;
        }
    }

    /**
     * A marker to draw under a caller-given id.
     */
    public static class MarkerIdOptions {
        public final String id;
        public final MarkerOptions options;

        public MarkerIdOptions(String id, MarkerOptions options) {
            this.id = id;
            this.options = options;
        }
    }

    /**
     * A marker to draw at once under a caller-given id.
     */
    public static class MarkerItem {
        public final String id;
        public final MarkerOptions options;

        public MarkerItem(String id, MarkerOptions options) {
            this.id = id;
            this.options = options;
        }
    }

    /**
     * A drawn marker with the id it was asked for under.
     */
    public static class MarkerIdResult {
        public final String id;
        public final Marker marker;

        public MarkerIdResult(String id, Marker marker) {
            this.id = id;
            this.marker = marker;
        }
    }

    public final MutableLiveData<Boolean> trafficEnabled = new MutableLiveData<>();

    private final MutableLiveData<MapStateHolder> markerClickFlag = new MutableLiveData<>();
    private final MutableLiveData<Event<KeyedMarker>> cameraBounds = new MutableLiveData<>();
    private final MutableLiveData<Event<LocationLabel>> mapEvents = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> boundsReady = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> pauseEvent = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> recenterEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resetCameraLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> cameraLocked = new MutableLiveData<>();
    private final MutableLiveData<Float> zoomLevel = new MutableLiveData<>();
    private final MutableLiveData<Float> zoomTarget = new MutableLiveData<>();
    private final MutableLiveData<MapsOrchestrator> orchestratorLive = new MutableLiveData<>();
    private final MutableLiveData<PolygonRequest> polygonRequest = new MutableLiveData<>();
    private final MutableLiveData<MapMovedOptions> cameraMove = new MutableLiveData<>();
    private final MutableLiveData<MarkerViewController> selectedItem = new MutableLiveData<>();
    private final MutableLiveData<OverlayMarker> pickupOverlay = new MutableLiveData<>();
    private final MutableLiveData<OverlayMarker> dropOverlay = new MutableLiveData<>();
    private final MutableLiveData<ArcOptions> arcOptions = new MutableLiveData<>();
    private final MutableLiveData<RouteOptions> routeOptions = new MutableLiveData<>();
    private final MutableLiveData<MapRequest<?, ?>> latestRequest = new MutableLiveData<>();
    private final List<MapRequest<?, ?>> pendingRequests = new ArrayList<>();

    private <O, R> MutableLiveData<R> request(String type, O options, String tag) {
        MapRequest<O, R> request = new MapRequest<>(type, options, tag);
        pendingRequests.add(request);
        latestRequest.setValue(request);
        return request.result;
    }

    /**
     * The newest drawing request; the map takes all waiting ones with takePendingRequests.
     */
    public LiveData<MapRequest<?, ?>> getLatestRequest() {
        return latestRequest;
    }

    public List<MapRequest<?, ?>> takePendingRequests() {
        List<MapRequest<?, ?>> requests = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        return requests;
    }

    /**
     * Drops every waiting request and drawn-state value, as after the activity is recreated.
     */
    public void clearAll() {
        pendingRequests.clear();
        selectedItem.setValue(null);
        pickupOverlay.setValue(null);
        dropOverlay.setValue(null);
        arcOptions.setValue(null);
        routeOptions.setValue(null);
        polygonRequest.setValue(null);
    }

    // region state

    public MutableLiveData<MapStateHolder> getMarkerClickFlag() {
        return markerClickFlag;
    }

    public MutableLiveData<Boolean> getTrafficEnabled() {
        return trafficEnabled;
    }

    public MutableLiveData<Event<KeyedMarker>> getCameraBounds() {
        return cameraBounds;
    }

    public MutableLiveData<Event<LocationLabel>> getMapEvents() {
        return mapEvents;
    }

    public MutableLiveData<Event<Boolean>> getBoundsReady() {
        return boundsReady;
    }

    public MutableLiveData<Event<Boolean>> getPauseEvent() {
        return pauseEvent;
    }

    public MutableLiveData<Event<Boolean>> getRecenterEvent() {
        return recenterEvent;
    }

    public MutableLiveData<Boolean> getResetCameraLive() {
        return resetCameraLive;
    }

    public MutableLiveData<Boolean> getCameraLocked() {
        return cameraLocked;
    }

    public MutableLiveData<Float> getZoomLevel() {
        return zoomLevel;
    }

    public MutableLiveData<MapsOrchestrator> getOrchestratorLive() {
        return orchestratorLive;
    }

    public MutableLiveData<PolygonRequest> getPolygonRequest() {
        return polygonRequest;
    }

    public LiveData<MapMovedOptions> getCameraMove() {
        return cameraMove;
    }

    public LiveData<MarkerViewController> getSelectedItem() {
        return selectedItem;
    }

    // endregion

    // region camera

    /**
     * Asks the map to move; the returned LiveData receives how the move ended.
     */
    public MutableLiveData<MoveResult> requestMapMoved(MapMovedOptions options) {
        MutableLiveData<MoveResult> result = options.getResultLiveData();
        if (result == null) {
            result = new MutableLiveData<>();
            options.setResultLiveData(result);
        }
        cameraMove.setValue(options);
        return result;
    }

    public void moveMap(MapMovedOptions options) {
        requestMapMoved(options);
    }

    // One frame of the caller's running animation (animator); the move is requested as any other.
    public void moveMap(MapMovedOptions options, Animator animator) {
        requestMapMoved(options);
    }

    public void moveCamera(MapMovedOptions options) {
        requestMapMoved(options);
    }

    /**
     * Sets the map padding; the returned LiveData turns true once the map has applied it.
     */
    public LiveData<Boolean> setCameraBounds(int left, int top, int right, int bottom) {
        Insets padding = new Insets(left, top, right, bottom);
        markerClickFlag.setValue(new MapStateHolder(padding, cameraLocked));
        return request("padding", padding, null);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        setCameraBounds(left, top, right, bottom);
    }

    public void setZoomTarget(float zoom) {
        zoomTarget.setValue(zoom);
    }

    public LiveData<CameraUpdate> animateToBounds(List<LatLng> points) {
        return request("bounds", points, null);
    }

    // endregion

    // region markers

    public LiveData<Marker> addMarker(MarkerOptions options) {
        return request("marker", options, null);
    }

    public LiveData<MarkerObject> addMarker(MarkerOptions options, String tag) {
        return request("marker_object", options, tag);
    }

    public LiveData<MarkerObject> addMarkerWithId(MarkerOptions options, String tag) {
        return request("marker_object", options, tag);
    }

    public LiveData<MarkerViewController> addMarkerView(MarkerViewOptions options) {
        return request("marker_view", options, null);
    }

    public LiveData<MarkerViewController> addMarkerViewDirect(MarkerViewOptions options) {
        return request("marker_view_direct", options, null);
    }

    public LiveData<MarkerViewController> addMarkerViewQueued(MarkerViewOptions options) {
        return request("marker_view_queued", options, null);
    }

    public void showMarkerView(MarkerViewController controller) {
        selectedItem.setValue(controller);
    }

    public void setSelectedItem(MarkerViewController controller) {
        selectedItem.setValue(controller);
    }

    /**
     * A null list clears the markers drawn by the last call.
     */
    public LiveData<List<MarkerIdResult>> drawMarkers(List<MarkerIdOptions> options) {
        return request("id_markers", options, null);
    }

    public LiveData<List<MarkerIdResult>> addMarkerIdsNow(List<MarkerItem> items) {
        return request("id_markers_now", items, null);
    }

    public void setPickupOverlay(OverlayMarker overlay) {
        pickupOverlay.setValue(overlay);
    }

    public void setDropOverlay(OverlayMarker overlay) {
        dropOverlay.setValue(overlay);
    }

    public LiveData<OverlayMarker> getPickupOverlay() {
        return pickupOverlay;
    }

    public LiveData<OverlayMarker> getDropOverlay() {
        return dropOverlay;
    }

    // endregion

    // region lines and shapes

    /**
     * A null options value removes the polyline drawn by the last call.
     */
    public LiveData<m_2> addPolyline(PolylineOptions options) {
        return request("polyline", options, null);
    }

    public LiveData<m_2> addRoutePolyline(PolylineOptions options) {
        return request("route_polyline", options, null);
    }

    public LiveData<RoutePolylineAnimator> createMapFromCategory(RoutePolylineStyle style) {
        return request("route_animator", style, null);
    }

    public LiveData<MarkerMover> addRoute(RouteRequest routeRequest) {
        return request("route", routeRequest, null);
    }

    public LiveData<l_2> drawPolygon(PolygonOptions options) {
        return request("zone_polygon", options, null);
    }

    public LiveData<l_2> addPolygon(PolygonOptions options) {
        return request("polygon", options, null);
    }

    public LiveData<d_2> addCircle(CircleOptions options) {
        return request("circle", options, null);
    }

    /**
     * A null value removes the arc.
     */
    public void drawArc(ArcOptions options) {
        arcOptions.setValue(options);
    }

    /**
     * A null value removes the route.
     */
    public void drawRoute(RouteOptions options) {
        routeOptions.setValue(options);
    }

    public LiveData<ArcOptions> getArcOptions() {
        return arcOptions;
    }

    public LiveData<RouteOptions> getRouteOptions() {
        return routeOptions;
    }

    // endregion
}
