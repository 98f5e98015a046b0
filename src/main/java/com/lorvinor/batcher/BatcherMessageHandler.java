/*
 * Dispatches messages on the given looper to the Batcher it was built with, choosing the Batcher
 * call by msg.what; codes outside 1 to 8 are ignored.
 */
package com.lorvinor.batcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvinor.batcher.models.BatchRequest;

public class BatcherMessageHandler extends Handler {
  private Batcher batcher;

  public BatcherMessageHandler(Looper looper, Batcher batcher) {
    super(looper);
    this.batcher = batcher;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // obj must match each case's cast: a BatchRequest for 1, a String for 4, 5 and 7 with arg1
    // passed along, and an Integer for 8. Any other type throws ClassCastException on the looper
    // thread.
    switch (msg.what) {
      case 1: // process a queued request
        BatchRequest batchRequest = (BatchRequest) msg.obj;
        batcher.processRequestFromQueue(batchRequest);
        break;

      case 2: // process pending requests
        batcher.processPendingRequests();
        break;

      case 3: // flush requests
        batcher.flushAllRequests(false);
        batcher.flushAllOmRequest(false);
        break;

      case 4: // network success
        String message = (String) msg.obj;
        batcher.onSuccess(message, msg.arg1);
        break;

      case 5: // network failure
        message = (String) msg.obj;
        batcher.onFailure(message, msg.arg1);
        break;

      case 6: // reset and flush all requests
        // Resets before flushing, and flushes with true, unlike case 3.
        batcher.resetAll();
        batcher.flushAllRequests(true);
        batcher.flushAllOmRequest(true);
        break;

      case 7: // acknowledgement failed
        message = (String) msg.obj;
        batcher.onFailure(message, msg.arg1);
        batcher.processAcknowledgeFailedRequests();
        break;

      case 8: // send medium priority events
        batcher.callMediumPriorityEvents(batcher.getMediumRequestList(), (Integer) msg.obj);
        break;

      default:
        break;
    }
  }
}
