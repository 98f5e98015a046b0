/*
 * One tab of the pass picker. It holds a package group handed over by setPackages and shows its
 * packages in a RecyclerView, with the matching package preselected. It also reports the selected
 * package, the group header and whether an offer icon exists. setPackages must run before
 * onCreateView, since the list and adapter are built only from these fields. Only the pager index
 * is stored in the arguments.
 */
package com.lorvinor.customer.olapass.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.olapass.ui.adapter.PackageListAdapter;

import java.util.List;

import yoda.model.olapass.IconUrlDetails;
import yoda.utils.StringUtils;

public class ChooseOlaPassListFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<PackageDetails> packages;
    private String title;
    private String selectedPackageId;
    private PackageListAdapter adapter;
    private IconUrlDetails offerIconDetails;

    public static ChooseOlaPassListFragment newInstance(int index) {
        ChooseOlaPassListFragment fragment = new ChooseOlaPassListFragment();
        Bundle args = new Bundle();
        args.putInt("pager_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public PackageDetails getSelectedPackage() {
        // The adapter's selected position is one higher than the list index. For example, a
        // selected position of 3 returns packages.get(2). The adapter exists only if a non-empty
        // package list was set before the view was created.
        return packages.get(adapter.getSelectedPosition() - 1);
    }

    public boolean hasOfferStrip() {
        // True whenever offer icon details were supplied, whatever they contain.
        if (StringUtils.isNotNull(offerIconDetails)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("pager_index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_choose_ola_pass_list, container, false);
        recyclerView = root.findViewById(R.id.pass_list);
        // With a null or empty package list, no adapter or layout manager is set, and the list
        // stays empty.
        if (packages != null && packages.size() > 0) {
            int position = 0;
            for (int i = 0; i < packages.size(); i++) {
                // Package ids are compared case-insensitively and the first match wins. With no
                // match, or no selected id, the first package (index 0) is preselected.
                if (selectedPackageId != null && selectedPackageId.equalsIgnoreCase(packages.get(i).packageId)) {
                    position = i;
                    break;
                }
            }
            adapter = new PackageListAdapter(getContext(), packages, offerIconDetails, selectedPackageId, position);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
        return root;
    }

    /**
     * Stores the caller's list by reference. The title is the group header, which the pager uses
     * as the tab label.
     */
    public void setPackages(List<PackageDetails> packages, IconUrlDetails iconUrlDetails, String selectedPackage, String title) {
        this.packages = packages;
        this.selectedPackageId = selectedPackage;
        this.title = title;
        this.offerIconDetails = iconUrlDetails;
    }
}
