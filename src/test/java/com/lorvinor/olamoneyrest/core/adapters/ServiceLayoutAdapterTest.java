/*
 * Checks that the bill services grid adapter does not reuse a tile from another position but does
 * keep a tile offered back to its own position. The adapter is built directly from two service
 * keys, an inflater and a blocker whose callback does nothing.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bill services grid shows each position's own tile, also when the grid offers a recycled one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLayoutAdapterTest {

    @Test
    public void aRecycledTileOfAnotherServiceIsNotShownAgain() {
        // An AppCompat theme is wrapped around the application context so the inflated tiles can
        // resolve theme attributes.
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        AbstractActionBlocker blocker = new AbstractActionBlocker() {
            @Override
            protected void onBlockStateChanged(boolean proceed, String context) {
            }
        };
        ServiceLayoutAdapter adapter = new ServiceLayoutAdapter(Arrays.asList("spBBPSDTH", "spBBPSGas"),
                LayoutInflater.from(context), blocker);
        FrameLayout grid = new FrameLayout(context);

        View dth = adapter.getView(0, null, grid);
        // The DTH tile is passed back as the recycled view for position 1, which is the case under
        // test.
        View gas = adapter.getView(1, dth, grid);

        assertNotSame(dth, gas);
        // The gas tile's first child holds its label, so "Gas" shows the view was bound to
        // position 1.
        assertEquals("Gas", ((TextView) ((ViewGroup) gas).getChildAt(0)).getText().toString());
        // Offered its own tile back, the adapter returns the same instance, so reuse still works
        // for a matching position.
        assertSame(gas, adapter.getView(1, gas, grid));
    }
}
