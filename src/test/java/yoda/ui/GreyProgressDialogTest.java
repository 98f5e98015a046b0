/*
 * Calls showIfNotShown twice on one GreyProgressDialog before the main looper has run, then idles
 * the looper and counts the fragment manager's fragments. A count of one means the second call
 * added nothing while the first show was still pending.
 */
package yoda.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The progress overlay asked for twice before the first show has run is shown once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GreyProgressDialogTest {

    @Test
    public void secondShowBeforeTheFirstHasRunShowsItOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GreyProgressDialog dialog = new GreyProgressDialog();
        dialog.showIfNotShown(activity.getSupportFragmentManager());
        dialog.showIfNotShown(activity.getSupportFragmentManager());
        // Runs the queued fragment work, so both calls have had their effect before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
