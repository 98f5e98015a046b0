/*
 * Tests ShareLiveLocationService under Robolectric by setting permissions and GPS provider state
 * through shadows, starting the service, and reading its shadow to see whether it stopped itself.
 * Each test grants its permissions before calling start, because the service checks them inside
 * startCommand. Provider changes arrive by broadcasting PROVIDERS_CHANGED_ACTION and then idling
 * the main looper, which is where registered receivers are dispatched.
 */
package com.lorvinor.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import java.time.Duration;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Live-location sharing runs as a foreground service and ends when GPS is turned off or permission is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareLiveLocationServiceTest {

    /**
     * The same Application the service runs in, so permission grants, the LocationManager shadow
     * and broadcasts all reach the service.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    private ShareLiveLocationService start() {
        Intent intent = new Intent(app, ShareLiveLocationService.class).putExtra("notification_text", "Sharing your ride");
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the live
        // instance so its shadow can be inspected.
        return Robolectric.buildService(ShareLiveLocationService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void foregroundUntilGpsIsTurnedOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShareLiveLocationService service = start();
        assertEquals("Sharing your ride",
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());

        // A provider change while GPS is still on must not stop the service; without the idle that
        // follows, the receiver would not have run yet.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());

        // GPS is switched off on the shadow first, so the next broadcast finds the provider
        // disabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void coarseLocationAloneStopsTheService() {
        // Only coarse location is granted and the GPS provider is never set, so the service stops
        // itself during startCommand.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShareLiveLocationService service = start();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void secondStartThenStopLeavesNothingScheduled() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, ShareLiveLocationService.class);
        // Two startCommand calls (start ids 1 and 2) and then destroy, so work scheduled by either
        // start must be cleared on destroy.
        Robolectric.buildService(ShareLiveLocationService.class, intent).create().startCommand(0, 1).startCommand(0, 2).destroy();
        // Advancing 30 seconds of looper time runs any delayed task due in that window;
        // Duration.ZERO afterwards means nothing is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
