/*
 * Shows rental packages as horizontal cards, each with hour and km text, and reports taps to a
 * PackageListener. setPackages and setSelectedId replace the adapter's state and redraw every row.
 * bind then reads both the list and selectedId to decide each card's highlight and end padding. A
 * tap marks the card selected at once and passes the id and position saved at the last bind to the
 * listener.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;

import yoda.rearch.models.rentals.PackageMetaData;
import yoda.utils.ObjectsUtils;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared case-insensitively with each bound package id to decide which card is highlighted;
     * null highlights none.
     */
    private String selectedId;
    private PackageListener listener;
    /**
     * Held by reference as given to setPackages, not copied; null gives zero rows.
     */
    private ArrayList<PackageMetaData> packages;

    public PackageAdapter(PackageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return packages != null ? packages.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips binding when the list is null or empty.
        if (ObjectsUtils.isNotEmptyList(packages)) {
            PackageMetaData packageMetaData = packages.get(position);
            PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
            packageViewHolder.bind(packageMetaData, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item, parent, false);

        return new PackageViewHolder(view);
    }

    public void setPackages(ArrayList<PackageMetaData> data) {
        this.packages = data;
        notifyDataSetChanged();
    }

    public void setSelectedId(String packageId) {
        this.selectedId = packageId;
        notifyDataSetChanged();
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder {

        int position;
        String packageId;
        AppCompatTextView kmText;
        View rootView;
        FrameLayout packageLayout;
        AppCompatTextView hoursText;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            hoursText = itemView.findViewById(R.id.txt_package_hr);
            kmText = itemView.findViewById(R.id.txt_package_km);
            packageLayout = itemView.findViewById(R.id.package_layout);
            // The lambda reads packageId and position when the tap happens, so it reports
            // whichever item this recycled holder was last bound to.
            itemView.setOnClickListener(v -> onItemClick(itemView, v));
        }

        private void onItemClick(View view, View v) {
            // This selected state lasts only until the next rebind, where it is recomputed from
            // selectedId.
            view.setSelected(true);
            if (listener != null) {
                listener.onPackageClicked(packageId, position);
            }
        }

        public void bind(PackageMetaData packageMetaData, int position) {
            // Only valid items set the id, position, texts, highlight and padding.
            if (packageMetaData.isValid()) {
                packageId = packageMetaData.getPackageId();
                this.position = position;
                hoursText.setText(packageMetaData.getPackageHour());
                kmText.setText(packageMetaData.getPackageKm());

                // Highlight the currently selected package
                if (ObjectsUtils.isNotEmpty(packageId) && packageId.equalsIgnoreCase(selectedId)) {
                    rootView.setSelected(true);
                } else {
                    rootView.setSelected(false);
                }

                // Example: with five packages only position 4 gets dk_margin_16 end padding, and
                // every other card gets dk_margin_0, which also resets a recycled holder that last
                // showed the final card.
                int right = (int) (itemView.getResources().getDimension(R.dimen.dk_margin_0));
                // the last card gets extra end padding
                if (ObjectsUtils.isNotEmptyList(packages) && position == packages.size() - 1) {
                    right = (int) (itemView.getResources().getDimension(R.dimen.dk_margin_16));
                }
                if (packageLayout != null) {
                    packageLayout.setPadding(0, 0, right, 0);
                }
            }
        }
    }

    public interface PackageListener {
        void onPackageClicked(String packageId, int position);

        /**
         * Used by the special-package list, which calls it right after onPackageClicked for the
         * same tap.
         */
        void onSpecialPackageClicked(String packageId, String header, int position);
    }
}
