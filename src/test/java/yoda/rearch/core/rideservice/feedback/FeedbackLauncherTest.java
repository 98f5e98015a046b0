/*
 * Checks FeedbackLauncher.handleLaunch through its listener. With a configuration set and a ride
 * that ended 3 minutes ago, it passes that same inbox to onShowFeedback. With a freshly built
 * BookingRepository and no configuration set, it calls onShowFeedback not at all. setUp gives
 * OlaApp its application context and initializes a BookingRepository from the DataManager
 * singleton before each test.
 */
package yoda.rearch.core.rideservice.feedback;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.model.ConfigurationResponse;
import java.util.ArrayList;
import java.util.List;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.inboxcards.FeedbackInbox;

/** Feedback: opening the app soon after a ride (within the configured window) brings up the rating screen for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackLauncherTest {

    @Before
    public void setUp() {
        // The static context is assigned first, because the next line passes it to
        // DataManager.getInstance.
        OlaApp.appContext = ApplicationProvider.getApplicationContext();
        DataManager dataManager = DataManager.getInstance(OlaApp.appContext);
        new BookingRepository(dataManager).initialize(null, dataManager.getCurrentBooking(), null, null);
        // Runs the main-looper work queued by initialize before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rideEndedWithinLaunchWindowShowsFeedback() {
        ConfigurationResponse config = new ConfigurationResponse();
        config.feedCardConfig = new ConfigurationResponse.FeedCardConfig();
        // The launch window is 600, and the ride below ended 180,000 ms (3 minutes) ago, which the
        // test expects to fall inside it.
        config.feedCardConfig.appLaunchTime = 600;
        BookingRepository.getInstance().getConfigurationLive().setValue(config);
        FeedbackInbox inbox = new FeedbackInbox();
        inbox.bookingId = "CRN7";
        inbox.rideEndtime = System.currentTimeMillis() - 3 * 60_000L;
        List<FeedbackInbox> shown = new ArrayList<>();

        new FeedbackLauncher(ApplicationProvider.getApplicationContext(), inbox, false, true,
                new FeedbackLauncher.FeedbackLaunchListener() {
                    @Override public void onShowFeedback(FeedbackInbox feedbackInbox) { shown.add(feedbackInbox); }
                    @Override public void onOpenFeedback(FeedbackInbox feedbackInbox) { }
                }).handleLaunch();

        // assertSame requires the listener to receive the very inbox passed to the launcher, not a
        // copy.
        assertSame(inbox, shown.get(0));
    }

    @Test
    public void launchBeforeCustomerDetailsLoadShowsNothing() {
        // A new repository is built without initialize, and no configuration is set in this test.
        new BookingRepository(DataManager.getInstance(OlaApp.appContext));
        FeedbackInbox inbox = new FeedbackInbox();
        inbox.bookingId = "CRN8";
        List<FeedbackInbox> shown = new ArrayList<>();

        new FeedbackLauncher(ApplicationProvider.getApplicationContext(), inbox, false, true,
                new FeedbackLauncher.FeedbackLaunchListener() {
                    @Override public void onShowFeedback(FeedbackInbox feedbackInbox) { shown.add(feedbackInbox); }
                    @Override public void onOpenFeedback(FeedbackInbox feedbackInbox) { }
                }).handleLaunch();

        // The listener must not be called at all.
        assertTrue(shown.isEmpty());
    }
}
