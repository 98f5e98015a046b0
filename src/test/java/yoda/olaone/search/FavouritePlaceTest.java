package yoda.olaone.search;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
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
import yoda.rearch.core.NewMainActivity;

/**
 * Favourites: a new user's home offers Home and Work to add; the search it opens takes a typed place, the sheet saves it as
 * Home on the stand-in, and the home's frequent drops under the drop bar then list it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class FavouritePlaceTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void savedHomeLeadsTheHomesFrequentDrops() throws Exception {
        StandIn.signIn(backend, "9812345670", "Meera");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();

        waitFor(() -> main.findViewById(R.id.pickupText) != null && main.findViewById(R.id.pickupText).isShown());
        main.findViewById(R.id.pickupText).performClick();
        waitFor(() -> main.findViewById(R.id.et_pickup) != null && main.findViewById(R.id.et_pickup).isShown());
        ((EditText) main.findViewById(R.id.et_pickup)).setText("Indiranagar");
        waitFor(() -> texts(main.findViewById(R.id.searchList)).contains("Indiranagar Station"));
        StandIn.find(main.findViewById(R.id.searchList), "Indiranagar Station").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_save) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        String asked = texts(sheet.getWindow().getDecorView());
        assertTrue(asked, !java.util.regex.Pattern.compile("(?m)^(Fav header|Fav sub header|Add details subtext|Other btn save|Name error|Selected chip text)$").matcher(asked).find());
        sheet.findViewById(R.id.btn_save).performClick();
        waitFor(() -> !sheet.isShowing());

        // the home reloads its frequent drops on the save: the saved place leads them, under its name
        waitFor(() -> frequentDrops(main).startsWith("Home\n"));
        assertTrue(!main.findViewById(R.id.frequentContainer).isShown());
    }

    /** The texts of the home's frequent drops under the drop bar, laid out as the screen shows them. */
    private static String frequentDrops(Activity main) {
        View list = main.findViewById(R.id.frequentList);
        if (list == null || !list.isShown()) return "";
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return texts(list);
    }
}
