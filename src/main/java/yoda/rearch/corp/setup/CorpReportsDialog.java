/*
 * Presents report frequency choices in a fully expanded bottom sheet and hands a changed choice to
 * a ReportSelectListener. showReports stores the current index, inflates the layout once, creates
 * a fresh adapter, posts the list setup and shows the sheet. Choosing a different report keeps the
 * sheet open with a loader that blocks back presses and outside touches until resetAndDismiss is
 * called. Choosing the same report just closes it.
 */
package yoda.rearch.corp.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;

import java.util.List;

import yoda.rearch.models.corp.ReportFrequency;
import yoda.ui.BouncingDotsDrawable;

public class CorpReportsDialog extends BottomSheetDialog {

    private final Context context;

    private View contentView;
    private RecyclerView reportList;
    private View doneButton;
    private View loader;
    private CorpReportsAdapter adapter;
    /**
     * Index the sheet was opened with; Done reports a selection only when it differs from this.
     */
    private int selectedIndex;
    private ReportSelectListener listener;

    public CorpReportsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * For example, with the sheet opened at index 1, tapping Done while row 1 is still chosen, or
     * with no row chosen, closes the sheet. Choosing row 2 calls the listener with that report and
     * leaves the sheet open.
     */
    private void onDoneClicked(View view) {
        ReportFrequency selectedReport = adapter.getSelectedReport();
        if (listener != null && selectedIndex != adapter.getSelectedPosition() && selectedReport != null) {
            setCanceledOnTouchOutside(false);
            loader.setVisibility(View.VISIBLE);
            listener.onReportSelected(selectedReport);
        } else {
            resetAndDismiss();
        }
    }

    private void setupReports(List<ReportFrequency> reports) {
        doneButton.setOnClickListener(v -> onDoneClicked(v));
        adapter.setSelectedPosition(selectedIndex);
        adapter.setReports(reports);
    }

    /**
     * The content view is inflated once and reused, but the views are looked up and a new adapter
     * is built on every call, so earlier selection state is discarded.
     */
    public void showReports(List<ReportFrequency> reportFrequencies, int selectedIndex) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
        this.selectedIndex = selectedIndex;
        if (contentView == null) {
            contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.corp_report_dialog, null, false);
            setContentView(contentView);
        }
        reportList = contentView.findViewById(R.id.report_options);
        doneButton = contentView.findViewById(R.id.done_cta);
        loader = contentView.findViewById(R.id.corp_loader);
        ProgressBar progressbar = contentView.findViewById(R.id.progressbar);
        progressbar.setIndeterminateDrawable(new BouncingDotsDrawable(radius, context.getResources().getColor(R.color.white)));
        adapter = new CorpReportsAdapter();
        reportList.setLayoutManager(new LinearLayoutManager(context));
        reportList.setAdapter(adapter);
        // Posting queues setupReports to run after this method returns, so Done gets its listener
        // and the list gets its data only after show() has run.
        contentView.post(() -> setupReports(reportFrequencies));
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        doneButton.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        if (loader.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void show() {
        super.show();
        BottomSheetBehavior.from(findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Does nothing if the sheet is not showing. Otherwise it undoes what onDoneClicked changed and
     * clears the adapter's selection before closing.
     */
    public void resetAndDismiss() {
        if (isShowing()) {
            loader.setVisibility(View.GONE);
            setCanceledOnTouchOutside(true);
            adapter.setSelectedPosition(RecyclerView.NO_POSITION);
            dismiss();
        }
    }

    public void setReportSelectListener(ReportSelectListener listener) {
        this.listener = listener;
    }

    public interface ReportSelectListener {
        void onReportSelected(ReportFrequency reportFrequency);
    }
}
