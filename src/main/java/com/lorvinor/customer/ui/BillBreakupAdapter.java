/*
 * Shows each bill line in a vertical row built in code. One text view holds the title, followed by
 * the value after two spaces when there is one, and a second text view holds the note, hidden when
 * there is none. The list is held by reference, so changing it needs a matching notify call.
 */
package com.lorvinor.customer.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.BreakupDetails;

import java.util.List;

/**
 * The lines of a bill: label and amount on a row, the note below when there is one.
 */
public class BillBreakupAdapter extends RecyclerView.Adapter<BillBreakupAdapter.LineHolder> {

    private final List<BreakupDetails> lines;

    public BillBreakupAdapter(List<BreakupDetails> lines) {
        this.lines = lines;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // Uses RecyclerView.LayoutParams because the row's parent is the RecyclerView; the row
        // takes the full width and its height comes from its content.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LineHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        BreakupDetails line = lines.get(position);
        // For example, title "Base fare" with value "50" shows "Base fare  50"; with a null value
        // only the title shows.
        holder.label.setText(line.value() != null ? line.title() + "  " + line.value() : line.title());
        holder.note.setText(line.subText());
        // Visibility is set both ways on every bind, since a recycled holder may still carry the
        // previous line's state.
        holder.note.setVisibility(line.subText() != null ? TextView.VISIBLE : TextView.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return lines != null ? lines.size() : 0;
    }

    static class LineHolder extends RecyclerView.ViewHolder {

        final TextView label;
        final TextView note;

        LineHolder(LinearLayout row) {
            super(row);
            label = new TextView(row.getContext());
            note = new TextView(row.getContext());
            row.addView(label);
            row.addView(note);
        }
    }
}
