package yoda.ui.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Referral from the side menu: "Refer and earn" opens the invite page with the rider's own code from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class InviteReferralTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void referAndEarnShowsTheCode() throws Exception {
        StandIn.signIn(backend, "9876534567", "Neha Singh");
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        idle();

        NavigationView menu = main.findViewById(R.id.navigation_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(menu);
        idle();
        menu.getMenu().performIdentifierAction(R.id.nav_refer_earn, 0);
        Fragment[] page = new Fragment[1];
        TextView[] code = new TextView[1];
        waitFor(() -> (page[0] = shown(main)) != null && page[0].getView() != null
                && (code[0] = codeView(page[0].requireView())) != null && code[0].getText().toString().startsWith("NEHA"));
        assertTrue(code[0].getText().toString().matches("NEHA\\d{3}"));
    }

    private static TextView codeView(View page) {
        View shareCode = page.findViewById(R.id.referral_code_view);
        View parent = shareCode == null ? null : (View) shareCode.getParent();
        return parent == null ? null : find(parent, "NEHA");
    }

    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Fragment shown(FragmentActivity main) {
        Fragment container = main.getSupportFragmentManager().findFragmentByTag("NavHostContainerFragment");
        if (container == null) return null;
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (fragment instanceof InviteReferralFragment) return fragment;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** About a second of the app's time: the clock moves on in steps, with a bounded run of the due work after each
     * (a running animation never lets the looper go idle). */
    private static void idle() throws InterruptedException {
        for (int step = 0; step < 10; step++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
