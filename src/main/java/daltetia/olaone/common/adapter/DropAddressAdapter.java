package daltetia.olaone.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import daltetia.search.WayPoint;

/**
 * The stops already reached, shown read-only above the drop stops. The last row is drawn as
 * leading on to the next stop when drop stops follow and the first of them is filled.
 */
public class DropAddressAdapter extends RecyclerView.Adapter<DropAddressAdapter.AddressViewHolder> {

    private final List<WayPoint> reachedStops;
    private final boolean hasDropStops;
    private boolean firstStopFilled;

    public DropAddressAdapter(List<WayPoint> reachedStops, boolean hasDropStops) {
        this.reachedStops = reachedStops;
        this.hasDropStops = hasDropStops;
    }

    public void setFirstStopFilled(boolean firstStopFilled) {
        this.firstStopFilled = firstStopFilled;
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
        WayPoint stop = reachedStops.get(position);
        holder.address.setText(stop.address);
        boolean last = position == getItemCount() - 1;
        // Reached stops are dimmed, except the last one when the ride goes on to a filled stop.
        holder.address.setAlpha(last && hasDropStops && firstStopFilled ? 1f : 0.5f);
        holder.address.setEnabled(false);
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
