/*
 * Builds a MultiDropLayout in a bare activity, sets a location with a stop count and reads the
 * stops_count text it shows.
 */
package yoda.search.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.lorvinor.customer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A drop with more stops shows their count, filled into the plural text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiDropLayoutTest {

    @Test
    public void showsTheCountOfTheOtherStops() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MultiDropLayout layout = new MultiDropLayout(activity);

        // With 3 passed, the expected text shows 2. The count shown is therefore one less than the
        // number given, filled into the plural text.
        layout.setLocationAndStops("Airport", 3);

        assertEquals("2 stops to", ((TextView) layout.findViewById(R.id.stops_count)).getText().toString());
    }
}
