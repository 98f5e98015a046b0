/*
 * A fragment that only inflates the food discovery layout, leaving the container to attach it.
 * newInstance calls the empty constructor and sets no arguments, so nothing needs restoring.
 */
package yoda.rearch.core.rideservice.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

public class FoodDiscoveryFragment extends Fragment {


    public FoodDiscoveryFragment() {
        // Required empty public constructor
    }

    public static FoodDiscoveryFragment newInstance() {
        return new FoodDiscoveryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.food_discovery_fragment, container, false);
    }
}
