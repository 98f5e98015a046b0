/*
 * Shows ReportFrequency rows as single-choice radio items and tracks which one is chosen. The
 * chosen index lives in selectedPosition and is set either from outside or by a row click. The
 * holder showing that row is kept so a new click can uncheck it without rebinding the list.
 */
package yoda.rearch.corp.setup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.rearch.models.corp.ReportFrequency;
import yoda.utils.ObjectsUtils;

public class CorpReportsAdapter extends RecyclerView.Adapter<ReportViewHolder> {

    private List<ReportFrequency> reports;
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Holder last drawn as checked. Holders are reused for other rows, which is why binding resets
     * each row's check state.
     */
    private ReportViewHolder selectedHolder;

    /**
     * Unchecks the previous holder before checking the new one, so only one radio is on.
     * getAdapterPosition can return NO_POSITION during a layout change, and getSelectedReport then
     * treats that as no selection.
     */
    private void onReportSelected(ReportViewHolder holder, View v) {
        if (selectedHolder != null) {
            selectedHolder.setChecked(false);
        }
        selectedHolder = holder;
        selectedPosition = holder.getAdapterPosition();
        selectedHolder.setChecked(true);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Guards the index: with three reports, positions 0 to 2 return a report, while NO_POSITION
     * (-1) or 3 returns null.
     */
    public ReportFrequency getSelectedReport() {
        if (ObjectsUtils.isNotEmptyList(reports) && selectedPosition >= 0 && selectedPosition < reports.size()) {
            return reports.get(selectedPosition);
        }
        return null;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.corp_profile_report_item, viewGroup, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder reportViewHolder, int position) {
        if (reports != null) {
            reportViewHolder.bind(reports.get(position));
            reportViewHolder.hideSeparator(position == reports.size() - 1);
        }
        if (selectedPosition == position) {
            selectedHolder = reportViewHolder;
            selectedHolder.setChecked(true);
        } else {
            reportViewHolder.setChecked(false);
        }
        reportViewHolder.rootView.setOnClickListener(v -> onReportSelected(reportViewHolder, v));
    }

    @Override
    public int getItemCount() {
        return reports != null ? reports.size() : 0;
    }

    public void setReports(List<ReportFrequency> reports) {
        this.reports = reports;
        notifyDataSetChanged();
    }
}
