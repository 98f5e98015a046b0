/*
 * Drives a new number through every sign-up screen as a user would. Robolectric only records the
 * intents a screen starts, so each next screen is built from the intent the previous one recorded.
 * The backend is shared for the class and its account store is checked at the end. The results are
 * then handed back innermost first, so the splash sees the same chain of results a device would
 * deliver.
 */
package com.lorvinor.customer.start;

import static com.lorvinor.customer.start.SignInSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.CreateOlaAccountActivity;
import com.lorvinor.customer.ui.ValidateOTPActivity;
import com.lorvinor.customer.ui.VerifyMobileNoActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.marketingconsent.MarketingConsentActivity;

/** Sign-up from the splash's welcome on the stand-in (whose legal links open the stand-in's pages): a new number, its code from the stand-in's log, name and e-mail
 * (a blank name keeps Register off), marketing consent; the results travel back to the splash, which starts the main
 * screen with the user stored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SignInFlowTest {

    /**
     * Set once before the test and read at the end, where its account store holds what the sign-up
     * created on the server side.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        // Started with logging because codeFor finds the code sent to the number by searching
        // StandIn.log.
        backend = StandIn.startLogged();
    }

    @Test
    public void newNumberSignsUp() throws Exception {
        Activity splash = welcome();
        // the welcome shows its intro in words and no layout placeholder (nor a no-internet line while the stand-in answers)
        String shown = standin.StandIn.texts(splash.getWindow().getDecorView());
        // With (?m), ^ and $ match at each line break, so the check fails only when a whole line
        // is exactly one of these three strings; a longer line that merely contains "No internet"
        // passes.
        assertFalse(shown, java.util.regex.Pattern.compile("(?m)^(App intro|No internet|Terms conditions)$").matcher(shown).find());
        TextView legal = splash.findViewById(R.id.terms_conditions);
        // The legal text and its links may be set after setup, so this waits until the text equals
        // the hint string and its first link already points at the backend's URL.
        waitFor(() -> legal.getText().toString().equals(splash.getString(R.string.ola_t_and_c_link_hint))
                && ((Spanned) legal.getText()).getSpans(0, legal.length(), URLSpan.class)[0].getURL().startsWith(backend.url()));
        // Each pair is a label in the legal text and the path its link must open under the
        // backend's URL.
        for (String[] link : new String[][] {{"Terms & Conditions", "legal/terms"}, {"Privacy Policy", "legal/privacy"}}) {
            // The span is taken at the label's first character, so the click hits the link that
            // covers that label.
            int at = legal.getText().toString().indexOf(link[0]);
            ((Spanned) legal.getText()).getSpans(at, at + 1, URLSpan.class)[0].onClick(legal);
            // getNextStartedActivity consumes one recorded intent, so each round checks the intent
            // its own click produced.
            assertEquals(backend.url() + link[1], shadowOf(splash).getNextStartedActivity().getDataString());
        }
        // Drops whatever the splash has recorded as started, so the started list that
        // assertMainStartedFor reads later begins after the link clicks.
        shadowOf(splash).clearNextStartedActivities();
        IntentForResult toVerify = continueWithPhone(splash);
        Activity verify = Robolectric.buildActivity(VerifyMobileNoActivity.class, toVerify.intent).setup().get();
        IntentForResult toOtp = next(verify, "9876500001");
        Activity otp = Robolectric.buildActivity(ValidateOTPActivity.class, toOtp.intent).setup().get();
        assertTrue(((TextView) otp.findViewById(R.id.you_will_get_otp_in)).getText().toString().startsWith("Auto-verifying the OTP in "));
        // For a new number the OTP screen starts the next screen for a result instead of
        // finishing, so the wait ends once such a start is recorded.
        enterCode(otp, codeFor("9876500001"), () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        IntentForResult toCreate = shadowOf(otp).getNextStartedActivityForResult();
        assertEquals(CreateOlaAccountActivity.class.getName(), toCreate.intent.getComponent().getClassName());

        Activity create = Robolectric.buildActivity(CreateOlaAccountActivity.class, toCreate.intent).setup().get();
        TextView name = create.findViewById(R.id.full_name);
        ((TextView) create.findViewById(R.id.email)).setText("asha@example.com");
        // A name of only two spaces must count as blank; the e-mail is already filled, so the name
        // alone decides whether the button is enabled.
        name.setText("  ");
        assertFalse(create.findViewById(R.id.blackButton).isEnabled());
        name.setText("Asha Rao");
        assertTrue(create.findViewById(R.id.blackButton).isEnabled());
        create.findViewById(R.id.blackButton).performClick();
        // Registering waits on the backend's answer, so the consent screen's start is polled for
        // rather than read at once.
        waitFor(() -> shadowOf(create).peekNextStartedActivityForResult() != null);
        IntentForResult toConsent = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MarketingConsentActivity.class.getName(), toConsent.intent.getComponent().getClassName());
        Activity consent = Robolectric.buildActivity(MarketingConsentActivity.class, toConsent.intent).setup().get();
        consent.findViewById(R.id.consentYes).performClick();
        waitFor(consent::isFinishing);

        // Results go back in the reverse order of the starts; passBack asserts that each child is
        // finishing before its result reaches its parent.
        passBack(consent, create, toConsent);
        passBack(create, otp, toCreate);
        passBack(otp, verify, toOtp);
        passBack(verify, splash, toVerify);
        // The account is looked up by number, and its stored name must be the one typed.
        assertEquals("Asha Rao", backend.accounts.find("9876500001").name);
        // The id is the one the backend gave the account, so the stored user must match the server
        // side.
        assertMainStartedFor(splash, backend.accounts.find("9876500001").id);
    }
}
