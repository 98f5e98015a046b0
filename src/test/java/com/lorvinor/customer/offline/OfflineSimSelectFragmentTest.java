/*
 * Adds OfflineSimSelectFragment with two SubscriptionInfo objects made by Robolectric's builder.
 * It recreates the host activity as a rotation would, then checks the restored fragment's list and
 * its Continue button.
 */
package com.lorvinor.customer.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The SIM picker re-created after a rotation lists both SIMs again; Continue is off until one is picked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class OfflineSimSelectFragmentTest {

    @Test
    public void simsAreListedAgainAfterRotation() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // One builder is reused, and setId changes only the id, so both SIMs share the carrier
        // name.
        SubscriptionInfoBuilder sim = SubscriptionInfoBuilder.newBuilder().setCarrierName("Jio");
        // commitNow attaches the fragment at once, so it exists before recreate.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, OfflineSimSelectFragment
                .newInstance(host.get(), List.of(sim.setId(1).buildSubscriptionInfo(), sim.setId(2).buildSubscriptionInfo())))
                .commitNow();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // fragment, so the SIM list must survive that restore.
        host.recreate();
        ListView sims = host.get().findViewById(R.id.sim_list);
        // A null adapter counts as zero, so a missing list fails the assertion instead of throwing
        // NullPointerException.
        assertEquals(2, sims.getAdapter() == null ? 0 : sims.getAdapter().getCount());
        assertFalse(host.get().findViewById(R.id.btn_continue_offline).isEnabled());
        // Clicks position 1, the second SIM, with no view and id 0.
        sims.performItemClick(null, 1, 0);
        assertTrue(host.get().findViewById(R.id.btn_continue_offline).isEnabled());
    }
}
