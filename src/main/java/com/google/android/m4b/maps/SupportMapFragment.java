package com.google.android.m4b.maps;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.m4b.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a map. Its first camera comes from the GoogleMapOptions under "MapOptions"
 * in its arguments; the map is handed to getMapAsync callers once the fragment's view exists. The
 * view reports its size to the map, and a tap on it goes to the marker there or to the map.
 */
public class SupportMapFragment extends Fragment {
  private static final String MAP_OPTIONS = "MapOptions";

  private GoogleMap map;
  private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (map == null) {
      map = new GoogleMap();
      Bundle args = getArguments();
      GoogleMapOptions options = args == null ? null : args.getParcelable(MAP_OPTIONS);
      CameraPosition camera = options == null ? null : options.getCamera();
      if (camera != null) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
      }
    }
    FrameLayout view = new FrameLayout(inflater.getContext()) {
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.setViewSize(w, h);
      }
    };
    final int touchSlop = ViewConfiguration.get(inflater.getContext()).getScaledTouchSlop() * 3;
    final GestureDetector taps = new GestureDetector(inflater.getContext(),
        new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onDown(@NonNull MotionEvent event) {
            return true;
          }

          @Override
          public boolean onSingleTapUp(@NonNull MotionEvent event) {
            map.onTap(new android.graphics.Point((int) event.getX(), (int) event.getY()), touchSlop);
            return true;
          }
        });
    view.setOnTouchListener((v, event) -> taps.onTouchEvent(event));
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
    pendingCallbacks.clear();
    for (OnMapReadyCallback callback : callbacks) {
      callback.onMapReady(map);
    }
  }

  /**
   * Hands over the map: at once when the fragment's view exists, else when it is created.
   */
  public void getMapAsync(OnMapReadyCallback callback) {
    if (map != null && getView() != null) {
      callback.onMapReady(map);
    } else {
      pendingCallbacks.add(callback);
    }
  }
}
