/*
 * Opens the signed-in main screen, picks scan QR from the side menu and follows the scanner it
 * starts. The camera feature and permission are granted before the main screen opens, and
 * READ_PHONE_STATE is granted before the permission dialog's allow button is clicked. The queue of
 * activities started for result is searched for the QrCodeAutoActivity intent. That scanner is
 * then built to check that the preview shows, the footer is hidden and the back icon finishes it.
 */
package com.lorvinor.qrcode_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** The side menu's scan QR opens the scanner over the back camera's preview; the host's camera reads no code, and
 * its back button leaves the scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ScanQrFromSideMenuTest {

    /**
     * Shared by the class and started once in startStandIn.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void sideMenuOpensTheScanner() throws Exception {
        StandIn.signIn(backend, "9876500095", "Arjun Rao");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Granted before the scanner exists, so the scanner later shows the preview instead of the
        // footer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StandIn.locate(12.9716, 77.5946);
        FragmentActivity main = openMain();
        // Granted first so that the permission state matches the allow click on the latest dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(com.lorvinor.customer.R.id.allow_permission).performClick();
        // Runs the pending work from the dialog click before the menu is used.
        idle();
        fromMenu(main, com.lorvinor.customer.R.id.nav_scan_qr);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Skips other activities started for result. An intent with no component counts as a
        // mismatch instead of throwing.
        while (scan != null && !QrCodeAutoActivity.class.getName().equals(scan.intent.getComponent() == null ? null
                : scan.intent.getComponent().getClassName())) {
            scan = shadowOf(main).getNextStartedActivityForResult();
        }
        // The test expects the main screen to have started the scanner with request code 126.
        assertEquals(126, scan.requestCode);

        Activity scanner = Robolectric.buildActivity(QrCodeAutoActivity.class, scan.intent).setup().get();
        // Lets the scanner finish its start-up work before its views are checked.
        idle();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.footer).getVisibility());
        scanner.findViewById(R.id.back_icon).performClick();
        // isFinishing shows that the back icon called finish on the scanner.
        assertTrue(scanner.isFinishing());
    }
}
