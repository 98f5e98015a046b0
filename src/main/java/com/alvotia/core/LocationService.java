/*
 * Runs location tracking as an Android service. Each lifecycle callback first checks
 * SdkState.isRunning(), then hands its work to the thread from AlvotiaThread.get() through
 * postToAlvotiaThread. The onCreate task initializes the SDK, caches the event stream, starts
 * tracking and emits a start event. onDestroy stops tracking and emits a stop event, and
 * onStartCommand refreshes location or stops the service. Any throwable in a posted task goes to
 * uncaughtException.
 */
package com.alvotia.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Keep;

@SuppressLint("Registered")
@Keep
public class LocationService extends Service {

    private static final String TAG = LogTag.of(LocationService.class);
    /**
     * Assigned inside onCreate's posted task, so it stays null when the SDK was not running or
     * that task threw before ServiceLocator.eventStream() returned.
     */
    private EventStream eventStream;

    private static void postToAlvotiaThread(Task task) {
        TaskRunner.newTask().onThread(AlvotiaThread.get()).withTask(task).post();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface, so work reaches the service only through onStartCommand.
        return null;
    }

    private void uncaughtException(Throwable t) {
        // Anything thrown while emitting, stopping or reporting is swallowed, so no failure
        // escapes the task's execute.
        try {
            // With a stream, a ServiceStopEvent is emitted instead of calling stopSelf directly.
            // Without one, for example when initialize threw, the service stops itself.
            if(eventStream != null) {
                eventStream.emit(new ServiceStopEvent());
            }
            else {
                stopSelf();
            }

            ServiceLocator.errorHandler().handle(TAG, t, Features.LOCATION);
        } catch(Throwable ignored) { }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // When the SDK is not running, the service stops at once and no task is posted.
        if(SdkState.isRunning() == false) {
            stopSelf();
            return;
        }

        postToAlvotiaThread(new AlvotiaTask() {
            @Override
            public void execute() {
                try {
                    Context ctx = getApplicationContext();
                    // Initialization runs before the stream is fetched and tracking started, and
                    // ServiceStartEvent is emitted only if all of these return without throwing.
                    SdkInitializer.getInstance().initialize(ctx);
                    eventStream = ServiceLocator.eventStream();
                    LocationTracking.Controller.start(ctx);
                    eventStream.emit(new ServiceStartEvent());
                } catch(Throwable t) {
                    uncaughtException(t);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if(SdkState.isRunning() == false) {
            return;
        }

        postToAlvotiaThread(new AlvotiaTask() {
            @Override
            public void execute() {
                try {
                    LocationTracking.Controller.stop(getApplicationContext());
                    eventStream.emit(new ServiceStopEvent());
                } catch(Throwable t) {
                    uncaughtException(t);
                }
            }
        });

        // This runs right after posting, so the stop task can execute after this callback has
        // finished.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if(SdkState.isRunning() == false) {
            stopSelf();
            return LocationService.START_NOT_STICKY;
        }

        postToAlvotiaThread(new AlvotiaTask() {
            @Override
            public void execute() {
                try {
                    // When the LOCATION feature is disabled, the service emits a stop event and
                    // stops itself instead of updating.
                    if(Features.LOCATION.isEnabled()) {
                        LocationUpdater.update(getApplicationContext());

                        // A null intent or a null action skips dispatch, and only the location
                        // update runs.
                        if(intent != null) {
                            String action = intent.getAction();
                            if(action != null) {
                                ActionDispatcher.getInstance().dispatch(action, intent.getExtras());
                            }
                        }
                    }
                    else {
                        eventStream.emit(new ServiceStopEvent());
                        stopSelf();
                    }
                } catch(Throwable t) {
                    uncaughtException(t);
                }
            }
        });
        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed, until a new start command arrives.
        return LocationService.START_NOT_STICKY;
    }
}
