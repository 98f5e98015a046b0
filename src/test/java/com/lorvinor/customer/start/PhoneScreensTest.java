package com.lorvinor.customer.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.NewSplashActivity;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;
import standin.StandIn;
import yoda.about.AboutFragment;
import yoda.rearch.core.NewMainActivity;

/** The screens a rider meets first, on a phone of 360 by 740 dp, walked by touch from the launcher: each control
 * shown has a size, lies on the screen and takes the tap at its centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void firstScreensFitAPhoneAndTakeTouches() throws Exception {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        usable(splash);
        tap(splash.findViewById(R.id.continue_with_phone_number));
        Activity verify = StandIn.next(splash);
        idle();
        usable(verify);

        StandIn.signIn(backend, "9876500059", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();
        waitFor(() -> main.findViewById(R.id.tabs_view) != null && ((TabLayout) main.findViewById(R.id.tabs_view)).getTabCount() == 3);
        TabLayout tabs = main.findViewById(R.id.tabs_view);
        for (int i = 0; i < 3; i++) {
            tap(tabs.getTabAt(i).view);
            idle();
            assertEquals(i, tabs.getSelectedTabPosition());
            usable(main);
        }

        // the side menu: a swipe in from the left edge opens it; its About entry opens the About page
        swipeFromLeftEdge(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        usable(main, main.findViewById(R.id.navigation_view_sub));
        NavigationView menu = main.findViewById(R.id.navigation_view);
        tap(StandIn.find(menu, menu.getMenu().findItem(R.id.nav_about).getTitle().toString()));
        StandIn.frames(main);
        waitFor(() -> StandIn.shown(main, AboutFragment.class) != null && StandIn.shown(main, AboutFragment.class).getView() != null);
        usable(main);
    }

    /** A finger's drag from the screen's left edge to its middle, as a rider opens the side menu. */
    private static void swipeFromLeftEdge(Activity activity) {
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 2 + i * 25, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 252, y, 0));
        StandIn.frames(activity);
    }

    /** Every control shown on the activity's window has a size, lies on the screen (or in a list or scroll that
     * brings it there) and is the view that a tap at its centre reaches. */
    private static void usable(Activity activity) {
        usable(activity, activity.getWindow().getDecorView());
    }

    /** {@link #usable(Activity)} for the controls in a part of the window (a drawer open over the rest). */
    private static void usable(Activity activity, View part) {
        shadowOf(Looper.getMainLooper()).idle();
        check(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), part, false);
    }

    private static void check(String screen, View root, View view, boolean scrolled) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.isClickable() || view.hasOnClickListeners()) {
            String name = screen + ": " + name(view);
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (!scrolled) {
                assertTrue(name + " is off the screen at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                        && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
                View hit = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
                View up = hit;
                while (up != null && up != view) up = up.getParent() instanceof View ? (View) up.getParent() : null;
                assertNotNull(name + " is covered: a tap reaches " + (hit == null ? "nothing" : name(hit)), up);
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof RecyclerView || view instanceof AbsListView || view instanceof ViewPager2;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(screen, root, ((ViewGroup) view).getChildAt(i), scrolls);
        }
    }

    /** The view that a tap at (x, y) of the window reaches: the topmost one that takes taps there. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth()
                || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) return hit;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** A tap at the view's centre, given to its window as the touch screen gives it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        return view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()));
    }
}
