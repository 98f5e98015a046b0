/*
 * Counts calls to the availability route while a PluginActivity is open, then closes it and checks
 * that the count stays the same. The counter is static, because the route handler installed in
 * startStandIn outlives the test instance.
 */
package yoda.rearch;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.waitFor;

import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** The plugin screen polls the cab check every 5 s while it is open, and no more once it is closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PluginActivityTest {

    private static Backend backend;
    private static final AtomicInteger polls = new AtomicInteger();

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
        // Keeps the route's existing handler, so the wrapper below can count each request and
        // still answer as before.
        Backend.Handler check = backend.route("v1/availability/current");
        backend.on("v1/availability/current", request -> {
            polls.incrementAndGet();
            return check.handle(request);
        });
    }

    @Test
    public void closedScreenPollsNoMore() throws Exception {
        StandIn.signIn(backend, "9812345670", "Ravi");
        ActivityController<PluginActivity> screen = Robolectric.buildActivity(PluginActivity.class).setup();
        waitFor(() -> polls.get() > 0);
        // One more idle round lets a poll already under way finish before the count is taken.
        StandIn.idle();
        screen.pause().stop().destroy();
        int seen = polls.get();
        // Repeated idle rounds give any timer left running the chance to poll again; the count
        // must not move.
        for (int i = 0; i < 8; i++) {
            StandIn.idle();
        }
        assertEquals(seen, polls.get());
    }
}
