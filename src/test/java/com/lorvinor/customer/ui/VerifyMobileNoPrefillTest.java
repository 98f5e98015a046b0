/*
 * Opens the number screen with a number passed in the "arg_prefill_mobile_number" extra, without
 * typing anything. It checks that by the end of setup the start-digit error is shown and Next is
 * off, just as they are for a typed number.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A number handed to the number screen is checked as it opens, as a typed one is. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class VerifyMobileNoPrefillTest {

    @Test
    public void prefilledNumberIsCheckedWhenTheScreenOpens() {
        Context app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        // The extra key has to match the one the activity reads. This number has ten digits but
        // starts with 5, so the only rule it breaks is the start digit.
        Intent intent = new Intent(app, VerifyMobileNoActivity.class).putExtra("arg_prefill_mobile_number", "5876543210");
        VerifyMobileNoActivity activity = Robolectric.buildActivity(VerifyMobileNoActivity.class, intent).setup().get();
        TextView error = activity.findViewById(R.id.errorText);

        // No text is entered after setup(), so this message can only have come from checking the
        // number passed in the intent.
        assertEquals(activity.getString(R.string.invalid_start_digit_text), error.getText().toString());
        assertFalse(((Button) activity.findViewById(R.id.blackButton)).isEnabled());
    }
}
