package yoda.waypoints.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.LocationData;

import java.util.List;

/**
 * The stops already reached, shown read-only above the stops still to come. The last row is drawn
 * as leading on to the next stop while pending stops follow (setHasPendingStops).
 */
public class DropAddressAdapter extends RecyclerView.Adapter<DropAddressAdapter.AddressViewHolder> {

    private final List<LocationData> reachedStops;
    private boolean hasPendingStops;
    private final boolean editable;
    private final boolean selectable;

    /**
     * @param editable   rows take input (the way point screen passes false: reached stops are fixed)
     * @param selectable rows react to taps (false on the way point screen)
     */
    public DropAddressAdapter(List<LocationData> reachedStops, boolean hasPendingStops, boolean editable,
                              boolean selectable) {
        this.reachedStops = reachedStops;
        this.hasPendingStops = hasPendingStops;
        this.editable = editable;
        this.selectable = selectable;
    }

    public void setHasPendingStops(boolean hasPendingStops) {
        this.hasPendingStops = hasPendingStops;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView address = new TextView(parent.getContext());
        address.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AddressViewHolder(address);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        LocationData stop = reachedStops.get(position);
        holder.address.setText(stop.getAddress());
        boolean last = position == getItemCount() - 1;
        // Reached stops are dimmed, except the last one while the ride goes on to a pending stop.
        holder.address.setAlpha(last && hasPendingStops ? 1f : 0.5f);
        holder.address.setEnabled(editable);
        holder.address.setClickable(selectable);
    }

    @Override
    public int getItemCount() {
        return reachedStops != null ? reachedStops.size() : 0;
    }

    static class AddressViewHolder extends RecyclerView.ViewHolder {
        final TextView address;

        AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            this.address = (TextView) itemView;
        }
    }
}
