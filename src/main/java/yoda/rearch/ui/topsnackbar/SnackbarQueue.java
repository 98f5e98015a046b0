/*
 * Coordinates snackbar display so that at most one Displayable is current and at most one waits as
 * pending, with a newer enqueue replacing the pending slot. Records hold the Displayable through a
 * weak reference, so a collected one counts as absent. enqueue asks the current one to dismiss,
 * and the pending one is then shown from onDismissed, or at once when nothing is current.
 * Auto-dismiss timeouts run as delayed messages on a main-looper Handler and are ignored once
 * their record is no longer current or pending.
 */
package yoda.rearch.ui.topsnackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarQueue {
    /**
     * Guards current and pending; every public method that reads or writes them synchronizes on
     * it.
     */
    private final Object lock;
    private final Handler handler;

    private SnackbarRecord current;
    private SnackbarRecord pending;

    private static SnackbarQueue instance = null;

    public interface Displayable {
        void dismiss(int event);
        void show();
    }

    private SnackbarQueue() {
        lock = new Object();
        // Bound to the main looper, so timeouts and the dismissals they trigger run on the UI
        // thread; only what 0, the timeout message, is handled.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private static class SnackbarRecord {
        private final WeakReference<Displayable> snackbarRef;
        /**
         * Not final because enqueue updates it for a Displayable that is already current or
         * pending.
         */
        private int duration;

        SnackbarRecord(int duration, Displayable callback) {
            this.snackbarRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        /**
         * Identity comparison; null never matches, and a collected referent matches nothing.
         */
        boolean matches(Displayable snackbar) {
            return snackbar != null && this.snackbarRef.get() == snackbar;
        }
    }

    private void handleTimeout(SnackbarRecord record) {
        dismissIfCurrent(record);
    }

    /**
     * Returns false when the Displayable has been collected, which enqueue treats as nothing to
     * wait for.
     */
    private boolean dismissRecord(SnackbarRecord record, int event) {
        Displayable snackbar = record.snackbarRef.get();
        if (snackbar != null) {
            snackbar.dismiss(event);
            return true;
        }
        return false;
    }

    public static SnackbarQueue getInstance() {
        if (instance == null) {
            instance = new SnackbarQueue();
        }

        return instance;
    }

    private void dismissIfCurrent(SnackbarRecord record) {
        synchronized (lock) {
            // The identity check discards stale timeouts for records that were already replaced or
            // finished; a timeout dismisses with event 2.
            if (current == record || pending == record) {
                dismissRecord(record, 2);
            }
        }
    }

    private boolean isShowingCurrent(Displayable snackbar) {
        return current != null && current.matches(snackbar);
    }

    private boolean isPending(Displayable snackbar) {
        return pending != null && pending.matches(snackbar);
    }

    /**
     * Delay examples: a duration of 4000 waits 4000 ms, -1 waits 1500 ms, and 0 or any other
     * negative except -2 waits 2750 ms.
     */
    private void scheduleTimeout(SnackbarRecord record) {
        // -2 stays on screen until dismissed
        if (record.duration == -2) {
            return;
        }

        int delay = 2750;
        if (record.duration > 0) {
            delay = record.duration;
        } else {
            if (record.duration == -1) {
                delay = 1500; // 1.5 seconds
            }
        }
        // Messages use the record as their token, so this cancels any earlier timeout for it
        // before the new one is posted.
        this.handler.removeCallbacksAndMessages(record);
        this.handler.sendMessageDelayed(Message.obtain(this.handler, 0, record), delay);
    }

    /**
     * Promotes pending to current and shows it without scheduling a timeout; if the referent was
     * collected, current stays empty.
     */
    private void showNext() {
        if (this.pending != null) {
            this.current = this.pending;
            this.pending = null;
            Displayable snackbar = this.current.snackbarRef.get();
            if (snackbar != null) {
                snackbar.show();
            } else {
                this.current = null;
            }
        }
    }

    /**
     * Cancels the current record's timeout without dismissing; restartTimeout or resetTimeout
     * schedules it again.
     */
    public void  pause(Displayable snackbar) {
        synchronized (lock) {
            if (isShowingCurrent(snackbar)) {
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    /**
     * A Displayable that is neither current nor pending is ignored, and the current one is checked
     * first.
     */
    public void dismiss(Displayable snackbar, int event) {
        synchronized (this.lock) {
            if (isShowingCurrent(snackbar)) {
                dismissRecord(this.current, event);
            } else if (isPending(snackbar)) {
                dismissRecord(this.pending, event);
            }
        }
    }

    public boolean isShowingCurrent2(Displayable snackbar) {
        boolean isShowingCurrent;
        synchronized (this.lock) {
            isShowingCurrent = isShowingCurrent(snackbar);
        }
        return isShowingCurrent;
    }

    public boolean isShowingOrQueued(Displayable snackbar) {
        boolean showingOrQueued;
        synchronized (this.lock) {
            showingOrQueued = isShowingCurrent(snackbar) || isPending(snackbar);
        }
        return showingOrQueued;
    }

    /**
     * Only the current Displayable's dismissal frees the slot and promotes the pending one;
     * reports from any other change nothing.
     */
    public void onDismissed(Displayable snackbar) {
        synchronized (this.lock) {
            if (isShowingCurrent(snackbar)) {
                this.current = null;
                if (this.pending != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * restartTimeout and resetTimeout both reschedule the current record's timeout from now, using
     * its stored duration.
     */
    public void restartTimeout(Displayable snackbar) {
        synchronized (this.lock) {
            if (isShowingCurrent(snackbar)) {
                scheduleTimeout(this.current);
            }
        }
    }

    public void resetTimeout(Displayable snackbar) {
        synchronized (this.lock) {
            if (isShowingCurrent(snackbar)) {
                scheduleTimeout(this.current);
            }
        }
    }

    /**
     * Trace: with A current, enqueueing B makes B pending and asks A to dismiss with event 4, and
     * A's onDismissed then shows B; if A was already collected, B shows at once. Enqueueing A
     * again while it is current only updates its duration and restarts its timeout.
     */
    public void enqueue(int duration, Displayable callback) {
        synchronized (this.lock) {
            if (isShowingCurrent(callback)) {
                this.current.duration = duration;
                this.handler.removeCallbacksAndMessages(this.current);
                scheduleTimeout(this.current);
                return;
            }
            if (isPending(callback)) {
                this.pending.duration = duration;
            } else {
                // Not current or pending yet, queue it as the next one
                this.pending = new SnackbarRecord(duration, callback);
            }
            // Show the pending one now unless the current one is being dismissed first
            if (this.current == null || !dismissRecord(this.current, 4)) {
                this.current = null;
                showNext();
            }
        }
    }
}
