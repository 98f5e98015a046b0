/*
 * Tracks location-provider changes and location-settings outcomes for one activity. It updates the
 * shared NoGpsState live data, logs analytics and shows or dismisses the GPS primer dialog. The
 * constructor builds a NoGpsLocationController with this object as its callback, so the
 * controller's outcomes arrive in the NoGpsCallbacks methods. As a lifecycle observer it registers
 * the providers-changed receiver on ON_START and unregisters it on ON_STOP. Both that receiver and
 * onGpsStateChanged lead into checkLocationState, and activity results reach the controller only
 * through handleActivityResult.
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
import com.lorvinor.customer.permission.PermissionPrimerController;
import com.lorvinor.customer.ui.BaseAppcompatActivity;
import com.lorvinor.customer.utils.StringUtils;

import yoda.analytics.Analytics;
import yoda.location.LocationAnalyticsHelper;
import yoda.location.NoGpsLocationController;
import yoda.nogps.FlowType;
import yoda.nogps.NoGpsState;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.navigation.core.data.NavDestination;

public class LocationSettingsHandler implements NoGpsLocationController.NoGpsCallbacks, LifecycleObserver {
    private final BaseAppcompatActivity activity;
    private final FragmentManager fragmentManager;
    /**
     * Gets a broadcast each time location providers change, but only between ON_START and ON_STOP.
     */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkLocationState(context);
        }
    };
    private NoGpsLocationController locationHelper;
    private PermissionPrimerController pendingPermissionDialog;

    public LocationSettingsHandler(BaseAppcompatActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        locationHelper = new NoGpsLocationController(activity, this);
    }

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    private void dismissPermissionDialog() {
        if (pendingPermissionDialog != null) {
            pendingPermissionDialog.dismiss(activity);
            pendingPermissionDialog = null;
        }
    }

    /**
     * Nothing happens when no fragment has the tag or the dialog isn't visible.
     */
    private void dismissDialog(String dialogTag) {
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(dialogTag);
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
    }

    private boolean isDialogVisible(String dialogTag) {
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(dialogTag);
        return dialog != null && dialog.isVisible();
    }

    /**
     * Without every location permission this is a no-op, and the refresh flag goes to the
     * controller unchanged.
     */
    public void requestLocation(boolean forceLocationRefresh) {
        if (PermissionController.checkAppAllLocationPermission()) {
            locationHelper.checkLocationSettings(forceLocationRefresh);
        }
    }

    public void setLocationPolling(boolean shouldPollForLocation) {
        locationHelper.dismissNoGpsBlocker(shouldPollForLocation);
    }

    public void handleActivityResult(Intent data, int requestCode) {
        locationHelper.onActivityResultReceived(data, requestCode);
    }

    public void onGpsStateChanged(Context context) {
        checkLocationState(context);
    }

    /**
     * The primer dialog is dismissed only when the feature flag allows it, but the toast and the
     * navigation to the location-error overlay always happen.
     */
    @Override
    public void onSettingsDismissed() {
        if (StringUtils.isPrimerDismissEnabled()) {
            dismissPermissionDialog();
        }

        Toast.makeText(activity, "unexpected location error", Toast.LENGTH_SHORT).show();

        ViewModelProviders.of(activity).get(MainActivityViewModel.class).getNavigationPresenter()
                .navigateTo(NavDestination.LOCATION_ERROR);
    }

    @Override
    public void onResolutionRequired() {
        PrimerAnalyticsHelper.trackEvent("location_off_screen_shown");
    }

    /**
     * Paired with unregisterReceiver on ON_STOP, so each start registers exactly once and each
     * stop removes it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void registerGpsReceiver() {
        // Register the location receiver, receives only location related changes.
        activity.registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Outside picture-in-picture mode there are three cases. With permission held and location
     * off, it asks for location again. With location on, it resets both the location-valid and
     * GPS-enabled flags to false. With permission missing and location off, it changes no state.
     * The nudge flag is set to isLocationOn in every case, PIP included.
     */
    private void checkLocationState(Context context) {
        boolean isLocationOn = StringUtils.isLocationEnabled(activity);

        // Only prompt for location permissions/location services if the app is not running in
        // picture in picture mode.
        if (!CustomerSession.getInstance(context).isInPIPMode()) {
            if (PermissionController.checkAppAllLocationPermission() && !isLocationOn ) {
                requestLocation(false);
            } else if (isLocationOn){
                NoGpsState.INSTANCE.getLocationValidData().setValue(false);
                NoGpsState.INSTANCE.getGpsEnabledData().setValue(false);
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Analytics reads the GPS provider alone, which can differ from isLocationOn because
            // that value comes from StringUtils.
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isEnabled) { // OPEN GPS SUCCESS
                Analytics.logEvent("gps_receiver_result_ok");
            } else {
                Analytics.logEvent("gps_receiver_result_cancel");
            }
        }

        // Based on location permission/ location settings hide/show location nudge.
        NoGpsState.INSTANCE.getNudgeVisibleData().setValue(isLocationOn);
    }

    @Override
    public void onLocationEnabledChanged(boolean isHighAccuracyMode) {
        // The visibility check uses the tag "GPSPrimerDialog".
        boolean isGpsPromptVisible = isDialogVisible("GPSPrimerDialog");

        // When accuracy isn't high, or the primer is already showing, it only tracks the event and
        // returns.
        if (!isHighAccuracyMode || isGpsPromptVisible) {
            LocationAnalyticsHelper.trackLocationDisabled(isHighAccuracyMode,
                    isGpsPromptVisible,
                    NewMainActivity.class.getSimpleName());
            return;
        }

        PrimerAnalyticsHelper.trackEvent("location_off_cancel_clicked");
        // The primer is shown only in the DEFAULT no-GPS flow, but the permission dialog is
        // dismissed in every flow.
        if (locationHelper.noGpsMode == FlowType.DEFAULT) {
            new GpsPrimerDialog().showPrimer(fragmentManager);
        }
        dismissPermissionDialog();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void unregisterReceiver() {
        // Runs only after ON_START has registered the receiver, because the matching register is
        // in registerGpsReceiver.
        activity.unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onLocationDisabledChanged(boolean isLowAccuracyMode) {
        boolean isGpsPromptVisible = isDialogVisible("GPSPrimerDialog");

        NoGpsState state = NoGpsState.INSTANCE;
        // These two updates run before any branching. setValue applies at once, while postValue
        // reaches observers later on the main thread, so observers see GPS off before the prompt
        // flag turns true.
        state.getGpsEnabledData().setValue(false);
        state.getPromptData().postValue(true);

        // In low-accuracy mode, or with the primer showing, both dialogs are dismissed and nothing
        // more is tracked.
        if (isLowAccuracyMode || isGpsPromptVisible) {
            if (isLowAccuracyMode) {
                PrimerAnalyticsHelper.trackEvent("location_off_ok_clicked");
            }
            dismissPermissionDialog();
            dismissDialog("GPSPrimerDialog");
            return;
        }

        LocationAnalyticsHelper.trackLocationEnabled(isLowAccuracyMode,
                isGpsPromptVisible,
                NewMainActivity.class.getSimpleName());

    }
}
