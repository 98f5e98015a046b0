package com.garsatia.core.repository;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.garsatia.core.model.MobileReportRequest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public final class MobileReportWorker extends GarsatiaWorker {

    public MobileReportWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // This shares GarsatiaWorker's attempt cap, so repeated retries end in failure.
        if (failWorkDueToMaximumThreshold()) {
            return ListenableWorker.Result.failure();
        }
        String key = getInputData().getString("Api");
        String mobileReportRequest = getInputData().getString("MobileReportRequest");

        try {
            MobileReportRequest data = new Gson().fromJson(mobileReportRequest, MobileReportRequest.class);
            EndpointService endpointService = EndpointService.Companion.getEndpointService();
            Call<Void> call = endpointService.sendMobileReport(
                "token " + key,
                data
            );

            // Stopped work does not start the network call.
            if (isStopped()) {
                return ListenableWorker.Result.failure();
            }
            Response<Void> response = call.execute();

            if (isStopped()) {
                return ListenableWorker.Result.failure();
            } else if (response.isSuccessful()) {
                return ListenableWorker.Result.success();
            } else {
                // Unlike GarsatiaWorker, every unsuccessful HTTP status is retried here, including
                // 4xx.
                return ListenableWorker.Result.retry();
            }
        } catch (IOException e) {
            // Network errors are transient, so the work is retried with the configured backoff.
            return ListenableWorker.Result.retry();
        } catch (Exception e) {
            // Parse errors and other errors are not retried.
            return ListenableWorker.Result.failure();
        }
    }
}
