/*
 * Walks one QrCodeAutoActivity instance through its camera permission states in order. With the
 * camera feature present, setup requests CAMERA alone and shows the footer. A granted result hides
 * the footer and shows the surface view, and a denied result shows the footer again. The footer's
 * action button then starts the application details settings intent for this package, which the
 * test first makes resolvable.
 */
package com.lorvinor.qrcode_reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The QR scanner asks for the camera, shows the preview once it has it, and after a final denial its button leads to
 * the app's settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeAutoActivityTest {

    @Test
    public void asksForCameraShowsPreviewOnGrantAndSendsFinalDenialToSettings() {
        Application app = ApplicationProvider.getApplicationContext();
        // Declares a camera on the device so that the camera permission flow is the path
        // exercised.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        QrCodeAutoActivity activity = Robolectric.buildActivity(QrCodeAutoActivity.class).setup().get();

        // getLastRequestedPermission holds the request made during setup, and its array must be
        // exactly CAMERA.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        View footer = activity.findViewById(R.id.footer);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The shadow grant changes what checkSelfPermission reports, so the permission state
        // agrees with the GRANTED result passed next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The callback is called directly with request code 101, because no system dialog runs
        // under Robolectric.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());

        // Denying in the shadow state as well as in the result array means the activity sees the
        // permission as not held when it handles the result.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, footer.getVisibility());

        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null));
        // Registers an activity for this exact details intent so the package manager can resolve
        // it.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settings);
        activity.findViewById(R.id.action_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // Uri.fromParts with the package scheme gives package: followed by the package name as the
        // data string.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }
}
