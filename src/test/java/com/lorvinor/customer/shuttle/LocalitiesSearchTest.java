/*
 * Signs in, sets the device location to a point in Koramangala and opens the localities search
 * with no extras. It waits until the list's adapter has rows, then checks which localities are
 * listed and which are not. After "mara" is typed into the search field, it waits for the list to
 * narrow and checks it again.
 */
package com.lorvinor.customer.shuttle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.shuttle.ui.search.LocalitiesSearchActivity;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Shuttle: the drop localities search lists where the stand-in's shuttles go from the rider's locality, and typing
 * narrows the list to the localities whose name holds the text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class LocalitiesSearchTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void searchShowsMatchingDropLocalities() throws Exception {
        StandIn.signIn(backend, "9876512345", "Asha Rao");
        StandIn.locate(12.9352, 77.6245); // Koramangala
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), LocalitiesSearchActivity.class);
        LocalitiesSearchActivity activity = Robolectric.buildActivity(LocalitiesSearchActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.localities_search_list);
        // The adapter is null until the screen sets one, and a count above zero shows that the
        // first load has arrived.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // populateItems has Robolectric lay out the ListView's rows, so their texts exist for
        // texts to read.
        shadowOf(list).populateItems();
        String all = texts(list);
        // The whole list text is the failure message, so a wrong list is printed in full.
        assertTrue(all, all.contains("HSR Layout") && all.contains("Marathahalli") && !all.contains("Whitefield"));

        ((EditText) activity.findViewById(R.id.localities_search_edit)).setText("mara");
        // The wait uses HSR Layout dropping out rather than Marathahalli showing, because
        // Marathahalli is already in the unfiltered list.
        waitFor(() -> !texts(list).contains("HSR Layout"));
        // The filter has changed the adapter's rows, so they are laid out again before they are
        // read.
        shadowOf(list).populateItems();
        String found = texts(list);
        assertTrue(found, found.contains("Marathahalli"));
        assertFalse(found, found.contains("Electronic City"));
    }
}
