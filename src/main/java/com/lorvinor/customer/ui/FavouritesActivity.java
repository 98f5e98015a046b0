/*
 * Shows a pickup-address screen on start, using the address and coordinates from the launching
 * intent. Further methods add a location picker or a favourite-saving screen over it in the same
 * container. Both manager fields hold the same support fragment manager, so these screens share
 * one back stack. showFavouriteFragment also copies its ride time and addresses into public static
 * fields, and requests tagged with TAG are cancelled through the app component when the activity
 * stops.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.favourites.FavouriteItem;

public class FavouritesActivity extends androidx.fragment.app.FragmentActivity implements ModelSelectionListener {

    public static final String TAG = FavouritesActivity.class.getSimpleName();
    androidx.fragment.app.FragmentManager primaryFragmentManager;
    androidx.fragment.app.FragmentManager secondaryFragmentManager;
    /**
     * Static, so these values outlive any one activity instance until showFavouriteFragment
     * overwrites them; they start at 0 and empty strings.
     */
    public static long lastRideTime = 0;
    private AppComponent tracker;
    public static String pickupAddress = "";
    public static String dropAddress = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_estimate);
        tracker = ((OlaApp) getApplication()).getAppComponent();
        primaryFragmentManager = getSupportFragmentManager();
        secondaryFragmentManager = getSupportFragmentManager();
        // Missing coordinates default to 0.0, and a missing address is passed on as null.
        showPickupFragment(getIntent().getStringExtra("address"),
          getIntent().getDoubleExtra("latitude", 0),
          getIntent().getDoubleExtra("longitude", 0));
    }

    @Override protected void onStop() {
        super.onStop();
        tracker.cancelRequests(TAG);
    }

    public void showPickupFragment(String pickupAddress, double latitude, double longitude) {
        // Added without a back-stack entry, so Back from this first screen leaves the activity.
        primaryFragmentManager.beginTransaction()
          .add(R.id.container, PickupAddressFragment.newInstance(pickupAddress, latitude, longitude))
          .commit();
    }

    public void showLocationPicker(double latitude, double longitude) {
        // This local shadows the field but is the same support fragment manager, so the picker
        // joins the shared back stack; Back removes it and shows the screen beneath.
        androidx.fragment.app.FragmentManager secondaryFragmentManager = getSupportFragmentManager();
        PickupLocationFragment pickupLocationFragment = new PickupLocationFragment.PickupLocationBuilder()
                .latitude(latitude)
                .longitude(longitude)
                .hint(getString(R.string.fav_pickup_hint))
                .setData(new byte[]{1, 2})
                .build();

        secondaryFragmentManager.beginTransaction()
                .add(R.id.container, pickupLocationFragment)
                .addToBackStack(null)
                .commit();
    }

    public void showFavouriteFragment(long lastRideTime, String category, String pickupAddress,
                                         String destAddress, double pickupLat, double pickupLng) {
        // The statics are overwritten on every call, replacing values from any earlier save
        // screen.
        FavouritesActivity.lastRideTime = lastRideTime;
        FavouritesActivity.pickupAddress = pickupAddress;
        FavouritesActivity.dropAddress = destAddress;
        // The screen is added over the container rather than replacing it, so earlier fragments
        // stay beneath. Its back-stack entry is named with the string "null", not a null name.
        secondaryFragmentManager.beginTransaction()
          .add(R.id.container,
            FavouriteSaveFragment.newInstance(lastRideTime, category, pickupAddress, destAddress,
              pickupLat, pickupLng)).addToBackStack("null").commit();
    }

    @Override
    public void onModelSelected(FavouriteItem favouriteItem) {
    }
}
