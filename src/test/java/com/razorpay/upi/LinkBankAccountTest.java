package com.razorpay.upi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.cardScreen;
import static standin.StandIn.debitCardLetter;
import static standin.StandIn.find;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.next;
import static standin.StandIn.sheetWith;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.razorpay.upi.turbo_view.R;
import java.util.regex.Matcher;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.payment.PendingPaymentFragment;
import yoda.rearch.payment.sidemenu.PaymentOptionsFragment;

/** Bank linking through the UPI SDK: from the side menu's Payments, Link bank account; the SIM bound and the bank
 * chosen, the account found at the bank, its UPI PIN set with the debit card (read from the bank's letter, the
 * stand-in's log; a wrong card refused on its screen), the account linked and listed in the linked accounts sheet; a
 * ride due paid from it; the account removed from the SDK's linked accounts (its question asked), after which the
 * ride payments no longer hold it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class LinkBankAccountTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void bankAccountIsLinkedFromPayments() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500033", "Kiran");
        StandIn.locate(12.9716, 77.5946);
        ActivityController<NewMainActivity> home = StandIn.startMain();
        NewMainActivity main = home.get();
        StandIn.allow();
        idle();
        StandIn.simAndMobileData();

        fromMenu(main, com.lorvinor.customer.R.id.nav_payments);
        waitFor(() -> find(main.getWindow().getDecorView(), "Link bank account") != null);
        find(main.getWindow().getDecorView(), "Link bank account").performClick();
        // The SDK's sheet: the phone's one SIM is bound to the number (the bank's device binding).
        Activity settingUp = next(main);
        Activity banks = next(settingUp);
        // The bank chosen: the bank finds the account of the number there.
        Activity card = cardScreen(banks, "Axis Bank");
        // The UPI PIN set with the account's debit card, as the bank's letter gives it.
        Matcher letter = debitCardLetter("Axis Bank");
        assertTrue(texts(card.getWindow().getDecorView()).contains("Last 6 digits of the card"));
        assertEquals("Last 6 digits of card", ((EditText) card.findViewById(R.id.etLastDigitsOfCard)).getHint().toString());
        // A wrong card is refused on the card screen, which stays for the right one.
        ((EditText) card.findViewById(R.id.etLastDigitsOfCard)).setText("000000");
        ((EditText) card.findViewById(R.id.etValidUpto)).setText(letter.group(3));
        card.findViewById(R.id.btnNext).performClick();
        waitFor(() -> texts(card.getWindow().getDecorView()).contains("Something went wrong. Please try again."));
        assertFalse(card.isFinishing());
        ((EditText) card.findViewById(R.id.etLastDigitsOfCard)).setText(letter.group(2));
        card.findViewById(R.id.btnNext).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("A/c " + letter.group(1)));

        // The linked accounts sheet from the account's row lists it.
        find(main.getWindow().getDecorView(), "A/c " + letter.group(1)).performClick();
        waitFor(() -> sheetWith(com.lorvinor.customer.R.id.upi_account_recycler_view) != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(letter.group(1)));
        ShadowDialog.getLatestDialog().dismiss();

        // The linked account, now the default, is named by its bank on the categories' payment panel and its sheet
        // (the app started again from the launcher), whose row that links one more reads in words.
        NewMainActivity again = StandIn.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        StandIn.pickDrop(again);
        waitFor(() -> StandIn.bookButton(again) != null && StandIn.bookButton(again).isEnabled());
        View bankPanel = again.findViewById(com.lorvinor.customer.R.id.blocker_frame);
        assertEquals("Axis Bank", ((TextView) bankPanel.findViewById(com.lorvinor.customer.R.id.paymentText)).getText().toString());
        bankPanel.findViewById(com.lorvinor.customer.R.id.paymentLayout).performClick();
        idle();
        String offered = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(offered, offered.contains("Axis Bank") && !offered.contains("Example UPI") && !offered.contains("Link bank account"));
        ShadowDialog.getLatestDialog().dismiss();
        again.onBackPressed();
        waitFor(() -> again.findViewById(com.lorvinor.customer.R.id.dropAddressBar) != null
                && again.findViewById(com.lorvinor.customer.R.id.dropAddressBar).isShown());

        // A ride that ends is charged to the linked account, which needs the UPI PIN, so it stays due; the
        // payment_pending link's Pay pays it from the bank account in the app.
        String booking = StandIn.book(backend, user, 12.9716, 77.5946);
        for (int i = 0; i < 8; i++) StandIn.call(backend, user, "POST", "v1/track", "{\"booking_id\":\"" + booking + "\"}");
        NewMainActivity pending = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "rideapp://app/launch?landing_page=payment_pending&currency_code=INR&instrument_type=upi_account")));
        waitFor(() -> top(pending) instanceof PendingPaymentFragment
                && texts(top(pending).getView()).contains("Axis Bank - " + last4(letter.group(1))));
        top(pending).getView().findViewById(com.lorvinor.customer.R.id.clear_pending_payment).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Payment successful"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(StandIn.call(backend, user, "POST", "v3/payment/outstanding", "{}").toString().contains("no pending payments"));

        // The sheet's Manage opens the SDK's linked accounts, where the account is removed.
        find(main.getWindow().getDecorView(), "A/c " + letter.group(1)).performClick();
        waitFor(() -> sheetWith(com.lorvinor.customer.R.id.action_button) != null);
        find(sheetWith(com.lorvinor.customer.R.id.action_button).getRootView(), "Manage accounts").performClick();
        Activity linked = next(main);
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> (rows[0] = linked.findViewById(R.id.rvLinkedAccounts)) != null && rows[0].getChildCount() > 0);
        assertTrue(texts(rows[0]), texts(rows[0]).contains(letter.group(1)));
        rows[0].getChildAt(0).findViewById(R.id.clContent).performClick();
        Activity manage = next(linked);
        find(manage.getWindow().getDecorView(), "Remove account").performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Do you want to remove this bank account?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        waitFor(manage::isFinishing);
        assertTrue(shadowOf(manage).getResultIntent().getAction(), shadowOf(manage).getResultIntent().getAction().contains(letter.group(1)));

        // The removed account leaves the ride payments: Payments, shown again as the SDK's screens close, lists it no
        // more, a ride that ends is not billed to it, and the ride's payment sheet does not offer it.
        Fragment payments = top(main);
        assertTrue(payments instanceof PaymentOptionsFragment);
        home.pause().resume();
        // (a row bound again keeps the text of a subtitle it hides: only what is shown counts)
        waitFor(() -> shown(payments.getView()).contains("Link bank account") && !shown(payments.getView()).contains(letter.group(1)));
        String later = StandIn.book(backend, user, 12.9716, 77.5946);
        for (int i = 0; i < 8; i++) StandIn.call(backend, user, "POST", "v1/track", "{\"booking_id\":\"" + later + "\"}");
        assertTrue(StandIn.call(backend, user, "POST", "v3/payment/outstanding", "{}").toString().contains("no pending payments"));
        main.onBackPressed();
        StandIn.pickDrop(main);
        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        View panel = main.findViewById(com.lorvinor.customer.R.id.blocker_frame);
        assertEquals("Cash", ((TextView) panel.findViewById(com.lorvinor.customer.R.id.paymentText)).getText().toString());
        panel.findViewById(com.lorvinor.customer.R.id.paymentLayout).performClick();
        idle();
        String methods = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(methods, methods.contains("Pay the driver in cash") && !methods.contains("Axis Bank"));
    }

    /** The texts of a view and the views inside it that are not hidden, a line each. */
    private static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (!(view instanceof ViewGroup)) return texts(view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(shown(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static String last4(String number) {
        return number.substring(number.length() - 4);
    }
}
