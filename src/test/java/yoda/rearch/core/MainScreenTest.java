package yoda.rearch.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/**
 * The main screen of a signed-in user, from the launcher on the stand-in: the first-run permission primer, then the
 * home with the stand-in's service tabs and the pickup address geocoded from the device's position; the side menu
 * lists its entries, each opens its screen, and the header opens the profile; the bottom tabs are the profile's, and
 * the Insurance tab opens its screen and the Money tab the wallet dashboard with the balance; the home's drop bar, with
 * its text, opens the place search on the home's pickup, which Back closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class MainScreenTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void homeShowsTabsAndPickupAndTheMenuOpensItsScreens() throws Exception {
        StandIn.signIn(backend, "9876543210", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // A new user sees the permission primer first; with location granted, Allow lets the home load.
        Dialog primer = ShadowDialog.getLatestDialog();
        assertTrue(primer.isShowing());
        String asked = texts(primer.getWindow().getDecorView());
        assertFalse(asked, java.util.regex.Pattern.compile("(?m)^(Permission title|Permission sub title|Bullet point|Allow permission)$").matcher(asked).find());
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        primer.findViewById(R.id.allow_permission).performClick();
        waitFor(() -> pickupText(main).length() > 0 && texts(home(main)).contains("Rental"));

        String shown = texts(home(main));
        assertTrue(shown, shown.contains("Daily") && shown.contains("Outstation") && shown.contains("Rental"));
        assertEquals("Suggested pickup, Near 12.9716 N, 77.5946 E", pickupText(main));

        // The system's notification settings name the app's channels in words.
        List<android.app.NotificationChannel> channels = main.getSystemService(android.app.NotificationManager.class).getNotificationChannels();
        assertFalse(channels.isEmpty());
        for (android.app.NotificationChannel channel : channels) {
            assertFalse(channel.getName().toString(), channel.getName().toString().startsWith("Notification channel"));
        }

        // The drop bar shows its text and opens the search on the home's pickup; Back (twice, the second while it
        // closes) leaves it for the home.
        View dropBar = home(main).findViewById(R.id.dropAddressBar);
        waitFor(dropBar::isShown);
        assertEquals("Search destination\n", texts(dropBar));
        dropBar.performClick();
        waitFor(() -> shows(main, "OneSearchFragment"));
        assertEquals("Suggested pickup, Near 12.9716 N, 77.5946 E", ((TextView) main.findViewById(R.id.et_pickup)).getText().toString());
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> shows(main, "DiscoveryFragment") && !main.isFinishing());

        // The bottom tabs are the profile answer's.
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(4, tabs.size());
        assertEquals("Home Money Insurance Explore", tabs.getItem(0).getTitle() + " " + tabs.getItem(1).getTitle() + " "
                + tabs.getItem(2).getTitle() + " " + tabs.getItem(3).getTitle());

        NavigationView drawer = main.findViewById(R.id.navigation_view);
        Menu menu = drawer.getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            entries.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Payments", "Wallet", "Electric pre-book", "Scan QR", "Your rides", "Refer and earn",
                "Insurance", "Support", "About"), entries);
        assertEquals("+91 98765 43210",
                ((TextView) drawer.getHeaderView(0).findViewById(R.id.item_mobile_number)).getText().toString());

        String[] opened = {"PaymentOptionsFragment", "OlaMoneyActivity", "BrasaNixWebActivity", "QrCodeAutoActivity",
                "HistoryFragment", "InviteReferralFragment", "WebFragment", "SelfServeActivity", "AboutFragment"};
        for (int i = 0; i < menu.size(); i++) {
            openDrawer(main);
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            frames(main);
            idle();
            assertTrue(entries.get(i) + " opens " + opened[i], shows(main, opened[i]));
            if (!opened[i].endsWith("Activity")) main.onBackPressed(); // a started activity takes its own Back
            idle();
        }

        openDrawer(main);
        drawer.getHeaderView(0).performClick();
        frames(main);
        assertTrue(shows(main, "ProfileFragment"));

        // The Insurance tab opens its screen through the config's bottom tab entry.
        main.onBackPressed();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tabs.getItem(2).getItemId());
        frames(main);
        assertTrue(shows(main, "WebFragment"));

        // The Money tab opens the wallet dashboard, which shows the stand-in's balance.
        main.onBackPressed();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tabs.getItem(1).getItemId());
        frames(main);
        assertTrue(shows(main, "OlaMoneyDashboard"));
        View dashboard = top(main).getView();
        waitFor(() -> texts(dashboard).contains("Wallet balance\n\u20b90"));

        // Back home, the daily tab shows its drop bar once discovery is ready; a tap opens the place search.
        main.onBackPressed();
        idle();
        View drop = home(main).findViewById(R.id.dropAddressBar);
        waitFor(() -> drop.isShown() && shows(main, "DiscoveryFragment"));
        drop.performClick();
        idle();
        assertTrue(shows(main, "OneSearchFragment"));
        main.onBackPressed();
        waitFor(() -> shows(main, "DiscoveryFragment") && !main.isFinishing());
    }

    /** The home (discovery) screen now shown. */
    private static View home(Activity main) {
        return (View) main.findViewById(R.id.discovery_pager).getParent();
    }

    private static String pickupText(Activity main) {
        return ((TextView) home(main).findViewById(R.id.pickup_address)).getText().toString();
    }

    /** The screen shown last: a started activity, or the top fragment of one of the main screen's hosts. */
    private static boolean shows(FragmentActivity main, String name) {
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            return started.getComponent().getClassName().endsWith("." + name);
        }
        return top(main) != null && top(main).getClass().getSimpleName().equals(name);
    }

    private static void openDrawer(Activity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(main);
    }

    /** Draws the window frame by frame for a second, as the display would: the drawer slides and closes. */
    private static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
