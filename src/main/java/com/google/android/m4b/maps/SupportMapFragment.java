package com.google.android.m4b.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.m4b.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a map. The map starts at the camera of the GoogleMapOptions in the
 * "MapOptions" argument, if any, and its view size follows the fragment's view. Callbacks given to
 * a() are told once the view exists; after that, at once.
 */
public class SupportMapFragment extends Fragment {
  private static final String MAP_OPTIONS = "MapOptions";

  private GoogleMap map;
  private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout mapView = new FrameLayout(inflater.getContext());
    if (map == null) {
      map = new GoogleMap();
      Bundle arguments = getArguments();
      GoogleMapOptions options = arguments != null ? arguments.getParcelable(MAP_OPTIONS) : null;
      CameraPosition camera = options != null ? options.getCamera() : null;
      if (camera != null) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
      }
    }
    mapView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight,
        oldBottom) -> map.setViewSize(right - left, bottom - top));
    return mapView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
    pendingCallbacks.clear();
    for (OnMapReadyCallback callback : callbacks) {
      callback.onMapReady(map);
    }
  }

  /**
   * Hands the map to callback once it can be used.
   */
  public void a(OnMapReadyCallback callback) {
    if (map != null && getView() != null) {
      callback.onMapReady(map);
    } else {
      pendingCallbacks.add(callback);
    }
  }
}
