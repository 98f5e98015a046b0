package core.editpickup.listener;

import com.google.android.m4b.maps.model.LatLng;

/**
 * The host of the edit pickup screen: told of the booking's new pickup (its point and address)
 * once the update is accepted, or that the edit was left.
 */
public interface PickupListener {

    void onPickupUpdated(LatLng pickup, String address);

    void onEditPickupCancelled();
}
