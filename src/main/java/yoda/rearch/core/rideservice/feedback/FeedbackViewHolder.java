/*
 * Holds one feedback option row whose text view toggles its own selected state on each tap and
 * reports the option text, adapter position and new state to the listener; the adapter calls
 * clearSelection and bindText when rebinding the row.
 */
package yoda.rearch.core.rideservice.feedback;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

public class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private AppCompatTextView textView;
    private final FeedbackItemListener listener;

    public FeedbackViewHolder(@NonNull View itemView, @NonNull FeedbackItemListener listener) {
        super(itemView);
        this.listener = listener;
        textView = itemView.findViewById(R.id.feedback_text_view);
        textView.setOnClickListener(this::onClick);
    }

    public void clearSelection() {
        textView.setSelected(false);
    }

    public void bindText(String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        textView.setSelected(!textView.isSelected());
        // getAdapterPosition returns RecyclerView.NO_POSITION if the row is tapped while the
        // adapter's data is changing.
        listener.onItemSelected(textView.getText().toString(), getAdapterPosition(), textView.isSelected());
    }

    public interface FeedbackItemListener {
        void onItemSelected(String value, int position, boolean isSelected);
    }
}
