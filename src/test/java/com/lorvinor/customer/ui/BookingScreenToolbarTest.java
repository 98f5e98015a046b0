/*
 * Builds a BookingScreenToolbar inside a bare Robolectric activity and attaches it to that
 * activity. It then switches the toolbar from the select theme to the dark theme and checks that
 * no background is left on the view.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertNull;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.app.OlaApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Going back from the select theme to the dark one takes the select header colour away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookingScreenToolbarTest {

    @Test
    public void darkThemeAfterSelectDropsTheSelectBackground() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        OlaApp.appContext = activity.getApplicationContext();
        BookingScreenToolbar toolbar = new BookingScreenToolbar(activity);
        // The category callback does nothing and the last argument is null; the toolbar only has
        // to be attached so the theme calls below can run.
        toolbar.setupWithActivity(activity, (category, animate, fresh) -> { }, null);
        toolbar.applySelectTheme();
        // The order matters: the select theme goes first, so that the dark theme has a background
        // to take away.
        toolbar.applyDarkTheme();
        assertNull(toolbar.getBackground());
    }
}
