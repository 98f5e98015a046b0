/*
 * Builds a CyclicTextSwitcher from a context alone, as code does rather than a layout, and checks
 * that setInitialText puts the text in the switcher's current view.
 */
package com.lorvinor.customer.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A switcher made in code shows the text it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CyclicTextSwitcherTest {

    @Test
    public void switcherMadeInCodeShowsItsInitialText() {
        CyclicTextSwitcher switcher = new CyclicTextSwitcher(ApplicationProvider.getApplicationContext());

        switcher.setInitialText("Finding rides");

        // The cast expects the current child to be a TextView; a null current view would throw
        // NullPointerException here instead of failing the assertion.
        assertEquals("Finding rides", ((TextView) switcher.getCurrentView()).getText().toString());
    }
}
