/*
 * Renders one biller input field through BBPSUtils.Companion.renderInputFields into a LinearLayout
 * and checks the keyboard type chosen for it. The field's name is the date pattern YYYY-MM-DD, and
 * the rendered input is expected to use the date input type.
 */
package com.lorvinor.olamoneyrest.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputType;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.Options;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A biller's input fields as the bill screen renders them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBPSUtilsTest {

    @Test
    public void dateFieldGetsADateKeyboard() {
        // Wraps the application context in a MaterialComponents theme so the views inflated from
        // it have a theme.
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        LinearLayout fields = new LinearLayout(context);
        InputField date = new InputField();
        // The name, not the label, carries the date pattern, and maxLength 10 matches its ten
        // characters.
        date.name = "YYYY-MM-DD";
        date.label = "Bill date";
        date.options = new Options();
        date.options.maxLength = 10;

        // The arguments after the field list are passed as 0, true and false. The no-op watcher
        // fills the required parameter but records nothing.
        BBPSUtils.Companion.renderInputFields(context, LayoutInflater.from(context), fields,
                Collections.singletonList(date), 0, true, false, new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) { }
                });

        // The input is found by its id inside the container, which shows that the render call
        // added the field to fields.
        TextView input = fields.findViewById(ViewIds.inputEditText);
        // The expected type combines the datetime class and the date variation with a bitwise OR.
        assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, input.getInputType());
    }
}
