/*
 * Inflates a fare notes layout and fills its list with the given notes through a NotesAdapter,
 * acting as that adapter's click listener. Callers build it, call setNotes, then attach the result
 * of getView. Each note link click is logged to analytics first, then its URL is forwarded to the
 * FareNotesListener.
 */
package yoda.rearch.ridedetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

public class FareNotesView implements NotesAdapter.NoteClickListener {

    public interface FareNotesListener {
        void onNoteClick(String url);
    }

    private Context context;
    private View view;
    /**
     * Stays null until setNotes is called, and buildRecyclerView passes it straight to the
     * adapter.
     */
    @NonNull
    private List<String> notes;
    private String knowMoreUrl;
    private FareNotesListener listener;

    public FareNotesView(Context context, FareNotesListener listener) {
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater service is returned, view stays null, getView returns null and setNotes
        // builds nothing.
        if (inflater != null)
            view = inflater.inflate(R.layout.fare_breakup_notes_layout,
                    null, false);
    }

    private void buildRecyclerView() {
        if (view != null) {
            RecyclerView notesRv = view.findViewById(R.id.fare_notes_rv);
            LinearLayoutManager manager = new LinearLayoutManager(context,
                    LinearLayoutManager.VERTICAL, false);
            // A new adapter is made on each setNotes call, so calling it again replaces the whole
            // list rather than updating it.
            NotesAdapter adapter = new NotesAdapter(notes, knowMoreUrl, this);
            notesRv.setLayoutManager(manager);
            notesRv.setAdapter(adapter);
        }
    }

    public View getView() {
        return view;
    }

    public void setNotes(List<String> notes, String knowMoreUrl) {
        this.notes = notes;
        this.knowMoreUrl = knowMoreUrl;
        buildRecyclerView();
    }

    @Override
    public void onNoteClick(String noteLink) {
        // The event is logged for every link in the first note, not only the Know More one,
        // because every link there is routed to this method.
        FareNotesAnalytics.trackPreAuthHelp();
        listener.onNoteClick(noteLink);
    }
}
