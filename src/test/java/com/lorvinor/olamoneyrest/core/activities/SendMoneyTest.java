/*
 * Runs one transfer end to end on the StandIn backend. A helper first funds the user over plain
 * HTTP: a second account pays by UPI, polls the payment status, then transfers to the user. The
 * test then sends ₹200 back through the P2P screen, reads the confirming OTP from StandIn.log with
 * a regex and types it in. The confirm dialog's primary button completes the transfer. A freshly
 * opened P2P screen must then show the balance down from ₹500 to ₹300. The package-visible call
 * and friendSends helpers are reused by the other tests in this package.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Send money: the wallet's P2P tile opens the contact step, then the amount; the transfer leaves the balance lower. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SendMoneyTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    /** A call to the stand-in made by another user's app (their session token). */
    static String call(Backend backend, String method, String path, String token, String body) throws IOException {
        // Paths are given without a leading slash and appended directly to backend.url().
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // A null body sends the method with no Content-Type and no request body, as the GET status
        // call does.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the status. For codes of 400 and up the
        // body is read from the error stream, because getInputStream throws for them.
        int code = connection.getResponseCode();
        // The result is the status code, a space, then the body, e.g. "200 {...}", so callers pick
        // fields out of it with regexes.
        return code + " " + new String((code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A friend adds money by UPI and sends some of it to the user from their own phone. */
    static void friendSends(Backend backend, String friendMobile, String to, int amount) throws IOException {
        // A new account is created for the friend's number, and its token is used on every call
        // below, so the requests act as that friend.
        String token = backend.accounts.token(backend.accounts.create(friendMobile));
        String collect = call(backend, "POST", "olamoney/v1/upi/pay", token, "{\"amount\":" + amount + ",\"upiId\":\"friend@okbank\"}");
        // The whole-string regex keeps only the captured order_id from the collect reply. The
        // status request for that order is sent before the transfer, and its reply is ignored.
        call(backend, "GET", "olamoney/v1/upi/status?txn_id=" + collect.replaceAll(".*\"order_id\":\"([^\"]+)\".*", "$1"), token, null);
        // No reply in this helper is checked, so a step that fails here shows up only later as a
        // different balance on screen.
        call(backend, "POST", "olamoney/v1/account/balances/transfer", token, "{\"recipient\":\"" + to + "\",\"amount\":" + amount + "}");
    }

    /** The P2P screen as the wallet's P2P tile starts it. */
    private static Activity openSendMoney() throws InterruptedException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), P2PActivity.class)
                .putExtra("type", RechargeTypeEnum.TYPE_P2P).putExtra("kyc_shown", true);
        Activity p2p = Robolectric.buildActivity(P2PActivity.class, intent).setup().get();
        idle();
        return p2p;
    }

    @Test
    public void sendingToAContactLowersTheBalance() throws Exception {
        StandIn.signIn(backend, "9876500051", "Meera Iyer");
        // These 500 are the wallet balance the screen is expected to show below as ₹500.
        friendSends(backend, "9876500052", "9876500051", 500);

        Activity p2p = openSendMoney();
        EditText phone = p2p.findViewById(R.id.phoneInput);
        phone.setText("9876500052");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        waitFor(() -> texts(p2p.getWindow().getDecorView()).contains("Wallet balance ₹500"));
        ((EditText) p2p.findViewById(R.id.amountInput)).setText("₹ 200");
        BorderButtonLayout send = p2p.findViewById(R.id.sendButton);
        // BorderButtonLayout wraps its button, so the click goes to the child found by
        // getButtonId(), not to the layout itself.
        send.findViewById(send.getButtonId()).performClick();

        // The code to confirm the payment comes by SMS (the stand-in's log).
        waitFor(() -> StandIn.log.toString().contains("payment OTP for 9876500051 (p2p of ₹200)"));
        // The regex ties the code to this user and to ₹200 and captures its six digits. find()
        // must succeed before group(1) is read.
        Matcher code = Pattern.compile("payment OTP for 9876500051 \\(p2p of ₹200\\): (\\d{6})").matcher(StandIn.log.toString());
        assertTrue(code.find());
        ((CustomOtpTextView) p2p.findViewById(R.id.otp_input)).setText(code.group(1));
        idle();
        p2p.findViewById(R.id.verify_otp_button).performClick();
        idle();
        // The latest dialog is taken after the verify click and idle, so it is the one that step
        // opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.primaryButton).performClick();
        waitFor(() -> texts(confirm.getWindow().getDecorView()).contains("Sent ₹200 to 9876500052"));
        StandIn.noneShown(confirm.getWindow().getDecorView(), "Primary", "Secondary button", "Tertiary button", "Help text",
                "Hint text", "Send money confirm");

        // A second screen is opened so the balance is read afresh after the transfer: 500 − 200 =
        // 300.
        Activity again = openSendMoney();
        EditText next = again.findViewById(R.id.phoneInput);
        next.setText("9876500052");
        next.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("Wallet balance ₹300"));
    }
}
