package yoda.olaone.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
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
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/**
 * Pickup changed through the search: on the categories (a drop picked from the home's drop bar), a tap on the pickup bar
 * opens the search for the pickup; a typed place picked there becomes the pickup the categories show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PickupSearchTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void placePickedInThePickupSearchIsTheCategoriesPickup() throws Exception {
        StandIn.signIn(backend, "9812345672", "Ravi");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_permission).performClick();
        waitFor(() -> main.findViewById(R.id.dropAddressBar) != null && main.findViewById(R.id.dropAddressBar).isShown());
        main.findViewById(R.id.dropAddressBar).performClick();
        waitFor(() -> main.findViewById(R.id.et_drop) != null && main.findViewById(R.id.et_drop).isShown());
        ((EditText) main.findViewById(R.id.et_drop)).setText("Koramangala");
        waitFor(() -> texts(main.findViewById(R.id.searchList)).contains("Koramangala Station"));
        StandIn.find(main.findViewById(R.id.searchList), "Koramangala Station").performClick();
        waitFor(() -> top(main) instanceof CategoryFragment);

        // the pickup bar takes taps through its gesture listener
        View bar = top(main).requireView().findViewById(R.id.pickupAddressBar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        waitFor(() -> top(main) instanceof OneSearchFragment && main.findViewById(R.id.et_pickup).isShown());
        ((EditText) main.findViewById(R.id.et_pickup)).setText("Indiranagar");
        waitFor(() -> texts(main.findViewById(R.id.searchList)).contains("Indiranagar Station"));
        StandIn.find(main.findViewById(R.id.searchList), "Indiranagar Station").performClick();

        waitFor(() -> top(main) instanceof CategoryFragment
                && texts(top(main).requireView().findViewById(R.id.pickupAddressBar)).contains("Indiranagar Station"));
        String drop = texts(top(main).requireView().findViewById(R.id.dropAddressBar));
        assertTrue(drop, drop.contains("Koramangala Station"));
    }
}
