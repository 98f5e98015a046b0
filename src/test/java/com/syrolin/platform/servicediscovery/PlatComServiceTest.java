/*
 * Runs two checks on a provisioned phone. The first marks the phone provisioned with saved Wi-Fi
 * credentials, starts the service and destroys it. It then advances the main looper past the Wi-Fi
 * check delay and asserts that no ride-end broadcast was sent. The second builds the vehicle
 * number screen and asserts that exactly one receiver is registered for the provisioning action,
 * and that it is not exported.
 */
package com.syrolin.platform.servicediscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** A provisioned phone off the cab's Wi-Fi: the service's delayed Wi-Fi check must not end the ride once it is gone;
 * the vehicle number screen takes provisioning steps from this app alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatComServiceTest {

    @Test
    public void noRideEndAfterDestroy() {
        Application app = ApplicationProvider.getApplicationContext();
        // Provisioned state and saved credentials are set before the service starts.
        CredentialManager.getInstance(app).setProvisioned(true);
        CredentialManager.getInstance(app).saveCredentials(new WifiCredentials("cab", "secret"));
        ServiceController<PlatComService> service = Robolectric.buildService(PlatComService.class).create().startCommand(0, 1);
        service.destroy();
        // Moves time one second past the check delay so that any delayed check still queued would
        // have run by now.
        ShadowLooper.idleMainLooper(DiscoveryConfig.WIFI_CHECK_DELAY + 1000, TimeUnit.MILLISECONDS);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast sent in the test is checked, including any from before destroy.
            assertNotEquals("OLA_ON_DEMAND_END", sent.getAction());
        }
    }

    @Test
    public void vehicleNumberScreenHearsProvisioningFromThisAppAlone() {
        Robolectric.buildActivity(GetVehicleNo.class).setup();
        int provisioning = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) ApplicationProvider.getApplicationContext()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("com.syrolin.bluetooth.provisioning")) {
                provisioning++;
                // Masking with RECEIVER_NOT_EXPORTED checks that this bit is set, whatever other
                // flags are present.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        // A second registration for the action would make the count 2 and fail.
        assertEquals(1, provisioning);
    }
}
