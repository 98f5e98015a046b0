/*
 * Calls init on MqttSdk with the application, calls init again with a null context, then calls
 * deInit. It checks that no NetworkChangeReceiver is left registered on the application.
 */
package com.lorvinor.mqttola.instance;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.mqttola.models.MqttInitData;
import com.lorvinor.mqttola.utils.NetworkChangeReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A second init with another context before deInit leaves no connectivity receiver behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttSdkTest {

    @Test
    public void deInitUnregistersFromTheFirstContext() {
        Application app = ApplicationProvider.getApplicationContext();
        // The last four constructor arguments are null, because only the broker address and the
        // client id matter to this test.
        MqttInitData data = new MqttInitData("tcp://127.0.0.1:1883", "rider-1", null, null, null, null);
        MqttSdk sdk = new MqttSdk();
        sdk.init(data, app);
        // The second init passes null, so the receiver deInit has to remove can only be registered
        // on the application from the first call.
        sdk.init(data, null);
        sdk.deInit();
        // The shadow application lists every registered receiver wrapper, and the stream fails the
        // test if any of them wraps a NetworkChangeReceiver.
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver));
    }
}
