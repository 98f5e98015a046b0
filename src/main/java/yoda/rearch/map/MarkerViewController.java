/*
 * Wraps a MapMarkerView and its MarkerViewOptions, forwarding position, timeout, measure and view
 * requests to the view while tolerating a null view.
 */
package yoda.rearch.map;

import android.view.View;

import com.google.android.m4b.maps.model.LatLng;

public class MarkerViewController {
  private final MapMarkerView view;
  private final MarkerViewOptions options;

  public MarkerViewController(MapMarkerView view, MarkerViewOptions options) {
    this.view = view;
    this.options = options;
  }

  public void setPosition(LatLng position) {
    if (view != null) {
      view.setPosition(position);
    }
    // Options take the position even when the view is null, so they keep the latest value.
    options.setPosition(position);
  }

  public void fireTimeout() {
    if (view != null) {
      view.fireTimeout();
    }
  }

  /**
   * Takes the marker off the map, as its timeout does.
   */
  public void remove() {
    fireTimeout();
  }

  public void scheduleTimeout(long delay) {
    if (view != null) {
      view.scheduleTimeout(delay);
    }
  }

  /**
   * The callback runs only when both the view and its holder exist; otherwise it is never called.
   */
  public void provideView(ViewCallback callback) {
    if (view != null && view.getViewHolder() != null) {
      callback.onViewReady(view.getViewHolder().getView());
    }
  }

  /**
   * Called for its side effect of filling the view's cached measured size.
   */
  public void measureView() {
    if (view != null) {
      view.getMeasuredSize();
    }
  }

  public interface ViewCallback {
    void onViewReady(View view);
  }
}
