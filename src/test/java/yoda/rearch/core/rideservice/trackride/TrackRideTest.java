package yoda.rearch.core.rideservice.trackride;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import java.util.List;
import org.junit.BeforeClass;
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

    @Test
    public void rideUnderWayOpensTrackRideWithTheDriver() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = start();
        main.getSupportFragmentManager().findFragmentByTag("NavHostContainerFragment").getChildFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentAttached(androidx.fragment.app.FragmentManager fm, Fragment f, android.content.Context c) { new Exception("ATTACHED " + f).printStackTrace(System.out); }
            @Override public void onFragmentDetached(androidx.fragment.app.FragmentManager fm, Fragment f) { new Exception("DETACHED " + f).printStackTrace(System.out); }
        }, false);

        waitFor(() -> { System.out.println("TOP " + main.getSupportFragmentManager().findFragmentByTag("NavHostContainerFragment").getChildFragmentManager().getFragments() + " / " + main.getSupportFragmentManager().findFragmentByTag("NavHostOverlayFragment").getChildFragmentManager().getFragments()); return top(main) instanceof TrackRideFragment; });
        idle();
        String shown = texts(top(main).getView());
        System.out.println("SHOWN: " + shown);
        androidx.recyclerview.widget.RecyclerView rv = top(main).getView().findViewById(R.id.bottom_sheet_epoxy_rv);
        System.out.println("RV: " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight()+ " sheet " + top(main).getView().findViewById(R.id.bottomsheet_scroll).getHeight() + " " + top(main).getView().getHeight());
        if (rv.getAdapter() instanceof com.airbnb.epoxy.EpoxyControllerAdapter) System.out.println("MODELS: " + ((com.airbnb.epoxy.EpoxyControllerAdapter) rv.getAdapter()).getCopyOfModels());
        assertTrue(shown, shown.contains("KA 01 " + bookingId.substring(1)));
    }

    static NewMainActivity start() throws InterruptedException {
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

    static Fragment top(FragmentActivity main) {
        List<Fragment> shown = main.getSupportFragmentManager().findFragmentByTag("NavHostContainerFragment")
                .getChildFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }
}
