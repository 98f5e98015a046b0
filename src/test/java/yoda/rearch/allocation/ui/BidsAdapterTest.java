/*
 * Binds one already-expired bid twice to the same view holder of BidsAdapter, lets the main looper
 * run three seconds of virtual time, and counts the reports. The callback records a bid in
 * onBidAccepted, so that list stands for the expiry reports.
 */
package yoda.rearch.allocation.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.models.bidding.DriverBidList;

/** The bids list: a bid card bound again before its countdown has ticked reports the bid's expiry once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BidsAdapterTest {

    @Test
    public void aReboundBidExpiresOnce() {
        List<DriverBidList> expired = new ArrayList<>();
        BidsAdapter adapter = new BidsAdapter(ApplicationProvider.getApplicationContext(), new BidCallback() {
            @Override public void onBidRejected(DriverBidList bid) { }
            @Override public void onBidUpdated(DriverBidList bid) { }
            @Override public void onBidAccepted(DriverBidList bid) { expired.add(bid); }
        });
        long now = new Date().getTime();
        ArrayList<DriverBidList> bids = new ArrayList<>();
        // Both times lie in the past, one minute and one second ago, so the bid has no time left
        // when bound.
        bids.add(new DriverBidList("1", "2 min", "Rs 120", null, "Mini", "mini", "4.8", "Accept", "Reject",
                "Offer expires in", now - 60000, now - 1000, null));
        adapter.setBids(bids);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(ApplicationProvider.getApplicationContext()), 0);
        adapter.onBindViewHolder(holder, 0);
        // The second bind of the same holder comes before any tick; a countdown left over from the
        // first bind would make two reports.
        adapter.onBindViewHolder(holder, 0);
        // Advances Robolectric's main looper clock, so timers posted during binding run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, expired.size());
    }
}
