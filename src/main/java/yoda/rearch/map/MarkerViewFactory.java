/*
 * Builds the Android view to show for a given MapMarkerView.
 */
package yoda.rearch.map;

import android.view.View;

public interface MarkerViewFactory {
  View createView(MapMarkerView view);
}
