package com.lorvinor.customer.ui.widgets.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Decides which snackbar of a tag is on screen: one at a time per tag, a newer request waiting
 * for the current one to go. Each snackbar talks to the manager through its {@link Callback}; the
 * manager asks it to show or dismiss, and it reports back when it is shown and when it is gone.
 * A timed snackbar is dismissed when its time runs out after it is shown.
 */
public class SnackbarManager {

    /** The snackbar's side: the manager asks it to show and to dismiss itself. */
    public interface Callback {
        void show();

        void dismiss();
    }

    /** Shown until dismissed. */
    static final int LENGTH_INDEFINITE = -2;
    /** Shown for SHORT_DURATION_MS. */
    static final int LENGTH_SHORT = -1;
    /** Shown for LONG_DURATION_MS. */
    static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static final int MSG_TIMEOUT = 0;

    private static final Map<String, SnackbarManager> instances = new HashMap<>();

    private final Object lock = new Object();
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_TIMEOUT) {
                handleTimeout((Record) message.obj);
                return true;
            }
            return false;
        }
    });

    private Record current;
    private Record next;

    private SnackbarManager() {
    }

    /** The manager of one tag; snackbars of different tags do not wait for each other. */
    public static SnackbarManager getInstance(String tag) {
        synchronized (instances) {
            SnackbarManager manager = instances.get(tag);
            if (manager == null) {
                manager = new SnackbarManager();
                instances.put(tag, manager);
            }
            return manager;
        }
    }

    public void show(int duration, Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Already on screen: only the duration changes, and the timeout starts again.
                current.duration = duration;
                handler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            }
            if (isNext(callback)) {
                next.duration = duration;
            } else {
                next = new Record(duration, callback);
            }
            if (current != null) {
                // The current one leaves first; the new one shows once it reports it is gone.
                current.callback.dismiss();
                return;
            }
            showNext();
        }
    }

    public void dismiss(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current.callback.dismiss();
            } else if (isNext(callback)) {
                next.callback.dismiss();
            }
        }
    }

    /** The snackbar has finished appearing; its timeout starts now. */
    public void onShown(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    /** The snackbar is gone; the waiting one, if any, shows next. */
    public void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(current);
                current = null;
                if (next != null) {
                    showNext();
                }
            } else if (isNext(callback)) {
                next = null;
            }
        }
    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;
            Callback callback = current.callback;
            if (callback != null) {
                callback.show();
            } else {
                current = null;
            }
        }
    }

    private void scheduleTimeout(Record record) {
        if (record.duration == LENGTH_INDEFINITE) {
            return;
        }
        int durationMs = LONG_DURATION_MS;
        if (record.duration > 0) {
            durationMs = record.duration;
        } else if (record.duration == LENGTH_SHORT) {
            durationMs = SHORT_DURATION_MS;
        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
    }

    private void handleTimeout(Record record) {
        synchronized (lock) {
            if (current == record || next == record) {
                record.callback.dismiss();
            }
        }
    }

    private boolean isCurrent(Callback callback) {
        return current != null && current.callback == callback;
    }

    private boolean isNext(Callback callback) {
        return next != null && next.callback == callback;
    }

    private static class Record {
        private final Callback callback;
        private int duration;

        Record(int duration, Callback callback) {
            this.callback = callback;
            this.duration = duration;
        }
    }
}
