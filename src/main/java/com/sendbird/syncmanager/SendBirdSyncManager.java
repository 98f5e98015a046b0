/*
 * Holds one shared sync manager that sets up local storage and channel, message and session
 * syncing, and sends callbacks to the thread the caller chose. init must run first: it creates or
 * updates the singleton, initializes preferences and cache, creates the channel and message sync
 * instances, and starts the three syncs in sequence. getInstance throws until then. pause and
 * resume forward to the message and channel syncs, and dispatch reads the current options on every
 * call.
 */
package com.sendbird.syncmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sendbird.android.SendBirdException;
import com.sendbird.syncmanager.handler.CompletionHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendBirdSyncManager {
    /**
     * When true, setCacheLimit accepts any value, including zero or negative ones.
     */
    protected static boolean debug;
    /**
     * Bound to the main looper at class load, so UI_THREAD posts and fallback posts run on the
     * main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String appId;
    /**
     * Set by init and never cleared in this class; a second init keeps the same object and
     * replaces only its options.
     */
    private static SendBirdSyncManager instance;
    boolean paused = false;
    private Options options;
    /**
     * Created once per instance; SINGLE_THREAD callbacks run on it one at a time in submission
     * order.
     */
    private ExecutorService singleThreadExecutor;

    private SendBirdSyncManager(Options options) {
        this.options = options;
        this.singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    // Runs the runnable on the thread chosen in the options, falling back to the main thread.
    static void dispatch(Runnable runnable) {
        if (runnable != null) {
            Options currentOptions = null;
            if (instance != null) {
                currentOptions = instance.getOptions();
            }
            // Before init, or when the options or their thread option are null, callbacks go to
            // the main thread.
            if (currentOptions == null || currentOptions.threadOption == null) {
                if (mainHandler != null) {
                    mainHandler.post(runnable);
                }
            } else {
                switch (currentOptions.threadOption) {
                    case UI_THREAD:
                        if (mainHandler != null) {
                            mainHandler.post(runnable);
                            return;
                        }
                        return;
                    case SINGLE_THREAD:
                        // instance is non-null on this branch because the options came from it, so
                        // getInstance cannot throw here; once the executor is shut down, the
                        // runnable is dropped without running.
                        if (getInstance() != null) {
                            ExecutorService executorService = getInstance().singleThreadExecutor;
                            if (!executorService.isShutdown()) {
                                executorService.execute(runnable);
                                return;
                            }
                            return;
                        }
                        return;
                    case HANDLER:
                        // With HANDLER chosen but no handler stored in the options, the runnable
                        // is dropped without running.
                        if (currentOptions.handler != null) {
                            currentOptions.handler.post(runnable);
                            return;
                        }
                        return;
                    default:
                        if (mainHandler != null) {
                            mainHandler.post(runnable);
                            return;
                        }
                        return;
                }
            }
        }
    }

    /**
     * Until init has created the singleton, this throws a RuntimeException built from sync error
     * 810100.
     */
    public static SendBirdSyncManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException(SyncErrors.create(810100));
    }

    public static void init(Context context, String appId, Options options, final CompletionHandler completionHandler) {
        // A missing context or app ID reports error 810300 through dispatch and leaves any
        // existing singleton and app ID unchanged.
        if (context == null || appId == null) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    if (completionHandler != null) {
                        completionHandler.onCompleted(SyncErrors.create(810300));
                    }
                }
            });
            return;
        }
        if (instance == null) {
            instance = new SendBirdSyncManager(options);
        } else {
            instance.options = options;
        }
        instance.options.setDebug(true);
        SendBirdSyncManager.appId = appId;
        // Preferences and cache are initialized before the sync objects are created and started.
        SyncPreferences.init(context);
        LocalCache.init(context);
        ChannelSync.createInstance();
        MessageSync.createInstance();
        // The syncs start one after another; the first error, or else the last result, goes to the caller.
        ChannelSync.getInstance().start(new CompletionHandler() {
            @Override
            public void onCompleted(final SendBirdException channelException) {
                MessageSync.getInstance().start(new CompletionHandler() {
                    @Override
                    public void onCompleted(final SendBirdException messageException) {
                        SyncSession.getInstance().start(new CompletionHandler() {
                            @Override
                            public void onCompleted(final SendBirdException sendBirdException) {
                                SendBirdSyncManager.dispatch(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (completionHandler != null) {
                                            // Example: if channel sync succeeds and message sync
                                            // fails, the message error is reported even when the
                                            // session starts without error; only when all three
                                            // succeed is the session result, null, passed on.
                                            completionHandler.onCompleted(channelException != null ? channelException
                                                    : messageException != null ? messageException : sendBirdException);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    String getAppId() {
        return appId;
    }

    public Options getOptions() {
        return this.options;
    }

    /**
     * The flag is set first, then message sync is paused before channel sync.
     */
    public void pause() {
        SyncLogger.log("pauseSync");
        this.paused = true;
        MessageSync.getInstance().pause();
        ChannelSync.getInstance().pause();
    }

    boolean isPaused() {
        return this.paused;
    }

    public void resume() {
        SyncLogger.log("resumeSync. isPaused : " + this.paused);
        // Calling resume while not paused runs a full pause first, so both syncs always get pause
        // before resume.
        if (!this.paused) {
            pause();
        }
        this.paused = false;
        MessageSync.getInstance().resume();
        ChannelSync.getInstance().resume();
    }

    /**
     * Sets the shared level in SyncLogger for all later log calls; the value is stored without a
     * range check.
     */
    public static void setLogLevel(int level) {
        SyncLogger.logLevel = level;
    }

    public static class Options {
        private int cacheLimit;
        private Handler handler;
        private int messageLimit;
        private int pageSize;
        private MessageResendPolicy resendPolicy;
        private int retryCount;
        private ThreadOption threadOption;

        /**
         * Chooses where dispatch runs callbacks; HANDLER posts to the handler stored in the
         * options.
         */
        public enum ThreadOption {
            UI_THREAD,
            SINGLE_THREAD,
            HANDLER
        }

        public static class Builder {
            /**
             * Builder defaults: no cache or message limit, pages of 20, 7 retries, no resending
             * and callbacks on the UI thread.
             */
            private int cacheLimit = Integer.MAX_VALUE;
            private Handler handler;
            private int messageLimit = Integer.MAX_VALUE;
            private int pageSize = 20;
            private MessageResendPolicy resendPolicy = MessageResendPolicy.NONE;
            private int retryCount = 7;
            private ThreadOption threadOption = ThreadOption.UI_THREAD;

            /**
             * Only cacheLimit and resendPolicy can be changed through this builder; every other
             * field keeps its default.
             */
            public Options build() {
                return new Options(this.messageLimit, this.resendPolicy, this.threadOption, this.handler, this.pageSize, this.retryCount, this.cacheLimit);
            }

            public Builder setCacheLimit(int limit) {
                // A limit of zero or below is ignored unless debug is on, so setCacheLimit(0)
                // keeps the default Integer.MAX_VALUE.
                if (SendBirdSyncManager.debug || limit > 0) {
                    this.cacheLimit = limit;
                }
                return this;
            }

            public Builder setResendPolicy(MessageResendPolicy messageResendPolicy) {
                this.resendPolicy = messageResendPolicy;
                return this;
            }
        }

        /**
         * The parameters come in a different order from the fields, and build passes them by
         * position, so reordering either side would swap same-typed values such as pageSize and
         * retryCount.
         */
        private Options(int messageLimit, MessageResendPolicy messageResendPolicy, ThreadOption threadOption, Handler handler, int pageSize, int retryCount, int cacheLimit) {
            this.messageLimit = messageLimit;
            this.resendPolicy = messageResendPolicy;
            this.threadOption = threadOption;
            this.handler = handler;
            this.pageSize = pageSize;
            this.retryCount = retryCount;
            this.cacheLimit = cacheLimit;
        }

        public int getCacheLimit() {
            return this.cacheLimit;
        }

        public int getMessageLimit() {
            return this.messageLimit;
        }

        public int getPageSize() {
            return this.pageSize;
        }

        public int getRetryCount() {
            return this.retryCount;
        }

        public MessageResendPolicy getResendPolicy() {
            return this.resendPolicy;
        }

        void setDebug(boolean enabled) {
        }
    }

    /**
     * How failed messages are resent; the builder sets NONE unless setResendPolicy is called.
     */
    public enum MessageResendPolicy {
        NONE,
        MANUAL,
        AUTOMATIC
    }
}
