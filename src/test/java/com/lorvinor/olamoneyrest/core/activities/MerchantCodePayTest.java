/*
 * Pays a merchant by typed code after a scan finds nothing. A funded user opens Scan and pay from
 * the wallet. The test fakes a back camera with permission, fires the preview surface callbacks,
 * and idles until the scanner shows its options dialog. It chooses the code option and submits a
 * merchant code. On MerchantPayActivity it types an amount, enters the code read from StandIn.log,
 * and checks the success dialog. Counting account/summary requests in the log before and after the
 * submit shows the balance summary was not fetched again.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.frames;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static org.junit.Assert.assertTrue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Scan and pay: the wallet's tile opens the scanner; the camera finds no code, so the merchant's code is typed and the merchant paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class MerchantCodePayTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void merchantCodeIsPaidFromTheWallet() throws Exception {
        StandIn.signIn(backend, "9876500081", "Neha Das");
        SendMoneyTest.friendSends(backend, "9876500082", "9876500081", 500);
        Application app = ApplicationProvider.getApplicationContext();
        // The host's back camera, the app allowed to use it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing so the scanner finds a back camera.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity wallet = StandIn.walletFromMenu("₹500");
        waitFor(() -> find(wallet.getWindow().getDecorView(), "Scan and pay") != null);
        find(wallet.getWindow().getDecorView(), "Scan and pay").performClick();
        Intent payIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(SendPayActivity.class.getName(), payIntent.getComponent().getClassName());

        Activity pay = Robolectric.buildActivity(SendPayActivity.class, payIntent).setup().get();
        idle();
        frames(pay);
        // The host's surface for the camera preview comes up.
        SurfaceView preview = pay.findViewById(R.id.surfaceViewId);
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Nothing is detected within the scan time: the scanner offers to pay by the merchant's code.
        for (int i = 0; i < 10; i++) idle();
        // The newest dialog is the scanner's options dialog shown after the timeout.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.codeOptionId).performClick();
        idle();
        frames(pay);
        ((TextView) pay.findViewById(R.id.code_input)).setText("MER123");
        BorderButtonLayout submit = pay.findViewById(R.id.submit_button);
        // BorderButtonLayout wraps an inner button whose id comes from getButtonId, and the click
        // goes to that inner view.
        submit.findViewById(submit.getButtonId()).performClick();
        for (int i = 0; i < 3; i++) idle();
        // The merchant code leads to a start of the merchant screen with the merchant's display
        // name as the name extra.
        Intent merchantIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals("City Chai Stall", merchantIntent.getStringExtra("name"));
        Activity merchant = Robolectric.buildActivity(MerchantPayActivity.class, merchantIntent).setup().get();
        idle();
        TextView amount = merchant.findViewById(R.id.amount_input);
        // Appended instead of replacing the field's current text, so any prefilled content stays
        // in front of 150.
        amount.setText(amount.getText() + "150");
        BorderButtonLayout payButton = merchant.findViewById(R.id.pay_button);
        payButton.findViewById(payButton.getButtonId()).performClick();
        idle();
        waitFor(() -> StandIn.log.toString().contains("payment OTP for 9876500081 (p2m"));
        // Group 1 is the six-digit code in the p2m entry for this number.
        Matcher code = Pattern.compile("payment OTP for 9876500081 \\(p2m of ₹[0-9.]+\\): (\\d{6})").matcher(StandIn.log.toString());
        assertTrue(code.find());
        ((CustomOtpTextView) merchant.findViewById(R.id.otp_input)).setText(code.group(1));
        idle();
        // split with limit -1 keeps trailing empty pieces, so the piece count is the number of
        // account/summary occurrences plus one. A log with two occurrences gives 3.
        int summaries = StandIn.log.toString().split("account/summary", -1).length;
        merchant.findViewById(R.id.submit_button).performClick();
        // Paid from the wallet: the result shows the merchant, the amount and the payment's id.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).matches("(?s)City Chai Stall\n.*₹150\n.*\nOM[0-9A-F]{12}\n.*"));
        // ₹500 covers ₹150: paid straight away, without the add-money dialog (which fetches the balance summary).
        assertEquals(summaries, StandIn.log.toString().split("account/summary", -1).length);
    }
}
