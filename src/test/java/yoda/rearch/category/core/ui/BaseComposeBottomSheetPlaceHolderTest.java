/*
 * Hosts a minimal AppCompat activity, shows the sheet under a tag, recreates the activity as a
 * configuration change does, and then looks the tag up in the new activity's fragment manager.
 */
package yoda.rearch.category.core.ui;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.lorvinor.customer.R;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** A compose bottom sheet showing when its screen is re-created (a rotation) is closed, not re-created. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseComposeBottomSheetPlaceHolderTest {

    /**
     * Public and static so Robolectric can create it by class.
     */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, so the views created there are inflated under this
            // Material theme.
            setTheme(R.style.Theme_MaterialComponents_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void aShowingSheetIsClosedWhenTheScreenIsRecreated() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        new BaseComposeBottomSheetPlaceHolder<>("Mini", null, (model, composer, changed) -> Unit.INSTANCE)
                .show(controller.get().getSupportFragmentManager(), "category_banner");
        // Runs the fragment transaction that show queued, so the sheet is added before the
        // recreation.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate saves state and builds a new activity; controller.get returns that new instance
        // afterwards.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the sheet was not restored after the recreation.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("category_banner"));
    }
}
