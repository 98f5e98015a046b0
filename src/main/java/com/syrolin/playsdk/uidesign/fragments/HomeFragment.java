/*
 * Shows the rider's name, the driver's name and the ETA, plus buttons for music, videos and radio.
 * The texts come from the fragment's arguments when the view is made, and updateRideInfo can
 * replace them later. refresh refills them from the arguments only while the ETA text is empty.
 * The Music and Video buttons set the SDK's category and then ask the PlayActivity for its list,
 * and the radio button asks it for the FM list with null.
 */
package com.syrolin.playsdk.uidesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.R;
import com.syrolin.playsdk.uidesign.PlayActivity;

/**
 * The player screen's home page: the rider's greeting, the driver and the time to the destination, and the way
 * to the cab's music, videos and radio.
 */
public class HomeFragment extends Fragment {

    /**
     * These three views stay null until onCreateView runs, which updateRideInfo checks through
     * etaText.
     */
    private TextView customerText;
    private TextView driverText;
    private TextView etaText;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_fragment_home, container, false);
        customerText = (TextView) view.findViewById(R.id.play_customer_text);
        driverText = (TextView) view.findViewById(R.id.play_driver_text);
        etaText = (TextView) view.findViewById(R.id.play_eta_text);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives an empty string, so every view gets a text.
            updateRideInfo(args.getString("RIDE_ETA", ""), args.getString("DRIVER_NAME", ""), args.getString("CUSTOMER_NAME", ""));
        }
        view.findViewById(R.id.play_music_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is set in the SDK before the activity is asked to show the list.
                openPlayList("Music");
            }
        });
        view.findViewById(R.id.play_videos_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayList("Video");
            }
        });
        view.findViewById(R.id.play_radio_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a PlayActivity host acts on these taps; with any other host, a tap does
                // nothing.
                if (getActivity() instanceof PlayActivity) {
                    ((PlayActivity) getActivity()).showFmPlayList(null);
                }
            }
        });
        return view;
    }

    private void openPlayList(String category) {
        PlaySdk.getInstance().setCategory(category);
        if (getActivity() instanceof PlayActivity) {
            ((PlayActivity) getActivity()).showPlayList();
        }
    }

    public void updateRideInfo(String eta, String driver, String customer) {
        // A call made before the view exists is dropped; only etaText is checked because all three
        // views are set together.
        if (etaText == null) {
            return;
        }
        etaText.setText(eta);
        driverText.setText(driver);
        customerText.setText(customer);
    }

    /** The cab's connection changed: the greeting is shown again from what the screen was given. */
    public void refresh() {
        Bundle args = getArguments();
        // A non-empty ETA from updateRideInfo is kept, while an empty one lets the argument values
        // come back.
        if (args != null && etaText != null && etaText.getText().length() == 0) {
            updateRideInfo(args.getString("RIDE_ETA", ""), args.getString("DRIVER_NAME", ""), args.getString("CUSTOMER_NAME", ""));
        }
    }
}
