/*
 * Builds the dialog with two blockers, one the test treats as seen before and one fresh, sends a
 * click on a view with the confirm id straight to deBounceOnClick, and records every
 * onFlowComplete call in a list.
 */
package yoda.rearch.category.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import com.lorvinor.customer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.models.BookingBlockerSheetData;

/** Booking blockers: accepting the last unshown blocker ends the flow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookingConsentDialogTest {

    @Test
    public void acceptingTheLastUnshownBlockerCompletesTheFlow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // Differs from the fresh blocker in its texts, its missing second button text and its
        // tenth argument, true here and false there.
        BookingBlockerSheetData seenBefore = new BookingBlockerSheetData("Seen", "Seen", null, null,
                "OK", null, null, null, 0, true, false);
        BookingBlockerSheetData fresh = new BookingBlockerSheetData("Night ride", "Heads up", null, null,
                "OK", "Later", null, null, 0, false, false);
        List<Boolean> completed = new ArrayList<>();
        // The fresh blocker comes first in the list, so a single confirm answers it and leaves
        // only the blocker seen before.
        BookingConsentDialog dialog = new BookingConsentDialog(activity, true, Arrays.asList(fresh, seenBefore),
                new BookingConsentDialog.ConsentListener() {
                    @Override public void onConsentAccepted() { }
                    @Override public void onConsentDismissed() { }
                    @Override public void onFlowComplete(boolean accepted) { completed.add(accepted); }
                }, null, "category", "daily");
        // A new view given the confirm id is all deBounceOnClick reads here; the test calls it
        // directly instead of clicking inside the layout.
        View confirm = new View(activity);
        confirm.setId(R.id.confirm_cta);
        dialog.deBounceOnClick(confirm);
        // Exactly one completion, with true: one confirm is enough to end the flow.
        assertEquals(Arrays.asList(true), completed);
    }
}
