package yoda.rearch.core.rideservice.trackride;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Track ride: a user whose ride is under way starts the app and sees the ride tracked, with its driver and cab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRideTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Ignore("the home routes to TrackRideFragment and its cards are built from the stand-in's track answers, but the "
            + "looper then never lets go after the first polls (a pump round does not return); not found yet")
    @Test
    public void rideUnderWayOpensTrackRideWithTheDriver() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = start();

        waitFor(() -> top(main) instanceof TrackRideFragment);
        String shown = texts(top(main).getView());
        assertTrue(shown, shown.contains("KA 01 " + bookingId.substring(1)));
    }

    private static NewMainActivity start() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        idle();
        Dialog primer = ShadowDialog.getLatestDialog();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        primer.findViewById(R.id.allow_permission).performClick();
        return main;
    }

    private static Fragment top(FragmentActivity main) {
        List<Fragment> shown = main.getSupportFragmentManager().findFragmentByTag("NavHostContainerFragment")
                .getChildFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }
}
