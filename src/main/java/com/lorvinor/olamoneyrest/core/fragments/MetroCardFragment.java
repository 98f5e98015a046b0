/*
 * Shows a metro card help screen whose header image depends on the "provider_name" argument. It
 * falls back to the Mumbai biller id when no name is given, and to a default image when MetroEnum
 * has no icon. Toolbar navigation triggers the activity's back press.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.enums.MetroEnum;

public class MetroCardFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_metro_card, container, false);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        ImageView headerView = view.findViewById(ViewIds.header_image);
        String providerName = null;
        if (getArguments() != null)
            providerName = getArguments().getString("provider_name");
        // A missing argument and a missing bundle both end up on the Mumbai provider.
        if (providerName == null) providerName = MetroEnum.MUMBAI.getBillerId();
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        int headerImage = MetroEnum.getHelpIconResId(providerName);
        // A result of 0 or less means no icon is known for the provider, so the default help image
        // is used.
        if(headerImage > 0) {
            headerView.setImageResource(headerImage);
        } else {
            headerView.setImageResource(ResourceIdTable.metro_help_default);
        }
        return view;
    }

    private void onNavigateUp(View backView) {
        // If the fragment is detached, the toolbar's navigation tap does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
