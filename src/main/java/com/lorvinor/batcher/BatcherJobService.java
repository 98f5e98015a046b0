/*
 * A WorkManager worker that sends the stored requests for the job's request id and turns their
 * outcome into the job's Result. startWork hands a task to BatcherExecutor that reads and sends
 * the regular payload, then the OM payload, with both sharing one completer. Each sent request
 * gets an entry in pendingRequests, keyed by id plus flag, and a 30-second timeout on the main
 * thread. Whichever of response, failure, timeout or onStopped first removes the entry under
 * pendingLock is the only one that acts on it.
 */
package com.lorvinor.batcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.lorvinor.batcher.models.RequestPayload;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkCallback;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BatcherJobService extends ListenableWorker {
  private static final String TAG = "BatcherJobService";
  /**
   * Timeout runnables are posted here, so they run on the main thread's looper.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());
  private Map<String, PendingRequest> pendingRequests = new ConcurrentHashMap<>();
  private final Object pendingLock = new Object();

  public BatcherJobService(Context context, WorkerParameters workerParameters) {
    super(context, workerParameters);
  }

  /** Performs a request. */
  private void performRequest(
      RequestPayload request,
      String requestID,
      CallbackToFutureAdapter.Completer<Result> completer,
      boolean isOm) {
    if (request == null) {
      completer.set(Result.failure());
      return;
    }
    // Keeps the two requests of one id apart: id "abc" gives "abcfalse" and "abctrue". onStopped
    // rebuilds the same keys.
    final String pendingKey = requestID + isOm;
    NetworkCallback networkCallback =
        new NetworkCallback() {
          @Override
          public void onSuccess(Object responseContainer, String callbackRequestId, String callbackUrl) {
            Batcher.INSTANCE.onResponse(callbackRequestId, true, isOm, callbackUrl);
            // The unlocked check skips the lock once the entry is gone. The recheck under
            // pendingLock lets only one path remove the entry and complete the completer, and
            // removing the timeout stops it from also reporting a failure.
            if (pendingRequests.containsKey(pendingKey)) {
              synchronized (pendingLock) {
                if (pendingRequests.containsKey(pendingKey)) {
                  mainHandler.removeCallbacks(
                      PendingRequest.getRunnable(pendingRequests.get(pendingKey)));
                  pendingRequests.remove(pendingKey);
                  completer.set(Result.success());
                }
              }
            }
          }

          // The two-argument callbacks do nothing here; outcomes arrive through the three-argument
          // ones.
          @Override
          public void onSuccess(Object o, String s) {}

          @Override
          public void onFailure(Throwable throwable, String callbackRequestId, String callbackUrl) {
            Batcher.INSTANCE.onResponse(callbackRequestId, false, isOm, callbackUrl);
            if (pendingRequests.containsKey(pendingKey)) {
              synchronized (pendingLock) {
                if (pendingRequests.containsKey(pendingKey)) {
                  mainHandler.removeCallbacks(
                      PendingRequest.getRunnable(pendingRequests.get(pendingKey)));
                  pendingRequests.remove(pendingKey);
                  completer.setException(throwable);
                }
              }
            }
          }

          @Override
          public void onFailure(Throwable throwable, String s) {}
        };
    String method = request.getMethod();
    String url = request.getUrl();
    boolean isCompressed = request.isCompressed();
    byte[] data = request.getData();
    try {
      // Validates the URL before the request is created.
      new URL(url);
      Runnable runnable =
          new Runnable() {
            @Override
            public void run() {
              // Runs 30 s after sending unless a response removed this runnable first. It cancels
              // the request in Batcher, records it as failed and fails the job.
              Batcher.INSTANCE.cancelRequest(requestID);
              Batcher.INSTANCE.onResponse(requestID, false, isOm, url);
              if (pendingRequests.containsKey(pendingKey)) {
                synchronized (pendingLock) {
                  if (pendingRequests.containsKey(pendingKey)) {
                    pendingRequests.remove(pendingKey);
                    completer.set(Result.failure());
                  }
                }
              }
            }
          };

      // The entry is added before the request is created, so a response that arrives at once still
      // finds it.
      pendingRequests.put(pendingKey, new PendingRequest(runnable, networkCallback));
      mainHandler.postDelayed(runnable, 30000L);
      Batcher.INSTANCE.createRequest(
          method, url, data, requestID, isCompressed, new WeakReference<>(networkCallback));

    } catch (MalformedURLException e) {
      OLog.j(e, "Invalid URL", new Object[] {null});
      // The entry was never added, so this only reports the id to Batcher.onResponse as a success;
      // the job future then fails with the exception.
      networkCallback.onSuccess(null, requestID, url);
      completer.setException(e);
    }
  }

  /** Cancels the pending request of this job. */
  @Override
  public void onStopped() {
    super.onStopped();
    if (getInputData() != null) {
      String requestId = getInputData().getString("request_id");
      Batcher.INSTANCE.cancelRequest(requestId);
      // Clears the regular and the OM entry and their timeouts without completing the completer.
      for (boolean isOm : new boolean[] {false, true}) {
        String pendingKey = requestId + isOm;
        if (pendingRequests.containsKey(pendingKey)) {
          synchronized (pendingLock) {
            if (pendingRequests.containsKey(pendingKey)) {
              mainHandler.removeCallbacks(
                  PendingRequest.getRunnable(pendingRequests.get(pendingKey)));
              pendingRequests.remove(pendingKey);
            }
          }
        }
      }
    }
  }

  /**
   * Reads the stored requests for the job's request id and sends them on a background thread.
   *
   * @return A future with a {@link Result} set when the requests finish.
   */
  @NonNull
  @Override
  public ListenableFuture<Result> startWork() {
    // Both payloads share one completer, and a completer keeps only its first result. The job
    // therefore ends with whichever request settles first, and a null regular payload fails it at
    // once even though the OM request is still sent.
    return CallbackToFutureAdapter.getFuture(
        new CallbackToFutureAdapter.Resolver<Result>() {
          @Override
          public Object attachCompleter(
              @NonNull final CallbackToFutureAdapter.Completer<Result> completer)
              throws Exception {
            Data data = getInputData();
            if (data != null) {
              final String requestId = data.getString("request_id");
              // Reading and sending run on the executor's pool, off the thread that calls
              // startWork.
              BatcherExecutor.INSTANCE.post(
                  TAG,
                  new Runnable() {
                    @Override
                    public void run() {
                      RequestPayload requestPayload =
                          Batcher.INSTANCE.readRequestsForRequestID(requestId, false);
                      performRequest(requestPayload, requestId, completer, false);
                      requestPayload = Batcher.INSTANCE.readRequestsForRequestID(requestId, true);
                      performRequest(requestPayload, requestId, completer, true);
                    }
                  });
            }
            // The returned value only labels the future in its toString.
            return "";
          }
        });
  }

  /**
   * Pairs a request's timeout runnable with its callback, so both live as long as the map entry.
   */
  private static class PendingRequest {
    private final Runnable runnable;
    // Keeps the callback strongly reachable while the request holds it only weakly.
    private final NetworkCallback callback;

    PendingRequest(Runnable runnable, NetworkCallback callback) {
      this.runnable = runnable;
      this.callback = callback;
    }

    static Runnable getRunnable(PendingRequest pendingRequest) {
      return pendingRequest.runnable;
    }
  }
}
