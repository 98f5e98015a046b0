/*
 * Callbacks MapMarkerView uses to request a holder view and report timeouts.
 */
package yoda.rearch.map;

interface MarkerViewListener {
  void onViewNeeded(MapMarkerView view);

  void onTimeout(MapMarkerView view);
}
