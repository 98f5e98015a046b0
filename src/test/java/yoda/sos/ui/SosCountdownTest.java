package yoda.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** SOS from track ride's Emergency: the SOS screen's swipe opens the countdown; its cancel raises nothing and leaves
 * the SOS screen; opened again, a swipe counts down to the end, and the alert screen sends the signal to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SosCountdownTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void swipeCountsDownUnlessCancelled() throws Exception {
        StandIn.book(backend, StandIn.signIn(backend, "9812345673", "Kiran"), 12.9716, 77.5946);
        // On track ride, the safety card's Emergency opens the SOS screen.
        NewMainActivity main = StandIn.trackRide();
        waitFor(() -> main.findViewById(R.id.tv_emergency) != null && main.findViewById(R.id.tv_emergency).isShown());
        main.findViewById(R.id.tv_emergency).performClick();
        Intent sosIntent = shadowOf(main).getNextStartedActivity();
        while (!SosActivity.class.getName().equals(sosIntent.getComponent().getClassName())) {
            sosIntent = shadowOf(main).getNextStartedActivity();
        }
        // The countdown's ripple and the alert's pulse are animations: frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        ActivityController<SosActivity> screen = Robolectric.buildActivity(SosActivity.class, sosIntent).setup();
        SosActivity sos = screen.get();
        idle();

        assertFalse(java.util.regex.Pattern.compile("(?m)^(Alert emergency contactdescription|Support|Support cta|Emergency header|Button description|Add emergency contacts button|Notify emergency contacts switch)$").matcher(StandIn.texts(sos.getWindow().getDecorView())).find());
        IntentForResult first = swipe(sos);
        screen.pause();
        SosCountdownActivity cancelled = countdown(first);
        idle();
        cancelled.findViewById(R.id.cancelAlertButton).performClick();
        assertTrue(cancelled.isFinishing());
        for (int i = 0; i < 5; i++) idle();
        for (Intent started; (started = shadowOf(cancelled).getNextStartedActivity()) != null; ) {
            // (the main screen's ask for a permission goes to the host's dialog, no screen of the app's)
            if (started.getComponent() != null) {
                assertNotEquals(SosAlertActivity.class.getName(), started.getComponent().getClassName());
            }
        }
        shadowOf(sos).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
        screen.resume();
        assertTrue(!sos.isFinishing());

        // Opened again (the panel stays where the first swipe left it), the swipe counts down to the end.
        SosActivity again = Robolectric.buildActivity(SosActivity.class, sosIntent).setup().get();
        idle();
        SosCountdownActivity counted = countdown(swipe(again));
        waitFor(counted::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(counted).getResultCode());
        Intent alertIntent = shadowOf(counted).getNextStartedActivity();
        if (alertIntent.getComponent().getClassName().equals(SosCountdownActivity.class.getName())) {
            alertIntent = shadowOf(counted).getNextStartedActivity();
        }
        assertEquals(SosAlertActivity.class.getName(), alertIntent.getComponent().getClassName());
        assertTrue(alertIntent.getBooleanExtra("timer_screen_shown", false));

        SosAlertActivity alert = Robolectric.buildActivity(SosAlertActivity.class, alertIntent).setup().get();
        TextView header = alert.findViewById(R.id.emergencyHeader);
        String alerted = alert.getString(R.string.sos_alerted_header);
        waitFor(() -> alerted.contentEquals(header.getText()));
        // its police button has the label of the track answer's country
        assertEquals("Call police (112)", ((TextView) alert.findViewById(R.id.callPoliceButton)).getText().toString());
    }

    /** Drags the need-help panel from its revealed edge across, as a finger does; the countdown is started. */
    private static IntentForResult swipe(SosActivity sos) {
        View panel = sos.findViewById(R.id.need_help_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        long down = SystemClock.uptimeMillis();
        float y = panel.getHeight() / 2f;
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 16L * i, MotionEvent.ACTION_MOVE,
                    10 + panel.getWidth() * i / 10f, y, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, panel.getWidth(), y, 0));
        IntentForResult started = shadowOf(sos).getNextStartedActivityForResult();
        while (started != null && !started.intent.getComponent().getClassName().equals(SosCountdownActivity.class.getName())) {
            started = shadowOf(sos).getNextStartedActivityForResult();
        }
        assertEquals(SosCountdownActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10001, started.requestCode);
        return started;
    }

    /** The countdown screen as the swipe starts it, once its shared-element enter transition has ended. */
    private static SosCountdownActivity countdown(IntentForResult started) {
        SosCountdownActivity countdown = Robolectric.buildActivity(SosCountdownActivity.class, started.intent)
                .setup().get();
        // Robolectric leaves the window not shown to the app (ViewRootImpl.mAppVisible false), so the countdown's
        // Lottie ripple would wait for it for ever, and starts the activity without its scene transition (no
        // SceneTransitionInfo reaches it), so the shared-element enter never ends: both are played here as the
        // window manager and the transition call them on a device.
        ReflectionHelpers.callInstanceMethod(countdown.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        SharedElementCallback enter = ReflectionHelpers.getField(countdown, "mEnterTransitionListener");
        View shared = countdown.findViewById(com.razorpay.R.id.parent);
        enter.onSharedElementEnd(List.of("sharedElement"), List.of(shared), List.of());
        return countdown;
    }
}
