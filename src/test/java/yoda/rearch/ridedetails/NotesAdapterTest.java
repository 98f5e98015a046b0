/*
 * Binds NotesAdapter into a RecyclerView and lays it out. It then empties the first note in the
 * list it built and notifies a full data change. After a second layout, the row at position 0 is
 * rebound, and its fare_note_tv must read empty rather than keep "Toll extra".
 */
package yoda.rearch.ridedetails;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Fare notes: a note that becomes empty shows an empty row, not the text its row showed before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotesAdapterTest {

    @Test
    public void anEmptyNoteShowsNoText() {
        List<String> notes = new ArrayList<>(Arrays.asList("Toll extra", "Waiting charged"));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // The notes are an ArrayList so that set can replace an entry later; the empty string and
        // the no-op link callback are not exercised here.
        NotesAdapter adapter = new NotesAdapter(notes, "", link -> { });
        list.setAdapter(adapter);
        layout(list);
        notes.set(0, "");
        adapter.notifyDataSetChanged();
        layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("", ((TextView) row.findViewById(R.id.fare_note_tv)).getText().toString());
    }

    /**
     * Measures and lays out at exactly 800 by 800, which makes the RecyclerView bind rows now.
     * Called again after notifyDataSetChanged, it rebinds them.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
    }
}
