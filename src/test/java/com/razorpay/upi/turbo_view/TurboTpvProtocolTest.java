/*
 * Checks that launching TPV bank selection opens exactly one activity, the error sheet, when there
 * is no selected TPV account and the TPV bank list is empty. The TPV instance and the bank list
 * are shared, so both are emptied before the call.
 */
package com.razorpay.upi.turbo_view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import com.razorpay.upi.RazorpayUpi;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** UPI SDK, TPV bank selection: with no TPV bank and no chosen account, one error sheet opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TurboTpvProtocolTest {

    @Test
    public void noTpvAccountOpensOneErrorSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TurboTpvProtocol tpv = RazorpayTurboUI.getTPVInstance();
        tpv.setActivity(activity);
        tpv.setSelectedTpvAccount(null);
        RazorpayUpi.getTpvBankList().clear();

        tpv.launchBankSelection(new ArrayList<>());

        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity removes one started intent per call, so the first call must find
        // the error sheet.
        assertNotNull(shadow.getNextStartedActivity());
        // The second call must find nothing; a second launch would fail here.
        assertNull(shadow.getNextStartedActivity());
    }
}
