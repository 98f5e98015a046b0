/*
 * Turns one coordinate into a readable address string and hands it to whichever listener the
 * chosen constructor set. run() makes a blocking call to the platform Geocoder first. If that
 * yields nothing, a Remote Config flag picks either the asynchronous remote LocationService call
 * or the web geocoding fallback in FallBacks. Every path that resolves something ends in
 * deliverResult. That method posts a non-empty string to a LocationResultListener on the main
 * thread, or otherwise passes the raw Address kept in lastAddress to an AddressListener. Both
 * listeners are held weakly, so a collected listener silently receives nothing.
 */
package com.lorvinor.customer.search;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.m4b.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import yoda.analytics.Analytics;
import yoda.perf.AnalyticsEventTagger;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.rearch.models.ReverseGeoCodeModel;
import yoda.utils.ObjectsUtils;

/**
 * Work horse for reverse geocoding a lat lng value to get the human readable address name.
 */
public class AddressResolver implements Runnable {
    /**
     * Looked up from the app's DataManager at construction and used only by reverseGeocodeRemote.
     */
    private final LocationService rideService;
    private Geocoder geocoder;
    private LatLng location;
    private WeakReference<AddressListener> listenerRef;
    /**
     * Set only when the platform Geocoder returns a result. It is what AddressListener receives,
     * so it is null on every fallback path.
     */
    private Address lastAddress;
    private String defaultAddress;
    /**
     * Starts equal to defaultAddress in the callback constructor, so a failed fallback still
     * leaves a usable value.
     */
    private String resolvedAddress;
    private WeakReference<LocationResultListener> callbackRef;
    /**
     * The instance hash code as text, passed back with each result so a caller can match it to the
     * resolver that produced it.
     */
    private String requestId;

    /**
     * Listener form: callbackRef stays null, so deliverResult always takes the AddressListener
     * branch and requestId and defaultAddress stay null.
     */
    public AddressResolver(Geocoder geocoder, LatLng location, WeakReference<AddressListener> listenerRef) {
        this.geocoder = geocoder;
        this.location = location;
        this.listenerRef = listenerRef;
        rideService = DataManager.getInstance(OlaApp.appContext).getService(LocationService.class);
    }

    /**
     * Callback form: listenerRef stays null, so an empty address reaches deliverResult but
     * notifies nobody.
     */
    public AddressResolver(Geocoder geocoder, LatLng location, String deafultAddress, WeakReference<LocationResultListener> callbackRef) {
        this.geocoder = geocoder;
        this.location = location;
        this.defaultAddress = deafultAddress;
        this.callbackRef = callbackRef;
        this.resolvedAddress = this.defaultAddress;
        this.requestId = String.valueOf(hashCode());
        rideService = DataManager.getInstance(OlaApp.appContext).getService(LocationService.class);
    }

    @Override
    public void run() {
        // With no location nothing is delivered at all; only the field is reset.
        if (location == null) {
            resolvedAddress = defaultAddress;
        } else {
            resolveAddress();
        }
    }

    private void resolveAddress() {
        List<Address> addresses = null;
        try {
            // Tags an analytics event for the platform geocoder call
            AnalyticsEventTagger.INSTANCE.tagEvent(pairs -> {
                Analytics.trackEvent("android_geocoder_called", AnalyticsEventTagger.toHashMap(pairs));
                return Unit.INSTANCE;
            });
            // Asks for at most one match. Any of the caught exceptions leaves addresses null and
            // sends control to the fallback branch.
            addresses = geocoder.getFromLocation(location.a, location.b, 1);
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            //ignore
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            lastAddress = address;
            List<String> parts = new ArrayList<>();
            // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when there are no lines,
            // which leaves parts empty and the joined text empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                parts.add(line);
            }

            // Lines "A" and "B" become "A, B".
            String addressText = TextUtils.join(", ", parts);
            resolvedAddress = addressText;

            // Only an empty join gets here; the fallbacks are tried in order: feature name, first
            // line, admin area, then the default.
            if(TextUtils.isEmpty(resolvedAddress)){
                if(ObjectsUtils.isNotEmpty(address.getFeatureName())){
                    resolvedAddress = address.getFeatureName();
                }else if(ObjectsUtils.isNotEmpty(address.getAddressLine(0))){
                    resolvedAddress = address.getAddressLine(0);
                }else if(ObjectsUtils.isNotEmpty(address.getAdminArea())){
                    resolvedAddress = address.getAdminArea();
                }else {
                    resolvedAddress = defaultAddress;
                }

            }
            deliverResult(resolvedAddress);
        } else {
            // Geocoder threw or found nothing.
            Analytics.trackEvent("Primary geocoding failed");
            DebugLogKt.logIfDogfood("lbs_debug","isInHouseAddressFetchEnabled() "+isInHouseAddressEnabled());
            // The remote path is asynchronous: it returns at once, and delivery happens later from
            // the network listener without updating resolvedAddress.
            if(isInHouseAddressEnabled()){
                reverseGeocodeRemote();
            }else {
                try {
                    // Coordinates are sent as "a,b". An exception leaves resolvedAddress at its
                    // previous value: the default for the callback form, null for the listener
                    // form.
                    resolvedAddress = FallBacks.fetchFormattedAddress(location.a + "," + location.b);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                if (TextUtils.isEmpty(resolvedAddress)) {
                    resolvedAddress = defaultAddress;
                    Analytics.trackEvent("Fallback Geocoding failed");
                }
                // In this branch lastAddress was never set, so an AddressListener receives null.
                deliverResult(resolvedAddress);
            }
        }
    }

    /**
     * Both coordinates go under "lat" and "lng" keys, and the call is logged before it is
     * enqueued.
     */
    private void reverseGeocodeRemote() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("lat",location.a);
        params.put("lng",location.b);
        NetworkRequest<ReverseGeoCodeModel, HttpsErrorCodes> request = rideService.reverseGeocode(params);
        logReverseGeocodeCall(location);
        request.enqueue("lbs_reverse_geocode", new ResponseListener<ReverseGeoCodeModel, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorBody) {
                DebugLogKt.logIfDogfood("lbs_debug","onFailure() "+error);
                // A failure delivers the default. The logged reason comes from the error body when
                // there is one, otherwise from the exception message.
                deliverAddressTo(AddressResolver.this,getDefaultAddress(AddressResolver.this));
                reportStatusTo(AddressResolver.this,"failure",errorBody != null ? errorBody.reason : error.getMessage());
            }

            @Override
            public void onSuccess(ReverseGeoCodeModel response) {
                // A reply counts as success only with a non-empty address; otherwise the default
                // is delivered and "failure" is logged.
                if(ObjectsUtils.isNonNull(response) && ObjectsUtils.isNotEmpty(response.getAddress())){
                    deliverAddressTo(AddressResolver.this,response.getAddress());
                    reportStatusTo(AddressResolver.this,"success",null);
                }else {
                    deliverAddressTo(AddressResolver.this,getDefaultAddress(AddressResolver.this));
                    reportStatusTo(AddressResolver.this,"failure","Address is empty");
                }
            }
        });
    }

    private String getDefaultAddress(AddressResolver addressResolver) {
        return addressResolver.defaultAddress;
    }

    /**
     * Static bridges that let the anonymous network listener reach this instance's private
     * methods.
     */
    private static void deliverAddressTo(AddressResolver addressResolver, String address){
        addressResolver.deliverResult(address);
    }

    private static void reportStatusTo(AddressResolver addressResolver,String status,String reason){
        addressResolver.logReverseGeocodeStatus(status,reason);
    }

    /**
     * The flag is inverted: "disable_in_house_address" true turns the remote path off, and a null
     * value object turns it on.
     */
    private boolean isInHouseAddressEnabled(){
        boolean result = false;
        FirebaseRemoteConfigValue disableLbsApi = FirebaseRemoteConfig.getInstance().getValue("disable_in_house_address");
        if(disableLbsApi != null){
            boolean disabled = disableLbsApi.asBoolean();
            DebugLogKt.logIfDogfood("lbs_debug ","disableInHouseAddress from firebase "+disabled);
            result = !disabled;
        }else {
            result = true;
        }
        return result;
    }

    /**
     * Pairs the address with a LatLng built from the stored location and tags it with requestId.
     */
    private void notifyCallback(String address, LocationResultListener callback) {
        LocationData locationData = new LocationData(address, LatLng.of(location));
        callback.onLocationResult(requestId, locationData);
    }

    private void deliverResult(String address){
            // The callback wins only for a non-empty address while callbackRef is set. If its
            // referent has been collected, nothing is delivered and the listener branch is not
            // tried.
            if(ObjectsUtils.isNotEmpty(address)
                    && callbackRef != null) {
                final LocationResultListener callback = callbackRef.get();
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> AddressResolver.this.notifyCallback(address,callback));
                }
        } else if (listenerRef != null) {
            AddressListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAddress(lastAddress);
            }
        }
    }

    private void logReverseGeocodeStatus(String status,String reason){
        HashMap<String, String> details = new HashMap<>();
        details.put("status", StringUtils.orEmpty(status));
        details.put("reason", StringUtils.orEmpty(reason));
        Analytics.trackEvent("lbs_reverse_geocode_api_status", details);
    }

    /**
     * lat and lng are left out of the event when location is null.
     */
    private void logReverseGeocodeCall(LatLng location){
        HashMap<String, String> details = new HashMap<>();

        if(location != null) {
            details.put("lat",String.valueOf(location.a));
            details.put("lng",String.valueOf(location.b));
        }

        Analytics.trackEvent("lbs_reverse_geocode_api_call", details);
    }

    public interface AddressListener {
        void onAddress(Address address);
    }

    public interface LocationResultListener {
        void onLocationResult(String reqCode, LocationData reverseAddress);
    }
}
