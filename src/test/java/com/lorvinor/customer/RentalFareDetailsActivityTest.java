/*
 * Parses the rental cab list with Gson and wraps it with Parceler into a Bundle under the keys the
 * screen reads. It then launches RentalFareDetailsActivity through Robolectric and reads the views
 * it filled. The picked cab is Mini and the package is 4hr, so every expected value comes from
 * that one package, not from Prime's 4hr or Mini's 2hr.
 */
package com.lorvinor.customer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.rental.model.AvailableCabs;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rentals: the fare details of the picked package, as the confirmation screen hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RentalFareDetailsActivityTest {

    /**
     * Mini's 4hr package is the only one with two ride_details rows, a surcharge flag with peak
     * text, and two excludes lines under an empty excludes_header; the assertions below depend on
     * exactly these values.
     */
    private static final String CABS = "[{\"category_id\":\"mini\",\"category_text\":\"Mini\",\"fare_estimates\":["
            + "{\"package_name\":\"2hr\",\"ride_details\":[{\"title\":\"Base\",\"amount\":\"100\"}]},"
            + "{\"package_name\":\"4hr\",\"ride_details\":[{\"title\":\"Base\",\"amount\":\"200\"},"
            + "{\"title\":\"Extra km\",\"amount\":\"10/km\"}],\"surcharge_applicable\":true,"
            + "\"surcharge_info\":{\"fare_detail_peak_text\":\"Peak 1.2x\"},"
            + "\"excludes_header\":\"\",\"excludes_text\":[\"Tolls\",\"Parking\"]}]},"
            + "{\"category_id\":\"prime\",\"category_text\":\"Prime\",\"fare_estimates\":["
            + "{\"package_name\":\"4hr\",\"ride_details\":[{\"title\":\"Base\",\"amount\":\"300\"}]}]}]";

    @Test
    public void showsBreakupPeakAndNotesOfThePickedPackage() {
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build AvailableCabs objects rather than maps.
        ArrayList<AvailableCabs> cabs = new Gson().fromJson(CABS, new TypeToken<ArrayList<AvailableCabs>>() {}.getType());
        Bundle param = new Bundle();
        param.putParcelable("rentals_available_cabs", Parcels.wrap(cabs));
        param.putParcelable("rentals_current_cab", Parcels.wrap(cabs.get(0)));
        param.putString("rentals_current_package", "4hr");
        param.putString("rentals_package_name", "4 hours");
        param.putString("category_name", "Mini");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), RentalFareDetailsActivity.class);
        // The whole bundle travels as a single extra named "EXTRA", not as separate intent extras.
        intent.putExtra("EXTRA", param);

        // setup() runs create, start and resume, so the views are filled before they are read.
        RentalFareDetailsActivity activity = Robolectric.buildActivity(RentalFareDetailsActivity.class, intent).setup().get();

        ViewGroup rows = activity.findViewById(R.id.locals_fare_breakup_list_layout);
        // The two rows are Base 200 and Extra km 10/km, in that order, so child 1 is the per-km
        // row.
        assertEquals(2, rows.getChildCount());
        assertEquals("10/km", ((TextView) rows.getChildAt(1).findViewById(R.id.base_fare_value)).getText().toString());
        // Visible because the picked package has surcharge_applicable set to true.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.peak_charge_layout).getVisibility());
        assertEquals("Peak 1.2x", ((TextView) activity.findViewById(R.id.peak_charge_text)).getText().toString());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.local_note_points_layout)).getChildCount());
        // excludes_header is empty in the data, so the header is expected to show the app's own
        // text_note string.
        assertEquals(activity.getString(R.string.text_note),
                ((TextView) activity.findViewById(R.id.local_note_header)).getText().toString());
        // The subtitle comes from rentals_package_name ("4 hours"), not from the package key
        // "4hr".
        assertEquals("4 hours", ((TextView) activity.findViewById(R.id.toolbar_subtitlae)).getText().toString());
    }
}
