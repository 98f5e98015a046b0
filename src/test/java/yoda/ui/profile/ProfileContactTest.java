/*
 * Runs the account-details path against a StandIn backend whose log is kept. The profile is
 * reached through the navigation header, and its account-details row starts
 * AccountDetailsActivity, held in an ActivityController. That screen is paused while each change
 * screen runs and resumed to check the saved number. The mobile change goes through
 * MobileVerificationActivity, with the code read from the log by regex, a wrong code tried first
 * and then the right one. The e-mail change must refuse a malformed address, then lead to
 * VerifyEmailActivity. enter, collect and dialog fill the code fields and find the showing dialog.
 */
package yoda.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.ChangeEmailNewLoginActivity;
import com.lorvinor.customer.ui.MobileVerificationActivity;
import com.lorvinor.customer.ui.VerifyEmailActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Mobile and e-mail from the profile's account details: a new number is saved once the code the stand-in sends
 * for it is entered (a wrong code is refused), the account moving to it (the old number free); a new e-mail (a
 * malformed one can't be saved) gets a verification link and the screen that asks to open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ProfileContactTest {

    /**
     * Set once for the class; its accounts are looked up after the number change.
     */
    private static Backend backend;
    /** Starts the stand-in, keeping a copy of its log (the codes it sends, as an SMS would bring them). */
    @BeforeClass
    public static void startBackend() {
        backend = StandIn.startLogged();
    }

    @Test
    public void mobileAndEmailAreChanged() throws Exception {
        // The account id is kept to check that the same account moves to the new number.
        String id = StandIn.signIn(backend, "9876512346", "Ravi Shah").id;
        FragmentActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        // The fragment, its view and the filled-in name appear at different times, so all three
        // are waited for.
        waitFor(() -> shown(main, ProfileFragment.class) != null && shown(main, ProfileFragment.class).getView() != null
                && texts(shown(main, ProfileFragment.class).requireView()).contains("Ravi Shah"));
        shown(main, ProfileFragment.class).requireView().findViewById(R.id.profile_account_details).performClick();
        // Robolectric does not launch started activities, so each next screen is built from the
        // intent just started.
        ActivityController<AccountDetailsActivity> details =
                Robolectric.buildActivity(AccountDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        details.get().findViewById(R.id.layoutMobile).performClick();
        Intent mobileIntent = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(ChangeMobileActivity.class.getName(), mobileIntent.getComponent().getClassName());
        // Paused while the change screens run, so the resume below plays the return to the details
        // screen.
        details.pause();

        ChangeMobileActivity mobile = Robolectric.buildActivity(ChangeMobileActivity.class, mobileIntent).setup().get();
        ((EditText) mobile.findViewById(R.id.textMobileNumber)).setText("9876512399");
        // Runs pending main-looper work after the text change, before save is tapped.
        idle();
        mobile.findViewById(R.id.save).performClick();
        // The verification screen starts only after the save's request, so the test polls with
        // peek and then takes the intent.
        waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null);
        Intent verifyIntent = shadowOf(mobile).getNextStartedActivity();
        // The log line for a sent code reads "code for <number>: " followed by four digits, which
        // are captured.
        Matcher sent = Pattern.compile("code for 9876512399: (\\d{4})").matcher(StandIn.log.toString());
        assertTrue(sent.find());
        String code = sent.group(1);
        MobileVerificationActivity verify = Robolectric.buildActivity(MobileVerificationActivity.class, verifyIntent).setup().get();
        // A code that is surely wrong: the sent code plus one, wrapped and zero-padded to four
        // digits. For example, 4821 becomes 4822, 0999 becomes 1000 and 9999 becomes 0000.
        enter(verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // The refusal comes as a dialog with this message, and after dismissing it the screen must
        // stay open for another try.
        waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("The code you entered is not right."));
        dialog().dismiss();
        assertFalse(verify.isFinishing());
        enter(verify, code);
        // The right code ends with the verification screen finishing.
        waitFor(verify::isFinishing);

        details.resume();
        assertTrue(((TextView) details.get().findViewById(R.id.textMobile)).getText().toString().endsWith("+91 9876512399"));
        // The backend now finds the same account under the new number and no account under the old
        // one.
        assertEquals(id, backend.accounts.find("9876512399").id);
        assertNull(backend.accounts.find("9876512346"));
        idle();
        details.get().findViewById(R.id.layoutEmail).performClick();
        Intent emailIntent = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(ChangeEmailNewLoginActivity.class.getName(), emailIntent.getComponent().getClassName());
        details.pause();
        ChangeEmailNewLoginActivity email = Robolectric.buildActivity(ChangeEmailNewLoginActivity.class, emailIntent).setup().get();
        EditText address = email.findViewById(R.id.email_txt);
        address.setText("ravi@mail");
        // ravi@mail is refused by the screen itself: save stays disabled.
        assertFalse(email.findViewById(R.id.save).isEnabled());
        address.setText("ravi.shah@mail.example");
        idle();
        email.findViewById(R.id.save).performClick();
        // Save finishes the e-mail screen, and the verify screen is started from it.
        waitFor(email::isFinishing);
        Intent verifyEmail = shadowOf(email).getNextStartedActivity();
        assertEquals(VerifyEmailActivity.class.getName(), verifyEmail.getComponent().getClassName());
        VerifyEmailActivity check = Robolectric.buildActivity(VerifyEmailActivity.class, verifyEmail).setup().get();
        // The verify screen names the new address.
        assertTrue(texts(check.getWindow().getDecorView()).contains("ravi.shah@mail.example"));
        // the sign-in address stays in use until the new one is verified
        assertTrue(texts(check.getWindow().getDecorView()).contains("Until then, we will use 9876512346@example.com.\n"));
    }

    /** Types a code into the verification screen's fields and taps Verify. */
    private static void enter(Activity verify, String code) throws InterruptedException {
        List<EditText> digits = new ArrayList<>();
        collect(verify.findViewById(R.id.verification_code), digits);
        // Fields are filled in tree order, one character each. The code needs at least as many
        // characters as there are fields, or substring throws.
        for (int i = 0; i < digits.size(); i++) digits.get(i).setText(code.substring(i, i + 1));
        // Lets the field watchers run before Verify is tapped.
        idle();
        verify.findViewById(R.id.verify_otp_button).performClick();
    }

    private static void collect(View view, List<EditText> into) {
        // Parent first, then children in index order, so the fields are found in their order in
        // the tree.
        if (view instanceof EditText) into.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is returned only while it shows, so a dismissed one reads as null and
        // waitFor keeps polling.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
