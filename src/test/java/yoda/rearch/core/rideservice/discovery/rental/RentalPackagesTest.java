package yoda.rearch.core.rideservice.discovery.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Rentals: the home's Rental tab lists the stand-in's packages for the pickup (hours and kilometres). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class RentalPackagesTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void rentalTabListsThePackagesAndOneGoesOn() throws Exception {
        StandIn.signIn(backend, "9812345677", "Ravi");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        // A new user sees the permission primer first; with location granted, Allow lets the home load.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_permission).performClick();
        waitFor(() -> main.findViewById(R.id.tabs_view) != null && ((TabLayout) main.findViewById(R.id.tabs_view)).getTabCount() == 3);

        TabLayout tabs = main.findViewById(R.id.tabs_view);
        assertEquals("Rental", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        waitFor(() -> packages(main) != null && packages(main).getAdapter().getItemCount() == 4);
        RecyclerView list = packages(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("1 hr\n10 km"));
    }

    /** The package list of the rental tab, once it is on screen. */
    private static RecyclerView packages(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycler_select_package);
        return list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list : null;
    }
}
