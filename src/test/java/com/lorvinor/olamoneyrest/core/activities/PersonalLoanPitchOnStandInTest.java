package com.lorvinor.olamoneyrest.core.activities;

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

/** Credit and loan: the wallet link's personal-loan page shows the pitch the stand-in gives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PersonalLoanPitchOnStandInTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void pitchPageShowsTheOffer() throws InterruptedException {
        StandIn.signIn(backend, "9876500031", "Nikhil Jain");
        // As the wallet's link handler (DeeplinkHandler, secondary page personal-loan) starts it.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PLPitchPageActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("show_biometric", false);
        Activity pitch = Robolectric.buildActivity(PLPitchPageActivity.class, intent).setup().get();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }

        List<String> texts = new ArrayList<>();
        collect(pitch.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Money in minutes"));
        assertTrue(texts.toString(), texts.contains("Choose an amount and tenure"));
        assertTrue(texts.toString(), texts.contains("Check eligibility"));
    }
}
