/*
 * Backs a horizontal row of image cards for every destination in the list it is given, loading
 * each image with Glide and reporting taps to a DestinationClickListener by adapter position.
 * Unlike the compact adapter, it keeps the whole list, so positions map one to one onto the
 * caller's list.
 */
package yoda.rearch.core.rideservice.discovery.outstation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;

import java.util.List;

import yoda.rearch.models.outstation.DestinationItemModel;
import yoda.utils.ObjectsUtils;

public class PopularDestinationsAdapter extends RecyclerView.Adapter<PopularDestinationsAdapter.PopularDestinationViewHolder> {

    /**
     * Used for the Glide loads in onBindViewHolder.
     */
    private Context context;
    private List<DestinationItemModel> destinations;
    private DestinationClickListener listener;

    public PopularDestinationsAdapter(Context context, List<DestinationItemModel> destinations, DestinationClickListener listener) {
        this.context = context;
        // Kept as passed, with no cap on length; a null list shows no rows.
        this.destinations = destinations;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return destinations == null ? 0 : destinations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PopularDestinationViewHolder holder, int position) {
        DestinationItemModel destinationItemModel = destinations.get(position);
        if(ObjectsUtils.isNonNull(destinationItemModel) && destinationItemModel.isValid()) {
            holder.name.setText(destinationItemModel.name);
            // The two apply calls combine their options: a small placeholder shows while loading,
            // and corners are rounded with a radius of 10 pixels.
            Glide.with(context)
                    .load(destinationItemModel.imageUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                    .apply(new RequestOptions().transform(new RoundedCorners(10)))
                    .into(holder.image);
        }
    }

    @NonNull
    @Override
    public PopularDestinationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_outstation_popular_destination_item, parent, false);
        return new PopularDestinationViewHolder(inflate);
    }

    public class PopularDestinationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView image;
        public AppCompatTextView name;

        public PopularDestinationViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.place_image);
            name = itemView.findViewById(R.id.place_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's adapter position, which the listener uses to look up the
            // destination.
            if(ObjectsUtils.isNonNull(listener))
                listener.onDestinationClick(getAdapterPosition());
        }
    }

}
