/*
 * Builds a ReasonAdapter inside a RecyclerView on a bare activity and lays it out at a fixed size
 * so its rows exist as children. It then clicks the third row and checks two things: the callback
 * received that row's position, and the radio check moved there from the preselected first row.
 */
package yoda.rearch.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Corporate rides: the rider picks one ride reason from the company's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReasonAdapterTest {

    @Test
    public void pickingAReasonChecksOnlyItAndReportsItsPosition() {
        List<Integer> picked = new ArrayList<>();
        // picked::add records each position the adapter reports, so the test can assert exactly
        // which clicks reached the callback.
        ReasonAdapter adapter = new ReasonAdapter(picked::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The selection is set before the reasons arrive, so row 0 must come up checked once the
        // list binds.
        adapter.setSelectedPosition(0);
        adapter.setReasons(Arrays.asList("Client meeting", "Airport", "Office"));
        // A RecyclerView has no child rows until it is measured and laid out, so getChildAt would
        // find nothing to read without this.
        layout(list);

        assertEquals("Airport", ((TextView) list.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());
        assertTrue(radio(list, 0).isChecked());
        list.getChildAt(2).performClick();

        assertEquals(Arrays.asList(2), picked);
        assertFalse(radio(list, 0).isChecked());
        assertTrue(radio(list, 2).isChecked());
    }

    private static RadioButton radio(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.radio_button);
    }

    /**
     * Measures and lays out at exactly 1080 by 1920, which gives the three rows room to be read as
     * children 0 to 2.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
