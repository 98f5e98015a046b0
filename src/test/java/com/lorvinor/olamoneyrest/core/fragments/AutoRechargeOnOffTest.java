/*
 * Checks that the auto-recharge switch goes back to on when turning it off fails. It must also
 * show on again when the fragment is recreated from the same user info. The session is started
 * without a token, and an AppCompat host gets the fragment with an active status. The switch is
 * turned off, the confirm dialog's positive button is pressed, and the main looper is run before
 * each check.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.Switch;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.WalletSession;
import com.lorvinor.olamoneyrest.models.SiStatusEnum;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Wallet auto-recharge switch: a turn-off the server refuses leaves it on, also when settings opens it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoRechargeOnOffTest {

    @Test
    public void refusedTurnOffStaysOnWhenOpenedAgain() {
        // Not signed in, so the update is refused.
        WalletSession.start(ApplicationProvider.getApplicationContext());
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the AppCompat activity's onCreate already sees an
        // AppCompat theme without an action bar.
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = host.setup().get();
        SiUserInfoResponse userInfo = new SiUserInfoResponse();
        // An active status is the state the switch must show as on.
        userInfo.omSiStatus = SiStatusEnum.active;
        AutoRechargeOnOffFragment fragment = AutoRechargeOnOffFragment.newInstance(userInfo);
        // commitNow attaches the fragment and builds its views at once, so the switch can be found
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((Switch) activity.findViewById(ViewIds.P4)).setChecked(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the refused update's callbacks before the switch is read.
        ShadowLooper.idleMainLooper();
        assertTrue(((Switch) activity.findViewById(ViewIds.P4)).isChecked());

        // Settings opens the switch again with the same user info.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AutoRechargeOnOffFragment.newInstance(userInfo)).commitNow();
        // Also run after the replace, so the new fragment's posted work is done before the check.
        ShadowLooper.idleMainLooper();
        // The same userInfo object is passed again, so any change the refused turn-off made to it
        // shows up here.
        assertTrue(((Switch) activity.findViewById(ViewIds.P4)).isChecked());
    }
}
