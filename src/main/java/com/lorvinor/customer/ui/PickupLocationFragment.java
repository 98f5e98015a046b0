/*
 * Shows one single-line text field whose keyboard action is Done, with its hint and starting point
 * read from the arguments that PickupLocationBuilder filled. On Done the typed text becomes the
 * pickup address for the host FavouritesActivity's save screen, along with the given point and the
 * activity's static ride time and drop address.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Location picker of the favourite flow: the user types the pickup place around the given point;
 * on "done" the flow goes on to the save screen with it. Made through {@link PickupLocationBuilder}.
 */
public class PickupLocationFragment extends Fragment {

    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";
    private static final String ARG_HINT = "hint";
    private static final String ARG_DATA = "data";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty bundle stands in, so both coordinates read as 0.0 and the
        // hint is null.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        final double latitude = arguments.getDouble(ARG_LATITUDE);
        final double longitude = arguments.getDouble(ARG_LONGITUDE);

        final EditText placeView = new EditText(inflater.getContext());
        placeView.setHint(arguments.getString(ARG_HINT));
        placeView.setSingleLine(true);
        placeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        placeView.setOnEditorActionListener((v, actionId, event) -> {
            // Only a Done action under a FavouritesActivity is consumed by returning true; any
            // other action returns false, so the editor's default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() instanceof FavouritesActivity) {
                ((FavouritesActivity) getActivity()).showFavouriteFragment(FavouritesActivity.lastRideTime,
                        null, v.getText().toString(), FavouritesActivity.dropAddress, latitude, longitude);
                return true;
            }
            return false;
        });
        return placeView;
    }

    /**
     * Collects the picker's arguments: the point to start from, the hint and the caller's data.
     */
    public static class PickupLocationBuilder {
        /**
         * Each setter writes into this one bundle and returns the builder, so calls chain in any
         * order; a value never set reads back as the bundle's default, such as 0.0 for a
         * coordinate.
         */
        private final Bundle arguments = new Bundle();

        public PickupLocationBuilder latitude(double latitude) {
            arguments.putDouble(ARG_LATITUDE, latitude);
            return this;
        }

        public PickupLocationBuilder longitude(double longitude) {
            arguments.putDouble(ARG_LONGITUDE, longitude);
            return this;
        }

        public PickupLocationBuilder hint(String hint) {
            arguments.putString(ARG_HINT, hint);
            return this;
        }

        public PickupLocationBuilder setData(byte[] data) {
            arguments.putByteArray(ARG_DATA, data);
            return this;
        }

        public PickupLocationFragment build() {
            PickupLocationFragment fragment = new PickupLocationFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
