/*
 * Creates the adapter with mostly null arguments, registers an observer that records the start
 * index of each change or removal it is told of, then sets one applied coupon and expects index 0
 * among them.
 */
package yoda.rearch.category.core.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The coupon list: the first coupon applied turns its top row from the empty state into the applied header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponListAdapterTest {

    @Test
    public void firstAppliedCouponRedrawsTheTopRow() {
        CouponListAdapter adapter = new CouponListAdapter(null, null, "Mini", "daily", "No coupon applied", null);
        List<Integer> redrawn = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // RecyclerView's observable reports every change, with or without a payload, through
            // this three-argument form, so plain notifyItemChanged calls land here too.
            @Override public void onItemRangeChanged(int start, int count, Object payload) { redrawn.add(start); }
            // Removals are recorded as well, so removing row 0 also satisfies the check.
            @Override public void onItemRangeRemoved(int start, int count) { redrawn.add(start); }
        });
        ArrayList<ParsedCampaign<Campaign>> applied = new ArrayList<>();
        applied.add(new ParsedCampaign<>("RIDE20", "{}", true, 0L, Campaign.class));
        // One coupon is enough to take the applied list from empty to non-empty.
        adapter.setAppliedCoupons(applied);
        // The recorded indexes are the failure message, showing which rows were notified instead.
        assertTrue(redrawn.toString(), redrawn.contains(0));
    }
}
