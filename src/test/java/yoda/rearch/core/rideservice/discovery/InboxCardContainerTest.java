/*
 * Passes two workflow campaigns to InboxCardContainer and checks how many card models it builds
 * and which campaign the first card comes from.
 */
package yoda.rearch.core.rideservice.discovery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Inbox cards: a workflow campaign without attributes still makes its card, and card ids follow the cards built. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InboxCardContainerTest {

    @Test
    public void workflowCardWithoutAttributesFollowsACardlessCampaign() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InboxCardContainer container = new InboxCardContainer(activity, () -> { }, "home");
        ArrayList<ParsedCampaign<Campaign>> campaigns = new ArrayList<>();
        // c1 has template t99 and no title; c2 has template t12 and the title "Ride 3 times".
        campaigns.add(new ParsedCampaign<>("c1", "{\"campaign_id\":\"c1\",\"request_id\":\"r1\",\"template\":\"t99\"}", true, 0, Campaign.class));
        campaigns.add(new ParsedCampaign<>("c2", "{\"campaign_id\":\"c2\",\"request_id\":\"r2\",\"template\":\"t12\",\"title\":\"Ride 3 times\"}", true, 0, Campaign.class));
        container.updateCampaigns(campaigns, new HashMap<>());

        // The two campaigns produce a single model.
        assertEquals(1, container.getModels().size());
        // getCardTitle(0) is expected to return c2's request id "r2", not its title text, which
        // shows the only card was built from c2.
        assertEquals("r2", container.getCardTitle(0));
    }
}
