package com.lorvinor.customer.locscheduler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.ListenableFuture;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.BgLoc;
import com.lorvinor.customer.model.TaskConfig;
import com.lorvinor.customer.permission.PermissionController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import quanolor.utils.ThreadPools;
import yoda.analytics.Analytics;

/**
 * Service that supplies the base for a task that reports the user's location at certain periodic
 * intervals.
 */
@SuppressLint("all")
public class LocationTaskService extends ListenableWorker {

    private GoogleApiClient apiClient;

    /**
     * Cancels ongoing location report tasks based on tag
     *
     * @param context valid app context
     */
    public static void onBookingStateChanged(Context context, Map<String, String> data) {
        // A null state is ignored. A null tag is rejected by cancelTask.
        String tag = data.get("bId");
        String state = data.get("state");

        if (state != null) {
            // The state is matched case-insensitively. Only cancel and end stop reporting; other
            // states leave the task running.
            switch (state.toLowerCase()) {
                case "cancel":
                    cancelTask(context, tag);
                    break;
                case "end":
                    cancelTask(context, tag);
                    break;
            }
        }
    }

    /**
     * Cancel the task associated with booking id
     *
     * @param context valid app context
     * @param tag     booking id
     */
    public static void cancelTask(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) {
            OLog.warn("Cannot cancel. Booking tag not supplied.");
            return;
        }
        LocationTaskHelper.cancelTask(context, tag);
    }

    public static void cancelTaskAsync(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) {
            OLog.warn("Cannot cancel. Booking tag not supplied.");
            return;
        }
        // The cancellation runs on ThreadPools instead of the caller's thread.
        ThreadPools.INSTANCE.post(tag, new CancelTaskRunnable(context, tag));
    }


    public static void scheduleLocationTask(Context context, String tag, BgLoc config) {
        // Invalid input is rejected before posting, so the runnable can assume a non-null BgLoc.
        if (TextUtils.isEmpty(tag) || config == null || !config.isValid()) {
            OLog.warn("Config values invalid or null. Cannot schedule location task.");
            return;
        }

        ThreadPools.INSTANCE.post(tag, new ScheduleTaskRunnable(context, tag, config));
    }


    public static class CancelTaskRunnable implements Runnable {

        private Context appContext;
        private String tag;

        public CancelTaskRunnable(Context context, String tag) {
            // The application context is held so a queued runnable does not keep an Activity
            // alive.
            this.appContext = context.getApplicationContext();
            this.tag = tag;
        }

        @Override
        public void run() {
            LocationTaskHelper.cancelTask(appContext, tag);
        }
    }

    public static class ScheduleTaskRunnable implements Runnable {

        private Context appContext;
        private String tag;
        private BgLoc location;

        public ScheduleTaskRunnable(Context context, String tag, BgLoc location) {
            this.appContext = context.getApplicationContext();
            this.tag = tag;
            this.location = location;
        }

        @Override
        public void run() {
            OLog.debug(
                    "trying schedule with " + location.getSpan() + ", " + location.getPollPeriod() + ", "
                            + location.getFreqSpan() + ", " + location.getFreqPollPeriod());
            // BgLoc values are multiplied by 1000 because scheduleTask takes milliseconds; for
            // example, a span of 3600 becomes 3,600,000. The long literal keeps the product in
            // long arithmetic.
            LocationTaskHelper.scheduleTask(
                    appContext,
                    tag,
                    location.getSpan() * 1000L,
                    location.getPollPeriod() * 1000L,
                    location.getFreqSpan() * 1000L,
                    location.getFreqPollPeriod() * 1000L);
        }
    }

    Context context;

    public LocationTaskService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.workerParams = workerParams;
        this.context = context;
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
    }

    WorkerParameters workerParams;

    @Override
    @NonNull
    public ListenableFuture<Result> startWork() {
        // create a future which runs the executeJob method in the background
        return CallbackToFutureAdapter.getFuture(this::executeJob);
    }

    /**
     * Posts the job to a background thread.
     *
     * @param completer completer of the work future
     * @return a debug tag for the future
     * @throws Exception
     */
    private Object executeJob(CallbackToFutureAdapter.Completer completer) throws Exception {

        // wrap logic in separate thread to prevent main thread blocking
        ThreadPools.INSTANCE.post(LocationTaskService.class.getName(), () -> onStartJob(completer));
        // This return value only labels the future for debugging. The real result comes from
        // completer.set in onStartJob.
        return "";
    }


    private void onStartJob(CallbackToFutureAdapter.Completer completer) {
        // The string form of workerParams.getId() is the store lookup key. It must match the tag the
        // config was saved under, or the task is cancelled below.
        String tag = workerParams.getId().toString();
        OLog.debug(" onStartJob: " + tag);
        TaskStore taskStore = TaskStore.getInstance(getApplicationContext());
        TaskConfig curConfig = taskStore.get(tag);

        if (curConfig == null) {
            // should never crossby here in practice
            OLog.warn("Strange! Task ran but not present in store. Cancelling it.");
            LocationTaskHelper.cancelTask(getApplicationContext(), tag);
        } else {
            // got the config; now decide whether we should reschedule another one
            execute(curConfig);
        }


        // complete this run of the worker
        completer.set(Result.success());
    }

    /**
     * Processes the next step of operation.
     *
     * @param curConfig current config
     */
    private void execute(@NonNull TaskConfig curConfig) {
        try {

            // Scheduling runs before the location fetch, so execCount and the next period are
            // updated even if the fetch blocks for up to 30 seconds or fails.
            LocationTaskHelper.processNextSchedule(curConfig, getApplicationContext());

            fetchAndTagLocation(curConfig.tag);

            // execCount was already incremented in processNextSchedule, so the 36th run aborts and
            // removes the tag from the store.
            if (curConfig.execCount > 35) {
                LocationTaskHelper.cancelTask(getApplicationContext(), curConfig.tag);
                apiClient.disconnect();
                reportAbort(curConfig.tag);
            }
        } catch (Exception e) {
            OLog.errorThrowable(e, "Error in execute" + e.getMessage());
        }
    }


    /**
     * Fetch the location synchronously and report it to analytics. Try with timeout of 30 seconds.
     *
     * @param tag booking tag
     */
    private void fetchAndTagLocation(@NonNull String tag) {
        // Without permission only the report is skipped, because the schedule was already
        // advanced.
        if (!PermissionController.checkAppAllLocationPermission()) {
            OLog.e("fetchAndTagLocation: no location permissions");
            return;
        }
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
        try {
            // getLastLocation returns the last known fix and may yield null. Tasks.await blocks
            // and throws if called on the main thread.
            Location location = Tasks.await(locationClient.getLastLocation(), 30, TimeUnit.SECONDS);

            if (location != null) {
                reportLocation(tag, location);
            } else {
                OLog.e("Fetched location is null! %s", tag);
            }


        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            OLog.errorThrowableFormat(e, "Could not fetch location! %s", tag);
        }
    }

    private void reportAbort(String tag) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", tag);
        Analytics.trackEvent("location_report_abort", data);
    }

    private void reportLocation(String tag, Location location) {
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", tag);
        data.put("lat", String.valueOf(location.getLatitude()));
        data.put("lng", String.valueOf(location.getLongitude()));
        data.put("acc", String.valueOf(location.getAccuracy()));
        // Location.getTime is the fix time in UTC milliseconds, not the report time.
        data.put("t", String.valueOf(location.getTime()));
        Analytics.trackEvent("location_report", data);
    }
}
