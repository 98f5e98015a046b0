/*
 * Checks which screen SosIntentBuilder launches for one booking id. It launches once with a source
 * and a safety parameter and reads the started intent from the host activity's shadow. It then
 * marks the current booking as SOS-alerting for that id and launches again. The first launch must
 * start SosActivity with the booking_id and safety_param extras. The second must start
 * SosAlertActivity with the booking_id extra.
 */
package yoda.sos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import yoda.sos.ui.SosActivity;
import yoda.sos.ui.SosAlertActivity;

/** SOS: a ride with no SOS raised opens the SOS screen; once raised, the same request opens the alert screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SosIntentBuilderTest {

    @Before
    public void setUp() {
        // Runs before each test, so the static app context is set before any builder or
        // DataManager call.
        OlaApp.appContext = androidx.test.core.app.ApplicationProvider.getApplicationContext();
    }

    @Test
    public void raisedSosOpensAlertScreenOtherwiseSosScreen() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadowApp = Shadows.shadowOf(app);

        // The safety parameter is set only on this launch and is read back as the safety_param
        // extra.
        SosIntentBuilder.create(app).setBookingId("CRN42").setSource("track_ride").setSafetyParam("unsafe").launch();
        Intent first = shadowApp.getNextStartedActivity();
        assertEquals(SosActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("CRN42", first.getStringExtra("booking_id"));
        assertEquals("unsafe", first.getStringExtra("safety_param"));

        // The flag is set on the shared current booking for the same id, and this is all that
        // changes before the second launch.
        DataManager.getInstance(app).getCurrentBooking().setSosAlerting("CRN42", true);
        SosIntentBuilder.create(app).setBookingId("CRN42").setSource("track_ride").launch();
        // Each getNextStartedActivity takes the oldest started intent, so this is the second
        // launch's intent.
        Intent second = shadowApp.getNextStartedActivity();
        assertEquals(SosAlertActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("CRN42", second.getStringExtra("booking_id"));
    }
}
