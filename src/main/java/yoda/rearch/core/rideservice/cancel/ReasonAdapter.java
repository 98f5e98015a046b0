/*
 * Feeds the cancel reasons into a RecyclerView, one tappable text per reason, and tracks the
 * chosen one in two places. selectedPosition decides which row is drawn selected, while the
 * selected id in a SelectionManager decides the reason text and open-text flags the dialog reads.
 * A row tap updates both, redrawing the old and new rows first, and selection changes reach the
 * dialog through the ReasonSelectionListener as a single selected-or-not flag. The listener and
 * the SelectionManager are static, so every instance shares them and the most recently constructed
 * adapter replaces both.
 */
package yoda.rearch.core.rideservice.cancel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CancelReasonContent;
import com.lorvinor.customer.model.ReasonList;

import daltetia.utils.SelectionManager;

import java.util.HashMap;
import java.util.List;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder>
        implements CancelReasonSelector {

    public List<ReasonList> reasons;
    public HashMap<String, CancelReasonContent> reasonDetails;
    private final CancelDialogView.CancelActionListener actionListener;
    /**
     * -1 means no row is drawn selected.
     */
    private int selectedPosition = -1;
    /**
     * The row selected before the latest tap, kept so it can be redrawn as unselected.
     */
    private int previousPosition;
    private static CancelDialogView.ReasonSelectionListener reasonListener;
    /**
     * Replaced by each constructor, and by updateReasons when the old selection falls out of
     * range.
     */
    private static SelectionManager selection = new SelectionManager(SelectionManager.SelectionMode.SINGLE);

    public ReasonAdapter(CancelDialogView.CancelActionListener actionListener, List<ReasonList> reasonLists,
            HashMap<String, CancelReasonContent> reasonDetails,
            CancelDialogView.ReasonSelectionListener reasonListener) {
        this.actionListener = actionListener;
        this.reasons = reasonLists;
        this.reasonDetails = reasonDetails;
        ReasonAdapter.reasonListener = reasonListener;
        selection = new SelectionManager(SelectionManager.SelectionMode.SINGLE);
    }

    @Override
    public void setPreviousPosition(int previousPosition) {
        this.previousPosition = previousPosition;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getPreviousPosition() {
        return previousPosition;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return ObjectsUtils.isNotEmptyList(reasons) ? reasons.size() : 0;
    }

    @Override
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;

    }

    @Override
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * The selected id doubles as an index into reasons: id 2 returns reasons.get(2).reason, while
     * no selection or no reasons gives an empty string.
     */
    public String getReasonText() {
        if (ObjectsUtils.isNotEmptyList(reasons) && selection.getSelectedId() != -1)
            return reasons.get(selection.getSelectedId()).reason;
        return "";
    }

    /**
     * This and isOpenTextMandatory read the selected reason the same way and return false when
     * nothing is selected.
     */
    public boolean isOpenTextEnabled() {
        if (ObjectsUtils.isNotEmptyList(reasons) && selection.getSelectedId() != -1)
            return reasons.get(selection.getSelectedId()).openTextEnabled;
        return false;
    }

    public boolean isOpenTextMandatory() {
        if (ObjectsUtils.isNotEmptyList(reasons) && selection.getSelectedId() != -1)
            return reasons.get(selection.getSelectedId()).openTextMandatory;
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonViewHolder holder, int position) {
        if (ObjectsUtils.isNotEmptyList(reasons)) {
            holder.reasonText.setText(reasons.get(position).reason);

            // The highlight comes from selectedPosition, not from the SelectionManager.
            if (getSelectedPosition() == position) {
                holder.reasonText.setSelected(true);
            } else {
                holder.reasonText.setSelected(false);
            }
        }
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cancel_view, parent, false);
        return new ReasonViewHolder(view, this, actionListener);
    }

    /**
     * Selection is kept while still in range, so a selected id points at the same index in the new
     * list; otherwise it is cleared.
     */
    public void updateReasons(List<ReasonList> reasons, HashMap<String, CancelReasonContent> reasonDetails) {
        this.reasons = reasons;
        this.reasonDetails = reasonDetails;
        // Example: id 4 with a new three-item list gives 4 >= 3, so the selection resets and the
        // dialog is told that none is selected. An id of -1 is never reset, since counts are never
        // negative.
        if (selection.getSelectedId() >= getItemCount()) {
            selection = new SelectionManager(SelectionManager.SelectionMode.SINGLE);
            selectedPosition = -1;
            dispatchSelection();
        }
        // Every row is rebound, so highlights and texts match the new list.
        notifyDataSetChanged();
    }

    private static SelectionManager getSelection() {
        return selection;
    }

    static void notifySelectionChanged() {
        dispatchSelection();
    }

    /**
     * Reports true exactly when the SelectionManager holds an id other than -1, and does nothing
     * until some adapter has set a listener.
     */
    private static void dispatchSelection() {
        if (reasonListener != null)
            reasonListener.onReasonSelectionChanged(selection.getSelectedId() != -1);
    }

    public static class ReasonViewHolder extends RecyclerView.ViewHolder implements SelectionManager.Selectable {
        private AppCompatTextView reasonText;

        public ReasonViewHolder(@NonNull View itemView, CancelReasonSelector cancelReasonSelector,
                CancelDialogView.CancelActionListener cancelActionListener) {
            super(itemView);
            this.reasonText = itemView.findViewById(R.id.reason_text);

            this.reasonText.setOnClickListener((DebounceClickListener) v ->
                    onItemClicked(cancelReasonSelector, v));
        }

        /**
         * The order matters: the old selection is saved and redrawn, the new position is stored
         * and redrawn, and only then is the SelectionManager told.
         */
        private void onItemClicked(CancelReasonSelector cancelReasonSelector, View v) {
            int clickedPosition = getAdapterPosition();
            cancelReasonSelector.setPreviousPosition(cancelReasonSelector.getSelectedPosition());
            cancelReasonSelector.refreshItem(cancelReasonSelector.getPreviousPosition());
            cancelReasonSelector.setSelectedPosition(clickedPosition);
            cancelReasonSelector.refreshItem(cancelReasonSelector.getSelectedPosition());
            getSelection().select(ReasonViewHolder.this, clickedPosition);
        }

        @Override
        public void setSelected2(boolean isSelected) {
            reasonText.setSelected(isSelected);
            notifySelectionChanged();
        }
    }
}
