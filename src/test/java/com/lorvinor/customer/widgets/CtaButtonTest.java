/*
 * Creates a CtaButton in code under an AppCompat light theme and checks that its maximum and
 * minimum heights both equal 48dp in pixels, which pins the height at exactly 48dp.
 */
package com.lorvinor.customer.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.utils.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A call-to-action button is an ordinary button's height, 48dp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CtaButtonTest {

    @Test
    public void theButtonIsFortyEightDpHigh() {
        // The button is given an AppCompat theme through a ContextThemeWrapper rather than the
        // bare application context.
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        CtaButton button = new CtaButton(context);

        // dpToPx is called with the same context as the button, so both use the same density; at
        // density 1.0, 48dp converts to 48 px, and the int cast truncates any fraction.
        assertEquals((int) StringUtils.dpToPx(48, context), button.getMaxHeight());
        assertEquals((int) StringUtils.dpToPx(48, context), button.getMinHeight());
    }
}
