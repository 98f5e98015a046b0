package yoda.olaone.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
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
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        waitFor(() -> main.findViewById(R.id.et_pickup) != null);

        EditText pickup = main.findViewById(R.id.et_pickup);
        pickup.setText("Indiranagar");
        waitFor(() -> texts(main.findViewById(R.id.searchList)).contains("Indiranagar Station"));
        String names = texts(main.findViewById(R.id.searchList));
        assertTrue(names, names.contains("Indiranagar Main Road\n") && names.contains("Indiranagar Market\n")
                && names.contains("Indiranagar Station\n"));

        // the search shows none of its layout's placeholders for views it fills only in their mode
        String placeholders = texts(main.findViewById(R.id.searchList).getRootView());
        assertFalse(placeholders, java.util.regex.Pattern.compile(
                "(?m)^(Title|Bfse|Contact image|Zone header small|Zone header big)$").matcher(placeholders).find());
        View row = (View) main.findViewById(R.id.tv_name).getParent();
        row.performClick();
        waitFor(() -> main.findViewById(R.id.search_panel) == null || !main.findViewById(R.id.search_panel).isShown());
    }
}
