package com.lorvinor.customer.locscheduler;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.multiprocess.RemoteWorkManager;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.TaskConfig;
import com.lorvinor.customer.permission.PermissionController;

import java.util.concurrent.TimeUnit;

import yoda.utils.GoogleUtils;

/**
 * Wrapper class that introduces methods to schedule and cancel background location reporting task
 */
public class LocationTaskHelper {

    /**
     * Schedule a new location report task
     * @param context valid app context
     * @param tag booking id used
     * @param span total report duration in milliseconds
     * @param pollSpan poll interval for GPS
     * @param freqSpan during freqSpan periodic requests will occur in frequent mode
     * @param freqPeriod poll interval during frequent mode
     */
    public static void scheduleTask(Context context, String tag, long span, long pollSpan, long freqSpan, long freqPeriod) {
        // A null or empty tag schedules nothing, because the tag is both the unique work name and
        // the TaskStore key.
        if (TextUtils.isEmpty(tag)) {
            OLog.warn("Cannot schedule. Booking tag not supplied.");
            return;
        }
        // construct a config object with above supplied values
        TaskConfig config = TaskConfig
                .tag(tag)
                .currentTimeMillis()
                .span(span, pollSpan)
                .frequentSpan(freqSpan, freqPeriod)
                .build();

        // create a periodic work request to be submitted for work execution
        WorkRequest request = createPeriodicRequest(context, config, System.currentTimeMillis());
        // A null request means no span is left at the current time, so nothing is enqueued or
        // stored.
        if (request != null) {
            // schedule the request and store config values
            enqueueWork(context, config, request);
        }
    }

    /**
     * Cancel the mentioned task and clear store.
     * @param context valid app context
     * @param tag booking id used
     */
    public static void cancelTask(Context context, String tag) {
        try {
            // A failed removal is logged rather than thrown, so callers such as
            // processNextSchedule and rescheduleAll carry on.
            TaskStore.getInstance(context).remove(tag);
            OLog.debug("cancelled %s", tag);
        } catch (IllegalArgumentException e) {
            OLog.warnThrowable(e, "Cancel loc task failed.");
        }
    }

    /**
     * Called back to process each following scheduled task after expiry of current
     * scheduled task. Initiates next tasks, cancels them or ignores them based on
     * {@link TaskConfig#createTime} and {@link TaskConfig#lastExecTime}
     *
     * @param config current scheduled task config
     * @param context valid app context
     */
    public static void processNextSchedule(@NonNull TaskConfig config, Context context) {
        int next = computeScheduleAction(config);
        OLog.debug("processNextSchedule: next %s", scheduleActionName(next));

        switch (next) {
            case SCHEDULE_UPDATE:
                WorkRequest request = createPeriodicRequest(context, config, System.currentTimeMillis());
                if (request != null) enqueueWork(context, config, request);
                else cancelTask(context, config.tag);
                break;
            case SCHEDULE_CANCEL:
                cancelTask(context, config.tag);
                break;
            case SCHEDULE_IGNORE:
                // The config must still be saved here, so the lastExecTime and execCount changes
                // from computeScheduleAction persist for the next run.
                TaskStore.getInstance(context).save(config);
        }
    }

    /**
     * Check the scheduling action that should be taken based on {@link TaskConfig#createTime} and
     * {@link TaskConfig#lastExecTime}
     * @param config config object
     * @return one of the scheduling actions
     */
    private static int computeScheduleAction(TaskConfig config) {
        long lastExec = config.lastExecTime;
        // The previous run time is kept in lastExec before being overwritten, so prevSpan
        // describes the last run and nextSpan describes now. This method mutates config, and every
        // caller path must persist it.
        config.lastExecTime = System.currentTimeMillis();
        config.execCount++;

        int prevSpan = getSpanType(config, lastExec);
        int nextSpan = getSpanType(config, config.lastExecTime);

        OLog.debug("execute prev %s, curr %s", spanTypeName(prevSpan), spanTypeName(nextSpan));

        // if the current span is no longer valid, cancel this schedule
        if (nextSpan == SPAN_INVALID) return SCHEDULE_CANCEL;
        // if prev span was frequent and next span is normal, then schedule next task
        if (prevSpan == SPAN_FREQUENT && nextSpan == SPAN_NORMAL) return SCHEDULE_UPDATE;
        // else ignore and let the task run with same config
        return SCHEDULE_IGNORE;
    }

    /**
     * Schedule the supplied work request.
     * @param context valid app context
     * @param config task config used
     * @param request valid work request
     */
    private static void enqueueWork(Context context, TaskConfig config, WorkRequest request) {
        if(!canScheduleLocationTasks()) return;
        try {
            // REPLACE swaps out any work already queued under this tag, so re-enqueueing with a
            // new period does not leave the old one running.
            RemoteWorkManager
                    .getInstance(context)
                    .enqueueUniquePeriodicWork(config.tag, ExistingPeriodicWorkPolicy.REPLACE, (PeriodicWorkRequest) request);

            // The config is stored only after the enqueue succeeds. When the permission check at
            // the top fails, neither the work nor the store is written.
            TaskStore.getInstance(context).save(config);

            OLog.debug("scheduled " + config.tag);
        } catch (IllegalArgumentException e) {
            OLog.warnThrowable(e, "Schedule loc task failed.");
        }
    }


    /**
     * Check the kind of span coming up next based on current parameters. Also check if there is
     * nothing next.
     * @param config config object
     * @return one of the span types
     */
    private static int getSpanType(TaskConfig config, long curTimeMillis) {
        // ensures config is valid
        if ( config.createTime != 0 && config.span != 0 && curTimeMillis >= config.createTime) {
            // For example, with createTime 1,000,000, freqSpan 60,000 and span 600,000, a time of
            // 1,030,000 is FREQUENT, 1,300,000 is NORMAL and 1,600,000 is INVALID. A createTime or
            // span of 0, or a time before createTime, is always INVALID. If freqSpan is at least
            // span, NORMAL never occurs.
            OLog.debug(
                    " getSpanType: curTimeMillis %s, freq %s, normal %s",
                    curTimeMillis, (config.createTime + config.freqSpan), (config.createTime + config.span));

            // if curTime is still less than (create time + freq), we are in freq
            if (curTimeMillis < (config.createTime + config.freqSpan)) return SPAN_FREQUENT;
            // otherwise check if curTime is still less than (create time + normal)
            if (curTimeMillis < (config.createTime + config.span)) return SPAN_NORMAL;
        }

        // this is the invalid or not found case
        return SPAN_INVALID;
    }

    /**
     * scheduleActionName and spanTypeName switch on these literal values, so any change here must
     * be mirrored there.
     */
    private static final int SCHEDULE_UPDATE = 1;
    private static final int SCHEDULE_IGNORE = 0;
    private static final int SCHEDULE_CANCEL = -1;

    private static String scheduleActionName(int action) {
        switch (action) {
            case -1: return "SCHEDULE_CANCEL";
            case 0: return "SCHEDULE_IGNORE";
            case 1: return "SCHEDULE_UPDATE";
            default: return "SCHEDULE_NOT_FOUND";
        }
    }

    private static final int SPAN_INVALID = -1;
    private static final int SPAN_NORMAL = 0;
    private static final int SPAN_FREQUENT = 1;

    private static String spanTypeName(int span) {
        switch (span) {
            case -1: return "SPAN_INVALID";
            case 0: return "SPAN_NORMAL";
            case 1: return "SPAN_FREQUENT";
            default: return "SPAN_NOT_FOUND";
        }
    }

    /**
     * Construct and initialize a work request.
     * @param context valid app context
     * @param config config object
     * @param curTimeMillis checks the required span type to compute poll period
     * @return the periodic work request, or null if no span is left
     */
    private static WorkRequest createPeriodicRequest(Context context, TaskConfig config, long curTimeMillis) {
        Long pollSeconds = pollPeriodFor(config, curTimeMillis);
        OLog.debug("createPeriodic: %s ", pollSeconds);
        if (pollSeconds != null) {
            // WorkManager raises periods below its minimum periodic interval to that minimum, so
            // short poll periods run less often than configured.
            WorkRequest request = new PeriodicWorkRequest
                    .Builder(LocationTaskService.class, pollSeconds, TimeUnit.SECONDS)
                    .build();

            return request;
        }
        return null;
    }

    /**
     * returns the poll period in seconds for appropriate span type
     * @param config config with values
     * @return number of seconds in between two periodic requests
     */
    private static Long pollPeriodFor(TaskConfig config, long curTimeMillis) {
        int spanType = getSpanType(config, curTimeMillis);
        switch (spanType) {
            // Each case returns, so INVALID and any other value reach the null return below.
            case SPAN_NORMAL: return config.pollPeriod;
            case SPAN_FREQUENT: return config.freqPollPeriod;
        }
        // a null means we dont have a period left
        return null;
    }

    public static void rescheduleAll(Context context) {
        SimpleArrayMap<String, TaskConfig> taskSet = TaskStore.getInstance(context).getAll();

        if(taskSet.isEmpty()) {
            return;
        }
        // Every stored config is re-enqueued with REPLACE, and entries whose spans have fully
        // elapsed are removed from the store.
        for(int i = 0; i < taskSet.size(); i++) {
            TaskConfig nextConfig =  taskSet.valueAt(i);
            WorkRequest request =
                    createPeriodicRequest(context, nextConfig, System.currentTimeMillis());
            if(request!=null) {
                enqueueWork(context, nextConfig, request);
            }else{
                TaskStore.getInstance(context).remove(nextConfig.tag);
            }
        }
    }

    /**
     * Both location permission and Google Play services must be available. Otherwise nothing is
     * enqueued or saved.
     */
    private static boolean canScheduleLocationTasks() {
        if (!PermissionController.checkAppAllLocationPermission()) {
            OLog.e("Location task schedule fail. Permissions not available!");
            return false;
        }
        if (GoogleUtils.isGooglePlayUnavailable()) {
            OLog.e("Location task schedule fail. GooglePlayServices not available!");
            return false;
        }

        return true;
    }
}
