/*
 * Builds the soft-block sheet from empty SoftBlockAttributes and a null third argument, then
 * clicks its description. It then shows, dismisses and shows the sheet again, expecting the latest
 * dialog to be showing.
 */
package yoda.rearch.olacreditsoftblock.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.lorvinor.customer.R;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Credit soft block: a sheet sent without UI config takes a tap on its text, and shows again once dismissed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditsSoftBlockFragmentTest {

    @Test
    public void aSheetWithoutUiConfigTakesATapAndShowsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreditsSoftBlockFragment sheet = new CreditsSoftBlockFragment(activity, new SoftBlockAttributes(), null);
        // The click runs with no UI config present, and the test only requires that it does not
        // throw.
        sheet.getContentView().findViewById(R.id.desc).performClick();

        sheet.show(null);
        // Showing again after a dismiss checks that the sheet can be reopened rather than staying
        // closed.
        sheet.dismissDialog();
        sheet.show(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
