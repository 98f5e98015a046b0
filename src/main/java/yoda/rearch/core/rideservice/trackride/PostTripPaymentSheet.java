/*
 * Shows the fare and payment status of the card in a vertical layout of two text views that the
 * constructor builds, and counts down to the card's online-pay end time. show() fills both texts
 * and starts a fresh countdown. The attach-state listener pauses a running countdown when the view
 * leaves the window and resumes it on return. onFinish clears the timer before telling the
 * listener, so a countdown that ran out never restarts.
 */
package yoda.rearch.core.rideservice.trackride;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.models.track.TrackResponseModel;

/**
 * The post-trip payment view: shows the fare and the payment status of the popup card and runs a
 * timer until the card's online-pay end time, when the listener is told the window has run out.
 */
public class PostTripPaymentSheet {

    public interface PostTripPaymentListener {
        void onTimerExpired();

        void onPayNowClicked(String instrumentKey);

        void onSetupUpiClicked();

        void onPayByCashClicked();
    }

    private final TrackResponseModel.PaymentPopupCard paymentCard;
    private final InstrumentAttributes instrumentAttributes;
    private final PostTripPaymentListener listener;
    private final LinearLayout contentView;
    private final TextView fareView;
    private final TextView statusView;
    /**
     * Null while no countdown runs, both before the first show() and after the countdown has
     * finished.
     */
    private CountDownTimer timer;
    /**
     * True only when a detach cancelled a running countdown, so reattaching resumes that countdown
     * and nothing else.
     */
    private boolean timerStopped;

    public PostTripPaymentSheet(Activity activity, TrackResponseModel.PaymentPopupCard paymentCard,
                                InstrumentAttributes instrumentAttributes, PostTripPaymentListener listener) {
        this.paymentCard = paymentCard;
        this.instrumentAttributes = instrumentAttributes;
        this.listener = listener;
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        fareView = new TextView(activity);
        statusView = new TextView(activity);
        contentView.addView(fareView);
        contentView.addView(statusView);
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (timerStopped) {
                    timerStopped = false;
                    startTimer();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    timerStopped = true;
                }
            }
        });
    }

    public void show() {
        fareView.setText(paymentCard.getFare());
        statusView.setText(paymentCard.getPaymentStatus());
        // Cancelling first keeps a second show() from leaving two timers that would each call
        // onTimerExpired.
        if (timer != null) {
            timer.cancel();
        }
        timerStopped = false;
        startTimer();
    }

    private void startTimer() {
        Long endTime = paymentCard.getOnlinePayEndTime();
        // The remaining time is worked out from the clock on every start, so a resume counts only
        // what is left: with the end 90,000 ms away and 30,000 ms spent detached, the restart runs
        // 60,000 ms.
        long remaining = endTime == null ? 0L : endTime - System.currentTimeMillis();
        // A null or past end time is clamped to 0, so the countdown ends at once and the listener
        // is told right away.
        timer = new CountDownTimer(Math.max(remaining, 0L), 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Clearing the timer first means a later detach does not mark it stopped.
                PostTripPaymentSheet.this.timer = null;
                listener.onTimerExpired();
            }
        };
        timer.start();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Changes only the status text; the fare and the countdown stay as they are.
     */
    public void updateStatus(String paymentStatus) {
        statusView.setText(paymentStatus);
    }
}
