/*
 * Checks that an AmountInputFilter built with 5 leaves an amount unchanged when a letter replaces
 * one of its digits.
 */
package com.lorvinor.olamoneyrest.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Typing a letter over a selected digit of an amount leaves the amount as it was. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmountInputFilterTest {

    @Test
    public void rejectedReplacementKeepsSelectedDigits() {
        EditText amount = new EditText(ApplicationProvider.<Application>getApplicationContext());
        amount.setText("\u20B9 105");
        amount.setFilters(new InputFilter[]{new AmountInputFilter(5)});
        // Replaces index 2 to 3 with a; in the rupee sign, space, 105 text, that range is the
        // digit 1. The filter runs on this edit, and the assertion expects the text to stay the
        // same.
        amount.getText().replace(2, 3, "a");
        assertEquals("\u20B9 105", amount.getText().toString());
    }
}
