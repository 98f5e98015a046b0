/*
 * Starts the KYC camera activity with a one-step JSON plan whose picture preview sets
 * info_button_present, then checks that the info button is visible after setup.
 */
package com.lorvinor.olamoneyrest.kyc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.WalletSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** KYC capture: a step that asks for the info button shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraActivityTest {

    @Test
    public void stepWithInfoButtonShowsIt() {
        Application app = ApplicationProvider.getApplicationContext();
        WalletSession.start(app);
        Intent intent = new Intent(app, CameraActivity.class);
        // One picture type holding one picture; the activity reads its steps from the "data"
        // extra.
        intent.putExtra("data", "[{\"picture_type\":\"pan\",\"pics\":[{\"preview_data\":"
                + "{\"info_button_present\":true,\"can_use_gallery\":true}}]}]");

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Visibility is read right after setup, so the button must be shown during creation.
        assertEquals(View.VISIBLE, camera.findViewById(ViewIds.infoButton).getVisibility());
    }
}
