/*
 * Builds a model list of one make and one model from JSON and opens the registration form with it.
 * It types an eight-character number and taps confirm. It then waits for the dialog shown at
 * confirm to stop showing, taken as the end of the call, and reads the registered flag from the
 * default shared preferences.
 */
package com.lorvinor.customer.pool.ui.activities;

import static org.junit.Assert.assertFalse;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.pool.model.VehiclesResponse;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Car pool: a car that the stand-in refuses (its number a digit short) is not kept as registered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class VehicleRegistrationTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void aRefusedCarIsNotKeptAsRegistered() throws Exception {
        StandIn.signIn(backend, "9876500022", "Anil");
        // Gson fills VehiclesResponse from the vehicle_models field, and the form receives it
        // through the "VEHICLES" extra.
        VehiclesResponse cars = new Gson().fromJson("{\"vehicle_models\":[{\"make\":\"Maruti\",\"models\":[\"Swift\"]}]}",
                VehiclesResponse.class);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PoolVehicleRegistrationActivity.class)
                .putExtra("VEHICLES", cars);
        PoolVehicleRegistrationActivity form = Robolectric.buildActivity(PoolVehicleRegistrationActivity.class, intent)
                .setup().get();
        // Lets the form's posted setup work run before the number is typed.
        StandIn.idle();
        ((EditText) form.findViewById(R.id.registration_number)).setText("KA01AB12");
        form.findViewById(R.id.btn_confirm).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader != null part keeps the wait from holding at once when confirm opened no
        // dialog.
        waitFor(() -> loader != null && !loader.isShowing());
        // With the default false, a key never written reads as not registered, so this passes
        // whether the app wrote false or nothing at all.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(form).getBoolean("is_vehicle_registered", false));
    }
}
