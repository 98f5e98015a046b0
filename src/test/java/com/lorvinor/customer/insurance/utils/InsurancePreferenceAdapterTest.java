/*
 * Builds InsurancePreferenceAdapter on two preferences parsed from JSON and hosts it in a
 * RecyclerView set as a plain activity's content. Each callback is recorded as a long array:
 * package id, selected as 1 or 0, and position. Turning the switch on must update the model's
 * toogleSelected and call back once. toggleItem(0) must then flip both the model and the view back
 * without a second callback. layout runs after each change so the rows are bound.
 */
package com.lorvinor.customer.insurance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.insurance.AddOnPreferencesData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Trip insurance: the rider's opt-in switch per package, and its revert when the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsurancePreferenceAdapterTest {

    @Test
    public void toggleReportsThePackageAndARevertFlipsBackSilently() {
        // The second package is the last row, so its bottom separator is expected to be hidden.
        ArrayList<AddOnPreferencesData> prefs = new Gson().fromJson(
                "[{\"display_text\":\"Trip cover\",\"package_id\":11,\"toggle_selected\":false},"
                        + "{\"display_text\":\"Donate\",\"package_id\":12,\"toggle_selected\":true}]",
                new TypeToken<ArrayList<AddOnPreferencesData>>() {}.getType());
        List<long[]> toggles = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The two trailing arguments, null and "insurance", are passed as given; only the listener
        // is observed.
        InsurancePreferenceAdapter adapter = new InsurancePreferenceAdapter(activity, prefs,
                (packageId, selected, position) -> toggles.add(new long[] {packageId, selected ? 1 : 0, position}),
                null, "insurance");
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without a measure and layout pass, the list has no child rows to read.
        layout(list);

        SwitchCompat first = list.getChildAt(0).findViewById(R.id.ride_insurance_switch);
        assertFalse(first.isChecked());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.separator_bottom).getVisibility());
        first.setChecked(true);
        // The adapter writes the new state into the model object itself, so the parsed list
        // reflects it.
        assertTrue(prefs.get(0).toogleSelected);
        assertEquals(1, toggles.size());
        // Package 11 was reported as selected; position is recorded but not asserted.
        assertEquals(11L, toggles.get(0)[0]);
        assertEquals(1L, toggles.get(0)[1]);

        // Reverts row 0, as after a server refusal; the model goes from true back to false.
        adapter.toggleItem(0);
        // Lays out again so the rebound row shows the reverted model.
        layout(list);
        assertFalse(prefs.get(0).toogleSelected);
        assertFalse(((SwitchCompat) list.getChildAt(0).findViewById(R.id.ride_insurance_switch)).isChecked());
        // Still one callback, so the revert does not report through the listener.
        assertEquals(1, toggles.size());
    }

    /**
     * Measures at 1080 by 1920 with EXACTLY specs and lays out at the same size, forcing the list
     * to create and bind its rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
