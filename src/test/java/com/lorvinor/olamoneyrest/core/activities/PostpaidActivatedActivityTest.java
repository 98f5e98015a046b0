/*
 * Exercises PostpaidActivatedActivity without a backend. A session with an access token is
 * started, and the activity is built with a payment amount. Its onSuccess is then fed a parsed
 * bottom-sheet answer directly. The test checks that the sheet dialog shows one row per message
 * with the postpaid image gone, and that the CTA click finishes the activity.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.WalletSession;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PostpaidDetailsBottomsheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Postpaid: once activated, the details sheet lists its messages and its CTA closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostpaidActivatedActivityTest {

    /**
     * JSON for PostpaidDetailsBottomsheet with two message entries, which is why two child rows
     * are expected. It carries no image field, the case in which the image view is expected to be
     * GONE.
     */
    private static final String SHEET = "{\"header\":\"Postpaid is on\",\"sub_header\":\"Ride now\","
            + "\"cta_text\":\"Got it\",\"messages\":[{\"texts\":[\"No cash needed\"]},{\"texts\":[\"Pay later\"]}]}";

    @Test
    public void sheetListsMessagesAndCtaCloses() {
        Application app = ApplicationProvider.getApplicationContext();
        WalletSession.start(app).setAccessToken("token");
        // As PendingPaymentFragment starts it once postpaid is activated.
        Intent intent = new Intent(app, PostpaidActivatedActivity.class).putExtra("payment_amount", 150.0);
        PostpaidActivatedActivity activity = Robolectric.buildActivity(PostpaidActivatedActivity.class, intent).setup().get();

        // Calls onSuccess directly with a response wrapping the parsed sheet, so no network call
        // takes place.
        activity.onSuccess(new OlaResponse(200, "", 720, new Gson().fromJson(SHEET, PostpaidDetailsBottomsheet.class)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(2, ((ViewGroup) sheet.findViewById(ViewIds.messagesContainer)).getChildCount());
        assertEquals(View.GONE, sheet.findViewById(ViewIds.postpaidImage).getVisibility());

        sheet.findViewById(ViewIds.ctaButton).performClick();
        // Runs anything the click posted to the main looper before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
