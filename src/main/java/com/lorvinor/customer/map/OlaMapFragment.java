package com.lorvinor.customer.map;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.GoogleMapOptions;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.SupportMapFragment;
import com.google.android.m4b.maps.UiSettings;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.m4b.maps.model.o;
import com.google.android.m4b.maps.model.q;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MapTouchController;
import com.lorvinor.customer.map.utils.MarkerClickHandler;
import com.lorvinor.customer.map.utils.OlaMapStates;
import com.lorvinor.customer.permission.PermissionController;

import java.util.ArrayList;
import java.util.List;

/**
 * Every map operation checks isMapAvailable(). Before the map is ready, or while detached, setters
 * do nothing, getters return null or 0, and animateCamera never calls back.
 */
public class OlaMapFragment extends SupportMapFragment implements GoogleMap.OnCameraIdleListener,
	GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener,
	MapZoomListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

	private boolean mapCameraMoved;
	private OlaMapStates mapState = OlaMapStates.IDLE;
	MarkerClickHandler markerClickListener;
	private MapTouchHandler touchHandler;
	public boolean locationEnabled;
	private boolean suppressCallbacks;
	MapContainerLayout mapContainer;
	/**
	 * This is created on first addPendingAction and stays null until then.
	 */
	private List<Runnable> pendingActions = null;

	private GoogleMap googleMap;
	public MapClickListener mapClickListener;
	public InfoWindowListener infoWindowAdapter;
	public boolean myLocationEnabled;
	MapCallbacks mapListener;
	MapReadyListener mapPresenter;

	private void attachMapListeners() {

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
				return true;
			}
		});

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (mapClickListener != null) {
					mapClickListener.onMapClick(latLng);
				}
			}
		});

		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				mapCameraMoved = true;
			}
		});

		// The fragment registers itself only if an adapter is already set at this point. Setting
		// infoWindowAdapter later does not register it.
		if (infoWindowAdapter != null) {
			googleMap.setInfoWindowAdapter(OlaMapFragment.this);
			googleMap.setOnInfoWindowClickListener(OlaMapFragment.this);
		}
	}

	private void notifyPresenterReady() {
		if (mapPresenter != null) {
			mapPresenter.onMapReady();
		}
	}

	public void setSuppressCallbacks(boolean suppress) {
		suppressCallbacks = suppress;
	}

	/**
	 * Lets callers still receive their callback when no map exists to animate.
	 */
	private void finishCallback(GoogleMap.CancelableCallback callback) {
		if (callback != null) {
			callback.onFinish();
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		if (this.infoWindowAdapter != null) {
			return this.infoWindowAdapter.getInfoView(marker);
		}
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (this.infoWindowAdapter != null) {
			this.infoWindowAdapter.onInfoWindowClick(marker);
		}
	}

	/**
	 * A true touch_behaviour disables scrolling in onCreateView. Create the fragment through this
	 * method, because onCreateView reads these arguments without a null check.
	 */
	public static OlaMapFragment newInstance(LatLng latLng, float zoom, boolean touchBehaviour) {
		CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
		cameraPositionBuilder.target(latLng);
		cameraPositionBuilder.zoom(zoom);
		CameraPosition cameraPosition = cameraPositionBuilder.build();

		GoogleMapOptions googleMapOptions = new GoogleMapOptions();
		googleMapOptions.camera(cameraPosition);
		Bundle args = new Bundle();
		args.putParcelable("MapOptions", googleMapOptions);
		args.putBoolean("touch_behaviour", touchBehaviour);
		OlaMapFragment mapFragment = new OlaMapFragment();
		mapFragment.setArguments(args);
		return mapFragment;
	}

	public LatLng getCameraTarget() {
		if (isMapAvailable()) {
			return googleMap.getCameraPosition().target;
		}
		return null;
	}

	/**
	 * The camera target is read when the callback fires, so it can be null if the fragment has
	 * detached by then.
	 */
	public void animateCamera(CameraUpdate update, int ms, MapMoveCallback callback) {
		if (isMapAvailable()) {
			googleMap.animateCamera(update, ms, new GoogleMap.CancelableCallback() {
				@Override
				public void onCancel() {
					if (callback != null) {
						callback.onMapMoved(MapMovedState.CANCELED, getCameraTarget());
					}
				}

				@Override
				public void onFinish() {
					if (callback != null) {
						callback.onMapMoved(MapMovedState.FINISHED, getCameraTarget());
					}
				}

			});
		}
	}

	public void moveCamera(CameraUpdate update, MapMoveCallback callback) {
		if (isMapAvailable()) {
			googleMap.moveCamera(update);
			// The callback runs synchronously, straight after the move.
			if (callback != null) {
				callback.onMapMoved(MapMovedState.FINISHED, getCameraTarget());
			}
		}
	}

	public void clearMap() {
		if (isMapAvailable()) {
			googleMap.clear();
		}
	}

	public void setPadding(int l, int t, int r, int b) {
		if (isMapAvailable()) {
			googleMap.setPadding(l, t, r, b);
		}
	}

	public Marker addMarker(MarkerOptions markerOptions) {
		if (isMapAvailable()) {
			return googleMap.addMarker(markerOptions);
		}

		return null;
	}

	public o addPolygon(PolygonOptions polygonOptions) {
		if (isMapAvailable()) {
			return googleMap.addPolygon(polygonOptions);
		}

		return null;
	}

	public q addPolyline(PolylineOptions polylineOptions) {
		if (isMapAvailable()) {
			return googleMap.addPolyline(polylineOptions);
		}

		return null;
	}

	public com.google.android.m4b.maps.model.d_2 addCircle(CircleOptions circleOptions) {
		if (isMapAvailable()) {
			return googleMap.addCircle(circleOptions);
		}

		return null;
	}

	public Projection getProjection() {
		if (isMapAvailable()) {
			return googleMap.getProjection();
		}

		return null;
	}

	public OlaMapStates getMapState() {
		return mapState;
	}

	public void setupMap() {
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				// Gives up when the activity is already gone, leaving googleMap unset so that
				// every operation stays a no-op.
				if (map == null || getActivity() == null) {
					return;
				}
				googleMap = map;
				googleMap.setTrafficEnabled(false);
				googleMap.setMaxZoomPreference(18f);
				googleMap.getUiSettings().setCompassEnabled(myLocationEnabled);
				UiSettings uiSettings = googleMap.getUiSettings();
				uiSettings.setRotateGesturesEnabled(false);
				uiSettings.setAllGesturesEnabled(false);
				uiSettings.setIndoorLevelPickerEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setCompassEnabled(false);

				if(locationEnabled) {
					// This observer is tied to the view lifecycle, so it stops with the view. A
					// revoked permission forces the location layer off whatever locationEnabled
					// says.
					PermissionController.INSTANCE.getLocationPermissionLiveData()
						.observe(getViewLifecycleOwner(), isPermissionEnabled -> {
							if (isPermissionEnabled)
								setMyLocationEnabled(locationEnabled);
							else
								setMyLocationEnabled(false);
						});
				}
				map.setOnCameraIdleListener(OlaMapFragment.this);
				map.setOnCameraMoveStartedListener(OlaMapFragment.this);
				map.setOnCameraMoveListener(OlaMapFragment.this);
				map.setOnCameraMoveCanceledListener(OlaMapFragment.this);
				attachMapListeners();
				// Runs last so the presenter's first calls see all listeners attached.
				notifyPresenterReady();
			}
		});
	}

	public float getZoomLevel() {
		if (isMapAvailable()) {
			return googleMap.getCameraPosition().zoom;
		}

		return 0;
	}

	/**
	 * Both conditions are needed, because googleMap is not cleared when the view is destroyed.
	 */
	public boolean isMapAvailable() {
		return googleMap != null && isAdded();
	}

	@Override
	public void onZoom(float zoom) {
		animateZoom(zoom, null, 50);
	}

	@Override
	public void onZoomIn(GoogleMap.CancelableCallback callback) {
		animateZoom(1.0F, callback, 400);
	}

	private void animateZoom(float zoomLevel, GoogleMap.CancelableCallback callback, int duration) {
		if (isMapAvailable()) {
			googleMap.animateCamera(CameraUpdateFactory.zoomBy(zoomLevel), duration, callback);
		} else {
			finishCallback(callback);
		}
	}

	@Override
	public void onCameraMove() {
		if (!suppressCallbacks && mapListener != null) {
			mapListener.onMapMoving();
		}
	}

	@Override
	public void onCameraMoveStarted(int reason) {
		// 1 is a move started by a user gesture
		if (reason == 1) {
			mapState = OlaMapStates.MOVING;
			if (!suppressCallbacks && mapListener != null) {
				mapListener.onMapMoveStarted();
			}
		}
	}

	@Override
	public void W0() {
		mapState = OlaMapStates.ZOOMING;
	}

	@Override
	public void N0() {

	}

	@Override
	public void onCameraIdle() {

		// Queued actions run once, in insertion order, and are then discarded.
		if (pendingActions != null && !pendingActions.isEmpty()) {
			for (Runnable action : pendingActions) {
				action.run();
			}
			pendingActions.clear();
		}

		// The idle notice fires only on a change from another state, so repeated calls notify
		// once. suppressCallbacks silences listeners but the state still updates.
		if (mapState != OlaMapStates.IDLE) {
			mapState = OlaMapStates.IDLE;
			if (!suppressCallbacks && mapListener != null) {
				mapListener.onMapIdle();
			}
		}
	}

	/**
	 * touchHandler exists only after onCreateView, so this and setScrollEnabled must not run
	 * earlier.
	 */
	public void setTouchEnabled(boolean isEnabled) {
		touchHandler.setTouchEnabled(isEnabled);
	}

	public void setMyLocationEnabled(boolean enable) {
		if (isMapAvailable()) {
			googleMap.setMyLocationEnabled(enable);
		}
	}

	public void setScrollEnabled(boolean isEnabled) {
		touchHandler.setScrollEnabled(isEnabled);
	}

	public void setCompassEnabled(boolean isEnabled) {
		if (isMapAvailable()) {
			googleMap.getUiSettings().setCompassEnabled(isEnabled);
		}
	}

	@Override
	public void onCameraMoveCanceled() {

	}

	@Override
	public View getInfoWindow(Marker marker) {
		if (this.infoWindowAdapter != null) {
			return this.infoWindowAdapter.getInfoView(marker);
		}
		return null;
	}

	/**
	 * Map view added in a view to intercept touch events
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		Bundle arguments = getArguments();
		touchHandler = new MapTouchController(getContext());
		setScrollEnabled(!arguments.getBoolean("touch_behaviour"));
		touchHandler.setZoomListener(this);
		// Wrapping the map view routes its touches through touchHandler.
		mapContainer = new MapContainerLayout(getContext(), touchHandler);
		mapContainer.addView(v);
		AccessibilityUtils.runSafely(() -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Hides the map and all its descendants from accessibility services.
				mapContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			}
		});
		// Runs for every new view, so the map and listeners are set up again after the view is
		// recreated.
		setupMap();
		return mapContainer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
			googleMap.clear();
		}
	}

	/**
	 * The action runs on the next call of onCameraIdle, not immediately.
	 */
	public void addPendingAction(Runnable action) {
		if (pendingActions == null) {
			pendingActions = new ArrayList<>();
		}
		pendingActions.add(action);
	}

}
