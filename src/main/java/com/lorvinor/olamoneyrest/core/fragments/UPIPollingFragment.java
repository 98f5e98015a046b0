/*
 * Polls the status of one UPI transaction on a main-thread Handler and ends the host activity with
 * the outcome. The arguments give the transaction id, the total polling window, the interval,
 * whether to start at once, an amount and whether to show the in-app layout with a countdown.
 * pollRunnable fetches the status and reschedules itself until startTime plus pollingDuration has
 * passed, then hands over to finalCheckRunnable, which sets resultPending and sends one last
 * fetch. onSuccess and onFailure read the replies: a success or any status other than pending ends
 * the flow at once, while a pending reply or a failed request ends it only after the final check.
 * finishWithResult stops the handler and the timer, then returns the status, the cancel flag, a
 * message and the transaction id to the activity.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.UPIRechargeStatus;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Calendar;

public class UPIPollingFragment extends Fragment implements OlaMoneyCallback {
    public static final String TAG = "UPIPollingFragment";
    private String transactionId;
    private long pollingDuration;
    private long pollingInterval;
    /**
     * Wall-clock milliseconds taken in onCreateView; the polling window is measured from here, not
     * from the first poll.
     */
    private long startTime;
    private Handler handler;
    private OlaClient olaClient;
    /**
     * Starts as "pending" and is changed only by onSuccess, to "success" or "failed";
     * finishWithResult sends whatever value it holds at that moment.
     */
    private String status;
    private CountDownTimer countDownTimer;
    private Toolbar toolbar;
    private TextView timerText;
    private TextView statusText;
    /**
     * Set only by finalCheckRunnable; once it is true, a pending reply or a failed status request
     * ends the flow instead of being ignored.
     */
    private boolean resultPending;
    private boolean inAppFlow;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A posted runnable can still fire after detach, so this check stops both the fetch
            // and any rescheduling once the fragment is gone.
            if (!isAdded()) {
                return;
            }
            // The fetch is asynchronous and its reply comes later in onSuccess or onFailure; the
            // code below reschedules without waiting for it, so a slow reply does not delay the
            // next poll.
            olaClient.fetchUpiStatus(transactionId,
                    UPIPollingFragment.this,
                    new VolleyTag(UPIActivity.class.getSimpleName(), TAG, null));
            // With the defaults of 240000 ms and 10000 ms, polls run at about 0 s, 10 s and so on
            // up to 230 s; the run near 240 s still fetches, then finds the window over and posts
            // the final check.
            if (Calendar.getInstance().getTimeInMillis() < startTime + pollingDuration) {
                handler.postDelayed(pollRunnable, pollingInterval);
            } else {
                handler.post(finalCheckRunnable);
            }
        }
    };

    private Runnable finalCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            resultPending = true;
            // Outstanding requests matching a tag built from TAG are cancelled before the last
            // fetch, leaving the reply to that fetch to settle the flow.
            olaClient.cancelRequests(new VolleyTag(null, TAG, null));
            olaClient.fetchUpiStatus(transactionId,
                    UPIPollingFragment.this,
                    new VolleyTag(UPIActivity.class.getSimpleName(), TAG, null));
        }
    };

    public UPIPollingFragment() {
        // Empty constructor
    }

    /**
     * Create a new instance for UPIPollingFragment
     *
     * @param transactionId   transactionId to fetch status of
     * @param pollingDuration max polling duration when status if not success or failure
     * @param pollingInterval interval between two subsequent polls
     * @param inAppPoll       Flag to start polling as soon as this fragment is created
     * @param amount          Amount passed by parent if any
     * @param inAppFlow       Flag to show the in-app layout with a countdown
     * @return new instance for UPIPollingFragment
     */
    public static UPIPollingFragment newInstance(String transactionId,
                                                 long pollingDuration,
                                                 long pollingInterval,
                                                 boolean inAppPoll,
                                                 float amount,
                                                 boolean inAppFlow) {
        Bundle args = new Bundle();
        args.putString("transaction_id", transactionId);
        args.putLong("polling_duration", pollingDuration);
        args.putLong("polling_interval", pollingInterval);
        args.putBoolean("start_polling", inAppPoll);
        args.putFloat("amount", amount);
        args.putBoolean("inapp_flow", inAppFlow);
        UPIPollingFragment fragment = new UPIPollingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // These locals keep their defaults when there are no arguments: no immediate polling and
        // an amount of 0.
        boolean inAppPoll = false;
        float amount = 0.0f;
        if (getArguments() != null) {
            Bundle args = getArguments();
            transactionId = args.getString("transaction_id");
            // Missing values fall back to 240000 ms of polling and a 10000 ms interval;
            // transactionId has no default and stays null.
            pollingDuration = args.getLong("polling_duration", 240000L);
            pollingInterval = args.getLong("polling_interval", 10000L);
            inAppPoll = args.getBoolean("start_polling", false);
            amount = args.getFloat("amount", 0.0f);
            inAppFlow = args.getBoolean("inapp_flow", false);
        }
        View v;
        // inAppFlow selects the layout, and timerText and the countdown are looked up and created
        // only in the in-app branch below.
        if (inAppFlow) {
            v = inflater.inflate(LayoutIds.fragmentUpiPollingInApp, container, false);
        } else {
            v = inflater.inflate(LayoutIds.fragmentUpiPolling, container, false);
        }
        toolbar = v.findViewById(ViewIds.toolbar);
        AppCompatTextView amountText = v.findViewById(ViewIds.amountText);
        statusText = v.findViewById(ViewIds.statusText);
        if (inAppFlow) {
            amountText.setText(getString(StringIds.amountLabel, String.valueOf(amount)));
            timerText = v.findViewById(ViewIds.timerText);
            timerText.setText(getString(StringIds.timeRemaining, Utils.formatCountdown(pollingDuration)));
            // The countdown ticks every 1000 ms over the same pollingDuration, separately from the
            // handler loop; its onFinish only changes text and does not end the activity.
            countDownTimer = new CountDownTimer(pollingDuration, 1000) {
                @Override
                public void onFinish() {
                    statusText.setText(StringIds.pollingFinished);
                    timerText.setText(getString(StringIds.timeRemaining, "00:00"));
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    timerText.setText(getString(StringIds.timeRemaining, Utils.formatCountdown(millisUntilFinished)));
                }
            }.start();
        }
        // status and startTime are reset on every view creation, so a recreated view starts a new
        // polling window.
        status = "pending";
        startTime = Calendar.getInstance().getTimeInMillis();
        // The handler uses the main looper so both runnables run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        olaClient = OlaClient.getInstance(getContext());
        // Without start_polling, nothing is scheduled until startPolling is called from outside.
        if (inAppPoll) {
            startPolling();
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // Only replies with which 690 that carry UPIRechargeStatus data are acted on; anything
        // else is ignored and polling continues.
        if (response.which == 690) {
            if (response.data != null && response.data instanceof UPIRechargeStatus) {
                UPIRechargeStatus dataRaw = (UPIRechargeStatus) response.data;
                boolean selfContained = false;
                boolean isSuccess = false;
                // The comparisons ignore case, so "SUCCESS" also counts; any status other than
                // success or pending, null included, falls to the failed branch.
                if ("success".equalsIgnoreCase(dataRaw.paymentStatus)) {
                    status = "success";
                    isSuccess = true;
                    selfContained = true;
                } else if ("pending".equalsIgnoreCase(dataRaw.paymentStatus)) {
                    // A pending status only ends the flow after the final check
                    selfContained = resultPending;
                    isSuccess = false;
                } else {
                    status = "failed";
                    isSuccess = false;
                    selfContained = true;
                }
                if (selfContained) {
                    // A "rejected" status picks the rejected message; every other finishing case,
                    // success included, uses the generic status update text.
                    finishWithResult(false, isSuccess, getString("rejected".equalsIgnoreCase(dataRaw.paymentStatus)
                            ? StringIds.paymentRejected : StringIds.paymentStatusUpdate));
                }
            }
        }
    }

    /**
     * Method to finish act with result immediately when required
     *
     * @param userCancelled To indicate whether cancelled by user or not
     * @param success       To indicate if the transaction was successfull or not
     * @param statusMsg     Status message to display to the user
     */
    public void finishWithResult(boolean userCancelled, boolean success, String statusMsg) {
        // Both runnables are removed first, so no further poll is sent once a result has been
        // chosen.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(finalCheckRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // With no activity, no result is delivered, but the polls and the timer have still been
        // stopped.
        if (getActivity() != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("status", status);
            resultIntent.putExtra("user_cancelled", userCancelled);
            resultIntent.putExtra("response_message", statusMsg);
            resultIntent.putExtra("transaction_id", transactionId);
            // Only a success gives RESULT_OK; a pending status after the final check, or a failed
            // status, gives RESULT_CANCELED, and the status extra tells them apart.
            getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
            getActivity().finish();
        }
    }

    /**
     * Returns error message to display to user
     *
     * @return error message to display to user
     */
    public String getStatusMessage() {
        // The message depends only on inAppFlow and does not read the current status.
        if (inAppFlow) {
            return getString(StringIds.pollingMessageInApp);
        }
        return getString(StringIds.pollingMessage);
    }

    public void startPolling() {
        // If the window has already passed when this is called, for example because polling
        // started late, it goes straight to the final check.
        if (Calendar.getInstance().getTimeInMillis() < startTime + pollingDuration) {
            handler.post(pollRunnable);
        } else {
            handler.post(finalCheckRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scheduled polls are dropped while paused and resume only through a new startPolling
        // call.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(finalCheckRunnable);
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled here because its callbacks write to views that are being
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // A failed request inside the window is ignored and the next poll tries again; after the
        // final check, a failure ends the flow as unsuccessful with a null message.
        if (response.which == 690 && resultPending) {
            finishWithResult(false, false, null);
        }
    }
}
