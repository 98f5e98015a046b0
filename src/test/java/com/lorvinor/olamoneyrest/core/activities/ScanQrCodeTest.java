/*
 * Drives two scans with a camera whose picture is a QR image generated here and named through the
 * camera.image system property. The first starts QrCodeAutoActivity from the side menu and reads a
 * URL on the backend. It hands the scanner's result back to the main activity by hand and expects
 * OlaWebViewActivity opened on that URL. The second funds the user, opens the wallet from the
 * menu, and starts Scan and pay, which reads a merchant code from a new picture. It pays ₹235 with
 * the code read from StandIn.log, then checks the dialog and the balance left.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.qrcode_reader.QrCodeAutoActivity;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** The camera pointed at a QR picture (camera.image): the side menu's Scan QR reads the qrc page's code and opens
 * the page; the wallet's Scan and pay reads a merchant's code and pays the merchant the amount typed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ScanQrCodeTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    /** The camera sees a QR picture of the text, written with ZXing; the back camera, allowed. */
    private static void pointCameraAt(String text) throws Exception {
        // ZXing encodes the text into a 240 by 240 matrix, with the writer scaling the code to
        // fill that size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // A grayscale image of the same size, so each matrix cell maps to one pixel.
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 240; y++) {
            // Set cells become black and clear ones white; setRGB takes ARGB values, which the
            // gray image stores as its single channel.
            for (int x = 0; x < 240; x++) picture.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        // The picture goes to a temporary PNG removed when the JVM exits, and only its path is
        // handed over through the camera.image property.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty("camera.image", file.getPath());
        Application app = ApplicationProvider.getApplicationContext();
        // Declares the camera feature, grants its permission and registers id 0 as a back camera;
        // both scans repeat this setup through this method.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The host's surface for the camera preview comes up. */
    private static void surfaceUp(SurfaceView preview) {
        // Fires surfaceCreated on each callback because Robolectric never creates the surface
        // itself.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    @Test
    public void scanReadsTheQrcPageAndAMerchantsCode() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500121", "Ira Sen");
        // The QR text is the backend's own wallet/qr URL, which this part's last assertion expects
        // as the opened page's url extra.
        pointCameraAt(backend.url() + "wallet/qr");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();
        idle();
        fromMenu(main, R.id.nav_scan_qr);
        // Other activities may be started for result before the scanner, so the queue is drained
        // up to the QrCodeAutoActivity entry. The loop relies on that entry being present.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        while (!QrCodeAutoActivity.class.getName().equals(scan.intent.getComponent().getClassName())) {
            scan = shadowOf(main).getNextStartedActivityForResult();
        }
        Activity scanner = Robolectric.buildActivity(QrCodeAutoActivity.class, scan.intent).setup().get();
        surfaceUp(scanner.findViewById(com.lorvinor.qrcode_reader.R.id.surfaceView));
        // The scanner finishes by itself once it has read the picture.
        waitFor(scanner::isFinishing);
        StandIn.noneShown(scanner.getWindow().getDecorView(), "Action", "Footer message");
        // Robolectric does not deliver activity results, so the scanner's result intent is passed
        // back by hand with RESULT_OK.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        // Drains earlier starts until the web page activity is reached.
        while (!OlaWebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(backend.url() + "wallet/qr", page.getStringExtra("url"));

        // The wallet's Scan and pay, the camera pointed at a merchant's QR sticker.
        SendMoneyTest.friendSends(backend, "9876500123", "9876500121", 500);
        // The picture now holds a merchant code; the payment screen turns it into the merchant's
        // name checked below.
        pointCameraAt("KIR456");
        fromMenu(main, R.id.nav_ola_money);
        StandIn.frames(main);
        ActivityController<OlaMoneyActivity> home = Robolectric.buildActivity(OlaMoneyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity wallet = home.get();
        waitFor(() -> texts(wallet.getWindow().getDecorView()).contains("₹500"));
        // Pausing and resuming runs the wallet's pause and resume lifecycle again after the
        // balance shows.
        home.pause().resume();
        waitFor(() -> find(wallet.getWindow().getDecorView(), "Scan and pay") != null);
        find(wallet.getWindow().getDecorView(), "Scan and pay").performClick();
        Activity pay = Robolectric.buildActivity(SendPayActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        idle();
        StandIn.frames(pay);
        surfaceUp(pay.findViewById(R.id.surfaceViewId));
        // Captures the scan's start of the merchant screen, matched by class-name suffix, using
        // the same single-slot pattern as the loan test. Null components are skipped.
        Intent[] merchant = new Intent[1];
        waitFor(() -> {
            for (Intent next; merchant[0] == null && (next = shadowOf(pay).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith(".MerchantPayActivity")) merchant[0] = next;
            }
            return merchant[0] != null;
        });
        assertEquals("Corner Kirana", merchant[0].getStringExtra("name"));
        Activity merchantPay = Robolectric.buildActivity(MerchantPayActivity.class, merchant[0]).setup().get();
        idle();
        TextView amount = merchantPay.findViewById(R.id.amount_input);
        // Appended to the field's current text, so 235 is typed after anything prefilled.
        amount.setText(amount.getText() + "235");
        BorderButtonLayout payButton = merchantPay.findViewById(R.id.pay_button);
        payButton.findViewById(payButton.getButtonId()).performClick();
        // The amount is matched exactly here, since the typed ₹235 is known.
        waitFor(() -> StandIn.log.toString().contains("payment OTP for 9876500121 (p2m of ₹235)"));
        Matcher code = Pattern.compile("payment OTP for 9876500121 \\(p2m of ₹235\\): (\\d{6})").matcher(StandIn.log.toString());
        assertTrue(code.find());
        ((CustomOtpTextView) merchantPay.findViewById(R.id.otp_input)).setText(code.group(1));
        idle();
        merchantPay.findViewById(R.id.submit_button).performClick();
        // The merchant was paid the amount typed: ₹235 of the ₹500, ₹265 left.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("₹235\n"));
        // None of these label texts may appear in the result dialog.
        StandIn.noneShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Primary", "Secondary button", "Tertiary button",
                "Help text", "Hint text");
        // Checks the raw summary JSON: the ₹500 received minus the ₹235 paid leaves 265, so an
        // amount of 265 must appear in it.
        assertTrue(StandIn.call(backend, user, "GET", "olamoney/v1/account/summary", null)
                .toString().contains("\"amount\":265"));
    }
}
