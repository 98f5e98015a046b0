/*
 * Builds a DortarixManager on a plain FragmentActivity with null as its third argument. It then
 * checks that checkEligibility calls its callback exactly once for a one-card request, before the
 * test reads the count, since nothing is idled in between.
 */
package com.lorvinor.paymentsreact.card.dortarix;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.paymentsreact.card.model.EligibilityCardData;
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Card eligibility: a check asked for after the card service failed to start still gets an answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DortarixManagerTest {

    @Test
    public void checkAfterFailedStartIsAnswered() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DortarixManager manager = new DortarixManager(activity, "user-1", null);
        List<Map<String, Boolean>> answers = new ArrayList<>();
        ArrayList<EligibilityCardData> cards = new ArrayList<>();
        // One card with id c1, a six-digit string and an alias; the request's first argument is
        // 100.
        cards.add(new EligibilityCardData("c1", "411111", "alias-1"));

        manager.checkEligibility(new EligibilityRequestData("100", cards), answers::add);

        // Exactly one answer is expected: none would mean the check was dropped, and two would
        // mean it was answered twice.
        assertEquals(1, answers.size());
    }
}
