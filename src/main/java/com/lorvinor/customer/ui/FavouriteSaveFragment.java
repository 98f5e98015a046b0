/*
 * Saves the pickup place as a favourite. newInstance puts the ride's details into the arguments,
 * and onCreateView reads them back. It then builds the layout in code: the pickup address, the
 * drop address when present, a one-line name field and a done button. The button writes the
 * favourite through the repository and finishes the host activity.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

import yoda.rearch.core.rideservice.favourite.FavouriteRepository;
import yoda.rearch.models.Favourite;

/**
 * Last step of saving a favourite: shows the pickup (and drop) address, takes a name and saves the
 * pickup place as a favourite through {@link FavouriteRepository}, then closes the flow.
 */
public class FavouriteSaveFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreateView; both sides must use the same names.
     */
    private static final String ARG_LAST_RIDE_TIME = "last_ride_time";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PICKUP_ADDRESS = "pickup_address";
    private static final String ARG_DEST_ADDRESS = "dest_address";
    private static final String ARG_PICKUP_LAT = "pickup_lat";
    private static final String ARG_PICKUP_LNG = "pickup_lng";

    /**
     * The values go into the arguments bundle rather than fields because the bundle survives the
     * fragment being recreated.
     */
    public static FavouriteSaveFragment newInstance(long lastRideTime, String category, String pickupAddress,
                                                    String destAddress, double pickupLat, double pickupLng) {
        FavouriteSaveFragment fragment = new FavouriteSaveFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_LAST_RIDE_TIME, lastRideTime);
        arguments.putString(ARG_CATEGORY, category);
        arguments.putString(ARG_PICKUP_ADDRESS, pickupAddress);
        arguments.putString(ARG_DEST_ADDRESS, destAddress);
        arguments.putDouble(ARG_PICKUP_LAT, pickupLat);
        arguments.putDouble(ARG_PICKUP_LNG, pickupLng);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guards a fragment made without newInstance; with an empty bundle the addresses read as
        // null and the coordinates as 0.0.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        final String pickupAddress = arguments.getString(ARG_PICKUP_ADDRESS);
        final String destAddress = arguments.getString(ARG_DEST_ADDRESS);
        final double pickupLat = arguments.getDouble(ARG_PICKUP_LAT);
        final double pickupLng = arguments.getDouble(ARG_PICKUP_LNG);

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView pickupView = new TextView(inflater.getContext());
        pickupView.setText(pickupAddress);
        root.addView(pickupView);
        // The drop address view is added only when the destination is non-empty, so a favourite
        // without a drop shows just the pickup.
        if (!TextUtils.isEmpty(destAddress)) {
            TextView dropView = new TextView(inflater.getContext());
            dropView.setText(destAddress);
            root.addView(dropView);
        }

        final EditText nameView = new EditText(inflater.getContext());
        nameView.setSingleLine(true);
        root.addView(nameView);

        Button saveButton = new Button(inflater.getContext());
        saveButton.setText(R.string.done);
        // The favourite takes only the pickup address and coordinates; the drop is shown but not
        // saved.
        saveButton.setOnClickListener(v -> {
            Favourite favourite = new Favourite();
            String name = nameView.getText().toString();
            // An empty name falls back to the "other" string, and the type is always that same
            // string in upper case.
            favourite.setName(TextUtils.isEmpty(name) ? getString(R.string.other) : name);
            favourite.setType(getString(R.string.other).toUpperCase());
            favourite.setAddress(pickupAddress);
            favourite.setLat(pickupLat);
            favourite.setLng(pickupLng);
            new FavouriteRepository().addOrEditFavourite(favourite);
            // The host activity closes once the save has been asked for, which ends the flow; the
            // null check covers a fragment already detached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        root.addView(saveButton);
        return root;
    }
}
