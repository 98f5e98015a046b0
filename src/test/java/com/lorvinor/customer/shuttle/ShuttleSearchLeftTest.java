package com.lorvinor.customer.shuttle;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.shuttle.ui.search.ShuttleSearchFragment;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NavigationCallbacks;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.StandIn;

/** Shuttle: a drop search left at once, before its localities' load is due (400 ms after it shows), runs nothing
 * on the screen that has gone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ShuttleSearchLeftTest {

    @BeforeClass
    public static void startBackend() {
        StandIn.start();
    }

    @Test
    public void searchLeftAtOnceRunsNothingLate() throws Exception {
        Bundle args = new Bundle();
        args.putInt("search_type", 1);
        ShuttleSearchFragment search = new ShuttleSearchFragment();
        search.setArguments(args);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
        StandIn.idle();
    }

    /** A host of the search, as the search screen asks of one. */
    public static class Host extends FragmentActivity implements NavigationCallbacks {
        @Override
        public void forwardExitResult(SearchExitResult result) {
        }
    }
}
