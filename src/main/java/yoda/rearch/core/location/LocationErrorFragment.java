/*
 * Shows a full-screen overlay when no location is available and waits for the user to pick a
 * pickup point. Tapping the search panel opens the search destination for a result. onNavResult
 * then publishes the chosen location to the activity-scoped RideServiceViewModel and removes this
 * screen. Back presses are held here, so the overlay goes away only through a successful pick.
 */
package yoda.rearch.core.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.ui.BackPressListener;

import org.parceler.Parcels;

import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;

public class LocationErrorFragment extends BaseFragment implements BackPressListener {
    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);
        // A missing result or bundle ends here, and a result code other than RESULT_OK also leaves
        // the overlay in place.
        if (result == null || result.data == null) {
            return;
        }
        if (result.resultCode == Activity.RESULT_OK) {
            // The search screen is expected to return a Parcels-wrapped LocationData under
            // "pickup_location".
            LocationData locationData = Parcels.unwrap(result.data.getParcelable("pickup_location"));
            RideServiceViewModel vm = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
            // Both the one-shot Event and the current pickup value are set, so observers of either
            // LiveData get the new pickup.
            vm.getPickupResultEvent().setValue(new Event<>(locationData));
            vm.getPickupLocationLive().setValue(locationData);
            getNavigator().popFragment(this);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Returning true for every back press keeps the overlay up until a pickup is chosen.
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_location_overlay, container, false);

        View panel = view.findViewById(R.id.no_location_search_panel);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = SearchNavigator.pickupArgs(null);
                OLog.l("Location Error Click");
                // The class name and request code 1001 label this request, and its result comes
                // back through onNavResult.
                getNavigator().navigateForResult(LocationErrorFragment.class.getName(), NavDestination.SEARCH, 1001, args);
            }
        });
        return view;
    }

}
