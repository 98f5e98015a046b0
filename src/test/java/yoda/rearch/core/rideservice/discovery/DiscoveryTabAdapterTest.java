/*
 * Builds a DiscoveryTabAdapter in a real FragmentActivity and gives it four tabs parsed from JSON.
 * It checks which fragment class each position creates and what the index lookups return for a
 * title or service id.
 */
package yoda.rearch.core.rideservice.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.rideservice.discovery.generic.GenericTabFragment;
import yoda.rearch.core.rideservice.discovery.outstation.OutstationDiscoveryFragment;
import yoda.rearch.core.rideservice.discovery.rental.RentalsDiscoveryFragment;
import yoda.rearch.models.TabData;

/** Home service tabs: each tab the server lists opens its own page, and a link's service picks its tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryTabAdapterTest {

    @Test
    public void tabsOpenTheirServicePageAndALinkFindsItsTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoveryTabAdapter adapter = new DiscoveryTabAdapter(activity.getSupportFragmentManager(), activity.getLifecycle());
        List<TabData> tabs = new Gson().fromJson("[{\"id\":\"daily\",\"title\":\"Daily\"},{\"id\":\"outstation\",\"title\":\"Outstation\"},"
                + "{\"id\":\"rental\",\"title\":\"Rental\"},{\"id\":\"metro\",\"title\":\"Metro\"}]", new TypeToken<List<TabData>>() {}.getType());
        // setTabs stores the server list, and addTab then adds each title with the ServiceType
        // that ServiceType.of derives from the tab's id.
        adapter.setTabs(tabs);
        for (TabData tab : tabs) adapter.addTab(tab.getTitle(), ServiceType.of(tab.getId()));

        assertEquals(4, adapter.getItemCount());
        // Daily creates the city rides page, outstation and rental create their own pages, and
        // metro creates the generic tab.
        assertTrue(adapter.createFragment(0) instanceof CityRidesDiscoveryFragment);
        assertTrue(adapter.createFragment(1) instanceof OutstationDiscoveryFragment);
        assertTrue(adapter.createFragment(2) instanceof RentalsDiscoveryFragment);
        assertTrue(adapter.createFragment(3) instanceof GenericTabFragment);

        // With the same false flag and 0 argument, "RENTAL" gives index 2, while "daily" gives
        // null even though a tab is titled "Daily".
        assertEquals(Integer.valueOf(2), adapter.findTabIndexByTitle("RENTAL", false, 0));
        assertNull(adapter.findTabIndexByTitle("daily", false, 0));
        // "bike" matches none of the four ids, and indexOfTab still returns 0.
        assertEquals(0, adapter.indexOfTab("bike"));
    }
}
