package yoda.rearch.payment;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.link;
import static standin.StandIn.next;
import static standin.StandIn.paymentSheet;
import static standin.StandIn.paymentText;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** A rider with no bank links one from the ride's payment sheet (time on the categories as a phone's): "Link bank
 * account" left at the SDK's bank list keeps Cash; tapped again and Axis Bank linked, the bank is the sheet's choice,
 * Confirm names it on the panel at once and the ride is booked with it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class LinkBankFromRideSheetTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void bankLinkedOnTheRideSheetIsTheRidesPayment() throws Exception {
        StandIn.signIn(backend, "9876500054", "Kiran");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();
        idle();
        StandIn.simAndMobileData();

        ShadowChoreographer.setPaused(true);
        StandIn.pickDrop(main);
        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        assertEquals("Cash", paymentText(main));
        // The link row left at the SDK's bank list: Confirm keeps Cash.
        View methods = paymentSheet(main, "Link bank account");
        find(methods, "Link bank account").performClick();
        Activity banks = next(next(main));
        waitFor(() -> find(banks.getWindow().getDecorView(), "Axis Bank") != null);
        banks.onBackPressed();
        idle();
        methods.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("Cash", paymentText(main));
        // Tapped again, Axis Bank linked: the sheet's choice, named on the panel at Confirm.
        View sheet = paymentSheet(main, "Link bank account");
        find(sheet, "Link bank account").performClick();
        Activity again = next(main); // the SIM bound at the first tap
        link(again, "Axis Bank");
        waitFor(() -> checked(sheet, "Axis Bank"));
        sheet.findViewById(com.lorvinor.customer.R.id.bottom_sheet_cta).performClick();
        idle();
        assertEquals("Axis Bank", paymentText(main));
        // Booked with it.
        StandIn.bookButton(main).performClick();
        waitFor(() -> StandIn.log.toString().matches("(?s).*booking \\S+ to be paid by Axis Bank\n.*"));
    }

    /** Whether the sheet's row of the text is the one checked. */
    private static boolean checked(View sheet, String text) {
        View row = find(sheet, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row != null && ((RadioButton) row.findViewById(com.lorvinor.customer.R.id.instrument_radio)).isChecked();
    }
}
