/*
 * Checks that a view marker added through MapsOrchestrator appears in the overlay's view container
 * and leaves it when the matching remove action is dispatched.
 */
package com.ixtatix.mapsorchestrator;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.m4b.maps.c_2;
import com.ixtatix.mapsorchestrator.layer.models.LayerAction;
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import com.ixtatix.mapsorchestrator.overlay.OverlayLayout;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Marker views on the map: a view removed from its layer leaves the overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapRendererTest {

    @Test
    public void removedMarkerViewLeavesTheOverlay() {
        Application app = ApplicationProvider.getApplicationContext();
        OverlayLayout overlay = new OverlayLayout(app);
        MapsOrchestrator orchestrator = new MapsOrchestrator(app).addOverlay(overlay);
        // The orchestrator is told the map is ready before any element is added; the main looper
        // then runs for one second so any work posted to the main thread finishes before markers
        // are dispatched.
        orchestrator.onMapReady(new c_2());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View cab = new View(app);
        OMarkerView marker = new OMarkerView(new OMarkerViewOptions().withLatLng(new OLatLng(12.97, 77.59)).withView(cab));
        marker.setTag("cab");
        orchestrator.dispatch(new LayerAction.AddMapElement(marker));
        // The marker's own view, not a copy, becomes the first child of the overlay's view
        // container.
        assertEquals(cab, overlay.getViewOverlayView().getChildAt(0));

        // The same marker object is dispatched again, now to remove it.
        orchestrator.dispatch(new LayerAction.RemoveMapElement(marker));
        // Removing the element leaves the container with no children.
        assertEquals(0, overlay.getViewOverlayView().getChildCount());
    }
}
