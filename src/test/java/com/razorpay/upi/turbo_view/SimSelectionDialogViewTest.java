/*
 * Opens the bottom-sheet host activity with the SIM selection view on a phone the helper sets up
 * with SIM and mobile-data state. It taps the second slot's row and checks that no activity was
 * started. A dynamic color is set for the run and cleared afterwards because the color config is
 * held in a static holder.
 */
package com.razorpay.upi.turbo_view;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandIn;

/** UPI SDK, SIM selection: on a phone with one SIM, a tap on the second slot's row opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimSelectionDialogViewTest {

    @After
    public void tearDown() {
        // Resets the color so later tests see no custom color left in the static config.
        DynamicColorManager.holder.getConfig().setColorHexCode(null);
    }

    @Test
    public void secondSlotOfAOneSimPhoneOpensNothing() {
        // Must run before the sheet is built so the view sees the prepared SIM and mobile-data
        // state.
        StandIn.simAndMobileData();
        DynamicColorManager.holder.getConfig().setColorHexCode("#2F80ED");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BottomSheetTransparentActivity.class)
                .putExtra("custom_view_class_name", "SimSelectionDialogView");
        Activity sheet = Robolectric.buildActivity(BottomSheetTransparentActivity.class, intent).setup().get();

        // The sheet is shown as a dialog, so the row is looked up in the latest dialog rather than
        // in the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.clSim2).performClick();

        // A null result means the tap started no activity.
        assertNull(shadowOf(sheet).getNextStartedActivity());
    }
}
