package core.editpickup;

import android.content.Context;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.geocode.callback.AddressCallback;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.search.AddressResolver;

import java.lang.ref.WeakReference;
import java.util.Locale;

import quanolor.functional.Action;

/**
 * The pickup point the edit pickup screen's pin stands on: its address, looked up for a point
 * (AddressResolver, off the main thread) or taken from a search result, shown in the screen's
 * pickup address view, and kept as the location data that the update sends.
 */
public class LocationPresenter {

    private final Context context;
    private final TextView addressView;
    private LocationData locationData;
    /** The resolver holds its listener weakly; this keeps the last one alive until it answers. */
    private AddressResolver.LocationResultListener pendingListener;
    /** Counts clears; a lookup started before the latest clear is not applied. */
    private int clears;

    public LocationPresenter(Context context, View root) {
        this.context = context;
        View view = root != null ? root.findViewById(R.id.pickup_address) : null;
        this.addressView = view instanceof TextView ? (TextView) view : null;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    /** Shows the address (the booking's pickup address at first). */
    public void setAddress(String address) {
        if (addressView != null) {
            addressView.setText(address);
        }
    }

    /** Back at the booking's pickup: its address is shown, and no new point is kept. */
    public void restoreAddress(String address) {
        locationData = null;
        setAddress(address);
    }

    /** Forgets the point and its address (a lookup on its way is dropped). */
    public void clear() {
        locationData = null;
        pendingListener = null;
        clears++;
        setAddress("");
    }

    /** Looks up the address of the point; the callback gets it too. */
    public void fetchAddress(AddressCallback callback, LatLng latLng) {
        int clearsAtStart = clears;
        resolve(latLng, (requestId, data) -> {
            if (clearsAtStart != clears) {
                return;
            }
            onAddress(data);
            if (callback != null) {
                callback.onLocationResult(requestId, data);
            }
        });
    }

    /** Looks up the address of the point; the action runs once it is known. */
    public void fetchAddress(Action callback, LatLng latLng) {
        int clearsAtStart = clears;
        resolve(latLng, (requestId, data) -> {
            if (clearsAtStart != clears) {
                return;
            }
            onAddress(data);
            if (callback != null) {
                callback.execute();
            }
        });
    }

    /** The place picked in search: its point and address. */
    public void applySearchResult(SearchExitResult searchExitResult) {
        Bundle extra = searchExitResult != null ? searchExitResult.getBundle() : null;
        if (extra == null) {
            return;
        }
        String address = extra.getString("search_exit_address");
        LatLng latLng = new LatLng(extra.getDouble("search_exit_latitude"), extra.getDouble("search_exit_longitude"));
        onAddress(new LocationData(address, latLng));
    }

    private void resolve(LatLng latLng, AddressResolver.LocationResultListener listener) {
        if (latLng == null) {
            return;
        }
        pendingListener = listener;
        AddressResolver resolver = new AddressResolver(new Geocoder(context, Locale.getDefault()), latLng,
                context.getString(R.string.your_location), new WeakReference<>(listener));
        new Thread(resolver, "EditPickupAddress").start();
    }

    private void onAddress(LocationData data) {
        if (data == null) {
            return;
        }
        locationData = data;
        setAddress(data.mAddress);
    }
}
