/*
 * Checks the device location settings through Play services' SettingsClient and turns each outcome
 * into a GPS status on LocationTracker plus one of the SettingsCallbacks, each passed through
 * LifecycleUtils.executeWhenResumed. checkLocationSettings is the entry point: unless the session
 * is in picture-in-picture mode, it picks a flow type. It then runs the system settings check,
 * shows a NoGpsBlockerDialog, or fills NoGpsViewModel from a cached or saved location. When the
 * check needs resolution, the system dialog's result must come back through setActivityResult and
 * is processed in onResume. NoGpsViewModel's allowed state and the blocker dialog's action
 * LiveData feed back into the same settings check through two observers.
 */
package yoda.location;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.gson.GsonBuilder;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.AppUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.nogps.NoGpsAnalytics;
import yoda.nogps.NoGpsBlockerDialog;
import yoda.nogps.FlowType;
import yoda.nogps.NoGpsPreferences;
import yoda.nogps.NoGpsViewModel;
import yoda.nogps.SearchResultHolder;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.search.SearchResponse;
import yoda.utils.LifecycleUtils;
import yoda.utils.ObjectsUtils;

import quanolor.utils.Preconditions;

/**
 * Observes the host activity's lifecycle: onStop dismisses the blocker, onResume consumes a
 * pending resolution result and onDestroy unregisters the allowed-state observer.
 */
public class LocationSettings implements DefaultLifecycleObserver {

    /**
     * Receives settings outcomes; every method has an empty default body, so implementers override
     * only the outcomes they need.
     */
    public interface SettingsCallbacks {
        default void onSettingsFailed(){ };
        default void onResolutionRequired(){ };
        default void onLocationDisabled(boolean isPermissionGranted){ };
        default void onLocationEnabled(boolean isPermissionGranted){ };
    }

    private SettingsCallbacks callbacks;
    private android.content.SharedPreferences preferences;
    private SettingsClient settingsClient;

    /**
     * Set while a system resolution dialog is launched, so a repeated RESOLUTION_REQUIRED status
     * does not launch another one. It is cleared on success, on unavailable settings, on a launch
     * failure, or in onResume when a result is pending.
     */
    private boolean resolutionPending = false;
    private BaseAppcompatActivity activity;
    private Lifecycle lifecycle;
    /**
     * Set by setActivityResult and consumed in onResume, which ties result handling to the
     * activity resuming.
     */
    private boolean activityResultPending = false;
    /**
     * Holds the value AppUtils.getLocationMode returned just before the resolution dialog was
     * launched; handleResolutionDenied compares it with the value read after the user answers.
     */
    private int cancelledCount = 0;
    /**
     * Result of the resolution dialog as handed to setActivityResult; a null intent is treated as
     * location staying disabled.
     */
    private Intent resultIntent;
    private int resultCode;
    private NoGpsBlockerDialog blockerDialog;
    /**
     * True only after a visible blocker was dismissed with dismissDialog true (as onStop does);
     * showNoGpsBlocker then skips its nudge steps and shows the dialog directly.
     */
    private boolean blockerDismissed;
    /**
     * Flow chosen by the last checkLocationSettings call; applyDefaultNoGpsBehaviour resets it to
     * DEFAULT when the fallback finds no location.
     */
    public FlowType noGpsMode = FlowType.DEFAULT;

    /**
     * Registered with observeForever in the constructor, so it stays active in every lifecycle
     * state until onDestroy removes it.
     */
    private final Observer<Boolean> allowedObserver = isPermissionGranted -> {
        onAllowedObserved(isPermissionGranted);
    };

    /**
     * Attached to each new blocker dialog's action LiveData with observeForever and detached in
     * dismissNoGpsBlocker.
     */
    private Observer<NoGpsBlockerDialog.NoGpsAction> ctaObserver = cta -> {
        onCtaObserved(cta);
    };

    private void notifySettingsFailed() {
        callbacks.onSettingsFailed();
    }

    private void notifyResolutionRequired() {
        callbacks.onResolutionRequired();
    }

    private void notifyLocationDisabled(boolean isPermissionGranted) {
        callbacks.onLocationDisabled(isPermissionGranted);
    }

    private void notifyLocationEnabled(boolean isPermissionGranted) {
        callbacks.onLocationEnabled(isPermissionGranted);
    }

    /**
     * Both arguments are null-checked before anything is registered. Adding this object to the
     * activity lifecycle is what makes the onStop, onResume and onDestroy overrides run.
     */
    public LocationSettings(BaseAppcompatActivity activity, SettingsCallbacks callbacks) {
        Preconditions.checkNotNullWithMessage(callbacks, "Cannot be null");
        Preconditions.checkNotNullWithMessage(activity, "Cannot be null");
        settingsClient = LocationServices.getSettingsClient(activity);
        this.activity = activity;
        this.callbacks = callbacks;
        this.lifecycle = getActivityLifecycle(activity);
        lifecycle.addObserver(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        NoGpsViewModel.INSTANCE.allowedState().observeForever(allowedObserver);
    }

    /**
     * Dismisses the blocker with dismissDialog false and then resets blockerDismissed, so a later
     * blocker goes through the nudge steps again.
     */
    public void dispatchLocationEnabled(boolean isPermissionGranted) {
        OLog.debug("*** no gps onLocationEnabled");
        LocationTracker.INSTANCE.gpsStatus().setValue(true);
        dismissNoGpsBlocker(false);
        blockerDismissed = false;
        // Only the callback goes through executeWhenResumed; the GPS status value is set at once.
        LifecycleUtils.executeWhenResumed(lifecycle, () -> notifyLocationEnabled(isPermissionGranted));
    }

    /**
     * Each failure-side dispatch sets the GPS status to false before passing its callback to
     * executeWhenResumed.
     */
    private void dispatchResolutionRequired() {
        LocationTracker.INSTANCE.gpsStatus().setValue(false);
        LifecycleUtils.executeWhenResumed(lifecycle, () -> notifyResolutionRequired());
    }

    private void dispatchLocationDisabled(boolean isPermissionGranted) {
        OLog.debug("*** no gps onLocationDisabled");
        LocationTracker.INSTANCE.gpsStatus().setValue(false);
        LifecycleUtils.executeWhenResumed(lifecycle, () -> notifyLocationDisabled(isPermissionGranted));
    }

    private void dispatchSettingsFailed() {
        LocationTracker.INSTANCE.gpsStatus().setValue(false);
        LifecycleUtils.executeWhenResumed(lifecycle, () -> notifySettingsFailed());
    }

    /**
     * Stores the raw status code in the customer session before branching. The default branch sits
     * before DEVELOPER_ERROR, but every branch ends in break, so the order does not change which
     * branch matches.
     */
    private void handleSettingsStatus(Status status, LocationSettingsStates states) {
        logLocationStates(states);
        OLog.debug("getStatusCode - %s", status.getStatusCode());
        CustomerSession.getInstance(activity.getApplicationContext()).setLocationSettingsStatusCode(status.getStatusCode());
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                resolutionPending = false;
                dispatchLocationEnabled(false);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location may already be usable even though resolution was requested; it is then
                // reported as enabled without opening the system dialog.
                if (isLocationUsableNow(states)) {
                    dispatchLocationEnabled(false);
                } else {
                    try {
                        if (!resolutionPending) {
                            resolutionPending = true;
                            dispatchResolutionRequired();
                            // Recorded before the dialog opens so handleResolutionDenied can
                            // compare it with the mode read after the user answers.
                            cancelledCount = AppUtils.getLocationMode(activity);
                            // The result returns through the activity's onActivityResult; the
                            // activity has to pass it to setActivityResult for onResume to act on
                            // it.
                            status.startResolutionForResult(activity, 2);
                        }
                    } catch (IntentSender.SendIntentException e) {
                        OLog.exception(e, "unExpectedLocationState");
                        resolutionPending = false;
                        dispatchSettingsFailed();
                        LocationAnalyticsHelper.trackSettingsFailure(status.getStatusCode(), e.getMessage());
                    }
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                resolutionPending = false;
                LocationAnalyticsHelper.trackSettingsFailure(status.getStatusCode(), "settings change unavialble");
                dispatchSettingsFailed();
                break;
            default:
                dispatchSettingsFailed();
                break;
            // With the fallback enabled, a developer error still counts as enabled when location
            // is on and LocationTracker already holds a current location; every other combination
            // is reported as a failure.
            case LocationSettingsStatusCodes.DEVELOPER_ERROR:
                if(AppUtils.isLocationFallbackEnabled()) {
                    if (AppUtils.isLocationEnabled(OlaApp.appContext) && LocationTracker.INSTANCE.currentLocation().getValue()!=null) {
                        dispatchLocationEnabled(false);
                    } else {
                        dispatchSettingsFailed();
                    }
                }else {
                    dispatchSettingsFailed();
                }
                break;
        }
    }

    /**
     * Sends the raw usable flag to analytics, or "false" for null states. The returned value also
     * requires AppUtils.isLocationEnabled, so states marked usable while location is off return
     * false.
     */
    private boolean isLocationUsableNow(LocationSettingsStates states) {
        HashMap<String, String> customMap = new HashMap<>();
        customMap.put("state_is_location_usable", states != null?String.valueOf(states.isLocationUsable()):String.valueOf(false));
        Analytics.trackEvent("is_location_usable", customMap);
        return states != null && states.isLocationUsable() && AppUtils.isLocationEnabled(OlaApp.appContext);
    }

    private void logLocationStates(LocationSettingsStates states) {
        if(states != null) {
            OLog.info("isGpsPresent - %s\nisGpsUsable - %s\nisLocationPresent - %s\n" +
                            "isLocationUsable - %s\nisNetworkLocationPresent - %s\n" +
                            "isNetworkLocationUsable - %s\n",
                    states.isGpsPresent(), states.isGpsUsable(), states.isLocationPresent(),
                    states.isLocationUsable(), states.isNetworkLocationPresent(),
                    states.isNetworkLocationUsable());
        }
    }

    /**
     * Builds a single-request settings check at the priority from getLocationPriority and hands
     * the completed task to onSettingsCheckComplete.
     */
    private void requestLocationSettingsDialog() {
        OLog.debug("*** NO GPS showNoGpsSystemDialog----");
        LocationRequest locationRequest = LocationRequest.create().setPriority(getLocationPriority());
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // The stored code is set to -10 before the check starts; handleSettingsStatus replaces it
        // with the real code when the check completes.
        CustomerSession.getInstance(activity.getApplicationContext()).setLocationSettingsStatusCode(-10);
        settingsClient.checkLocationSettings(builder.build())
                .addOnCompleteListener(task -> onSettingsCheckComplete(task));
    }

    /**
     * Example: a nonzero mode plus a cancel stored under LOCATION_RESULT_CANCELLED_KEY gives
     * balanced power accuracy. Mode 0, or no stored cancel, gives high accuracy.
     */
    private int getLocationPriority() {
        if (AppUtils.getLocationMode(activity) != 0 && wasLocationResultCancelled()) {
            return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }
        return LocationRequest.PRIORITY_HIGH_ACCURACY;
    }

    /**
     * Converts both outcomes into a Status so handleSettingsStatus has one path. Success becomes
     * Status(0), which matches SUCCESS, with the response's states; failures carry null states.
     */
    private void onSettingsCheckComplete(Task<LocationSettingsResponse> task) {
        try {
            LocationSettingsResponse response = task.getResult(ApiException.class);
            handleSettingsStatus(new Status(0), response.getLocationSettingsStates());
        } catch (ApiException e) {
            switch (e.getStatusCode()) {
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    handleSettingsStatus(new Status(e.getStatusCode()), null);
                    return;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // The resolution is taken from the exception's status, so
                    // startResolutionForResult in handleSettingsStatus has an intent to launch.
                    ResolvableApiException rae =  new ResolvableApiException(e.getStatus());
                    handleSettingsStatus(new Status(e.getStatusCode(), "", rae.getResolution()), null);
                    return;
                default:
                    // Only the default branch tracks the failure here; SETTINGS_CHANGE_UNAVAILABLE
                    // is tracked inside handleSettingsStatus.
                    LocationAnalyticsHelper.trackSettingsFailure(e.getStatusCode(), e.getStatusMessage());
                    handleSettingsStatus(new Status(e.getStatusCode()), null);
                    return;
            }
        }
    }

    private boolean wasLocationResultCancelled() {
        return preferences.getBoolean("LOCATION_RESULT_CANCELLED_KEY", false);
    }

    /**
     * Example: with cancelledCount 0, mode now 3 and result RESULT_CANCELED, 0 < 3 holds, so the
     * cancel is stored for getLocationPriority and location is reported enabled. A cancel with
     * cancelledCount 3 and mode 3, or any other result code, reports disabled. commit() writes
     * synchronously.
     */
    private void handleResolutionDenied() {
        int maxCancels = AppUtils.getLocationMode(activity);
        boolean isCancelled = resultCode == Activity.RESULT_CANCELED;
        if (isCancelled && cancelledCount < maxCancels) {
            preferences.edit().putBoolean("LOCATION_RESULT_CANCELLED_KEY", isCancelled).commit();
            dispatchLocationEnabled(true);
        } else {
            dispatchLocationDisabled(true);
        }
    }

    /**
     * Only stores the result; nothing is dispatched until onResume sees activityResultPending.
     */
    public void setActivityResult(Intent intent, int resultCode2) {
        activityResultPending = true;
        resultIntent = intent;
        resultCode = resultCode2;
    }

    /**
     * RESULT_OK alone is not enough: the states in the intent must also be usable and location
     * enabled, otherwise handleResolutionDenied decides.
     */
    private void handleActivityResult() {
        if (resultIntent != null) {
            LocationSettingsStates states = LocationSettingsStates.fromIntent(resultIntent);
            logLocationStates(states);
            if (resultCode == Activity.RESULT_OK && isLocationUsableNow(states)) {
                dispatchLocationEnabled(true);
            } else {
                handleResolutionDenied();
            }
        } else {
            dispatchLocationDisabled(true);
        }
        activityResultPending = false;
    }

    /**
     * Does nothing in picture-in-picture mode. The stored no-GPS mode applies only while location
     * is off; with location on the flow is DEFAULT, so the system settings check runs.
     */
    public void checkLocationSettings(boolean isPermissionGranted) {
        if (!CustomerSession.getInstance(activity.getApplicationContext()).isInPIPMode()) {
            noGpsMode = !AppUtils.isLocationEnabled(activity.getApplicationContext()) ? NoGpsPreferences.INSTANCE.getNoGpsMode() : FlowType.DEFAULT;
            NoGpsAnalytics.trackFlowTriggered(noGpsMode.getType());
            OLog.debug("*** NO GPS checkLocationSettings----" + noGpsMode);
            switch (noGpsMode) {
                case DEFAULT:
                    requestLocationSettingsDialog();
                    break;
                case BLOCKER:
                    showNoGpsBlocker(isPermissionGranted);
                    break;
                case NO_BLOCKER:
                    useNoGpsLocationFallback(isPermissionGranted);
                    break;
            }
        }
    }

    /**
     * Trace: the first call with permission granted and no blocker shown yet marks it shown and
     * only posts noGpsState. The next call finds it shown and, with no visible dialog, clears the
     * flag and shows a new dialog. Without permission, each call only posts noGpsState unless
     * blockerDismissed is set.
     */
    private void showNoGpsBlocker(boolean isPermissionGranted) {
        if (!blockerDismissed) {
            if (!isPermissionGranted || !NoGpsPreferences.INSTANCE.hasShownBlocker()) {
                OLog.debug("NO gps BLOCKER nudge");
                NoGpsPreferences.INSTANCE.setBlockerShown(true);
                NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
                return;
            } else if (blockerDialog != null && blockerDialog.isVisible()) {
                OLog.debug("NO gps BLOCKER nudge");
                NoGpsPreferences.INSTANCE.setBlockerShown(false);
                NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
                return;
            }
        }
        OLog.debug("NO gps Blocker Shown");
        NoGpsPreferences.INSTANCE.setBlockerShown(false);
        blockerDismissed = false;
        blockerDialog = new NoGpsBlockerDialog();
        blockerDialog.show(activity.getSupportFragmentManager(), NoGpsBlockerDialog.class.getName());
        // observeForever keeps this observer active regardless of lifecycle, so
        // dismissNoGpsBlocker must remove it.
        blockerDialog.getActionLiveData().observeForever(ctaObserver);
    }

    /**
     * Does nothing unless the dialog is visible. The observer is removed before the action value
     * is reset to null, so the reset triggers no action. dismissDialog decides whether the next
     * showNoGpsBlocker skips the nudge: onStop passes true, dispatchLocationEnabled false.
     */
    public void dismissNoGpsBlocker(boolean dismissDialog) {
        if (blockerDialog != null && blockerDialog.isVisible()) {
            blockerDialog.getActionLiveData().removeObserver(ctaObserver);
            blockerDialog.getActionLiveData().setValue(null);
            blockerDialog.dismiss();
            blockerDialog = null;
            blockerDismissed = dismissDialog;
        }
    }

    /**
     * Without permission only noGpsState is posted. With permission, the location comes from, in
     * order, the cached location JSON, the cached raw Location tagged CACHE, and the first saved
     * place of the last search response. If none yields a location, the flow falls back to DEFAULT
     * and the system settings check.
     */
    private void useNoGpsLocationFallback(boolean isPermissionGranted) {
        if (!isPermissionGranted) {
            NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
            return;
        }
        yoda.rearch.core.location.LastLocationStore locationCache = new yoda.rearch.core.location.LastLocationStore(OlaApp.appContext);
        String locationJson = locationCache.getLastLocationJson();
        // A missing or empty JSON string skips Gson parsing and moves on to the raw cached
        // location.
        LocationData locationData = ObjectsUtils.isNonEmpty(locationJson) ?
                (new GsonBuilder().create().fromJson(locationJson, LocationData.class)) : (null);
        if (locationData != null) { // first try the cached location JSON
            OLog.debug("No gps no blocker cache string location--" + locationData);
            NoGpsViewModel.INSTANCE.locationData().setValue(locationData);
            NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
        } else { // then the cached raw location
            Location location = locationCache.getLastLocation();
            if (location != null) {
                NoGpsViewModel.INSTANCE.locationData().setValue(new LocationData("", new com.google.android.m4b.maps.model.LatLng(location.getLatitude(), location.getLongitude()), SearchLocationType.CACHE));
                OLog.debug("No gps no blocker cache location--" + location);
                NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
            } else {  // lastly the first saved place of the search response, if any
                SearchResponse searchResponse = null;
                Event<SearchResponse> stateEvent = SearchResultHolder.INSTANCE.searchResponseLiveData().getValue();
                if(stateEvent != null ) {
                    searchResponse = stateEvent.peekContent();
                }
                if (searchResponse != null && ObjectsUtils.hasItems(searchResponse.getSavedPlaces())) {
                    PlaceSuggestion savedPlace = searchResponse.getSavedPlaces().get(0);
                    // A saved place at exactly 0,0 is skipped; one nonzero coordinate is enough,
                    // e.g. lat 12.9 with lng 0 is accepted.
                    if (savedPlace != null && (savedPlace.getLat() != 0 || savedPlace.getLng() != 0)) {
                        com.google.android.m4b.maps.model.LatLng latLng = new com.google.android.m4b.maps.model.LatLng(savedPlace.getLat(), savedPlace.getLng());
                        NoGpsViewModel.INSTANCE.locationData().setValue(new LocationData(savedPlace.getAddress(), latLng, savedPlace.getName(),
                                savedPlace.isFavourite(), false, LocationUtils.resolveSource(savedPlace.getType()), savedPlace.getPlaceId()));
                        OLog.debug("No gps no blocker suggest latLng--" + latLng);
                        NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
                    } else {
                        applyDefaultNoGpsBehaviour();
                    }
                } else {
                    applyDefaultNoGpsBehaviour();
                }
            }
        }
    }

    /**
     * Tracks the forced switch with the previous mode before noGpsMode is overwritten.
     */
    private void applyDefaultNoGpsBehaviour() {
        OLog.debug("No gps followNoGpsDefaultBehaviour");
        NoGpsAnalytics.trackForceDefaultFlow(noGpsMode.getType());
        noGpsMode = FlowType.DEFAULT;
        requestLocationSettingsDialog();
    }

    private void onAllowedObserved(Boolean allowed) {
        handleAllowedValue(allowed);
    }

    private void onCtaObserved(NoGpsBlockerDialog.NoGpsAction cta) {
        handleCtaAction(cta);
    }

    /**
     * A null or false allowed value is ignored; only true starts a new settings check.
     */
    private void handleAllowedValue(Boolean isPermissionGranted) {
        if (isPermissionGranted != null && isPermissionGranted) {
            requestLocationSettingsDialog();
        }
    }

    /**
     * A null action from the reset in dismissNoGpsBlocker is skipped. "pickup_manual" posts a
     * navigate_search event, "select_suggestion" posts the chosen location, "allow_click" starts
     * the system settings check, and other strings do nothing.
     */
    private void handleCtaAction(NoGpsBlockerDialog.NoGpsAction cta) {
        if (cta != null) {
            String action = cta.getClickAction();
            switch (action) {
                case "pickup_manual":
                    OLog.debug("*** NO GPS CTA_ACTION_PICKUP_MANUALLY");
                    NoGpsViewModel.INSTANCE.navigationEvents().setValue(new Event<>("navigate_search"));
                    break;
                case "select_suggestion":
                    OLog.debug("*** NO GPS CTA_ACTION_SELECT_SUGGESTIONS");
                    NoGpsViewModel.INSTANCE.noGpsState().setValue(!AppUtils.isLocationEnabled(OlaApp.appContext));
                    NoGpsViewModel.INSTANCE.locationData().setValue(cta.getLocation());
                    break;
                case "allow_click":
                    requestLocationSettingsDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private Lifecycle getActivityLifecycle(BaseAppcompatActivity activity) {
        return activity.getLifecycle();
    }

    /**
     * Removes the observer added in the constructor; ctaObserver is removed separately when the
     * blocker is dismissed.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        NoGpsViewModel.INSTANCE.allowedState().removeObserver(allowedObserver);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Passing true marks the blocker as dismissed, so after the activity returns
        // showNoGpsBlocker shows the dialog again without the nudge steps.
        dismissNoGpsBlocker(true);
    }

    /**
     * Both flags are cleared before handleActivityResult runs, so a later RESOLUTION_REQUIRED
     * status can open the system dialog again.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        if(activityResultPending) {
            resolutionPending = false;
            activityResultPending = false;
            handleActivityResult();
        }
    }

}
