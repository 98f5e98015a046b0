package com.lorvinor.customer.ui.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The dots go on pulsing in turn when the view is shown again soon after it was hidden. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoCabsViewTest {

    @Test
    public void dotsKeepPulsingWhenShownSoonAfterHide() throws Exception {
        // Frames come every 16 ms of the clock, as on a device, so the endless pulse lets idle end.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoCabsView dots = new NoCabsView(activity);
        activity.setContentView(dots);
        frames(200);

        dots.hide();
        frames(100);
        dots.show();
        frames(1000);

        assertTrue(animator(dots, "secondDotAnimator").isStarted()
                || animator(dots, "thirdDotAnimator").isStarted());
    }

    private static void frames(int millis) {
        for (int elapsed = 0; elapsed < millis; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static ValueAnimator animator(NoCabsView view, String name) throws Exception {
        Field field = NoCabsView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ValueAnimator) field.get(view);
    }
}
