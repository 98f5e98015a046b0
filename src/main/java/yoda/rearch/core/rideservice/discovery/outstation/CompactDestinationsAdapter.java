/*
 * Backs a vertical list of at most three destination names, each followed by a divider except the
 * last, and reports row taps to a DestinationClickListener by adapter position. The rows shown are
 * the first three items of the caller's list, so a tapped position is also a valid index into that
 * full list.
 */
package yoda.rearch.core.rideservice.discovery.outstation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.rearch.models.outstation.DestinationItemModel;
import yoda.utils.ObjectsUtils;

public class CompactDestinationsAdapter extends RecyclerView.Adapter<CompactDestinationsAdapter.CompactDestinationViewHolder> {

    /**
     * Prefix of the caller's list, so row i here is item i of that list.
     */
    private List<DestinationItemModel> destinations;
    private DestinationClickListener listener;

    /**
     * The list must be non-null because subList is called on it. For 5 items the adapter keeps
     * items 0 to 2, and for 2 items it keeps both.
     */
    public CompactDestinationsAdapter(List<DestinationItemModel> destinations, DestinationClickListener listener) {
        // Shows at most the first three destinations
        this.destinations = destinations.subList(0, Math.min(3, destinations.size()));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return destinations == null ? 0 : destinations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CompactDestinationViewHolder holder, int position) {
        DestinationItemModel destinationItemModel = destinations.get(position);
        if(ObjectsUtils.isNonNull(destinationItemModel) && destinationItemModel.isValid()) {
            holder.name.setText(destinationItemModel.name);
            // Hides the divider on the last row only. With three rows, position 2 gets GONE and
            // positions 0 and 1 get VISIBLE.
            holder.divider.setVisibility(position == getItemCount()-1 ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public CompactDestinationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_outstation_popular_destination_template_two, parent, false);
        return new CompactDestinationViewHolder(inflate);
    }

    public class CompactDestinationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView name;
        public View divider;

        public CompactDestinationViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.place_name);
            divider = itemView.findViewById(com.razorpay.R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(ObjectsUtils.isNonNull(listener))
                listener.onDestinationClick(getAdapterPosition());
        }
    }

}
