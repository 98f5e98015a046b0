/*
 * Starts ForceUpgradeActivity through setup and checks three things in order. First, notes_layout
 * holds three child views. Second, back does not finish the activity. Third, the CTA starts an
 * ACTION_VIEW intent for the app's own market listing, built from the package name at run time.
 */
package yoda.rearch.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import com.lorvinor.customer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The force-upgrade screen lists its notes, keeps the user on it and sends the CTA to the store listing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForceUpgradeActivityTest {

    @Test
    public void notesShownBackSwallowedCtaOpensStore() {
        ForceUpgradeActivity activity = Robolectric.buildActivity(ForceUpgradeActivity.class).setup().get();
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.notes_layout)).getChildCount());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.force_upgrade_cta).performClick();
        // Robolectric records the intent instead of launching it, so the next started activity is
        // the one the CTA click sent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), next.getDataString());
    }
}
