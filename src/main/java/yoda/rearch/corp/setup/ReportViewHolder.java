/*
 * Holds the views of one report row, fills them from a ReportFrequency and sets its radio button
 * state.
 */
package yoda.rearch.corp.setup;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import yoda.rearch.models.corp.ReportFrequency;
import yoda.utils.ObjectsUtils;

public class ReportViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView textView;
    private final AppCompatTextView subTextView;
    /**
     * Public so the adapter can attach the row click listener.
     */
    public View rootView;
    private final RadioButton radioButton;


    public ReportViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        textView = rootView.findViewById(R.id.tv_text);
        subTextView = rootView.findViewById(R.id.tv_sub_text);
        radioButton = rootView.findViewById(R.id.radio_button);
    }

    /**
     * The sub text is shown only when it is present; otherwise it is hidden and cleared, so a
     * reused holder never shows a previous row's sub text.
     */
    public void bind(ReportFrequency reportFrequency) {
        textView.setText(reportFrequency.getReportText());
        if (ObjectsUtils.isNotEmpty(reportFrequency.getReportSubText())) {
            subTextView.setVisibility(View.VISIBLE);
            subTextView.setText(reportFrequency.getReportSubText());
        } else {
            subTextView.setVisibility(View.GONE);
            subTextView.setText(null);
        }
    }

    /**
     * Only hides the separator; passing false leaves it in whatever state it had.
     */
    public void hideSeparator(boolean hide) {
        if (hide) {
            rootView.findViewById(R.id.separator).setVisibility(View.GONE);
        }
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }
}
