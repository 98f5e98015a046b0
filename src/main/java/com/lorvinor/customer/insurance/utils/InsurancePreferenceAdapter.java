/*
 * Binds add-on preference items to rows containing two texts, a switch and a separator, and
 * reports switch changes to a ToggleListener. bind fills one row, makes the whole preference
 * layout open insurance or donation details through AddOnSelfServeHandler, and restores the switch
 * state. A user toggle updates the item in the shared list, then calls onToggle with its package
 * id and position. toggleItem lets the listener flip an item back and rebind its row.
 */
package com.lorvinor.customer.insurance.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.UserProfileAnalytics;
import com.lorvinor.customer.model.insurance.AddOnPreferencesData;

import java.util.ArrayList;

public class InsurancePreferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * The caller's own list is stored without copying, so flag changes made here are visible to
     * the caller.
     */
    private ArrayList<AddOnPreferencesData> preferences;

    private ToggleListener listener;

    private UserProfileAnalytics analytics;

    private String addOnType;

    /**
     * Called after the item's flag is already updated; the position can be passed back to
     * toggleItem.
     */
    public interface ToggleListener {
        void onToggle(long packageId, boolean isSelected, int position);
    }

    public InsurancePreferenceAdapter(Context _context, ArrayList<AddOnPreferencesData> _preferences,
                                      ToggleListener _listener, UserProfileAnalytics analytics, String addOnType) {
        this.context = _context;
        this.preferences = _preferences;
        this.listener = _listener;
        this.analytics = analytics;
        this.addOnType = addOnType;
    }

    private class InsuranceViewHolder extends RecyclerView.ViewHolder {

        private TextView preferenceText;

        private TextView benefitsText;

        private RelativeLayout preferenceLayout;

        private SwitchCompat toggleSwitch;

        View separator;

        public InsuranceViewHolder(View view) {
            super(view);
            preferenceText = (TextView) view.findViewById(R.id.preference_text_view);
            benefitsText = (TextView) view.findViewById(R.id.benefit_text_view);
            preferenceLayout = (RelativeLayout) view.findViewById(R.id.preference_layout);
            toggleSwitch = (SwitchCompat) view.findViewById(R.id.ride_insurance_switch);
            separator = view.findViewById(R.id.separator_bottom);
        }

        /**
         * The click listener captures this item, so it reads the flag as it is at click time, not
         * at bind time.
         */
        public void bind(int pos) {
            final AddOnPreferencesData preference = preferences.get(pos);

            preferenceText.setText(preference.preferenceText);
            benefitsText.setText(preference.benefitsText);

            preferenceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types other than insurance or donation keep request code 116, an empty URL
                    // and an empty title. Insurance uses 116 and the insurance page; donation uses
                    // 117 and the donation page.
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
                    // The current flag is sent as the string "true" or "false", editable consent
                    // is fixed to "false", and toggle state is user_profile, which becomes source
                    // in the session params.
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

            // Only the last row hides its separator; with 3 items, rows 0 and 1 show it and row 2
            // hides it.
            if (pos == getPreferences().size() - 1)
                separator.setVisibility(View.GONE);
            else
                separator.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the holder's adapter position when the switch changes rather than the bound pos,
         * so the position matches the row at that moment.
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
        InsuranceViewHolder holder = (InsuranceViewHolder) t;
        holder.bind(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.insurance_preference_item, viewGroup, false);
        return new InsuranceViewHolder(view);
    }

    /**
     * Inverts the stored flag and rebinds the row. bind detaches the switch listener before
     * setChecked, so this flip does not call onToggle or send another request.
     */
    public void toggleItem(int position) {
        preferences.get(position).toogleSelected = !preferences.get(position).toogleSelected;
        notifyItemChanged(position);
    }
}
