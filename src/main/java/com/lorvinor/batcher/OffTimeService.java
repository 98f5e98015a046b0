/*
 * Sends one batched network request per scheduled GCM task and reports the outcome back to the
 * scheduler. On initialisation it clears and re-creates the batcher's scheduled tasks. Each run
 * reads the request from the task extras, sends it only when RequestBatcher allows, and turns the
 * result into 0 (success), 1 (reschedule) or 2 (failure).
 */
package com.lorvinor.batcher;

import com.google.android.gms.gcm.TaskParams;
import com.lorvinor.network.RequestResult;
import com.lorvinor.customer.app.OLog;
public class OffTimeService extends com.google.android.gms.gcm.GcmTaskService {

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // Tasks are reset before scheduling so that re-initialising does not leave earlier
        // schedules alongside the new ones.
        RequestBatcher.INSTANCE.resetTasks();
        RequestBatcher.INSTANCE.scheduleTasks();
    }

    @Override
    public int onRunTask(TaskParams taskparams) {
        if (null == taskparams || taskparams.getExtras() == null || taskparams.getExtras().isEmpty()) {
            OLog.error("taskParams is null");
            // Missing extras return 1, the same reschedule code used when sending is not allowed.
            return 1;
        }
        String requestId = taskparams.getExtras().getString("request_id");
        String method = taskparams.getExtras().getString("method");
        String url = taskparams.getExtras().getString("url");
        boolean compressed = taskparams.getExtras().getBoolean("is_compressed");
        byte[] data = taskparams.getExtras().getByteArray("data");
        // 1 = reschedule when requests cannot be sent right now
        int gcmReturnValue = 1;

        if (RequestBatcher.INSTANCE.canSendRequests()) {
            RequestResult requestResult = RequestBatcher.INSTANCE.sendRequest(method, url, data, requestId, compressed);
            // A result without a request id counts as a failure and returns 2, so the scheduler
            // does not retry it.
            if (requestResult.getRequestId() == null || !requestResult.isSuccessful()) {
                RequestBatcher.INSTANCE.onRequestComplete(requestResult.getRequestId(), false);
                gcmReturnValue = 2;
            } else {
                RequestBatcher.INSTANCE.onRequestComplete(requestResult.getRequestId(), true);
                gcmReturnValue = 0;
            }
        }

        return gcmReturnValue;
    }
}
