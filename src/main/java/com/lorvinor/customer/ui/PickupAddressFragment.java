/*
 * Builds a vertical layout in code that holds the pickup address and a done button, with the
 * address and point read from the arguments that newInstance stored. Both taps hand off to the
 * host FavouritesActivity and do nothing under any other host.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

/**
 * First step of saving a favourite: shows the pickup address. Tapping the address opens the
 * location picker; the button goes on to the save screen with this address.
 */
public class PickupAddressFragment extends Fragment {

    private static final String ARG_ADDRESS = "address";
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";

    /**
     * Keeping the values in the arguments bundle lets them come back when the system recreates the
     * fragment.
     */
    public static PickupAddressFragment newInstance(String pickupAddress, double latitude, double longitude) {
        PickupAddressFragment fragment = new PickupAddressFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ADDRESS, pickupAddress);
        arguments.putDouble(ARG_LATITUDE, latitude);
        arguments.putDouble(ARG_LONGITUDE, longitude);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty bundle stands in, so the address reads as null and both
        // coordinates read as 0.0.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        final String address = arguments.getString(ARG_ADDRESS);
        final double latitude = arguments.getDouble(ARG_LATITUDE);
        final double longitude = arguments.getDouble(ARG_LONGITUDE);

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView addressView = new TextView(inflater.getContext());
        addressView.setText(address);
        addressView.setHint(R.string.fav_pickup_hint);
        // Opens the picker at the point this screen was given.
        addressView.setOnClickListener(v -> {
            if (getActivity() instanceof FavouritesActivity) {
                ((FavouritesActivity) getActivity()).showLocationPicker(latitude, longitude);
            }
        });
        root.addView(addressView);

        Button nextButton = new Button(inflater.getContext());
        nextButton.setText(R.string.done);
        // The ride time and drop address come from FavouritesActivity's static fields as they are
        // at tap time, while the pickup address and point are the ones captured when this view was
        // built.
        nextButton.setOnClickListener(v -> {
            if (getActivity() instanceof FavouritesActivity) {
                ((FavouritesActivity) getActivity()).showFavouriteFragment(FavouritesActivity.lastRideTime,
                        null, address, FavouritesActivity.dropAddress, latitude, longitude);
            }
        });
        root.addView(nextButton);
        return root;
    }
}
