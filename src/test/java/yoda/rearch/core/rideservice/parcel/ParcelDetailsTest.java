package yoda.rearch.core.rideservice.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;

import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Bike parcel: the drop's details sheet, opened as the categories screen opens it for a drop without its address
 * details (the categories screen itself is not reached yet); Add stays off until house, name and a 10-digit phone are
 * given, and hands the drop on with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ParcelDetailsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void dropDetailsAreTakenAndHandedOn() throws Exception {
        StandIn.signIn(backend, "9812345679", "Uma");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationData drop = new LocationData("MG Road, Bengaluru", new LatLng(12.975, 77.606));
        List<LocationData> handedOn = new ArrayList<>();
        ParcelDeliveryDetailFragment sheet = ParcelDeliveryDetailFragment.newInstance("drop", drop,
                host.getActivityResultRegistry());
        sheet.setLocationListener(handedOn::add);
        sheet.show(host.getSupportFragmentManager(), null);
        idle();

        TextView add = sheet.requireView().findViewById(R.id.button_add_details);
        assertEquals(host.getString(R.string.destination_details_header),
                ((TextView) sheet.requireView().findViewById(R.id.header)).getText().toString());
        assertFalse(add.isEnabled());
        ((EditText) sheet.requireView().findViewById(R.id.input_house_address)).setText("12, 2nd floor");
        ((EditText) sheet.requireView().findViewById(R.id.input_name)).setText("Asha");
        ((EditText) sheet.requireView().findViewById(R.id.input_contact_number)).setText("98450");
        assertFalse("a phone number has 10 digits", add.isEnabled());
        ((EditText) sheet.requireView().findViewById(R.id.input_contact_number)).setText("9845012345");
        assertTrue(add.isEnabled());

        add.performClick();
        idle();
        assertEquals(1, handedOn.size());
        assertEquals("12, 2nd floor", handedOn.get(0).houseNumber);
        assertEquals("Asha", handedOn.get(0).savedAddressMetaData.getName());
        assertEquals("9845012345", handedOn.get(0).savedAddressMetaData.getPhoneNumber());
    }
}
