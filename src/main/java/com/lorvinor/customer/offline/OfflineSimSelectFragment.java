/*
 * Lets the user choose which SIM to use for offline booking. newInstance stores the context and
 * builds SimInfo rows from the device subscriptions. It also saves the subscriptions in the
 * arguments, so onCreateView can rebuild the adapter when it is missing. Clicking a row records
 * the selected SIM and enables Continue. Either button pops the back stack and logs analytics.
 * Continue also passes the selection to the listener, which must be set beforehand through
 * setListener.
 */
package com.lorvinor.customer.offline;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.squareup.phrase.Phrase;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineSimSelectFragment extends Fragment implements View.OnClickListener {
    private Button continueButton;
    /**
     * Set by newInstance and again in onAttach; describe() and the adapter both read it to load
     * strings and inflate rows.
     */
    public Context context;
    private OfflineSimSelectFragment.SimSelectListener listener;
    private TextView offlineSimText;
    private SimAdapter simAdapter;
    private ListView simList;
    private SimInfo selectedSim;

    /**
     * An inner class rather than a static one, so describe() can reach the fragment's context.
     */
    public class SimInfo {
        public String carrierName;
        public String number;
        public int subscriptionId;

        public String describe() {
            // Fills the slot number and carrier name into the offline_sim template; for example,
            // the second subscription yields number "2".
            Phrase formatter = Phrase.from(OfflineSimSelectFragment.this.context.getString(R.string.offline_sim));
            formatter.put("number", this.number);
            formatter.put("carrier_name", this.carrierName);
            return formatter.format().toString();
        }
    }

    public interface SimSelectListener {
        void onSimSelected(SimInfo simInfo);
    }

    public class SimAdapter extends BaseAdapter {
        public List<SimInfo> sims;

        public SimAdapter(Context context, List<SimInfo> sims) {
            this.sims = sims;
        }

        public int getCount() {
            return this.sims.size();
        }

        public Object getItem(int position) {
            return this.sims.get(position);
        }

        /**
         * Every row reports id 0, so clicks are resolved by position only.
         */
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused and only its text is rewritten.
            if (view == null) {
                view = LayoutInflater.from(OfflineSimSelectFragment.this.context).inflate(R.layout.simple_radio_button, viewGroup, false);
            }
            SimInfo simInfo = this.sims.get(i);
            TextView textView = (TextView) view.findViewById(R.id.radio_check_text);
            textView.setText(simInfo.describe());
            return view;
        }
    }

    public static OfflineSimSelectFragment newInstance(Context context, List<SubscriptionInfo> subscriptions) {
        OfflineSimSelectFragment offlineFragment = new OfflineSimSelectFragment();
        offlineFragment.context = context;
        offlineFragment.setSubscriptions(subscriptions);
        Bundle arguments = new Bundle();
        // Kept in the arguments too, so that a fragment the framework re-creates lists them again.
        arguments.putParcelableArrayList("subscriptions", subscriptions == null ? null : new ArrayList<SubscriptionInfo>(subscriptions));
        offlineFragment.setArguments(arguments);
        return offlineFragment;
    }

    public void setSubscriptions(List<SubscriptionInfo> subscriptions) {
        // A list is built only on API 22+ with more than one subscription; otherwise simAdapter is
        // left as it was, null on a fresh fragment, and the list shows nothing.
        if (Build.VERSION.SDK_INT >= 22 && subscriptions != null && subscriptions.size() > 1) {
            List<SimInfo> list = new ArrayList<>();
            int i = 0;
            for (SubscriptionInfo subscription : subscriptions) {
                // Slot numbers are 1-based in iteration order: three subscriptions give "1", "2"
                // and "3".
                int simNumber = i + 1;
                SimInfo info = new SimInfo();
                info.number = String.valueOf(simNumber);
                info.carrierName = subscription.getCarrierName().toString();
                // The subscription id is kept so the listener can act on the chosen SIM.
                info.subscriptionId = subscription.getSubscriptionId();
                list.add(info);
                i = simNumber;
            }
            this.simAdapter = new SimAdapter(this.context, list);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sim_select_layout, container, false);
        this.simList = (ListView) rootView.findViewById(R.id.sim_list);
        // When the framework re-creates the fragment, the adapter is null and is rebuilt from the
        // saved arguments, using the context set in onAttach.
        if (this.simAdapter == null)
            setSubscriptions(getArguments().getParcelableArrayList("subscriptions"));
        this.simList.setAdapter(this.simAdapter);
        this.offlineSimText = (TextView) rootView.findViewById(R.id.offline_sim_text);
        TextView textView = this.offlineSimText;
        Phrase formatter = Phrase.from(this.context.getString(R.string.offline_sim_title));
        // The title shows the customer's phone number with its code, taken from the profile.
        formatter.put("phone", AppComponent.getInstance(this.context).getCustomerProfile().getFormattedPhoneWithCode());
        textView.setText(formatter.format());
        this.simList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes sims directly, because the adapter shows them in list
                // order.
                OfflineSimSelectFragment.this.selectedSim = OfflineSimSelectFragment.this.simAdapter.sims.get(position);
                OfflineSimSelectFragment.this.continueButton.setEnabled(true);
            }
        });
        this.continueButton = (Button) rootView.findViewById(R.id.btn_continue_offline);
        this.continueButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel_offline).setOnClickListener(this);
        return rootView;
    }

    private void trackSimSelection(String ctaSelected, String simSelected) {
        HashMap<String, String> map = new HashMap<>();
        map.put("CTA_selected", ctaSelected);
        // SIM_selected is omitted when empty, so a cancel with no selection logs only the CTA.
        if (StringUtils.isNotEmpty(simSelected)) {
            map.put("SIM_selected", simSelected);
        }
        Analytics.trackEvent("dualsim_popupshown_offline", map);
    }

    public void setListener(SimSelectListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        // The fragment is popped before the button is handled, so either button dismisses it.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        switch (v.getId()) {
            case R.id.btn_cancel_offline:
                trackSimSelection("cancel button", this.selectedSim == null ? "" : this.selectedSim.describe());
                return;
            case R.id.btn_continue_offline:
                // selectedSim is set by a row click, the same action that enables this button.
                trackSimSelection("continue button", this.selectedSim.describe());
                if (this.listener != null) {
                    this.listener.onSimSelected(this.selectedSim);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
