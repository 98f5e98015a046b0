/*
 * Single-choice list of reason strings with a radio button on each row. It remembers the checked
 * row as a holder and an adapter position. A tap unchecks the previous holder, checks the new one
 * and reports its position to ReasonSelectedListener.
 */
package yoda.rearch.corp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonViewHolder> {

    private List<String> reasons;
    private final ReasonSelectedListener listener;
    private ReasonViewHolder selectedHolder;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ReasonAdapter(ReasonSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Example: tapping row 2 after row 0 unchecks row 0's holder, checks row 2 and reports 2. With
     * a null listener the new holder and position are still recorded, but the row is neither
     * checked nor reported.
     */
    private void onReasonClicked(ReasonViewHolder holder, View view) {
        if (selectedHolder != null) {
            selectedHolder.setChecked(false);
        }
        selectedHolder = holder;
        selectedPosition = selectedHolder.getAdapterPosition();
        if (listener != null) {
            selectedHolder.setChecked(true);
            listener.onReasonSelected(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return (reasons != null) ? reasons.size() : 0;
    }

    /**
     * Only stores the value, with no notify call, so it affects rows bound afterwards, such as
     * after setReasons.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Holders are recycled, so each bind restores the checked state from selectedPosition. The
     * holder bound at that position becomes the one unchecked on the next tap.
     */
    @Override
    public void onBindViewHolder(@NonNull final ReasonViewHolder holder, int position) {
        if (reasons != null) {
            holder.setLabel(reasons.get(position));
        }
        if (selectedPosition == position) {
            selectedHolder = holder;
            selectedHolder.setChecked(true);
        } else {
            holder.setChecked(false);
        }
        holder.itemView.setOnClickListener(v -> onReasonClicked(holder, v));
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ReasonViewHolder(inflater.inflate(R.layout.corp_reason_item, parent, false));
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
        notifyDataSetChanged();
    }

    public interface ReasonSelectedListener {
        void onReasonSelected(int position);
    }
}
