/*
 * Checks that when the backend refuses a profile update with a bare FAILURE status, both the
 * change-name screen and the change-mobile screen show the generic error dialog. The backend is
 * started once per class and its update route is replaced before any test runs, so every save in
 * the test gets the same refusal. The name step must dismiss its dialog before the mobile step
 * starts. Otherwise the later wait, which only looks at the latest showing dialog, could match the
 * old one. The mobile step also prepares the profile and the configuration that screen reads.
 */
package yoda.ui.profile;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountriesConfig;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.ArrayList;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.BookingRepository;

/** Profile changes that the server refuses without a reason: the name's and the mobile's show the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ProfileRefusalsTest {

    /**
     * Shared by the class's test; set once in startBackend and read by signIn.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
        // The answer holds only a status, with no reason text, so the app has nothing of the
        // server's to show and the test expects its fallback message.
        backend.on("v3/user/updateProfile", request -> Map.of("status", "FAILURE"));
    }

    @Test
    public void nameAndMobileRefusedWithoutReasonShowTheFailure() throws Exception {
        StandIn.signIn(backend, "9876512361", "Asha Rao");
        // No intent is passed, so the screen starts from whatever the signed-in profile holds.
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.textName)).setText("Asha Iyer");
        change.findViewById(R.id.save).performClick();
        // Polls until a dialog that has an OK button is the latest one showing; dialogWith returns
        // null for any other dialog.
        waitFor(() -> ProfileTest.dialogWith(R.id.button_ok) != null);
        assertTrue(texts(ProfileTest.dialogWith(R.id.button_ok).getWindow().getDecorView())
                .contains("Something went wrong. Please try again."));
        // Dismissing matters because dialogWith checks isShowing. A still-open name dialog would
        // satisfy the wait at the mobile step before that save had been answered.
        ProfileTest.dialogWith(R.id.button_ok).dismiss();

        // the mobile screen, for a profile with no dialing code, where the config lists countries
        AppComponent.getInstance(ApplicationProvider.getApplicationContext()).getProfile().setDialingCode(null);
        // The config is built by hand with a single supported country, so the screen has a dialing
        // code to offer when the profile has none.
        CountriesConfig.CountryPhoneNumberDetail india = new CountriesConfig.CountryPhoneNumberDetail();
        india.countryCode = "IN";
        india.dialingCode = "+91";
        ConfigurationResponse config = new ConfigurationResponse();
        config.countriesConfig = new CountriesConfig();
        config.countriesConfig.supportedCountriesList = new ArrayList<>(java.util.List.of(india));
        // Published before the mobile activity is built, so the value is already there when the
        // screen reads the configuration during setup.
        BookingRepository.getInstance().getConfigurationLive().setValue(config);

        ChangeMobileActivity mobile = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        ((EditText) mobile.findViewById(R.id.textMobileNumber)).setText("9876512399");
        // Runs pending work after the number is typed and before save is clicked.
        idle();
        mobile.findViewById(R.id.save).performClick();
        // Same wait as for the name, and it can only match a new dialog because the first one was
        // dismissed.
        waitFor(() -> ProfileTest.dialogWith(R.id.button_ok) != null);
        assertTrue(texts(ProfileTest.dialogWith(R.id.button_ok).getWindow().getDecorView())
                .contains("Something went wrong. Please try again."));
    }
}
