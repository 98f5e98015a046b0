/*
 * A dialog that counts down for totalTime, 10 s by default, showing the whole seconds left and a
 * progress bar. It reports one outcome through callbacks: the allow button passes true to
 * resultCallback, a time-out passes false to resultCallback, and the cancel button passes false to
 * cancelCallback, each followed by dismiss. onCreate inflates the layout and binds the views that
 * startTimer writes to; attaching to the window starts the countdown and detaching cancels it.
 * elapsed keeps the progress, so restart resumes where the last countdown stopped instead of
 * starting from the full time.
 */
package com.syrolin.playsdk.uidesign.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.util.Logger;

public class CTCDialog extends Dialog {
    private static final String TAG = CTCDialog.class.getSimpleName();
    private final ExitCallback cancelCallback;
    private final ExitCallback resultCallback;
    long totalTime = 10000L;
    long tickInterval = 50L;
    private CountDownTimer countDownTimer;
    private TextView timerText;
    // time already counted down; a restarted countdown resumes from here
    private int elapsed;
    private ProgressBar progressBar;
    private final String title;
    private final String description;

    public CTCDialog(Context context, long totalTime, ExitCallback resultCallback, ExitCallback cancelCallback, String title, String description) {
        super(context);
        // The default of 10000 ms is replaced only when the given value exceeds 1000 ms, so 800 ms
        // keeps 10000.
        if (totalTime > 1000L) {
            this.totalTime = totalTime;
        }
        this.title = title;
        this.description = description;
        this.cancelCallback = cancelCallback;
        this.resultCallback = resultCallback;
    }

    private void startCountdown() {
        cancelCountdown();
        // Time left is the total minus elapsed: a total of 10000 with 4000 elapsed starts a 6000
        // ms timer. Cancelling first keeps at most one timer running.
        startTimer(totalTime - elapsed, tickInterval);
    }

    public void restart() {
        startCountdown();
    }

    private void bindViews() {
        // A button missing from the layout is skipped. The title and description views are looked
        // up only when the matching text is non-empty.
        View cancelButton = findViewById(IdRes.cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExit(ExitType.CANCELLED);
                }
            });
        }
        View allowButton = findViewById(IdRes.allow_button);
        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleExit(ExitType.ALLOW);
                }
            });
        }

        progressBar = findViewById(IdRes.progress_bar);
        timerText = findViewById(IdRes.timer_text);

        if(!TextUtils.isEmpty(title)){
            TextView titleText = findViewById(IdRes.title_text);
            titleText.setText(title);
        }

        if(!TextUtils.isEmpty(description)){
            TextView descText = findViewById(IdRes.description_text);
            descText.setText(description);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log(TAG, "Attached");
        startCountdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.layout_ctc_dialog);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log(TAG, "Detached");
        cancelCountdown();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    /**
     * Stops the timer without dismissing the dialog; elapsed is kept, so a later restart resumes
     * from it.
     */
    public void releaseTimer() {
        cancelCountdown();
    }

    private void startTimer(long milliseconds, long tickInterval) {
        // The maximum is always the full total, even for a resumed run, so the bar carries on from
        // the earlier progress.
        progressBar.setMax((int) totalTime);
        // A non-positive time left starts no timer, so no time-out exit happens.
        if (milliseconds > 0 && tickInterval > 0) {
            // The first label truncates to whole seconds (6500 ms shows 6), while onTick rounds
            // up.
            timerText.setText("" + (milliseconds / 1000L));
            countDownTimer = new CountDownTimer(milliseconds, tickInterval) {
                @Override
                public void onFinish() {
                    handleExit(ExitType.TIME_OUT);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Measured against the full total, so a resumed run keeps the earlier
                    // progress: a total of 10000 with 3000 ms left gives 7000.
                    elapsed = (int) (totalTime - millisUntilFinished);
                    timerText.setText("" + (int) Math.ceil(millisUntilFinished / 1000.0));
                    progressBar.setProgress(elapsed);
                }
            }.start();
        }
    }

    /**
     * A null exit type does nothing. Each branch calls its callback before dismiss; dismissing
     * removes the window, which leads to onDetachedFromWindow cancelling the countdown.
     */
    private void handleExit(ExitType exitType) {
        if (exitType != null) {
            switch (exitType) {
                case TIME_OUT:
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                    dismiss();
                    break;
                case ALLOW:
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                    dismiss();
                    break;
                case CANCELLED:
                    if (cancelCallback != null) {
                        cancelCallback.onResult(false);
                    }
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Receives the outcome flag; the result and cancel paths each use their own instance.
     */
    public interface ExitCallback {
        void onResult(boolean result);
    }

    private enum ExitType {
        CANCELLED,
        ALLOW,
        TIME_OUT
    }
}
