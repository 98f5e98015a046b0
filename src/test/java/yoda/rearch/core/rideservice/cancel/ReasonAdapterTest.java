/*
 * Tests ReasonAdapter, the cancel reason list, by binding it to a real RecyclerView in a bare
 * activity and clicking item views. Gson builds the reasons from JSON and leaves open_text_enabled
 * and open_text_mandatory unset where they are absent. The last constructor argument collects the
 * boolean the adapter reports, and each test reads the most recent entry as the current "reason
 * chosen" state. The first test selects a reason. The second shrinks the list with updateReasons
 * so that it ends below the selected position.
 */
package yoda.rearch.core.rideservice.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.ReasonList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import quanolor.clicklistener.DebounceClickListener;

/** Cancellation: tapping a reason selects it, gives its text and whether a comment is required, and tells the sheet a reason is chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReasonAdapterTest {

    @Test
    public void tappedReasonIsTheChosenOne() {
        // Only the second entry, "Other", enables open text and makes it mandatory; the first has
        // neither flag.
        List<ReasonList> reasons = new Gson().fromJson("[{\"reason\":\"Driver asked to cancel\"},"
                + "{\"reason\":\"Other\",\"open_text_enabled\":true,\"open_text_mandatory\":true}]",
                new TypeToken<List<ReasonList>>() {}.getType());
        List<Boolean> chosen = new ArrayList<>();
        // The adapter gets a null first argument and an empty map; chosen::add records each
        // selection state it reports.
        ReasonAdapter adapter = new ReasonAdapter(null, reasons, new HashMap<>(), chosen::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The list is measured and laid out at 1080x1920 so that view holders exist; without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // With nothing selected, the reason text is empty.
        assertEquals("", adapter.getReasonText());

        // The click goes to row 1's reason_text view, which is "Other".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.reason_text).performClick();

        assertEquals("Other", adapter.getReasonText());
        assertTrue(adapter.isOpenTextMandatory());
        assertEquals(1, adapter.getSelectedPosition());
        // The latest callback value is true, so the sheet is told a reason is chosen.
        assertTrue(chosen.get(chosen.size() - 1));
        // Selection is exclusive: after row 1 is tapped, row 0's text view is not selected.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reason_text).isSelected());
    }

    @Test
    public void shorterReasonListDropsAChoiceBeyondIt() {
        List<ReasonList> reasons = new Gson().fromJson("[{\"reason\":\"Driver asked to cancel\"},{\"reason\":\"Other\"}]",
                new TypeToken<List<ReasonList>>() {}.getType());
        List<Boolean> chosen = new ArrayList<>();
        ReasonAdapter adapter = new ReasonAdapter(null, reasons, new HashMap<>(), chosen::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        DebounceClickListener.GATE.setEnabled(true); // an earlier test's click may have closed the shared gate
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.reason_text).performClick();

        // The list now holds only row 0, so the selection at index 1 points past its end.
        adapter.updateReasons(new ArrayList<>(reasons.subList(0, 1)), new HashMap<>());

        // Dropping the selection clears the text, turns open text off and reports false to the
        // callback.
        assertEquals("", adapter.getReasonText());
        assertFalse(adapter.isOpenTextEnabled());
        assertFalse(chosen.get(chosen.size() - 1));
    }
}
