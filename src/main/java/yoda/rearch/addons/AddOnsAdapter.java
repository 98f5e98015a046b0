/*
 * Shows one switch row per add-on package and reports switch changes to a listener that calls the
 * server. Each row binds a package's texts and selected flag. Turning the switch writes the new
 * flag straight into the shared package object, then calls onPackageToggled with the package id
 * and row. togglePackage flips a flag back and rebinds the row. Because bind detaches the switch
 * listener while setting its state, that rebind sends no second callback. Tapping a row opens a
 * details page whose URL, title and request code depend on addOnType.
 */
package yoda.rearch.addons;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.insurance.AddOnPreferencesData;

import java.util.ArrayList;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Keeps a reference to the caller's list rather than a copy, so flag changes made here are visible
 * to whoever owns the list.
 */
public class AddOnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared case-insensitively against "insurance" and "donation" in openDetails; any other
     * value opens details with an empty URL and title.
     */
    private String addOnType;
    private Context context;
    private ArrayList<AddOnPreferencesData> packages;
    private AddOnSelectionListener listener;

    public AddOnsAdapter(Context context, ArrayList<AddOnPreferencesData> packages, AddOnSelectionListener listener, String addOnType) {
        this.context = context;
        this.packages = packages;
        this.listener = listener;
        this.addOnType = addOnType;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AddOnViewHolder addOnViewHolder = (AddOnViewHolder) holder;
        addOnViewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addons_details_item, parent, false);
        return new AddOnViewHolder(view);
    }

    /**
     * Flips the selected flag and rebinds the row so the switch shows the new state; the fragment
     * calls this to undo a toggle whose server update failed. The rebind does not re-enter
     * checkListener, since bind clears it before calling setChecked.
     */
    public void togglePackage(int position) {
        packages.get(position).toogleSelected = !packages.get(position).toogleSelected;
        notifyItemChanged(position);
    }

    public interface AddOnSelectionListener {
        void onPackageToggled(long packageId, boolean toggled, int position);
    }

    private class AddOnViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reads the row index when the switch changes rather than capturing it at bind time, so
         * the index matches the row's current place in the adapter.
         */
        private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean toogleSelected) {
                int position = getAdapterPosition();
                packages.get(position).toogleSelected = toogleSelected;
                listener.onPackageToggled(packages.get(position).packageId, toogleSelected, position);
            }
        };
        private View container;
        private TextView ctaView, subTitleView, titleView;
        private View divider;
        private SwitchCompat switchView;

        public AddOnViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.parent_addons);
            titleView = itemView.findViewById(com.razorpay.R.id.title);
            subTitleView = itemView.findViewById(R.id.sub_title);
            ctaView = itemView.findViewById(R.id.cta_title);
            ctaView.setPaintFlags(ctaView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            switchView = itemView.findViewById(R.id.addons_switch);
            divider = itemView.findViewById(R.id.addons_divider);
        }

        private void openDetails(AddOnPreferencesData data, View view) {
            // Request code starts at 116 and becomes 117 only for donation; insurance and unknown
            // types keep 116.
            int reqCode = 116;
            String title = "";
            String url = "";
            if ("insurance".equalsIgnoreCase(addOnType)) {
                url = AddOnSelfServeHandler.getInsuranceUrl();
                title = "Benefit Details";
            } else if ("donation".equalsIgnoreCase(addOnType)) {
                url = AddOnSelfServeHandler.getDonationUrl();
                title = "Donation Details";
                reqCode = 117;
            }
            AddOnSelfServeHandler.Builder builder = new AddOnSelfServeHandler
                    .Builder()
                    .setContext(context)
                    .setPackageIdLong(data.packageId)
                    .setToggleState(String.valueOf(data.toogleSelected))
                    .setCarCategory(String.valueOf(false))
                    .setConsentStatus("user_profile")
                    .setUrl(url)
                    .setTitle(title);

            builder.build().open(reqCode);
        }

        /**
         * Also resets the row's click handler with the data for this position, so a recycled row
         * opens details for the package it now shows.
         */
        public void bind(int position) {
            AddOnPreferencesData data = packages.get(position);
            titleView.setText(data.preferenceText);
            ctaView.setText(data.benefitsText);
            container.setOnClickListener(new DebounceClickListener() {
                @Override
                public void deBounceOnClick(View view) {
                    openDetails(data, view);
                }
            });
            // detach the listener so that restoring the state does not trigger a consent update
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(data.toogleSelected);
            switchView.setOnCheckedChangeListener(checkListener);
            // Hides the divider only under the last row: with 3 packages, position 2 gets GONE
            // while 0 and 1 get VISIBLE. The else branch is needed because recycled views keep
            // their old visibility.
            if (position == packages.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

}
