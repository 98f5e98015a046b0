/*
 * Follows the accessibility path of SOS with a StandIn backend started once for the class. A bare
 * host activity gets accessibility enabled and launches SosIntentBuilder with no booking or
 * source. The need-help tap on the SOS screen must finish it and start SosAlertActivity. The alert
 * screen's header is then polled until it shows the alerted string. The test relies on StandIn's
 * idle, waitFor and texts helpers, as its frames are paused.
 */
package yoda.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import standin.Backend;
import standin.StandIn;
import yoda.sos.SosIntentBuilder;

/** SOS from the sos deep link (DeepLinkHandler's SosIntentBuilder launch): the SOS screen's need-help tap (the
 * screen-reader path) opens the alert screen, which sends the signal to the stand-in and shows it as alerted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SosAlertFlowTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void needHelpRaisesTheAlert() throws Exception {
        StandIn.signIn(backend, "9812345671", "Ravi");
        // Once alerted, the screen's pulse restarts itself until the screen closes; frames then come only as the
        // clock moves on, so that the main looper still goes idle.
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Accessibility is switched on before the SOS screen is built, and the need-help button is
        // expected to be visible in that state.
        shadowOf((AccessibilityManager) host.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // No setter is called, so the launch carries no booking id or source.
        SosIntentBuilder.create(host).launch();
        Intent sosIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(SosActivity.class.getName(), sosIntent.getComponent().getClassName());

        SosActivity sos = Robolectric.buildActivity(SosActivity.class, sosIntent).setup().get();
        idle();
        // The same set of literal labels must not be the whole text of any view on the SOS screen.
        assertFalse(java.util.regex.Pattern.compile("(?m)^(Alert emergency contactdescription|Support|Support cta|Emergency header|Button description|Add emergency contacts button|Notify emergency contacts switch)$").matcher(StandIn.texts(sos.getWindow().getDecorView())).find());
        View needHelp = sos.findViewById(R.id.need_help_button);
        assertEquals(View.VISIBLE, needHelp.getVisibility());
        needHelp.performClick();
        // The tap must close the SOS screen as well as start the alert screen.
        assertTrue(sos.isFinishing());
        Intent alertIntent = shadowOf(sos).getNextStartedActivity();
        assertEquals(SosAlertActivity.class.getName(), alertIntent.getComponent().getClassName());

        SosAlertActivity alert = Robolectric.buildActivity(SosAlertActivity.class, alertIntent).setup().get();
        TextView header = alert.findViewById(R.id.emergencyHeader);
        String alerted = alert.getString(R.string.sos_alerted_header);
        // The header changes to the alerted text only after the backend answers, so it is polled.
        waitFor(() -> alerted.contentEquals(header.getText()));
        assertTrue(StandIn.texts(alert.getWindow().getDecorView()).contains("I am safe now"));
        // The account added no emergency contacts here, and the description must be the variant
        // without contacts.
        assertEquals(alert.getString(R.string.sos_alerted_desc_without_contacts),
                ((TextView) alert.findViewById(R.id.emergencyDescription)).getText().toString());
    }
}
