/*
 * Drives the mobile-number screen under Robolectric with the SIM country set to India. The test
 * types three numbers into the field and checks the Next button and the error text after each one.
 * It then calls the activity's private verify callback by reflection with a SUCCESS response, so
 * no network reply is needed. Finally it checks that the OTP screen was started for a result with
 * request code 1232.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.VerifyMobileResponse;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in: an Indian number must start with 6-9 and have 10 digits before Next is on; a verified number opens the OTP screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class VerifyMobileNoActivityTest {

    @Test
    public void numberCheckGatesNextAndSuccessOpensOtpScreen() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // The SIM country is set before the activity is built, so it is already in place however
        // early the screen reads it.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        // setup() runs the activity through create, start and resume, so the views below exist and
        // their listeners are attached.
        VerifyMobileNoActivity activity = Robolectric.buildActivity(VerifyMobileNoActivity.class).setup().get();
        EditText number = activity.findViewById(R.id.mobile_number);
        Button next = activity.findViewById(R.id.blackButton);
        TextView error = activity.findViewById(R.id.errorText);

        // This number has ten digits but starts with 5, so it fails on the start digit alone: Next
        // stays off and the start-digit message is shown.
        number.setText("5876543210");
        assertFalse(next.isEnabled());
        assertEquals(activity.getString(R.string.invalid_start_digit_text), error.getText().toString());
        // This number starts with 9 but has only five digits, so Next stays off on length alone.
        number.setText("98765");
        assertFalse(next.isEnabled());
        // Ten digits starting with 9 is the only case here that turns Next on.
        number.setText("9876543210");
        assertTrue(next.isEnabled());

        VerifyMobileResponse response = new VerifyMobileResponse();
        response.status = "SUCCESS";
        // verifyCallback is read by name through reflection, so renaming that field in the
        // activity makes getDeclaredField throw NoSuchFieldException here.
        Field callback = VerifyMobileNoActivity.class.getDeclaredField("verifyCallback");
        callback.setAccessible(true);
        ((com.lorvinor.customer.model.ResultCallback) callback.get(activity)).onSuccess(response);

        // This is null when nothing was started for a result, and the next line would then throw
        // NullPointerException rather than fail an assertion.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ValidateOTPActivity.class.getName(), started.intent.getComponent().getClassName());
        // This value has to match the request code the activity passes when it starts the OTP
        // screen.
        assertEquals(1232, started.requestCode);
    }
}
