/*
 * Sends tracking events and error reports for one API key and customer. sendToGarsatia hands each
 * event to a new GarsatiaRequest with the "clickstream" type. sendMobileReport puts a single error
 * on a held MobileReportRequest and schedules MobileReportWorker through WorkManager to deliver it
 * once the network is connected.
 */
package com.garsatia.core.repository;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.garsatia.core.callback.GarsatiaRequestCallback;
import com.garsatia.core.model.DeviceId;
import com.garsatia.core.model.MobileError;
import com.garsatia.core.model.MobileReportRequest;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class EventTracker {

    private MobileReportRequest mobileReportRequest;

    public final MobileReportRequest getMobileReportRequest() {
        return mobileReportRequest;
    }

    public final void setMobileReportRequest(MobileReportRequest mobileReportRequest) {
        this.mobileReportRequest = mobileReportRequest;
    }

    public final void sendMobileReport(MobileError mobileError) {
        // This overwrites the errors on the shared request object, so getMobileReportRequest
        // afterwards shows only the latest error; a null request from the setter makes this line
        // throw.
        mobileReportRequest.setErrors(Collections.singletonList(mobileError));
        // The keys "Api" and "MobileReportRequest" must match the ones MobileReportWorker reads.
        Data inputData = new Data.Builder()
            .putString("Api", apiKey)
            .putString("MobileReportRequest", new Gson().toJson(mobileReportRequest))
            .build();

        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        // When the worker returns retry, WorkManager waits 10 s, then roughly doubles the delay on
        // each further attempt.
        OneTimeWorkRequest myWork = new OneTimeWorkRequest
            .Builder(MobileReportWorker.class)
            .setInputData(inputData)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
            .build();

        WorkManager.getInstance(context).beginWith(myWork).enqueue();
    }

    public final void sendToGarsatia(Object event, GarsatiaRequestCallback garsatiaRequestCallback) {
        new GarsatiaRequest(
            context, apiKey, event,
            customerId, "clickstream"
        ).enqueue(garsatiaRequestCallback);
    }

    public EventTracker(String apiKey, String customerId, Context context) {
        this.apiKey = apiKey;
        this.customerId = customerId;
        this.context = context;
        // customerId is assigned above first because it is read here; the device id is captured
        // once, at construction.
        this.mobileReportRequest = new MobileReportRequest(
            "1.0.2-ravelinandroid",
            "android",
            this.customerId,
            DeviceId.Companion.getSharedInstance().getId(),
            null
        );
    }

    private final Context context;
    private final String customerId;
    private final String apiKey;

}
