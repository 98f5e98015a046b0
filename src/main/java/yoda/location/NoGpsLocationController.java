package yoda.location;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.b_2;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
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
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.nogps.FlowType;
import yoda.nogps.NoGpsAnalytics;
import yoda.nogps.NoGpsBlockerDialog;
import yoda.nogps.NoGpsCache;
import yoda.nogps.NoGpsSession;
import yoda.nogps.NoGpsState;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.search.PickupSuggestionsResponse;
import yoda.utils.LifecycleUtils;
import yoda.utils.ObjectsUtils;

import quanolor.utils.Preconditions;

import static yoda.location.LocationConstants.*;

/**
 * Handles location being off. Each checkLocationSettings call picks a mode: a blocker dialog, a
 * fallback location, or the Play services settings check. Resolution results are stored and
 * handled on the next resume.
 */
public class NoGpsLocationController implements DefaultLifecycleObserver {

    private BaseAppcompatActivity activity;
    private NoGpsCallbacks callbacks;
    private Lifecycle lifecycle;
    private NoGpsBlockerDialog noGpsDialog;
    private SettingsClient settingsClient;
    private SharedPreferences preferences;

    /**
     * Set true only when a visible blocker is closed on stop. The next blocker mode check then
     * shows the blocker without consuming a nudge.
     */
    private boolean blockerDismissed;
    /**
     * Stops a second resolution from starting while one is pending. It is cleared on resume, on
     * SUCCESS, on SETTINGS_CHANGE_UNAVAILABLE and when sending the resolution fails.
     */
    private boolean resolutionInProgress = false;
    private boolean resumeCheckPending = false;
    /**
     * Set to the retry count when a resolution starts. handleCancelledResult retries only while it
     * is below the current count.
     */
    private int cancelCount = 0;

    private Intent activityResultData;
    private int resultCode;
    public FlowType noGpsMode = FlowType.DEFAULT;

    /**
     * This is a field so that onDestroy passes the same instance that the constructor registered.
     */
    private final Observer<Boolean> locationObserver = value -> onLocationStateChanged(value);
    /**
     * The same instance is used when showing and dismissing the blocker, so both calls refer to
     * one observer.
     */
    private Observer<NoGpsBlockerDialog.NoGpsAction> dialogActionObserver = action -> onBlockerStateChanged(action);

    public NoGpsLocationController(@NonNull BaseAppcompatActivity activity,
                                   @NonNull NoGpsCallbacks callbacks) {
        Preconditions.checkNotNullWithMessage(callbacks, "Cannot be null");
        Preconditions.checkNotNullWithMessage(activity, "Cannot be null");

        settingsClient = LocationServices.getSettingsClient(activity);
        this.activity = activity;
        this.callbacks = callbacks;
        this.lifecycle = getActivityLifecycle(activity);
        this.lifecycle.addObserver(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        NoGpsState.INSTANCE.getLocationValidData().observeForever(locationObserver);
    }

    private void dispatchLocationEnabled(boolean isUserIntervened) {
        callbacks.onLocationEnabledChanged(isUserIntervened);
    }

    private void dispatchLocationDisabled(boolean isUserIntervened) {
        callbacks.onLocationDisabledChanged(isUserIntervened);
    }

    private void dispatchSettingsDismissed() {
        callbacks.onSettingsDismissed();
    }

    /**
     * Analytics records only the Play services state. The return value also needs the system
     * location setting on, and null states count as not usable.
     */
    private boolean isLocationUsable(LocationSettingsStates states) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put(ANALYTICS_IS_LOCATION_USABLE, String.valueOf(states != null && states.isLocationUsable()));
        Analytics.trackEvent(ANALYTICS_EVENT_KEY_IS_LOCATION_USABLE, payload);
        return states != null && states.isLocationUsable() && StringUtils.isLocationEnabled(OlaApp.appContext);
    }

    /**
     * GPS is marked off at once. The callback is deferred through LifecycleUtils.runWhenResumed.
     */
    private void requestResolution() {
        LocationTracker.INSTANCE.gpsStatus().setValue(false);
        LifecycleUtils.runWhenResumed(lifecycle, () -> notifyResolutionNeeded());
    }

    private void handleLocationDisabled(boolean isUserIntervened) {
        OLog.log("*** no gps onLocationDisabled");
        LocationTracker.INSTANCE.gpsStatus().setValue(false);
        LifecycleUtils.runWhenResumed(lifecycle, () -> dispatchLocationEnabled(isUserIntervened));
    }

    private void handleSettingsFailure() {
        LocationTracker.INSTANCE.gpsStatus().setValue(false);
        LifecycleUtils.runWhenResumed(lifecycle, () -> dispatchSettingsDismissed());
    }

    /**
     * A null action, as set when the blocker is dismissed, is ignored. So is any click action
     * other than the three constants.
     */
    private void handleBlockerAction(NoGpsBlockerDialog.NoGpsAction action) {
        if (action != null) {
            switch (action.getClickAction()) {
                case CTA_ACTION_SHOW_SYSTEM_DIALOG:
                    showNoGpsSystemDialog();
                    break;
                case CTA_ACTION_SELECT_SUGGESTIONS:
                    OLog.log("*** NO GPS CTA_ACTION_SELECT_SUGGESTIONS");
                    NoGpsState.INSTANCE.getGpsEnabledData().setValue(!StringUtils.isLocationEnabled(OlaApp.appContext));
                    NoGpsState.INSTANCE.getLocationData().postValue(action.getLocation());
                    break;
                case CTA_ACTION_PICKUP_MANUALLY:
                    OLog.log("*** NO GPS CTA_ACTION_PICKUP_MANUALLY");
                    NoGpsState.INSTANCE.getMessageData().postValue(new Event<>(EVENT_TYPE_NAVIGATE_SEARCH));
                    break;
            }
        }
    }

    /**
     * A missing result intent is treated as disabled by the user. Otherwise RESULT_OK with usable
     * states enables location, and anything else goes to the cancel and retry path.
     */
    private void handleResumeResult() {
        if (activityResultData != null) {
            LocationSettingsStates states = LocationSettingsStates.fromIntent(activityResultData);
            logSettingsStates(states);
            if (resultCode == Activity.RESULT_OK && isLocationUsable(states)) {
                onLocationEnabled(true);
            } else {
                handleCancelledResult();
            }
        } else {
            handleLocationDisabled(true);
        }
        resumeCheckPending = false;
    }

    private Lifecycle getActivityLifecycle(BaseAppcompatActivity activity) {
        return activity.getLifecycle();
    }

    private void showNoGpsSystemDialog() {
        OLog.log("*** NO GPS showNoGpsSystemDialog----");
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(getLocationPriority());
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        // -10 is stored before the check. handleSettingsStatus overwrites it whenever the task
        // completes.
        CustomerSession.getInstance(activity.getApplicationContext()).setLocationSettingsStatusCode(-10);
        settingsClient.checkLocationSettings(builder.build())
                .addOnCompleteListener(task -> handleSettingsResult(task));
    }

    private void logSettingsStates(LocationSettingsStates locationState) {
        if (locationState != null) {
            OLog.logDetails("isGpsPresent - %s\nisGpsUsable - %s\n" +
                            "isLocationPresent - %s\nisLocationUsable - %s\n" +
                            "isNetworkLocationPresent - %s\nisNetworkLocationUsable - %s\n",
                    locationState.isGpsPresent(), locationState.isGpsUsable(),
                    locationState.isLocationPresent(), locationState.isLocationUsable(),
                    locationState.isNetworkLocationPresent(), locationState.isNetworkLocationUsable());
        }
    }

    /**
     * Uses high accuracy unless retries are configured and a cancel was stored. For example, 2
     * retries with the stored flag true gives PRIORITY_BALANCED_POWER_ACCURACY, and 0 retries
     * always gives high accuracy.
     */
    private int getLocationPriority() {
        int retries = StringUtils.getLocationRetryCount(activity);

        int highAccuracyLocPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        int balancedPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

        if (retries != 0 && wasLastResultCancelled()) {
            highAccuracyLocPriority = balancedPriority;
        }
        return highAccuracyLocPriority;
    }

    private void showNoGpsBlocker(boolean isLocationCycleCancelled) {
        // && binds tighter than ||. blockerDismissed alone shows the blocker even if one is
        // visible. Otherwise the cycle must be cancelled, the nudge allowed, and no dialog
        // visible.
        if ((blockerDismissed) || (isLocationCycleCancelled && NoGpsSession.INSTANCE.isNudgeAllowed())
                && (noGpsDialog == null || !noGpsDialog.isVisible())) {
            OLog.log("NO gps Blocker Shown");
            // The nudge is consumed on both paths, so later cancelled checks take the else branch
            // until it is allowed again.
            NoGpsSession.INSTANCE.setNudgeAllowed(false);
            blockerDismissed = false;
            noGpsDialog = new NoGpsBlockerDialog();
            noGpsDialog.show(activity.getSupportFragmentManager(), NoGpsBlockerDialog.class.getName());
            noGpsDialog.getActionLiveData().observeForever(dialogActionObserver);
        } else {
            OLog.log("NO gps BLOCKER nudge");
            NoGpsSession.INSTANCE.setNudgeAllowed(false);
            NoGpsState.INSTANCE.getGpsEnabledData().setValue(!StringUtils.isLocationEnabled(OlaApp.appContext));
        }
    }

    /**
     * Only RESULT_CANCELED within the retry budget stores the cancel flag and is treated as
     * enabled. Any other code, or an exhausted budget, is treated as disabled.
     */
    private void handleCancelledResult() {
        int totalRetries = StringUtils.getLocationRetryCount(activity);
        boolean isLastResultCancelled = resultCode == Activity.RESULT_CANCELED;
        if (isLastResultCancelled && cancelCount < totalRetries) {
            // commit() writes synchronously, so the next getLocationPriority call sees the flag.
            preferences.edit().putBoolean(LOCATION_RESULT_CANCELLED_KEY, isLastResultCancelled).commit();
            onLocationEnabled(true);
        } else {
            handleLocationDisabled(true);
        }
    }

    private void handleSettingsStatus(Status status, LocationSettingsStates states) {
        logSettingsStates(states);
        OLog.log("getStatusCode - %s", status.getStatusCode());
        // The same switch value is stored in CustomerSession, replacing the -10 set before the
        // check.
        CustomerSession.getInstance(activity.getApplicationContext()).setLocationSettingsStatusCode(status.getStatusCode());
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                resolutionInProgress = false;
                LocationAnalyticsHelper.trackLocationError(status.getStatusCode(), "settings change unavialble");
                handleSettingsFailure();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Null states are never usable, so statuses rebuilt from exceptions always try the
                // resolution.
                if (isLocationUsable(states)) {
                    onLocationEnabled(false);
                } else {
                    try {
                        // Only one resolution runs at a time; further RESULT_REQUIRED statuses are
                        // dropped until the flag clears.
                        if (!resolutionInProgress) {
                            this.resolutionInProgress = true;
                            requestResolution();
                            cancelCount = StringUtils.getLocationRetryCount(activity);
                            status.startResolutionForResult(activity, 2);
                        }
                    } catch (IntentSender.SendIntentException sendException) {
                        OLog.logException(sendException, "unExpectedLocationState");
                        // The flag is reset here so a later check can start a resolution again.
                        resolutionInProgress = false;
                        handleSettingsFailure();
                        LocationAnalyticsHelper.trackLocationError(status.getStatusCode(), sendException.getMessage());
                    }
                }
                break;
            case LocationSettingsStatusCodes.SUCCESS:
                resolutionInProgress = false;
                onLocationEnabled(false);
                break;
            // Code 10 counts as enabled only when the location check flag is on, system location
            // is on, and a current location is known. Every other case is a failure.
            case 10:
                if (StringUtils.isLocationCheckEnabled()) {
                    if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
                        if (LocationTracker.INSTANCE.currentLocation().getValue() != null) {
                            onLocationEnabled(false);
                        } else {
                            handleSettingsFailure();
                        }
                    } else {
                        handleSettingsFailure();
                    }
                } else {
                    handleSettingsFailure();
                }
                break;
            default:
                handleSettingsFailure();
                break;
        }
    }

    /**
     * Success and failure both become a Status, so handleSettingsStatus is the single place that
     * decides the outcome.
     */
    private void handleSettingsResult(Task<LocationSettingsResponse> task) {
        try {
            LocationSettingsResponse settingsResponse = task.getResult(ApiException.class);
            handleSettingsStatus(new Status((LocationSettingsStatusCodes.SUCCESS)), settingsResponse.getLocationSettingsStates());
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    ResolvableApiException resolvableException = new ResolvableApiException(exception.getStatus());
                    // The rebuilt status is passed with null states, so handleSettingsStatus
                    // starts a resolution instead of treating location as usable.
                    handleSettingsStatus(new Status(exception.getStatusCode(), "", resolvableException.getResolution()), null);
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    handleSettingsStatus(new Status((LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)), null);
                    break;
                // Other codes, including 10, are tracked here and then reach handleSettingsStatus
                // with null states.
                default:
                    LocationAnalyticsHelper.trackLocationError(exception.getStatusCode(), exception.getMessage());
                    handleSettingsStatus(new Status(exception.getStatusCode()), null);
                    break;
            }
        }
    }

    private void handleLocationCheck(Boolean isLocationCycleCancelled) {
        // Null and false are both ignored; only true opens the system dialog.
        if ((isLocationCycleCancelled != null) && (isLocationCycleCancelled)) {
            showNoGpsSystemDialog();
        }
    }

    /**
     * Without a cancelled cycle, only the GPS state is published. Otherwise it falls back in order
     * to the parsed JSON, the reader's Location, the first pickup suggestion, and finally the
     * default flow.
     */
    private void handleNoBlockerMode(boolean isLocationCycleCancelled) {
        if (!isLocationCycleCancelled) {
            NoGpsState.INSTANCE.getGpsEnabledData().setValue(!StringUtils.isLocationEnabled(OlaApp.appContext));
            return;
        }
        b_2 reader = new b_2(OlaApp.appContext);
        String json = reader.c();
        // An empty string skips parsing and falls through to the reader's Location.
        LocationData cachedLoc = ObjectsUtils.isNotEmpty(json) ? new GsonBuilder().create().fromJson(json, LocationData.class) : null;
        if (cachedLoc != null) {
            OLog.log("No gps no blocker cache string location--" + cachedLoc);
            NoGpsState.INSTANCE.getLocationData().postValue(cachedLoc);
            NoGpsState.INSTANCE.getGpsEnabledData().setValue(!StringUtils.isLocationEnabled(OlaApp.appContext));
        } else {
            Location loc = reader.a();
            if (loc != null) {
                NoGpsState.INSTANCE.getLocationData().postValue(new
                        LocationData("", new LatLng(loc.getLatitude(), loc.getLongitude()), SearchLocationType.CACHE));
                OLog.log("No gps no blocker cache location--" + loc);
                NoGpsState.INSTANCE.getGpsEnabledData().setValue(!StringUtils.isLocationEnabled(OlaApp.appContext));

            } else {
                Event<PickupSuggestionsResponse> suggestionsEvent = NoGpsCache.INSTANCE.getSuggestionsLiveData().getValue();
                // When getContentIfNotHandled returns null, the default flow runs.
                PickupSuggestionsResponse suggestionResponse = suggestionsEvent != null ? suggestionsEvent.getContentIfNotHandled() : null;
                if ((suggestionResponse != null) && ObjectsUtils.isNotEmptyList(suggestionResponse.getPickupSuggestions())) {
                    PlaceSuggestion placeSuggestion = suggestionResponse.getPickupSuggestions().get(0);
                    // Only exactly 0,0 is rejected. For example, lat 0 with lng 77.5 is still
                    // used.
                    if (placeSuggestion != null && (placeSuggestion.getLat() != 0 || placeSuggestion.getLng() != 0)) {
                        LatLng latLng = new LatLng(placeSuggestion.getLat(), placeSuggestion.getLng());
                        NoGpsState.INSTANCE.getLocationData().
                                postValue(new LocationData(placeSuggestion.getAddress(), latLng,
                                        placeSuggestion.getName(), placeSuggestion.isFavourite(), false,
                                        LocationUtils.resolveSource(placeSuggestion.getType()), placeSuggestion.getPlaceId()));
                        OLog.log("No gps no blocker suggest latLng--" + latLng);
                        NoGpsState.INSTANCE.getGpsEnabledData().setValue(!StringUtils.isLocationEnabled(OlaApp.appContext));
                    } else {
                        followNoGpsDefaultBehaviour();
                    }
                } else {
                    followNoGpsDefaultBehaviour();
                }
            }
        }
    }

    private void followNoGpsDefaultBehaviour() {
        // follow default behaviour
        OLog.log("No gps followNoGpsDefaultBehaviour");
        // The mode being abandoned is tracked before it is reset; swapping these lines would log
        // DEFAULT instead.
        NoGpsAnalytics.trackForceDefaultFlow(noGpsMode.getType());
        noGpsMode = FlowType.DEFAULT;
        showNoGpsSystemDialog();
    }

    private boolean wasLastResultCancelled() {
        return preferences.getBoolean(LOCATION_RESULT_CANCELLED_KEY, false);
    }

    private void onLocationStateChanged(Boolean userIntervened) {
        handleLocationCheck(userIntervened);
    }

    private void onBlockerStateChanged(NoGpsBlockerDialog.NoGpsAction action) {
        handleBlockerAction(action);
    }

    private void notifyResolutionNeeded() {
        callbacks.onResolutionRequired();
    }

    public void onLocationEnabled(boolean userIntervened) {
        OLog.log("*** no gps onLocationEnabled");
        LocationTracker.INSTANCE.gpsStatus().setValue(true);
        dismissNoGpsBlocker(false);
        // This is cleared even when no dialog was visible, because dismissNoGpsBlocker changes the
        // flag only for a visible dialog.
        blockerDismissed = false;
        LifecycleUtils.runWhenResumed(lifecycle, () -> dispatchLocationDisabled(userIntervened));
    }

    /**
     * Stores the result of the location settings resolution; it is handled on the next resume.
     *
     * @param data       result data
     * @param resultCode result code of the resolution
     */
    public void onActivityResultReceived(Intent data, int resultCode) {
        resumeCheckPending = true;
        this.activityResultData = data;
        this.resultCode = resultCode;
    }

    public void checkLocationSettings(boolean isUserIntervened) {
        // Nothing runs in PIP mode. With system location on, the mode is DEFAULT, so the blocker
        // and no-blocker paths run only when location is off.
        if (CustomerSession.getInstance(activity.getApplicationContext()).isInPIPMode()) return;
        noGpsMode = !StringUtils.isLocationEnabled(activity.getApplicationContext()) ? NoGpsSession.INSTANCE.getFlowType() : FlowType.DEFAULT;
        NoGpsAnalytics.trackFlowTriggered(noGpsMode.getType());
        OLog.log("*** NO GPS checkLocationSettings----" + noGpsMode);
        switch (noGpsMode) {
            case BLOCKER:
                showNoGpsBlocker(isUserIntervened);
                break;
            case NO_BLOCKER:
                handleNoBlockerMode(isUserIntervened);
                break;
            case DEFAULT:
                showNoGpsSystemDialog();
                break;
        }
    }

    /**
     * Only a visible dialog is closed. A dialog that exists but is not visible stays referenced,
     * and the flag keeps its old value.
     */
    public void dismissNoGpsBlocker(boolean blockerDismissed) {
        if (noGpsDialog != null) {
            if (noGpsDialog.isVisible()) {
                noGpsDialog.getActionLiveData().p(dialogActionObserver);
                noGpsDialog.getActionLiveData().setValue(null);
                noGpsDialog.dismiss();
                noGpsDialog = null;
                this.blockerDismissed = blockerDismissed;
            }
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // This pairs with the registration in the constructor and uses the same observer instance.
        NoGpsState.INSTANCE.getLocationValidData().p(locationObserver);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Results stored by onActivityResultReceived are handled here, so callbacks run on a
        // resumed activity. resolutionInProgress is cleared first so a new resolution may start.
        if (resumeCheckPending) {
            resolutionInProgress = false;
            resumeCheckPending = false;
            handleResumeResult();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Closing the blocker on stop marks it dismissed, so the next check shows it again
        // whatever the nudge state.
        dismissNoGpsBlocker(true);
    }

    /**
     * All methods default to no-ops, so implementers override only the events they need.
     */
    public interface NoGpsCallbacks {
        default void onLocationEnabledChanged(boolean userIntervened) {
        }

        default void onLocationDisabledChanged(boolean userIntervened) {
        }

        default void onSettingsDismissed() {
        }

        default void onResolutionRequired() {
        }
    }
}
