package yoda.olaone.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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
import standin.Backend;
import standin.StandIn;

/**
 * Search from the start: signed in with no location fix, the main screen opens the search on the pickup field; a
 * typed place lists the stand-in's suggestions made from the query, and a picked one closes the search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class SearchFlowTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void typedPlaceListsSuggestionsAndPickingOneClosesTheSearch() throws Exception {
        StandIn.signIn(backend, "9876543210", "Asha Rao");
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        idle();

        EditText pickup = main.findViewById(R.id.et_pickup);
        assertNotNull("the search opens on the pickup field", pickup);
        pickup.setText("Indiranagar");
        idle();
        List<String> names = texts(main.findViewById(R.id.searchList), R.id.tv_name);
        assertEquals(List.of("Indiranagar Main Road", "Indiranagar Market", "Indiranagar Station"), names);

        View row = (View) main.findViewById(R.id.tv_name).getParent();
        row.performClick();
        idle();
        assertTrue("the search closes", main.findViewById(R.id.search_panel) == null
                || !main.findViewById(R.id.search_panel).isShown());
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root.isShown()) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** Lets the main looper and the stand-in's answers run for a few seconds of app time. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }
}
