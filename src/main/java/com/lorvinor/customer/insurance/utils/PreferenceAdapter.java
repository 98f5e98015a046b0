/*
 * Binds add-on preferences into rows inflated from new_insurance_preference_item, each with two
 * texts, a switch and a separator. bind fills a row, makes only the benefits text open insurance
 * or donation details through AddOnSelfServeHandler, and restores the switch state. A user toggle
 * writes the new flag into the shared list item, then calls ToggleListener.onToggle with the
 * package id and position. toggleItem inverts an item and rebinds it, for example after a failed
 * save.
 */
package com.lorvinor.customer.insurance.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.UserProfileAnalytics;
import com.lorvinor.customer.model.insurance.AddOnPreferencesData;

import java.util.ArrayList;

public class PreferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Held by reference, not copied, so switch changes write into the caller's items.
     */
    private ArrayList<AddOnPreferencesData> preferences;

    private ToggleListener listener;

    private UserProfileAnalytics analytics;

    private String addOnType;

    /**
     * Called after the item's flag has already changed; the position is the one to pass back to
     * toggleItem.
     */
    public interface ToggleListener {
        void onToggle(long packageId, boolean isSelected, int position);
    }

    public PreferenceAdapter(Context _context, ArrayList<AddOnPreferencesData> _preferences,
                             ToggleListener _listener, UserProfileAnalytics analytics, String addOnType) {
        this.context = _context;
        this.preferences = _preferences;
        this.listener = _listener;
        this.analytics = analytics;
        this.addOnType = addOnType;
    }

    private class PreferenceViewHolder extends RecyclerView.ViewHolder {

        private TextView preferenceText;

        private TextView benefitsText;

        private SwitchCompat toggleSwitch;

        View separator;

        public PreferenceViewHolder(View view) {
            super(view);
            preferenceText = (TextView) view.findViewById(R.id.preference_text_view);
            benefitsText = (TextView) view.findViewById(R.id.benefit_text_view);
            toggleSwitch = (SwitchCompat) view.findViewById(R.id.ride_insurance_switch);
            separator = view.findViewById(R.id.separator_bottom);
        }

        /**
         * The click listener captures this item and reads its flag at click time.
         */
        public void bind(int pos) {
            final AddOnPreferencesData preference = preferences.get(pos);

            preferenceText.setText(preference.preferenceText);
            benefitsText.setText(preference.benefitsText);

            // Only the benefits text opens details here; taps elsewhere on the row do nothing.
            benefitsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Falls back to code 116 with an empty URL and title when the type is neither
                    // insurance nor donation; donation switches to 117 and its own page.
                    int requestCode = 116;
                    String url = "";
                    String title = "";
                    if ("insurance".equalsIgnoreCase(addOnType)) {
                        getAnalytics().trackViewBenefitsClicked(preference.toogleSelected);
                        requestCode = 116;
                        url = AddOnSelfServeHandler.getInsuranceUrl();
                        title = "Benefit Details";
                    } else if ("donation".equalsIgnoreCase(addOnType)) {
                        getAnalytics().trackViewDonationsDetailsClicked();
                        requestCode = 117;
                        url = AddOnSelfServeHandler.getDonationUrl();
                        title = "Donation Details";
                    }
                    // Consent status is the flag as "true" or "false", editable consent is always
                    // "false", and toggle state user_profile becomes the session params' source.
                    new AddOnSelfServeHandler.Builder()
                            .setContext(getContext())
                            .setPackageIdLong(preference.packageId)
                            .setConsentStatus(String.valueOf(preference.toogleSelected))
                            .setShowEditableConsent(String.valueOf(false))
                            .setToggleState("user_profile")
                            .setUrl(url)
                            .setTitle(title)
                            .build()
                            .open(requestCode);
                }
            });

            // Detach the listener while restoring state so a recycled view does not report a toggle
            toggleSwitch.setOnCheckedChangeListener(null);
            toggleSwitch.setChecked(preference.toogleSelected);
            toggleSwitch.setOnCheckedChangeListener(toggleListener);

            // Example: with 2 items, row 0 shows the separator and row 1 hides it.
            if (pos == getPreferences().size() - 1)
                separator.setVisibility(View.GONE);
            else
                separator.setVisibility(View.VISIBLE);
        }

        /**
         * Takes the holder's adapter position at change time, so the flag is written to whichever
         * item the row shows now.
         */
        private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = getAdapterPosition();
                getPreferences().get(position).toogleSelected = isChecked;
                getListener().onToggle(getPreferences().get(position).packageId, isChecked, position);
            }
        };
    }

    ArrayList<AddOnPreferencesData> getPreferences() {
        return preferences;
    }

    ToggleListener getListener() {
        return listener;
    }

    Context getContext() {
        return context;
    }

    UserProfileAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int i) {
        // Holders all come from onCreateViewHolder, so the cast holds.
        PreferenceViewHolder holder = (PreferenceViewHolder) t;
        holder.bind(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_insurance_preference_item, viewGroup, false);
        return new PreferenceViewHolder(view);
    }

    /**
     * The rebind runs bind, which mutes the switch listener during setChecked, so reverting does
     * not raise onToggle again.
     */
    public void toggleItem(int position) {
        preferences.get(position).toogleSelected = !preferences.get(position).toogleSelected;
        notifyItemChanged(position);
    }
}
