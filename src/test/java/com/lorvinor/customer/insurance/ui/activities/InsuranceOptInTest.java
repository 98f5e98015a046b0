/*
 * Goes from the navigation drawer header to ProfileFragment, taps its insurance row, and builds
 * AddOnProfileActivity from the intent the main screen started. The switch is turned on in one
 * instance. A second instance built from the same intent then sees the choice, which has to come
 * back from the backend rather than from the first screen's views. coverSwitch lays out the list
 * so its first row exists before it is read.
 */
package com.lorvinor.customer.insurance.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.ui.profile.ProfileFragment;

/** Trip insurance: the profile's Ride insurance row opens the add-on screen with the stand-in's package, switched
 * off; switched on, the consent is saved on the stand-in, and the screen opened again keeps the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class InsuranceOptInTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void optInIsSavedAndKept() throws Exception {
        StandIn.signIn(backend, "9812345680", "Deepa");
        FragmentActivity main = StandIn.openMain();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // Waits for each step in turn: the fragment shown, its view created, and the insurance row
        // visible.
        waitFor(() -> StandIn.shown(main, ProfileFragment.class) != null
                && StandIn.shown(main, ProfileFragment.class).getView() != null
                && StandIn.shown(main, ProfileFragment.class).requireView().findViewById(R.id.profile_insurance)
                .getVisibility() == View.VISIBLE);
        StandIn.shown(main, ProfileFragment.class).requireView().findViewById(R.id.profile_insurance).performClick();
        // Robolectric only records the intent the click started; the test builds the activity from
        // it below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddOnProfileActivity.class.getName(), intent.getComponent().getClassName());

        SwitchCompat cover = coverSwitch(Robolectric.buildActivity(AddOnProfileActivity.class, intent).setup().get());
        assertFalse(cover.isChecked());
        cover.setChecked(true);
        // Runs pending work twice, since a task that runs can post another before the save is
        // done.
        idle();
        idle();

        // A fresh instance from the same intent, so any checked state must come from the saved
        // consent.
        SwitchCompat again = coverSwitch(Robolectric.buildActivity(AddOnProfileActivity.class, intent).setup().get());
        assertTrue(again.isChecked());
    }

    /** The switch of the screen's one package, the trip cover. */
    private static SwitchCompat coverSwitch(AddOnProfileActivity screen) {
        RecyclerView list = screen.findViewById(R.id.preferences_reycler_view);
        // EXACTLY specs give RecyclerView a fixed size so it binds its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // On failure the message shows the list's texts. The row must read "Trip cover", and no
        // line may read "Ride insurance switch".
        assertTrue(texts(list), texts(list).contains("Trip cover") && !texts(list).contains("Ride insurance switch"));
        // Takes the first row's switch; the helper expects the screen to list a single package.
        return list.getChildAt(0).findViewById(R.id.ride_insurance_switch);
    }
}
