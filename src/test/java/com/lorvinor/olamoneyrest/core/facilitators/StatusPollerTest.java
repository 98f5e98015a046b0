/*
 * Checks that a status poller restarted with a new url polls that url and reports only its
 * answers. Two status urls on the shared Backend answer pending and completed. The poller is
 * started on the first url, the main thread is run, and the poller is stopped. It is then started
 * on the second url, and the test waits until the view hears an update. The view records each
 * onStatusUpdate as its code followed by its status.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.waitFor;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.WalletSession;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.UpsellSection;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** The postpaid dashboard's status polling: a start after a stop polls the url it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusPollerTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    /**
     * Builds details with only url and interval set, so both starts use the same interval and
     * every other field keeps its default.
     */
    private static UpsellSection.StatusPollingDetails polling(String url) {
        UpsellSection.StatusPollingDetails details = new UpsellSection.StatusPollingDetails();
        details.url = url;
        details.interval = 1000;
        return details;
    }

    @Test
    public void aStartAfterAStopPollsTheNewUrl() throws InterruptedException {
        backend.on("postpaid/v1/upgrade/status/first", request -> Map.of("status", "pending"));
        backend.on("postpaid/v1/upgrade/status/second", request -> Map.of("status", "completed"));
        // The session is started and given an access token before any poll is sent.
        WalletSession.start(ApplicationProvider.getApplicationContext()).setAccessToken("token");
        // Collects one "code status" string per update and is read by waitFor.
        List<String> heard = new ArrayList<>();
        StatusPoller poller = new StatusPoller(new PaymentView() {
            @Override
            public void onPostpaidLoaded(PostpaidDashboardResponse dashboard) {
            }

            @Override
            public void showError(String title, String error) {
            }

            @Override
            public void onRecentTxn(RecentTxnResponse txn) {
            }

            @Override
            public void onStatusUpdate(int which, StatusResponse response) {
                heard.add(which + " " + response.status);
            }
        }, ApplicationProvider.getApplicationContext(), "credit", "upgrade");

        poller.startPolling(polling("postpaid/v1/upgrade/status/first"));
        // Runs pending work so the first start has had its turn before the stop.
        StandIn.idle();
        poller.stopPolling();
        poller.startPolling(polling("postpaid/v1/upgrade/status/second"));
        waitFor(() -> !heard.isEmpty());
        // A single "completed" entry means no pending answer from the first url arrived after the
        // stop, and the second start polled its own url; 711 is the code the assertion expects
        // with the update.
        assertEquals(List.of("711 completed"), heard);
    }
}
