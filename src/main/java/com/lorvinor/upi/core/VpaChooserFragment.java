/*
 * Builds its list in code from the map passed to newInstance: a header, then one text row per UPI
 * ID. The choice leaves through the default EventBus, so whoever listens for VpaSelectedEvent
 * decides what happens next; the fragment itself stays open.
 */
package com.lorvinor.upi.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.upi.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Lists the user's UPI IDs to pay from; a tap posts the chosen one as a VpaSelectedEvent.
 */
public class VpaChooserFragment extends Fragment {
    public static final String TAG = "VpaChooserFragment";

    /** The UPI IDs to offer, keyed by address (the values are their instrument ids). */
    public static VpaChooserFragment newInstance(HashMap<String, String> vpaInstruments) {
        VpaChooserFragment fragment = new VpaChooserFragment();
        Bundle args = new Bundle();
        // Stored as Serializable in the arguments, so the map comes back when the system recreates
        // the fragment.
        args.putSerializable("vpas", vpaInstruments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(getContext());
        header.setText(R.string.select_upi_id);
        list.addView(header);
        HashMap<?, ?> vpas = (HashMap<?, ?>) requireArguments().getSerializable("vpas");
        // Only the keys become rows; the instrument ids in the values are not read here, and
        // HashMap gives the rows no fixed order.
        for (Object vpa : vpas.keySet()) {
            TextView row = new TextView(getContext());
            row.setText(String.valueOf(vpa));
            // The 24 here is raw pixels, not dp.
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(v -> EventBus.getDefault().post(new VpaSelectedEvent(String.valueOf(vpa))));
            list.addView(row);
        }
        return list;
    }
}
