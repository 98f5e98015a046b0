/*
 * Links the system's location-provider change broadcast and the LocationSettings callbacks to
 * NoGps view-model state, analytics and the GPS primer dialog. When this object observes a
 * lifecycle, ON_START registers the broadcast receiver and ON_STOP unregisters it. Each broadcast,
 * and each onGpsStateRefresh call, runs one shared state check. That check either restarts the
 * settings check or resets the NoGps blocker and primer flags. LocationSettings then reports its
 * outcome through the callback methods, which log events, show or dismiss the primer dialog and
 * drop any pending permission request.
 */
package yoda.rearch.core.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.lorvinor.customer.analytics.PrimerAnalyticsHelper;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.permission.GpsPrimerDialog;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionRequest;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.customer.utils.AppUtils;

import yoda.analytics.Analytics;
import yoda.location.LocationAnalyticsHelper;
import yoda.location.LocationSettings;
import yoda.nogps.NoGpsMode;
import yoda.nogps.NoGpsViewModel;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.navigation.core.data.NavigationError;

// Handles the checking of location settings and showing NoGPS mode if necessary
public class LocationHandler implements LocationSettings.SettingsCallbacks, LifecycleObserver {

    private final FragmentManager fragmentManager;
    private final BaseAppcompatActivity activity;
    /**
     * Built once in the constructor with this handler as its callback target; every settings check
     * and activity result is delegated to it.
     */
    private LocationSettings locationSettings;
    private PermissionRequest permissionRequest;
    /**
     * Fragment tag used both to find the primer dialog for visibility checks and to dismiss it.
     */
    private static final String TAG_GPSPRIMERDIALOG = "GPSPrimerDialog";

    public LocationHandler(BaseAppcompatActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        locationSettings = new LocationSettings(activity, this);
    }


    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private void clearPermissionRequest() {
        if (permissionRequest != null) {
            permissionRequest.dismiss(activity);
            permissionRequest = null;
        }
    }

    /**
     * Only a found and visible dialog is dismissed; a missing or hidden fragment is left alone.
     */
    private void dismissDialog(String tag) {
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            fragment.dismiss();
        }
    }

    private boolean isDialogVisible(String tag) {
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        return dialogFragment != null && dialogFragment.isVisible();
    }

    /**
     * With all location permissions granted and NoGps off, the settings check restarts. With NoGps
     * on, the blocker and primer flags are cleared. If a permission is missing and NoGps is off,
     * neither happens. In picture-in-picture mode this step and the GPS analytics are skipped.
     */
    private void onLocationStateChanged(Context context) {
        boolean isNoGpsActive = AppUtils.isNoGpsMode(activity);
        if (!CustomerSession.getInstance(context).isInPIPMode()) {
            if (PermissionController.checkAppAllLocationPermission() && !isNoGpsActive) {
                startLocationUpdates(false);
            } else if (isNoGpsActive) {
                NoGpsViewModel.INSTANCE.getNoGpsBlockerState().q(false);
                NoGpsViewModel.INSTANCE.getGpsPrimerShown().q(false);

            }
            // Logs whether the GPS provider is on, whatever happened in the branch above.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                Analytics.trackEvent("gps_receiver_result_ok");
            else
                Analytics.trackEvent("gps_receiver_result_cancel");
        }
        // Posted even in picture-in-picture mode, so observers always get the current NoGps state.
        NoGpsViewModel.INSTANCE.getNoGpsLiveData().q(isNoGpsActive);
    }

    public void startLocationUpdates(final boolean fetchLastKnownLocation) {
        // Without all location permissions the call does nothing, even when it comes from an
        // outside caller.
        if (PermissionController.checkAppAllLocationPermission()) {
            locationSettings.checkLocationSettings(fetchLastKnownLocation);
        }
    }


    public void checkLocationSettings(boolean isCheckFixedLocationAvailable) {
        // Passes the flag straight to dismissNoGpsBlocker and does no permission check of its own.
        locationSettings.dismissNoGpsBlocker(isCheckFixedLocationAvailable);
    }

    /**
     * This method is used to pass onActivityResult on to the location settings
     * and let them handle the activity result.
     *
     * @param intent      activity result intent
     * @param requestCode activity request code
     */
    public void handleActivityResult(final Intent intent, final int requestCode) {
        locationSettings.setActivityResult(intent, requestCode);
    }


    public void onGpsStateRefresh(Context context) {
        // Public entry point for the same state check the broadcast receiver runs.
        onLocationStateChanged(context);
    }


    /**
     * Kept as a single field so that the instance registered on start is the same one unregistered
     * on stop.
     */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocationStateChanged(context);
        }
    };

    @Override
    public void onSettingsFailed() {

        // The pending request is cleared only if a location permission was requested. The toast
        // and the LOCATION_ERROR report happen in every case.
        if (AppUtils.isLocationPermissionRequested()) {
            clearPermissionRequest();
        }
        Toast.makeText(activity, "unexpected location error", Toast.LENGTH_SHORT).show();
        ViewModelProviders.of(activity).get(MainActivityViewModel.class).getNavigationController()
                .reportError(NavigationError.LOCATION_ERROR);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void registerGpsReceiver() {
        // This action string is the one LocationManager broadcasts when providers are switched on
        // or off.
        IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        activity.registerReceiver(gpsReceiver, filter);
    }

    @Override
    public void onResolutionRequired() {
        PrimerAnalyticsHelper.logEvent("location_off_screen_shown");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void unregisterReceiver() {
        // Must pair with the ON_START registration, because Android throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onLocationDisabled(boolean isCancelled) {
        // Cancelled with no primer visible: logs the cancel, shows the primer only in DEFAULT
        // NoGps mode, and clears the request. Otherwise (not cancelled, or primer already
        // visible), it only logs through the helper, so a second primer is never stacked.
        final boolean isPrimeAlreadyShown = isDialogVisible(TAG_GPSPRIMERDIALOG);
        if (isCancelled && !isPrimeAlreadyShown) {
            PrimerAnalyticsHelper.logEvent("location_off_cancel_clicked");
            if (locationSettings.noGpsMode == NoGpsMode.DEFAULT) {
                GpsPrimerDialog locationPrimerDialog = new GpsPrimerDialog();
                locationPrimerDialog.showDialog(fragmentManager);
            }
            clearPermissionRequest();
        } else {
            LocationAnalyticsHelper.logLocationDisabledEvent(isCancelled, isPrimeAlreadyShown, NewMainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onLocationEnabled(boolean isUserResponse) {
        final boolean isDialogShown = isDialogVisible(TAG_GPSPRIMERDIALOG);

            // These flags are reset on every call, before the branch.
            NoGpsViewModel.INSTANCE.getGpsPrimerShown().q(false);
            NoGpsViewModel.INSTANCE.getLocationSettingsChanged().n(true);
        // For example, isUserResponse false with the primer visible clears the request and
        // dismisses the primer without logging an OK click.
        if (isUserResponse || isDialogShown) {
            if (isUserResponse) {
                PrimerAnalyticsHelper.logEvent("location_off_ok_clicked");
            }
            clearPermissionRequest();
            dismissDialog(TAG_GPSPRIMERDIALOG);
        } else {
            LocationAnalyticsHelper.logLocationEnabledEvent(isUserResponse, isDialogShown, NewMainActivity.class.getSimpleName());
        }
    }
}
