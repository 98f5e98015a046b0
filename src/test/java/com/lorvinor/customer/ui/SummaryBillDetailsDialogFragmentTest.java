/*
 * Shows SummaryBillDetailsDialogFragment over an AppCompatActivity, with a bill set on it
 * directly. It then recreates the activity and checks that no fragment is left under the sheet's
 * tag.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.BillDetails;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The bill sheet survives its screen being recreated (a rotation): it closes, with no crash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SummaryBillDetailsDialogFragmentTest {

    @Test
    public void recreatedSheetClosesWithoutItsBill() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so that the activity is created with AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        SummaryBillDetailsDialogFragment sheet = SummaryBillDetailsDialogFragment.newInstance();
        // The bill is handed over through a setter, parsed from JSON that holds only a header.
        sheet.setBillDetails(new Gson().fromJson("{\"header\":\"Bill details\"}", BillDetails.class));
        sheet.show(controller.get().getSupportFragmentManager(), "SummaryBillDetailsDialogFragment");
        // Idling the main looper lets the transaction started by show run before the recreate.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        // Idling again lets the recreated activity finish restoring its fragments before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SummaryBillDetailsDialogFragment"));
    }
}
