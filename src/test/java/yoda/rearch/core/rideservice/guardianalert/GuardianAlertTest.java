package yoda.rearch.core.rideservice.guardianalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.model.CustomerSession;
import daltetia.upsell.HeroSectionView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Guardian alert: the guardian deep link of a ride that ended before its drop reaches the main screen, which shows
 * the guardian sheet with the config's texts; its "know more" link opens the guardian info page (GUARDIAN_ALERT). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class GuardianAlertTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void guardianLinkShowsTheSheetAndItsInfoPage() throws Exception {
        StandIn.signIn(backend, "9812345675", "Meena");
        // The rider has opened the app before (its config, with the guardian texts, is kept), then the link comes.
        Activity first = StandIn.openMain();
        waitFor(() -> CustomerSession.getInstance(first).getConfigurationResponse() != null);
        NewMainActivity main = StandIn.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rideapp://app/launch?landing_page=guardian&guardian_type=CITYTAXI_MIDWAY_DROP&req_id=R7")));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Did your ride end"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        String shown = texts(sheet.getWindow().getDecorView());
        assertTrue(shown, shown.contains("I am safe"));

        TextView description = ((HeroSectionView) sheet.findViewById(R.id.guardian_alert_hero_layout)).getDescriptionView();
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Know more", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(description);
        waitFor(() -> StandIn.shown(main, GuardianAlertFragment.class) != null);
        String page = texts(StandIn.shown(main, GuardianAlertFragment.class).requireView());
        assertTrue(page, page.contains("Guardian watches over your ride"));
    }
}
