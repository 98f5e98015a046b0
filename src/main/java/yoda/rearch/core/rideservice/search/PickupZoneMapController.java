/*
 * Draws a pickup zone and its pickup points on a map and tracks which point is selected. There are
 * two rendering paths. When olaMapViewModel is null, the polygon and markers are requested from
 * MapViewModel and arrive later through LiveData observers that fill zonePolygon and markersById.
 * Otherwise OlaMapViewModel draws them directly, under the zoneKey polygon id, and also handles
 * selection. A ZoneResponse is supplied through onZoneChanged, or through setRideInfo followed by
 * refresh, and each redraw draws the polygon before the points, clearing what the previous draw
 * left. reset and onDestroy clear both the polygon and the points, while onPause clears only the
 * polygon.
 */
package yoda.rearch.core.rideservice.search;

import com.google.android.m4b.maps.model.l_2;
import com.google.android.m4b.maps.model.PatternItem;
import com.google.android.m4b.maps.model.Gap;
import com.google.android.m4b.maps.model.Dash;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.MapsInitializer;
import android.content.Context;
import android.location.Location;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.maps.mapslibrary.models.OlaLatLng;
import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions;
import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.location.LocationTracker;
import yoda.nogps.NoGpsState;
import yoda.rearch.analytics.ManualPickupAnalytics;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.PickupPoint;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.ZoneResponse;
import yoda.rearch.olamap.OlaLatLngWithId;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.utils.ObjectsUtils;

public class PickupZoneMapController {

    private MapViewModel mapViewModel;

    private Context context;

    private OlaMapViewModel olaMapViewModel;

    private ZoneResponse rideInfo;

    /**
     * Id of the zone currently drawn, with -1 meaning none. isSameZone and onZoneChanged compare
     * incoming ids against it.
     */
    private double zoneId = -1;

    /**
     * Set asynchronously on the MapViewModel path. It is null until the LiveData delivers a value,
     * and again after clearPolygon.
     */
    private l_2 zonePolygon;

    private float strokeWidth;

    /**
     * Id of the pickup point to highlight; an empty string means none. onZoneChanged resets it to
     * empty when the zone id changes.
     */
    private String selectedPickupId = "";

    /**
     * Used only on the MapViewModel path. It is the markersById entry whose marker currently shows
     * selectedIcon.
     */
    private MapViewModel.MarkerIdResult selectedMarker = null;

    private BitmapDescriptor selectedIcon;

    private BitmapDescriptor defaultIcon;

    /**
     * Polygon id used to add and remove the zone shape on the OlaMapViewModel path.
     */
    private final String zoneKey = "ZONE_ID";

    /**
     * Filled by the loadPickupMarkers observer, keyed by the same id that each marker carries as
     * its title.
     */
    protected Map<String, MapViewModel.MarkerIdResult> markersById = new HashMap<>();

    public PickupZoneMapController(Context context, MapViewModel mapViewModel, OlaMapViewModel olaMapViewModel) {
        this.context = context;
        this.mapViewModel = mapViewModel;
        this.olaMapViewModel = olaMapViewModel;
        strokeWidth = context.getResources().getDimension(R.dimen.zone_map_stroke_width);
        // The maps library must be initialised before BitmapDescriptorFactory can create the two
        // icons below.
        MapsInitializer.initialize(context);
        selectedIcon = BitmapDescriptorFactory.fromResource(2131232815);
        defaultIcon = BitmapDescriptorFactory.fromResource(2131232814);
    }

    /**
     * LiveData callback that merges the delivered markers into markersById. An id that arrives
     * again replaces its earlier entry.
     */
    private void addMarkers(List<MapViewModel.MarkerIdResult> markerIdResultList) {
        for (MapViewModel.MarkerIdResult markerIdResult : markerIdResultList) {
            this.markersById.put(markerIdResult.id, markerIdResult);
        }
    }

    private void setPolygon(l_2 polygon) {
        this.zonePolygon = polygon;
    }

    /**
     * OlaMapViewModel path only. It clears the old points, then passes the new points together
     * with selectedPickupId so the selected one can be highlighted. Nothing is drawn when the zone
     * has no pickup points.
     */
    private void drawPickupPoints() {
        clearMarkers();
        if (rideInfo == null || rideInfo.getZone() == null) {
            return;
        }
        List<PickupPoint> pickupPoints = rideInfo.getZone().getPickupPoints();
        if (ObjectsUtils.isNotEmptyList(pickupPoints)) {
            olaMapViewModel.setZonePickupPoints(buildPickupMarkers(pickupPoints), selectedPickupId);
        }
    }

    /**
     * On the MapViewModel path it removes each delivered marker from the map and empties the
     * index. On the other path it asks OlaMapViewModel to clear its zone points. Either way the
     * selection is dropped.
     */
    private void clearMarkers() {
        if (olaMapViewModel == null) {
            if (markersById.size() > 0) {
                for (MapViewModel.MarkerIdResult markerIdResult : markersById.values()) {
                    if (markerIdResult.marker != null) markerIdResult.marker.remove();
                }
                markersById.clear();
            }
        } else {
            olaMapViewModel.clearZonePoints();
        }
        selectedMarker = null;
    }

    /**
     * Covers both paths: a shape drawn through MapViewModel is held in zonePolygon, and one drawn
     * through OlaMapViewModel is known by zoneKey.
     */
    private void clearPolygon() {
        if (zonePolygon != null) {
            zonePolygon.remove();
            zonePolygon = null;
        }
        if (olaMapViewModel != null) olaMapViewModel.removePolygon(zoneKey);
    }

    /**
     * Skips points that have no id. When a point's manualPickupType equals EXIST (ignoring case),
     * its id is replaced by the hash code of that type string.
     */
    private List<OlaLatLngWithId> buildPickupMarkers(List<PickupPoint> pickupPointList) {
        List<OlaLatLngWithId> olaLatLongs = new ArrayList<>();
        for (PickupPoint pickupPoint : pickupPointList) {
            // A zero in either coordinate counts as missing, so a point at (12.9, 0.0) is dropped.
            if (pickupPoint.getLat() != 0.0 && pickupPoint.getLng() != 0.0) {
                String pickupPointId = pickupPoint.getId();
                if (pickupPoint.getManualPickupType() != null && pickupPoint.getManualPickupType().equalsIgnoreCase(PickupPoint.Companion.getEXIST())) {
                    pickupPointId = String.valueOf(pickupPoint.getManualPickupType().hashCode());
                }
                if (pickupPointId != null)
                    olaLatLongs.add(
                            new OlaLatLngWithId(
                                    pickupPointId, new OlaLatLng(pickupPoint.getLat(), pickupPoint.getLng(), 0.0),
                                    null));
            }
        }
        return olaLatLongs;
    }

    /**
     * A response without a zone maps to -1, so it matches while no zone is loaded.
     */
    public boolean isSameZone(ZoneResponse response) {
        ZoneConfig zone = response.getZone();
        double newZoneId = zone != null ? zone.getZoneInfo().getId() : -1;
        return zoneId == newZoneId;
    }

    /**
     * Redraws from the stored rideInfo, and does nothing until setRideInfo or onZoneChanged has
     * supplied one.
     */
    public void refresh() {
        if (rideInfo != null) {
            loadZonePolygon();
            if (olaMapViewModel == null) {
                loadPickupMarkers();
            } else {
                drawPickupPoints();
            }
        }
    }

    /**
     * Takes effect on the next draw; markers already on the map keep their icons.
     */
    public void setSelectedPickupId(String selectedPickupId) {
        this.selectedPickupId = selectedPickupId;
    }

    /**
     * MapViewModel path: the markers come back through LiveData and addMarkers indexes them. If
     * drawMarkers returns null, nothing is indexed.
     */
    public void loadPickupMarkers() {
        clearMarkers();
        LiveData<List<MapViewModel.MarkerIdResult>> data = mapViewModel.drawMarkers(buildMarkerOptions());
        if (data != null) {
            data.observeForever(this::addMarkers);
        }
    }

    /**
     * On the Ola path the polygon is built from getZoneBounds, with a fixed fill colour at 0.2
     * opacity, under zoneKey.
     */
    public void loadZonePolygon() {
        clearPolygon();
        if (olaMapViewModel == null) {
            LiveData<l_2> data = mapViewModel.drawPolygon(buildPolygonOptions());
            if (data != null) {
                data.observeForever(this::setPolygon);
            }
        } else {
            OlaPolygonOptions.Builder builder = new OlaPolygonOptions.Builder().setFillColor("#54a624").setPolygonId(zoneKey).setOpacity(0.2f).setPoints(getZoneBounds());
            olaMapViewModel.addPolygon(builder);
        }
    }

    public void setRideInfo(ZoneResponse rideInfo) {
        this.rideInfo = rideInfo;
    }

    /**
     * MapViewModel path only: puts the default icon back on the selected marker. Does nothing when
     * no marker is selected.
     */
    public void deselectMarker() {
        if (selectedMarker != null && selectedMarker.marker != null) {
            selectedMarker.marker.setIcon(defaultIcon);
            selectedMarker = null;
        }
    }

    /**
     * Unlike reset, this keeps rideInfo, zoneId and selectedPickupId, so refresh can redraw the
     * same zone afterwards.
     */
    public void clearSelection() {
        selectedMarker = null;
        if (olaMapViewModel == null) {
            mapViewModel.drawPolygon(null);
            mapViewModel.drawMarkers(null);
        } else {
            olaMapViewModel.clearZonePoints();
            olaMapViewModel.removePolygon(zoneKey);
        }
    }

    /**
     * Forgets the zone completely. The next onZoneChanged then sees any zone id other than -1 as
     * new and clears selectedPickupId.
     */
    public void reset() {
        rideInfo = null;
        zoneId = -1;
        clearPolygon();
        clearMarkers();
    }

    /**
     * Builds one MarkerOptions per pickup point, centred on its position and titled with its id.
     * The selected icon goes to the point whose own id equals selectedPickupId. That check uses
     * the id before the EXIST replacement, so such a point is still matched by its own id. Unlike
     * buildPickupMarkers, points with zero coordinates are not filtered out.
     */
    public List<MapViewModel.MarkerIdOptions> buildMarkerOptions() {
        List<MapViewModel.MarkerIdOptions> markerOptions = new ArrayList<>();
        if (rideInfo != null && rideInfo.getZone() != null) {
            List<PickupPoint> pickupPoints = rideInfo.getZone().getPickupPoints();
            if (!pickupPoints.isEmpty()) {
                for (PickupPoint pickupPoint : pickupPoints) {
                    BitmapDescriptor pickupIcon = defaultIcon;
                    String pickupPointId = pickupPoint.getId();

                    if (pickupPoint.getManualPickupType() != null && pickupPoint.getManualPickupType().equalsIgnoreCase("EXIST")) {
                        pickupPointId = String.valueOf(pickupPoint.getManualPickupType().hashCode());
                    }

                    if (pickupPoint.getId() != null && selectedPickupId != null) {
                        if (pickupPoint.getId().equals(selectedPickupId)) {
                            pickupIcon = selectedIcon;
                        }
                    } else {
                        pickupIcon = defaultIcon;
                    }
                    if (pickupPointId != null) {
                        MarkerOptions markerOptions1 = new MarkerOptions().anchor(0.5f, 0.5f)
                                .icon(pickupIcon).title(pickupPointId)
                                .position(new LatLng(pickupPoint.getLat(), pickupPoint.getLng()));
                        markerOptions.add(new MapViewModel.MarkerIdOptions(pickupPointId, markerOptions1));
                    }
                }
            }
        }
        return markerOptions;
    }

    public PolygonOptions buildPolygonOptions() {
        // Together these give a dotted stroke: 5-pixel dashes separated by 10-pixel gaps.
        Gap solid = new Gap(10f);

        Dash startDot = new Dash(5f);

        List<PatternItem> patternStyles = Arrays.asList(startDot, solid);

        PolygonOptions polygonOptions = new PolygonOptions()
                .strokeWidth(strokeWidth)
                .strokePattern(patternStyles);
        // Vertices and colours are added only for a zonal zone that has zone info. Otherwise the
        // options carry just the stroke width and pattern.
        if (rideInfo != null) {
            ZoneConfig zone = rideInfo.getZone();
            if (zone != null && zone.getZonal()) {
                if (zone.getZoneInfo() != null) {
                    List<LatLng> zones = getZoneLatLngs();
                    if (zones == null || zones.isEmpty()) {
                        return polygonOptions;
                    }
                    for (int i = 0; i < zones.size(); i++) {
                        polygonOptions.add(zones.get(i));
                    }
                    polygonOptions.strokeColor(getStrokeColor());
                    polygonOptions.fillColor(getFillColor());
                }
            }
        }
        return polygonOptions;
    }

    public ZoneResponse getRideInfo() {
        return rideInfo;
    }

    protected int getFillColor() {
        return ContextCompat.getColor(context, R.color.ola_black_full_transparency);
    }

    /**
     * Zoom level to use: 18 on the MapViewModel path, 17 on the OlaMapViewModel path.
     */
    public float getZoomLevel() {
        if (olaMapViewModel == null) {
            return 18;
        }
        return 17;
    }

    /**
     * Each bound is read as a pair, with index 0 as latitude and index 1 as longitude; altitude is
     * fixed at 0. Returns an empty list when no zone is loaded.
     */
    public ArrayList<OlaLatLng> getZoneBounds() {
        ArrayList<OlaLatLng> olaLatLongs = new ArrayList<>();

        if (rideInfo != null && rideInfo.getZone() != null) {
            List<List<Double>> bounds = rideInfo.getZone().getZoneInfo().getBounds();
            if (bounds != null) {
                for (List<Double> bound : bounds) {
                    olaLatLongs.add(new OlaLatLng(bound.get(0), bound.get(1), 0.0));
                }
            }
        }
        return olaLatLongs;
    }

    public ZoneConfig getZone() {
        if (rideInfo != null && rideInfo.getZone() != null) {
            return rideInfo.getZone();
        }
        return null;
    }

    /**
     * Returns the same bounds as getZoneBounds, as LatLng values for the MapViewModel polygon.
     */
    public ArrayList<LatLng> getZoneLatLngs() {
        ArrayList<LatLng> zones = new ArrayList<>();

        if (rideInfo != null && rideInfo.getZone() != null) {
            List<List<Double>> bounds = rideInfo.getZone().getZoneInfo().getBounds();
            if (bounds != null) {
                for (List<Double> bound : bounds) {
                    zones.add(new LatLng(bound.get(0), bound.get(1)));
                }
            }
        }
        return zones;
    }

    protected int getStrokeColor() {
        return ContextCompat.getColor(context, R.color.map_zone_border);
    }

    public void onPause() {
        clearPolygon();
    }

    public void onDestroy() {
        clearPolygon();
        clearMarkers();
    }

    /**
     * On the MapViewModel path, markerId must parse as an int, or NumberFormatException is thrown
     * before anything changes. Icons are swapped only when the id differs from the current
     * selection and its marker has already been delivered. If setting the icon throws
     * IllegalArgumentException, the entry is removed from markersById.
     */
    public void selectMarker(String markerId) {
        if (olaMapViewModel == null) {
            int markerIntId = Integer.parseInt(markerId);
            if (selectedMarker == null || !selectedMarker.id.equals(markerId)) {
                MapViewModel.MarkerIdResult newSelectedMarker = markersById.get(markerId);
                if (newSelectedMarker != null && newSelectedMarker.marker != null) {
                    deselectMarker();
                    selectedMarker = newSelectedMarker;
                    try {
                        selectedMarker.marker.setIcon(selectedIcon);
                    } catch (IllegalArgumentException e) {
                        markersById.remove(selectedMarker.id);
                    }
                }
            }
        } else {
            olaMapViewModel.selectZone(markerId);
        }
    }

    /**
     * Responses without a zone are ignored. Otherwise the response is stored, a hotspot entry is
     * logged when the location is valid, and the polygon and points are redrawn.
     */
    public void onZoneChanged(ZoneResponse zoneResponse) {
        ZoneConfig zone = zoneResponse.getZone();
        // A snapshot of the last tracked location, used only for the analytics event.
        Location currentLocation = (Location) LocationTracker.INSTANCE.currentLocation().getValue();
        if (zone != null) {
            rideInfo = zoneResponse;
            int id = zone.getZoneInfo().getId();
            if (!NoGpsState.INSTANCE.isInvalidLocation(currentLocation)) {
                ManualPickupAnalytics.Companion.getInstance().trackHotspotEntry(String.valueOf(id), currentLocation.toString());
            }
            double currentZone = zoneId;
            // The selection survives only within the same zone. With a stored zone of 12, a new id
            // of 12 keeps it and 15 clears it.
            selectedPickupId = (currentZone != id) ? "" : selectedPickupId;
            zoneId = id;
            loadZonePolygon();
            if (olaMapViewModel == null) {
                loadPickupMarkers();
            } else {
                drawPickupPoints();
            }
        }
    }

    public boolean hasRideInfo() {
        return rideInfo != null;
    }
}
