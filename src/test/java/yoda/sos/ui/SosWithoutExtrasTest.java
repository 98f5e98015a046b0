/*
 * Builds SosActivity with Robolectric's default intent, so it has no extras, after signing in on a
 * StandIn backend started once for the class. Accessibility is enabled through a separate host
 * activity first. The need-help tap's started intent is used to build the alert screen, whose
 * i-am-safe button must finish it.
 */
package yoda.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityManager;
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

/** The SOS screen opened with no extras: its need-help tap (the screen-reader path) opens the alert screen, whose
 * safe tap closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SosWithoutExtrasTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void needHelpOpensTheAlertAndSafeClosesIt() throws Exception {
        StandIn.signIn(backend, "9812345672", "Asha");
        // Paused frames keep animations from holding the main looper busy, and StandIn.idle moves
        // the clock instead.
        ShadowChoreographer.setPaused(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Enabled before the SOS screen is built, so the need-help button tapped below belongs to
        // the screen-reader path.
        shadowOf((AccessibilityManager) host.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // No intent is passed, so none of the screen's extras are set.
        SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
        idle();
        sos.findViewById(R.id.need_help_button).performClick();
        // This intent is then used to build the alert screen by hand.
        Intent alertIntent = shadowOf(sos).getNextStartedActivity();
        assertEquals(SosAlertActivity.class.getName(), alertIntent.getComponent().getClassName());

        SosAlertActivity alert = Robolectric.buildActivity(SosAlertActivity.class, alertIntent).setup().get();
        alert.findViewById(R.id.i_am_safe_btn).performClick();
        assertTrue(alert.isFinishing());
    }
}
