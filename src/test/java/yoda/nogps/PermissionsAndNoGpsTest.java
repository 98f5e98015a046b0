package yoda.nogps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/**
 * Location on the main screen of a signed-in user: with location denied the permission primer stays, now showing the
 * way to the settings; granted with location services off, the system's location settings open and, cancelled, the
 * GPS primer shows, whose button opens them again. (Granted with location on, the home loads: MainScreenTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class PermissionsAndNoGpsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void deniedKeepsThePrimerAndGpsOffShowsTheGpsPrimer() throws Exception {
        StandIn.signIn(backend, "9876543210", "Asha Rao");
        Application app = ApplicationProvider.getApplicationContext();
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<NewMainActivity> controller =
                Robolectric.buildActivity(NewMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        NewMainActivity main = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog primer = ShadowDialog.getLatestDialog();

        // Allow asks the system, and the user denies: the primer stays, with the way to the settings.
        answerPermissions(main, primer, PackageManager.PERMISSION_DENIED);
        assertTrue(primer.isShowing());
        assertTrue(texts(primer.getWindow().getDecorView()).contains(main.getString(R.string.location_phone_settings_text)));

        // Granted with location services off: the system's location settings open.
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        answerPermissions(main, primer, PackageManager.PERMISSION_GRANTED);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Back from them with location still off, the GPS primer shows.
        controller.pause().stop();
        shadowOf(main).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        idle();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        ArrayList<View> turnOn = new ArrayList<>();
        gps.getWindow().getDecorView().findViewsWithText(turnOn, main.getString(R.string.turn_on_gps), View.FIND_VIEWS_WITH_TEXT);

        // Its button opens the settings.
        turnOn.get(0).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Taps the primer's Allow and answers the system's request for all it asks with the given result. */
    private static void answerPermissions(Activity main, Dialog primer, int result) throws InterruptedException {
        primer.findViewById(R.id.allow_permission).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }
}
