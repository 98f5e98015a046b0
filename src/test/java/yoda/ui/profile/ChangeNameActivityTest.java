package yoda.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UpdateProfileDetailsResponse;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profile: an empty name can't be saved; a saved name is stored in the profile and OK on the answer closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeNameActivityTest {

    @Before
    public void setUp() {
        OlaApp.appContext = ApplicationProvider.getApplicationContext();
    }

    @Test
    public void emptyNameBlocksSaveAndSavedNameIsStored() throws Exception {
        DataManager.getInstance(OlaApp.appContext).getUserInfo().setName("Asha");
        ChangeNameActivity activity = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.textName);
        View save = activity.findViewById(R.id.save);
        assertEquals("Asha", name.getText().toString());

        name.setText("");
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorText).getVisibility());
        name.setText("Asha Rao");
        assertTrue(save.isEnabled());

        Field callback = ChangeNameActivity.class.getDeclaredField("responseCallback");
        callback.setAccessible(true);
        ((ResultCallback) callback.get(activity)).onSuccess(
                new Gson().fromJson("{\"status\":\"SUCCESS\"}", UpdateProfileDetailsResponse.class));
        assertEquals("Asha Rao", DataManager.getInstance(OlaApp.appContext).getUserInfo().getName());

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
