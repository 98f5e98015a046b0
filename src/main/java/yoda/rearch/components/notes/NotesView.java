/*
 * Builds a detached notes block with a header and a vertical list. The constructor stores the
 * notes type, inflates the layout and then binds. When the notes are null or have no items,
 * nothing is bound and the inflated view comes back with an empty header and no adapter. Otherwise
 * the header becomes an accessibility heading and a NotesAdapter shows the items.
 */
package yoda.rearch.components.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import daltetia.utils.AccessibilityKt;

import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.utils.ObjectsUtils;

public class NotesView {

    private View rootView;
    private AppCompatTextView headerText;
    private RecyclerView notesList;
    /**
     * Forwarded unchanged to NotesAdapter; the constructor sets it before bindNotes reads it.
     */
    private int notesType;

    public NotesView(Context context, final OutstationPreBookingModel.Notes notes, int notesType) {
        this.notesType = notesType;
        inflateViews(context);
        bindNotes(context, notes);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so whoever calls getView attaches it.
        rootView = inflater.inflate(R.layout.layout_notes_with_header, null, false);

        headerText = rootView.findViewById(R.id.header);
        notesList = rootView.findViewById(R.id.notes_list_view);
    }

    private void bindNotes(Context context, final OutstationPreBookingModel.Notes notes) {
        // Null notes or an empty item list leave the view unbound, but it is still returned and
        // not hidden.
        if(!ObjectsUtils.isNotNull(notes) || !ObjectsUtils.isNotEmptyList(notes.items)) {
            return;
        }

        headerText.setText(notes.header);
        AccessibilityKt.setAppCompatTextViewHeading(headerText);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        notesList.setLayoutManager(layoutManager);
        NotesAdapter adapter = new NotesAdapter(context, notes.items, notesType);
        notesList.setAdapter(adapter);
    }

    public View getView() {
        return rootView;
    }
}
