/*
 * Shows the package texts in a RecyclerView and highlights the row set through
 * setSelectedPosition. Each tap reports the row's current adapter position to a weakly held
 * listener.
 */
package com.lorvinor.customer.rental.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The duration (package) list of the rental confirmation: one row per package text. A tap tells
 * the listener the package's index.
 */
public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationViewHolder> {

    public interface DurationSelectionListener {
        void onDurationSelected(int packageIndex);
    }

    private final LayoutInflater inflater;
    /**
     * Held weakly, so the adapter does not keep the listener alive; once the listener is
     * collected, taps do nothing.
     */
    private final WeakReference<DurationSelectionListener> listenerRef;
    private final ArrayList<String> packageTexts;
    /**
     * Stays -1 until a row is chosen, which matches no position.
     */
    private int selectedPosition = -1;

    public DurationAdapter(Context context, WeakReference<DurationSelectionListener> listenerRef, ArrayList<String> packageTexts) {
        this.inflater = LayoutInflater.from(context);
        this.listenerRef = listenerRef;
        this.packageTexts = packageTexts;
    }

    /** Highlights the row at the position; -1 highlights none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the previous highlight is cleared along with setting the new one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DurationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DurationViewHolder(inflater.inflate(R.layout.layout_rental_duration_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DurationViewHolder holder, int position) {
        holder.text.setText(packageTexts.get(position));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            DurationSelectionListener listener = listenerRef != null ? listenerRef.get() : null;
            // Read at tap time rather than taken from the bound position, which can be stale after
            // changes. NO_POSITION means the row is being removed, so the tap is dropped.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onDurationSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving no rows.
        return packageTexts != null ? packageTexts.size() : 0;
    }

    static class DurationViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        DurationViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.rental_duration_text);
        }
    }
}
