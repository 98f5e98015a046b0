package yoda.rearch.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;

/**
 * Categories and fares from the start: the home's drop bar opens the search, a typed place lists the stand-in's
 * suggestions near the pickup, and the picked drop opens the categories, each with the fare the stand-in makes from
 * the pickup-drop distance (the first suggestion lies 2 km away: Auto 30 + 2 x 12, Mini 50 + 2 x 15); the intercity
 * category that the stand-in lists as well is left out of the city rides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CategoryFaresTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void pickedDropShowsCategoriesWithFares() throws Exception {
        NewMainActivity main = StandIn.categories(backend, "9876543210");
        waitFor(() -> main.findViewById(R.id.bottom_sheet_rv) != null
                && texts(main.findViewById(R.id.bottom_sheet_rv)).contains("\u20b980"));
        // the categories check for cabs again; the list below is the one after the check
        waitFor(() -> StandIn.log.toString().contains("POST /v1/availability/current"));
        // the default category (Mini) is selected and scrolled to; the rider scrolls back to the top of the list
        ((RecyclerView) main.findViewById(R.id.bottom_sheet_rv)).scrollToPosition(0);
        idle();
        String list = texts(main.findViewById(R.id.bottom_sheet_rv)).replaceAll("\n+", " ");
        assertTrue(list, list.contains("Auto \u20b954") && list.contains("Mini \u20b980"));
        // the intercity category the stand-in lists is not a city ride: the screen leaves it out
        assertFalse(list, list.contains("Intercity"));
        // nor the upsell, assured and extra-charges strips' layout placeholders
        String placeholders = texts(main.getWindow().getDecorView());
        assertFalse(placeholders, java.util.regex.Pattern.compile(
                "(?m)^(Upsell title|Upsell remove|Assured disclaimer|Extra charge|Extra fare)$").matcher(placeholders).find());
        // one Book panel, however often the categories were refreshed, reading the selected category's book text
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.blocker_frame)).getChildCount());
        assertEquals("Book Mini", ((TextView) StandIn.bookButton(main)).getText().toString());
        idle();
        // back from the categories: the home again
        main.onBackPressed();
        waitFor(() -> StandIn.top(main) instanceof DiscoveryFragment);
    }
}
