package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import java.time.Duration;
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

/** Bill payments on the stand-in: the bills tab's category opens its billers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillsOnStandInTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    private static List<String> shownTexts(Activity activity) {
        // The answers come on the network's threads: wait for them as a user waits for the screen.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void electricityShowsItsBillersFromTheServer() {
        StandIn.signIn(backend, "9876500021", "Kavya Rao");
        // As the bills tab (BBPSServicesFragment) starts it for electricity.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BBPSActivity.class)
                .putExtra("recharge_type", RechargeTypeEnum.TYPE_ELECTRICITY)
                .putExtra("bbps", "electricity")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Activity bills = Robolectric.buildActivity(BBPSActivity.class, intent).setup().get();

        List<String> texts = shownTexts(bills);
        assertTrue(texts.toString(), texts.contains("City Power"));
        assertTrue(texts.toString(), texts.contains("State Electricity Board"));
        assertFalse(texts.toString(), texts.contains("City Water Board"));
    }
}
