package com.lorvinor.customer.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedules a countdown until a time in the future, at
 * regular intervals, with a callback on each tick.
 */
public class CountDownTimer {

    /**
     * Duration in millis from the call to {@link #start()} until the countdown finishes.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countDownInterval;

    private long stopTimeMillis;

    private long nextTickTime;

    private boolean cancelled = false;

    Runnable finishListener;

    private TickListener tickListener;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done.
     * @param countDownInterval The interval along the way to receive
     *                          {@link TickListener#onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        cancelled = true;
        // Pending ticks are removed, and the flag also stops a message that is already waiting on
        // the lock.
        mHandler.removeMessages(1);
    }

    public void onFinish() {
        if (finishListener != null) {
            finishListener.run();
        }
    }

    public void setOnFinishListener(Runnable finishListener) {
        this.finishListener = finishListener;
    }

    public void onTick(long millisUntilFinished) {
        if (tickListener != null) {
            tickListener.onTick(millisUntilFinished);
        }
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    /**
     * Start the countdown.
     *
     * @return this timer object for further use
     */
    public synchronized final CountDownTimer start() {
        // Resetting the flag lets a cancelled timer be started again.
        cancelled = false;
        // A non-positive duration finishes synchronously on the caller's thread and never ticks.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        nextTickTime = SystemClock.elapsedRealtime();
        stopTimeMillis = nextTickTime + millisInFuture;
        // The first tick is immediate and reports roughly the full duration.
        mHandler.sendMessage(mHandler.obtainMessage(1));
        return this;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the timer. All ticks
     * and the finish callback run on that thread, and that thread must have a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Listeners run while holding the timer's monitor, so a cancel() from another thread
            // waits until the callback returns.
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                // The remaining time comes from the fixed stop time, not from counting ticks, so
                // scheduling delays never accumulate into the total.
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    onTick(millisLeft);
                    long nowTime = SystemClock.elapsedRealtime();
                    // take into account user's onTick taking time to execute
                    long delay = nextTickTime + countDownInterval - nowTime;
                    if (delay > stopTimeMillis - nowTime) delay = stopTimeMillis - nowTime;
                    nextTickTime += countDownInterval;
                    if (delay < 0) delay = 0;
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public interface TickListener {
        void onTick(long millisUntilFinished);
    }
}
