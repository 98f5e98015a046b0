/*
 * Lists special rental packages vertically, each card showing a header, sub-header and an image
 * loaded by Glide, with a separator under every card but the last. setItems copies the given items
 * into the adapter's own list and redraws. bind stores each row's id, header and position so a tap
 * can report them. A tap sends two callbacks to the shared PackageListener, first onPackageClicked
 * and then onSpecialPackageClicked.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;

import java.util.ArrayList;

import yoda.rearch.models.rentals.SpecialPackageItem;
import yoda.utils.ObjectsUtils;

public class SpecialPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and created on the first setItems; null or empty gives zero rows.
     */
    private ArrayList<SpecialPackageItem> items;
    private PackageAdapter.PackageListener listener;

    public SpecialPackageAdapter(PackageAdapter.PackageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ObjectsUtils.isNotEmptyList(items) ? items.size() : 0;
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to data do not
     * show; data must not be null, since ArrayList.addAll throws NullPointerException on null.
     */
    public void setItems(ArrayList<SpecialPackageItem> data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (ObjectsUtils.isNotEmptyList(items)) {
            SpecialPackageItem data = items.get(position);
            SpecialPackageViewHolder specialPackageViewHolder = (SpecialPackageViewHolder) holder;
            specialPackageViewHolder.bind(data, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_package_card_template, parent, false);

        return new SpecialPackageViewHolder(view);
    }

    private class SpecialPackageViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private View separator;
        private AppCompatTextView titleView;
        private AppCompatTextView descriptionView;
        private AppCompatImageView imageView;

        private String packageId;
        private String header;
        int position;

        public SpecialPackageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = itemView.findViewById(com.razorpay.R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            imageView = itemView.findViewById(com.razorpay.R.id.image);
            separator = itemView.findViewById(R.id.separator);
            // The lambda reads the fields when the tap happens, so it reports the item this
            // recycled holder was last bound to.
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            if (listener != null) {
                // The fragment relies on this order: onPackageClicked records the id and
                // navigates, then onSpecialPackageClicked records the header. Both fire even for
                // an empty id; the fragment's onPackageClicked ignores empty ids, but its special
                // callback does not.
                listener.onPackageClicked(packageId, position);
                listener.onSpecialPackageClicked(packageId, header, position);
            }
        }

        public void bind(SpecialPackageItem data, int position) {
            packageId = data.getPackageId();
            this.position = position;
            header = data.getHeader();
            titleView.setText(data.getHeader());
            descriptionView.setText(data.getSubHeader());
            RequestOptions requestOptions =
                    new RequestOptions()
                            .placeholder(R.drawable.ic_placeholder_medium)
                            .error(R.drawable.ic_placeholder_medium);
            // The load is tied to the row view, and the placeholder shows while loading and when
            // the image fails.
            Glide.with(rootView)
                    .load(data.getImgUrl())
                    .apply(requestOptions)
                    .into(imageView);

            // Example: with three items, position 2 gives 2 + 1 == 3, so only the last card hides
            // its separator; the else branch shows it again on recycled rows.
            if (position + 1 == getItemCount()) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
        }
    }
}
