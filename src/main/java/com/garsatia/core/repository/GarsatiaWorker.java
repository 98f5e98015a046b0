/*
 * Runs one background upload of an events payload and maps the outcome to a WorkManager result.
 * doWork checks the attempt cap, reads the API key and JSON payload from the input data, and
 * builds a data call on EndpointService. It passes that call to performRequest, whose callback
 * uses performRetry to choose between retry and failure for non-2xx responses. The cap,
 * performRequest and performRetry are protected and final so subclasses can reuse them unchanged.
 */
package com.garsatia.core.repository;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.garsatia.core.model.Events;
import com.garsatia.core.util.LogUtils;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import retrofit2.Call;
import retrofit2.Response;

public class GarsatiaWorker extends Worker {

    public GarsatiaWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        if (failWorkDueToMaximumThreshold()) {
            return ListenableWorker.Result.failure();
        }

        String key = getInputData().getString("Api");
        String payloadKey = getInputData().getString("Payload");
        LogUtils.Companion.log("doWork was called with keys: apiKey - " + key + ", payloadKey - " + payloadKey);

        // Both keys must be present and non-empty; missing input cannot improve on retry, so the
        // work fails at once.
        if (key == null || key.isEmpty() || payloadKey == null || payloadKey.isEmpty()) {
            LogUtils.Companion.log("GarsatiaWorker", "Failed with lack of information");
            return ListenableWorker.Result.failure();
        }

        try {
            Events data = new Gson().fromJson(payloadKey, Events.class);
            Call<Void> request = EndpointService.Companion.getEndpointService().doData(
                "token " + key,
                data
            );
            // Example: 200 gives success, 429 or 503 gives retry, and 400 or 505 gives failure.
            return performRequest(request, response -> {
                if (response.isSuccessful()) {
                    return ListenableWorker.Result.success();
                } else if (performRetry(response)) {
                    return ListenableWorker.Result.retry();
                } else {
                    return ListenableWorker.Result.failure();
                }
            });
        } catch (IOException e) {
            // Network errors are transient, so the work is retried with the configured backoff.
            LogUtils.Companion.log("GarsatiaWorker", "Request failed, retrying: " + e);
            return ListenableWorker.Result.retry();
        } catch (Exception e) {
            // This covers malformed JSON and other errors, and none of them are retried.
            LogUtils.Companion.log("GarsatiaWorker", "Failed with error: " + e);
            return ListenableWorker.Result.failure();
        }
    }

    protected final boolean failWorkDueToMaximumThreshold() {
        // The run attempt count starts at 0, so attempts 0 through 72 run, and the 74th start,
        // with count 73, fails immediately.
        return getRunAttemptCount() > 72;
    }

    protected final <T> ListenableWorker.Result performRequest(Call<T> request,
            Function1<? super Response<T>, ? extends ListenableWorker.Result> responseResult) throws IOException {
        // isStopped is checked before and after the blocking execute, so a stop requested while
        // the call is in flight discards the response.
        if (isStopped()) {
            return ListenableWorker.Result.failure();
        }
        // An IOException from execute() propagates to the caller, and doWork turns it into
        // retry.
        Response<T> response = request.execute();
        if (isStopped()) {
            return ListenableWorker.Result.failure();
        } else {
            return responseResult.invoke(response);
        }
    }

    protected final boolean performRetry(Response<Void> response) {
        boolean tooManyRequests = response.code() == tooManyRequestsCode;
        return tooManyRequests || serverErrorCode.contains(response.code());
    }

    private final int tooManyRequestsCode = 429;
    /**
     * IntRange is inclusive at both ends, covering 500, 501, 502, 503 and 504.
     */
    private final IntRange serverErrorCode = new IntRange(500, 504);

}
