/*
 * Draws the shaded area around a pickup point: a quadrilateral with corners at ±10 from pickup.a
 * and pickup.b, holding a hole ringed by GeoUtils.destination points at the given radius, plus a
 * circle. In edit mode the shapes go through OlaMapViewModel under a fixed polygon id; otherwise
 * they go through MapViewModel, whose LiveData results are kept or observed. Once the shapes
 * exist, updateArea only recolours them from the selected flag and the pinned argument, and no
 * longer reads pickup or radius. The class is its own LifecycleOwner, resumed from construction
 * until destroy, so its observers receive values until then.
 */
package yoda.rearch.map;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;

import com.google.android.m4b.maps.model.CircleOptions;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.d_2;
import com.google.android.m4b.maps.model.e_2;
import com.google.android.m4b.maps.model.f_2;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.j_2;
import com.google.android.m4b.maps.model.l_2;
import com.ixtatix.maps.mapslibrary.models.OlaLatLng;
import com.ixtatix.maps.mapslibrary.models.OlaPolygonOptions;
import com.ixtatix.maps.mapslibrary.models.PolygonHolesOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yoda.rearch.olamap.OlaLatLngConversionsKt;
import yoda.rearch.olamap.OlaMapViewModel;

public class PickupPolygonOverlay implements LifecycleOwner {
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Set only by the first non-edit updateArea call; non-null means the shapes have been
     * requested.
     */
    private LiveData<l_2> polygonLiveData;
    /**
     * Filled in by the LiveData observer, so it stays null until the map delivers the circle.
     */
    private d_2 dottedCircle;
    private Context context;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    /**
     * Stored by setSelected and read only when updateArea runs.
     */
    private boolean selected;
    private boolean editMode;

    public PickupPolygonOverlay(MapViewModel viewModel, OlaMapViewModel olaMapViewModel, Context context, boolean editMode) {
        this.mapViewModel = viewModel;
        this.olaMapViewModel = olaMapViewModel;
        this.context = context;
        this.editMode = editMode;
        // LiveData delivers only to observers whose owner is at least STARTED, so the owner is
        // resumed at once.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    /**
     * Every call uses the same polygon id, which removePolygon in destroy also names.
     */
    private OlaPolygonOptions.Builder buildPolygonOptions(String color) {
        return new OlaPolygonOptions.Builder()
                .setPolygonId("edit_pickup_polygon")
                .setFillColor(color)
                .setOpacity(0.4f);
    }

    private void setDottedCircle(d_2 dottedCircleOverlay) {
        dottedCircle = dottedCircleOverlay;
    }

    public void destroy() {
        // Moving to DESTROYED makes LiveData drop the observer registered with this owner.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        if (polygonLiveData != null && polygonLiveData.getValue() != null) {
            l_2 polygon = polygonLiveData.getValue();
            polygon.a();
        }
        if (dottedCircle != null) {
            dottedCircle.a();
        }

        // Edit-mode shapes have no held reference, so they are removed by id and through
        // hideCircle.
        if (editMode) {
            olaMapViewModel.removePolygon("edit_pickup_polygon");
            olaMapViewModel.hideCircle();
        }
    }

    public void updateArea(LatLng pickup, boolean pinned, double radius) {
        if (editMode) {
            // Shapes are created only while OlaMapViewModel holds no polygon value; after that
            // only their colour is updated.
            if (olaMapViewModel.getPolygons().getValue() == null) {
                ArrayList<OlaLatLng> innerPath = new ArrayList<>();
                // Five points, with the first repeated at the end to close the ring; the non-edit
                // path uses four.
                innerPath.add(new OlaLatLng(pickup.a - 10, pickup.b - 10, 0D));
                innerPath.add(new OlaLatLng(pickup.a - 10, pickup.b + 10, 0D));
                innerPath.add(new OlaLatLng(pickup.a + 10, pickup.b + 10, 0D));
                innerPath.add(new OlaLatLng(pickup.a + 10, pickup.b - 10, 0D));
                innerPath.add(new OlaLatLng(pickup.a - 10, pickup.b - 10, 0D));
                ArrayList<OlaLatLng> circlePoints = new ArrayList<>();
                float angle = 0.0f;
                // Calls GeoUtils.destination for angles 0 to 359 in 1-degree steps, then appends
                // angle 0 again to close the hole, giving 361 points.
                for (int i = 0; i < 360; i++) {
                    circlePoints.add(OlaLatLngConversionsKt.toOlaLatLng(GeoUtils.destination(pickup, radius, angle)));
                    angle += 1.0f;
                }
                circlePoints.add(OlaLatLngConversionsKt.toOlaLatLng(GeoUtils.destination(pickup, radius, 0)));

                OlaPolygonOptions.Builder polygonOptions = buildPolygonOptions("#000000");
                olaMapViewModel.addPolygon(polygonOptions.setPoints(innerPath).setHoles(new PolygonHolesOptions.Builder().setPoints(circlePoints).build()));

                olaMapViewModel.showCircle(pickup,radius,"#00000000");

            } else {
                // Selected and not pinned picks #ffc2bf; every other case, including unselected,
                // picks #000000.
                boolean showHole = selected && !pinned;
                if (showHole) {
                    olaMapViewModel.updatePolygon(buildPolygonOptions("#ffc2bf"));
                } else {
                    olaMapViewModel.updatePolygon(buildPolygonOptions("#000000"));
                }
            }
        } else {
            // First non-edit call: requests the polygon and the dotted circle from MapViewModel.
            if (this.polygonLiveData == null) {
                ArrayList<LatLng> innerPath = new ArrayList<>();
                innerPath.add(new LatLng(pickup.a - 10, pickup.b - 10));
                innerPath.add(new LatLng(pickup.a - 10, pickup.b + 10));
                innerPath.add(new LatLng(pickup.a + 10, pickup.b + 10));
                innerPath.add(new LatLng(pickup.a + 10, pickup.b - 10));
                ArrayList<LatLng> circlePoints = new ArrayList<>();
                float angle = 0.0f;
                for (int i = 0; i < 360; i++) {
                    circlePoints.add(GeoUtils.destination(pickup, radius, angle));
                    angle += 1.0f;
                }
                // The fill is Color.argb(80, 199, 199, 199), grey at alpha 80 of 255, the same
                // value used below when the area is not highlighted.
                polygonLiveData = mapViewModel.addPolygon(new PolygonOptions()
                        .b(innerPath)
                        .c(circlePoints)
                        .r(0)
                        .d(Color.argb(80, 199, 199, 199))
                );
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.a(pickup);
                circleOptions.k(radius);
                circleOptions.n(context.getResources().getDimensionPixelSize(R.dimen.margin_2));
                circleOptions.l(context.getResources().getColor(R.color.ep_circle_border));
                List<j_2> stroke2 = Arrays.asList(new f_2(12), new e_2(12));
                LiveData<d_2> dotted = mapViewModel.addCircle(new CircleOptions()
                        .a(pickup)
                        .k(radius)
                        .n(context.getResources().getDimensionPixelSize(R.dimen.margin_2))
                        .l(context.getResources().getColor(R.color.ep_circle_border))
                        .m(stroke2));
                // A null LiveData leaves dottedCircle null, so the circle calls below are skipped.
                if (dotted != null) {
                    dotted.observe(this, dottedCircle -> {
                        setDottedCircle(dottedCircle);
                    });
                }
            }
            // Runs on every non-edit call, including the first if the LiveData already holds a
            // polygon. For example, selected true and pinned false give argb(80, 255, 194, 191),
            // while pinned true gives the grey.
            if (polygonLiveData != null && polygonLiveData.getValue() != null) {
                l_2 polygon = polygonLiveData.getValue();
                OLog.b("Checking : polygonLiveData : " + selected + ", " + !pinned);
                boolean showHole = selected && !pinned;
                polygon.c(selected);
                if (showHole) {
                    polygon.b(Color.argb(80, 255, 194, 191));
                } else {
                    polygon.b(Color.argb(80, 199, 199, 199));
                }
            }
            if (dottedCircle != null) {
                OLog.b("Checking : dottedCircle : " + selected);
                dottedCircle.b(selected);
            }
        }
    }

    /**
     * Only stores the flag; nothing on the map changes until the next updateArea.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;

    }

    public boolean isSelected() {
        return selected;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Passes enable straight to the shapes without touching the selected field, so the next
     * updateArea reapplies selected.
     */
    public void setHighlighted(boolean enable) {
        if (polygonLiveData != null && polygonLiveData.getValue() != null) {
            l_2 polygon = polygonLiveData.getValue();
            polygon.c(enable);
        }
        if (dottedCircle != null) {
            dottedCircle.b(enable);
        }
    }
}
