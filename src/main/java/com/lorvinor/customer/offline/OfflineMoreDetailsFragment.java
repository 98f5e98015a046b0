/*
 * Shows a fixed offline-details layout whose cross button pops the fragment back stack, closing
 * the fragment when it was added with a back-stack entry.
 */
package com.lorvinor.customer.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

public class OfflineMoreDetailsFragment extends Fragment {
    public static OfflineMoreDetailsFragment newInstance() {
        OfflineMoreDetailsFragment offlineMoreFragment = new OfflineMoreDetailsFragment();
        // Gives the fragment an empty arguments bundle, so getArguments() returns non-null.
        offlineMoreFragment.setArguments(new Bundle());
        return offlineMoreFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offline_more_details, container, false);
        rootView.findViewById(R.id.offline_cross).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OfflineMoreDetailsFragment.this.getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}
