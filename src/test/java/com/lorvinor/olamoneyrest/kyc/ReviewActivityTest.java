/*
 * Drives ReviewActivity end to end against a backend started once for the class. It signs a fresh
 * account into WalletSession, writes a small PNG into the cache, and builds the review intent from
 * a one-entry JSON request plus the saved image URI. The started activity may not appear at once
 * after submit, so the test polls the main looper until one does. It then checks that the started
 * activity is KYCActivity and that its params map carries the request's source, session_id and
 * type.
 */
package com.lorvinor.olamoneyrest.kyc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.WalletSession;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** KYC review on the stand-in: submitting the last picture uploads it and opens the next KYC page with the request's parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReviewActivityTest {

    /**
     * Shared by every test in the class and set once in startStandIn before any test runs.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void uploadedPictureOpensNextPageWithItsParams() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Creates a fresh account on the backend and makes its token the session's access token.
        Accounts.User user = backend.accounts.create("9876500441");
        WalletSession.start(app).setAccessToken(backend.accounts.token(user));
        File picture = new File(app.getCacheDir(), "pan.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 ARGB bitmap compressed as PNG at quality 100 gives a real, decodable
            // image file, and the try block closes the stream before the URI is handed on.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the KYC page asks for one picture and CameraActivity passes it on to review.
        Intent intent = new Intent(app, ReviewActivity.class);
        // A JSON array with one request: its source, session_id and type are the values asserted
        // at the end, and its single pics entry holds the confirmation header.
        intent.putExtra("data", "[{\"picture_type\":\"pan\",\"source\":\"wallet\",\"session_id\":\"S1\",\"type\":\"pan\","
                + "\"upload_url\":\"/docs\",\"success_url\":\"https://kyc.example/done\","
                + "\"pics\":[{\"confirmation_data\":{\"confirmation_header\":\"Is it clear?\"}}]}]");
        // This must run before buildActivity, because the activity receives this intent when it is
        // created.
        FileUtil.saveImageUri(intent, Uri.fromFile(picture).toString(), 0, 1);

        // setup() runs create, start and resume, so the submit button is in the view tree when it
        // is clicked.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        review.findViewById(ViewIds.submitButton).performClick();
        Intent next = null;
        // Up to 500 rounds of 20 ms, about ten seconds: each round runs queued main-looper work
        // and checks for a started activity, stopping as soon as one is found. If none appears,
        // next stays null and the assertion below throws a NullPointerException.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(review).getNextStartedActivity();
        }
        assertEquals(KYCActivity.class.getName(), next.getComponent().getClassName());
        // The params extra is read back as a serializable HashMap, and its keys mirror fields of
        // the request JSON above.
        HashMap<?, ?> params = (HashMap<?, ?>) next.getSerializableExtra("params");
        assertEquals("wallet", params.get("source"));
        assertEquals("S1", params.get("session_id"));
        assertEquals("pan", params.get("type"));
    }
}
