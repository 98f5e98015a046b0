/*
 * Feeds a list of feedback option strings into a RecyclerView. setItems stores the list and
 * triggers a full redraw. onCreateViewHolder inflates a row and hands it the shared item listener.
 * onBindViewHolder writes the option text into a recycled holder.
 */
package yoda.rearch.core.rideservice.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.utils.ObjectsUtils;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackViewHolder> {

    public List<String> items;

    private final FeedbackViewHolder.FeedbackItemListener listener;

    public FeedbackAdapter(FeedbackViewHolder.FeedbackItemListener feedbackItemListener) {
        listener = feedbackItemListener;
    }

    @Override
    public int getItemCount() {
        return ObjectsUtils.isNotEmptyList(items) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackViewHolder feedbackViewHolder, int i) {
        if (items != null) {
            // Recycled holders keep the selected state of the row they last showed, so resetting
            // it here stops a stale highlight appearing on a different option.
            feedbackViewHolder.clearSelection();
            String text = items.get(i);
            feedbackViewHolder.bindText(text);
        }
    }

    @NonNull
    @Override
    public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.feedback_item, viewGroup, false);
        return new FeedbackViewHolder(itemView, listener);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
