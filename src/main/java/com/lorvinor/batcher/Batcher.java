/*
 * Queues HTTP requests in a RequestDatabase and sends them to the server in batches through a
 * NetworkService. init must run first, because it sets the database, the network service and a
 * handler on a background HandlerThread; the notification methods post numbered messages to that
 * handler. Immediate and medium-priority flushes group stored rows by URL, give each group a fresh
 * UUID batch id and send it at once. Other flushes schedule a WorkManager job for
 * BatcherJobService that carries only the batch id. Replies come back through mCallbackObject to
 * onResponse; onSuccess deletes a batch's rows and onFailure marks them FAILED for a later retry.
 */
package com.lorvinor.batcher;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.lorvinor.batcher.database.RequestDatabase;
import com.lorvinor.batcher.models.BatchRequest;
import com.lorvinor.batcher.models.RequestPayload;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkService;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A one-constant enum gives a single process-wide instance, which Builder.send reaches through
 * INSTANCE.
 */
public enum  Batcher {

    INSTANCE;
    private Context context;
    RequestDatabase dbHelper;
    Map<String, String> mMandatoryParams = new HashMap<>();
    private static Batcher sInstance;
    /**
     * Bound to the looper of the thread started in init, so posted messages are handled one at a
     * time off the caller's thread. Any method that posts throws NullPointerException if init has
     * not run.
     */
    private BatcherMessageHandler mBaseHandler;
    /**
     * Overwritten by every deferred send, so it holds only the most recent job request.
     */
    private WorkRequest workRequest;
    private int omBatchSize = 10;
    /**
     * Only one callback is held, and each handleMediumPriorityEvents call replaces the previous
     * one.
     */
    private MediumPriorityCallback connectCallBack;

    public static final String KEY_DATA = "data";
    public static final String KEY_METHOD = "method";
    public static final String KEY_URL = "url";
    public static final String KEY_IS_COMPRESSED = "is_compressed";
    public static final String REQUEST_ID = "request_id";

    /**
     * Sets every dependency the other methods use; THREAD_PRIORITY_BACKGROUND keeps the handler
     * thread from competing with foreground work.
     */
    public void init(Context context, NetworkService networkInterface) {
        this.mNetworkInterface = networkInterface;
        this.context = context;
        dbHelper = new RequestDatabase(context);
        dbHelper.open();
        HandlerThread handlerThread =
                new HandlerThread(BatcherMessageHandler.class.getName(), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mBaseHandler = new BatcherMessageHandler(handlerThread.getLooper(), this);
    }

    /**
     * Stores the row first. An immediate request then flushes whatever rows
     * getImmediateRequestIdsByUrl returns, not only this one, while other rows wait for a later
     * flush.
     */
    public void processRequestFromQueue(BatchRequest data) {
        dbHelper.addRequest(data);
        if(data.isImmediate()) {
            processImmediateRequest();
        }
    }

    public int getOmBatchSize() {
        return this.omBatchSize;
    }

    public void setOmBatchSize(int om_batchSize) {
        this.omBatchSize = om_batchSize;
    }

    public void handleMediumPriorityEvents(int id, MediumPriorityCallback connectCallBack) {
        this.connectCallBack = connectCallBack;
        // handler message 8: medium priority condition met
        Message message = mBaseHandler.obtainMessage(8);
        // The id is boxed into message 8's obj; a delay of 0 queues it behind messages already
        // waiting.
        message.obj = id;
        mBaseHandler.sendMessageDelayed(message, 0);
    }
    /**
     * Acts only when id is positive and equals ready_id. With id 3 and ready_id 3 it flushes
     * medium rows, then calls onReady if a callback is set. With id 3 and ready_id 2, or with id
     * 0, it does nothing.
     */
    public void callMediumPriorityEvents(int id,int ready_id) {
        if(id > 0) {
            if(id==ready_id) {
                processMediumRequest();
                if(connectCallBack !=null) {
                    connectCallBack.onReady();
                }
                else {
                    return;
                }
            }
        }
        else {
            return;
        }
    }

    public void processMediumRequest() {
        HashMap<String, String> data = dbHelper.getMediumRequestIdsByUrl();
        // Uses the immediate path, so medium batches are sent now instead of being scheduled.
        processURLToIDMap(data, true);

    }

    private void processImmediateRequest() {
        HashMap<String, String> urlToBatchIdMap = dbHelper.getImmediateRequestIdsByUrl();
        processURLToIDMap(urlToBatchIdMap, true);
    }

    /**
     * Makes one batch per URL entry: the entry's value is passed to markBatchSending with a new
     * UUID, and that UUID is what gets sent. Two URLs give two UUIDs and two sends, and an empty
     * map sends nothing. When immediate is true the window argument has no effect.
     */
    private void processURLToIDMap(HashMap<String, String> urlToBatchIdMap, boolean immediate) {
        for (Map.Entry<String, String> entry : urlToBatchIdMap.entrySet()) {
            String batchId = UUID.randomUUID().toString();
            dbHelper.markBatchSending(entry.getValue(),batchId);
            sendBatchedObjectToServer(batchId, immediate, FlushWindow.WINDOW_SHORT);
        }
    }

    /**
     * FAILED rows are picked up again by processPendingRequests and, for the push acknowledge URL,
     * by processAcknowledgeFailedRequests.
     */
    public void onFailure(String batchId,int query_status) {
        dbHelper.setStatusForRequestId(batchId,RequestStatus.FAILED,query_status);
    }

    public void onSuccess(String batchId,int query_status) {
        dbHelper.deleteByRequestId(batchId,query_status);
    }

    public Map<String,String> getMandatoryParams() {
        return mMandatoryParams;
    }

    public void setMandatoryParams(Map<String,String> mandatoryParams) {
        this.mMandatoryParams = mandatoryParams;
    }

    public RequestPayload readRequestsForRequestID(String batchId, boolean immediate) {
        return dbHelper.getRequest(batchId, immediate);

    }

    /**
     * Returns a count, the size of the id collection for new medium rows, not the ids themselves.
     */
    public Integer getMediumRequestList() {
        return dbHelper.getNewRequestIdsByMedium(true).size();
    }

    /**
     * Delays are in seconds. Only the start delay is read here, as WorkManager's initial delay, so
     * WINDOW_SHORT runs as soon as a connection exists and WINDOW_LONG waits at least 120 seconds.
     */
    public enum FlushWindow {
        WINDOW_SHORT(0, 60), WINDOW_LONG(120, 180);
        private int startDelay;
        private int endDelay;

        FlushWindow(int startTt, int endTt) {
            startDelay = startTt;
            endDelay = endTt;
        }
        public int getEndDelay() {
            return endDelay;
        }
        public int getStartDelay() {
            return startDelay;
        }

    }

    public enum RequestStatus {
        NEW(0), SENDING(1), SENT(2), FAILED(3);

        private int mStatus;
        RequestStatus(int status) {
            mStatus = status;
        }
        public int getStatus() {
            return mStatus;
        }
    }

    public enum HttpMethod {
        POST("POST"), GET("GET"), PUT("PUT");

        private String mMethod;

        HttpMethod(String method) {
            mMethod = method;
        }

        @Override
        public String toString() {
            return mMethod;
        }
    }

    private void sendBatchedObjectToServer(String batchId, boolean immediate, FlushWindow window) {
        // Reads both payload variants stored under the batch id, first with getRequest false and
        // then true, and sends each one that exists. One batch can therefore make up to two
        // network calls sharing the same id.
        if(immediate) {
            RequestPayload low_immediate_payload = dbHelper.getRequest(batchId,false);
            RequestPayload high_immediate_payload = dbHelper.getRequest(batchId,true);
            if(low_immediate_payload != null) {
                createRequest(low_immediate_payload.getMethod(), low_immediate_payload.getUrl(),
                        low_immediate_payload.getData(), batchId, low_immediate_payload.isCompressed());
            }
            if(high_immediate_payload != null) {
                createRequest(high_immediate_payload.getMethod(), high_immediate_payload.getUrl(),
                        high_immediate_payload.getData(), batchId, high_immediate_payload.isCompressed());
            }

        } else {
            // The worker receives only the batch id under REQUEST_ID, not the payload.
            Data data = new Data.Builder().putString(REQUEST_ID, batchId)
                    .build();
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // Tagging by batch id lets clear and clearAll cancel the job. Unique work under the
            // same id with KEEP means a second schedule for a still-pending batch is ignored.
            workRequest = new OneTimeWorkRequest.Builder(BatcherJobService.class).setInputData(data)
                    .setConstraints(constraints).addTag(batchId)
                    .setInitialDelay(window.getStartDelay(), TimeUnit.SECONDS).build();
            WorkManager.getInstance(context).enqueueUniqueWork(batchId,
                    ExistingWorkPolicy.KEEP,
                    (OneTimeWorkRequest)
                            workRequest);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private NetworkService mNetworkInterface;

    /**
     * Only the overloads that carry a url reach onResponse, always with immediate false; the
     * two-argument overloads do nothing. This field keeps the object strongly reachable, since
     * createRequest passes it on only as a WeakReference.
     */
    NetworkCallback mCallbackObject = new NetworkCallback() {
        @Override
        public void onSuccess(Object requestObject, String requestId, String url) {
            onResponse(requestId, true, false, url);
        }

        @Override
        public void onFailure(Throwable throwable, String requestId, String url) {
            onResponse(requestId, false, false, url);
        }

        @Override
        public void onFailure(Throwable throwable, String requestId) {

        }

        @Override
        public void onSuccess(Object requestObject, String requestId) {

        }
    };

    /**
     * Retries only FAILED rows for the push acknowledge URL, each as a deferred job on the long
     * window.
     */
    public void processAcknowledgeFailedRequests() {
        List<String> failedIds = dbHelper.getRequestIdsByStatusAndUrl(RequestStatus.FAILED,
                mNetworkInterface.getPushAcknowledgeURL());
        for (String batchId : failedIds) {
            sendBatchedObjectToServer(batchId, false, FlushWindow.WINDOW_LONG);
        }
    }

    /**
     * Each id from createNonOmBatchIds becomes one deferred job; longFlush chooses the 120-second
     * start over no delay.
     */
    public void flushAllRequests(boolean longFlush) {
        List<String> nonOmIds = dbHelper.createNonOmBatchIds();
        for (String batchId: nonOmIds) {
            sendBatchedObjectToServer(batchId, false, longFlush?FlushWindow.WINDOW_LONG:FlushWindow.WINDOW_SHORT);
        }
    }

    /**
     * Same as flushAllRequests, over the ids createOmBatchIds returns.
     */
    public void flushAllOmRequest(boolean longFlush) {
        List<String> OmIds = dbHelper.createOmBatchIds();
        for (String batchId: OmIds) {
            sendBatchedObjectToServer(batchId, false, longFlush?FlushWindow.WINDOW_LONG:FlushWindow.WINDOW_SHORT);
        }
    }

    /**
     * Cancels jobs for SENDING rows, then deletes every row in finally, so the table is emptied
     * even when a cancel throws. Only IllegalArgumentException is caught and logged; other
     * exceptions propagate after the delete.
     */
    public void clearAll() {
        try {
            List<String> requestIds = dbHelper.getRequestIdsByStatus(RequestStatus.SENDING);
            for (String requestId : requestIds) {
                WorkManager.getInstance(context).cancelAllWorkByTag(requestId);
            }
        }catch (IllegalArgumentException e) {
            OLog.logError(e,"batcher cancel all error");
        } finally {
            dbHelper.deleteAll();
        }
    }
    /**
     * Null ids are skipped before cancelling. Rows are deleted URL by URL in finally, whether or
     * not cancelling failed.
     */
    public void clear(ArrayList<String> urls) {
        try {
           List<String> ids = dbHelper.getRequestIdsByUrls(urls);
            for (String requestId : ids) {
                if (requestId == null) {
                    continue;
                }
                WorkManager.getInstance(context).cancelAllWorkByTag(requestId);
            }
        }catch (IllegalArgumentException e) {
            OLog.logError(e,"batcher cancel error");
        } finally {
            for (String url : urls) {
                dbHelper.deleteByUrl(url);
            }
        }
    }


    public interface MediumPriorityCallback
    {
        void onReady();
    }

    public void createRequest(String method, String url, byte[] data, String batchId, boolean compress,
                              WeakReference<NetworkCallback> callback) {
        mNetworkInterface.createServerRequest(callback, method, url, data, batchId, compress);

    }

    private void addRequest(String url, String method, String data, boolean compressed,
                            boolean immediate, boolean omURL, boolean isFakedId) {
        // Posts the request as message 1, so the handler deals with it on the background thread
        // and this call returns without waiting for the database.
        BatchRequest batchRequest = new BatchRequest(url, method, data, compressed,
                immediate, omURL, isFakedId);
        // handler message 1: add request to queue
        Message message =
                mBaseHandler
                        .obtainMessage(1, batchRequest);
        mBaseHandler.sendMessage(message);
    }

    private void createRequest(String method, String url, byte[] data, String batchId, boolean compress) {
        // Every internal send reports back through mCallbackObject.
        createRequest(method, url, data, batchId, compress, new WeakReference<NetworkCallback>(mCallbackObject));
    }

    public void onAppUpgrade() {
        // handler message 6: app upgraded
        Message message =
                mBaseHandler.obtainMessage(6);
        mBaseHandler.sendMessage(message);
    }

    public void onResponse(String requestId, boolean success, boolean immediate, String url) {
        // handler messages 4 / 5: response success / failure
        Message message =
                mBaseHandler
                        .obtainMessage(success ? 4 : 5);
        // Retry bookkeeping applies only to the push acknowledge URL. With a configured count of
        // 3, a failure at count 1 switches to message 7 and raises the count to 2. A failure at
        // count 3 resets it to 0 and keeps message 5. A success resets it to 0. Other URLs leave
        // the count alone, and a count above the configured one changes nothing.
        if (url!=null && url.equals(mNetworkInterface.getPushAcknowledgeURL())) {
            if (!success) {
                if (mNetworkInterface.getConfigPushAckRetryCount() > mNetworkInterface.getPushAckRetryCount()) {
                    // handler message 7: push acknowledge failed, retry
                    message = mBaseHandler.obtainMessage(7);
                    mNetworkInterface.setPushAckRetryCount(mNetworkInterface.getPushAckRetryCount()+1);
                }
                else if (mNetworkInterface.getPushAckRetryCount() == mNetworkInterface.getConfigPushAckRetryCount()) {
                    mNetworkInterface.setPushAckRetryCount(0);
                }
            }else {
                mNetworkInterface.setPushAckRetryCount(0);
            }
        }
        // obj carries the request id, and arg1 carries the immediate flag as 1 or 0.
        message.obj = requestId;
        message.arg1 = immediate?1:0;
        mBaseHandler.sendMessage(message);
    }

    /**
     * Unlike processAcknowledgeFailedRequests, this reschedules FAILED rows for every URL on the
     * long window.
     */
    public void processPendingRequests() {
        List<String> failedIds = dbHelper.getRequestIdsByStatus(RequestStatus.FAILED);
        for (String batchId : failedIds) {
            sendBatchedObjectToServer(batchId, false, FlushWindow.WINDOW_LONG);
        }
    }
    
    public void resetAll() {
        dbHelper.resetAllStatusToNew();
    }

    /**
     * True only after init has run with a non-null NetworkService.
     */
    public boolean isReady() {
        return mNetworkInterface != null && mBaseHandler != null;
    }

    public void addToBatch(String method,String url,String data,boolean compressed,boolean immediate
            ,boolean omURL, boolean fakedId) {
        addRequest(url, method, data, compressed, immediate, omURL, fakedId);
    }

    public void cancelRequest(String requestId) {
        mNetworkInterface.cancelRequest(requestId);
    }

    public void appComingForeground() {
        // handler message 2: app coming to foreground
        Message message = mBaseHandler.obtainMessage(2);
        mBaseHandler.sendMessageDelayed(message, 0);
    }

    public void appGoingBackground() {
        // handler message 3: app going to background
        Message message = mBaseHandler.obtainMessage(3);
        mBaseHandler.sendMessage(message);
    }

    public static final class Builder {
        private String method;
        private String url;
        private String data;
        private Map<String, String> mapData;
        private boolean compressed = false;
        private boolean immediate = false;
        private boolean omRequest = false;
        private boolean fakedId = false;

        public Builder setUrl(final String url) {
            Preconditions.checkNotNull(url, "%s cannot be null", "url");
            this.url = url;
            return this;
        }

        public Builder setMethod(final HttpMethod method) {
            Preconditions.checkNotNull(method, "%s cannot be null", "method");
            this.method = method.toString();
            return this;
        }

        public Builder setImmediate() {
            this.immediate = true;
            return this;
        }

        public Builder setData(final String data) {
            Preconditions.checkNotNull(data, "%s cannot be null", "data");
            this.data = data;
            return this;
        }

        public Builder setMapData(final Map<String, String> mapData) {
            Preconditions.checkNotNull(mapData, "%s cannot be null", "mapData");
            this.mapData = mapData;
            return this;
        }

        public Builder compress(){
            this.compressed=true;
            return this;
        }

        public Builder setFakeId(boolean fakeid){
            this.fakedId = fakeid;
            return this;
        }

        /**
         * Marks the request as an OM event, sent on the OM url path.
         */
        public Builder setDeferred(boolean omRequest) {
            this.omRequest = omRequest;
            return this;
        }

        public Builder setParams(final Map<String, String> params) {
            return setMapData(params);
        }

        /**
         * Returns the same builder; nothing is checked until send.
         */
        public Builder build() {
            return this;
        }

        /**
         * submit and execute both do exactly what send does.
         */
        public void submit() {
            send();
        }

        public void execute() {
            send();
        }

        public void send() {
            // data and mapData are exclusive, and setting both throws. new URL checks only the
            // URL's syntax; a MalformedURLException is logged and the request is dropped without
            // being queued.
            if (mapData != null && data != null) {
                throw new IllegalArgumentException("Cannot hava both mapData and data");
            }
            try {
                new URL(url);
                if (mapData != null) {
                    // A map holding a=1 becomes the JSON text {"a":"1"}. Because data is
                    // overwritten here, a second send on the same builder with mapData set throws
                    // the exception above.
                    data = new JSONObject(mapData).toString();
                }

                INSTANCE.addToBatch(method, url, data,compressed,immediate,omRequest,fakedId);
            } catch (MalformedURLException e) {
                OLog.logErrorFormat(e, "Invalid URL", new Object[]{null});
            }
        }
    }
}
