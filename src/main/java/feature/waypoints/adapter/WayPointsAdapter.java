/*
 * Shows ride stops as a list, one row per LocationData in list order. Each row is a vertical
 * LinearLayout built in code with an address line above a detail line. onBindViewHolder fills the
 * detail from the status when showStatus is set and from the drop time unless isEstimate, and
 * hides the line when both are left out. The list is kept by reference, so later changes to it
 * show only after the caller notifies the adapter.
 */
package feature.waypoints.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.LocationData;

import java.util.List;

/**
 * The stops of a ride in order, one row each: the address and, when shown, the stop's status and
 * the time the ride reached it (for an estimate, no times).
 */
public class WayPointsAdapter extends RecyclerView.Adapter<WayPointsAdapter.StopHolder> {

    private final List<LocationData> points;
    private final boolean editable;
    private final boolean showStatus;
    private final boolean isEstimate;

    public WayPointsAdapter(List<LocationData> points, boolean editable, boolean showStatus, boolean isEstimate) {
        this.points = points;
        this.editable = editable;
        this.showStatus = showStatus;
        this.isEstimate = isEstimate;
    }

    @NonNull
    @Override
    public StopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StopHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull StopHolder holder, int position) {
        LocationData point = points.get(position);
        holder.address.setText(point.mAddress);
        // Example: status S and drop time T give "S · T"; with isEstimate only "S"; with neither,
        // the empty detail is hidden.
        StringBuilder detail = new StringBuilder();
        if (showStatus && point.mStopStatus != null) {
            detail.append(point.mStopStatus);
        }
        if (!isEstimate && point.mDropTime != null) {
            // The separator goes in only when a status is already there.
            if (detail.length() > 0) {
                detail.append(" · ");
            }
            detail.append(point.mDropTime);
        }
        holder.detail.setText(detail);
        holder.detail.setVisibility(detail.length() > 0 ? TextView.VISIBLE : TextView.GONE);
        holder.itemView.setEnabled(editable);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound.
        return points != null ? points.size() : 0;
    }

    static class StopHolder extends RecyclerView.ViewHolder {

        final TextView address;
        final TextView detail;

        StopHolder(LinearLayout row) {
            super(row);
            address = new TextView(row.getContext());
            detail = new TextView(row.getContext());
            row.addView(address);
            row.addView(detail);
        }
    }
}
