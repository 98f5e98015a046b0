/*
 * Loads postpaid dashboard data, recent transactions and status checks through OlaClient and
 * forwards each result to a PaymentView. It can also poll a status URL on a Handler. A PollTask
 * sends the request and re-posts itself each interval while the shared polling flag is set.
 * Polling ends when stopPolling clears that flag and removes pending posts. stopPolling runs on
 * refresh and when a polled status reaches completed, failed or already_upgraded. stopPolling does
 * nothing until startPolling has created the handler.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.UpsellSection;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;

public class StatusPoller implements PollingController, OlaMoneyCallback {
  private PaymentView listener;
  private Context context;
  private String eventCategory;
  private String eventAction;
  private Handler handler;
  private PollTask pollTask;
  /**
   * Shared with PollTask; clearing it also stops a run already in progress from re-posting.
   */
  private boolean polling;

  public StatusPoller(PaymentView listener, Context context, String eventCategory, String eventAction) {
    this.listener = listener;
    this.context = context;
    this.eventCategory = eventCategory;
    this.eventAction = eventAction;

  }

  private void requestStatus(String url, String tag) {
    OlaClient.getInstance(context).fetchStatus(url, this, tag);
  }

  @Override
  public void fetchTransactions(int count) {
    OlaClient.getInstance(context).fetchRecentTransactions("all", count, 0, 0, this, "all", false);
  }

  @Override
  public void refresh() {
    stopPolling();
    OlaClient.getInstance(context).fetchPostpaidDashboard(this);
  }

  @Override
  public void checkStatusOnce(String url) {
    requestStatus(url, "status_pp_once");
  }

  @Override
  public void startPolling(UpsellSection.StatusPollingDetails pollingDetails) {
    // A new Handler on the calling thread's looper on each call, so stopPolling removes callbacks
    // only from the latest one.
    handler = new Handler();
    polling = true;
    // Posted without delay, so the first status request goes out on the next loop pass rather than
    // after one interval.
    handler.post(createPollTask(pollingDetails.url, pollingDetails.interval));
  }

  private PollTask createPollTask(String url, long interval) {
    // The task is reused while the url and interval stay the same; other details get a new task.
    if (pollTask == null || pollTask.intervalMillis != interval || !TextUtils.equals(pollTask.url, url)) {
      // Example: polling the same url at 3000 ms reuses the task, while switching it to 5000 ms
      // creates a new one. stopPolling removes only the task held here.
      pollTask = new PollTask(url, interval);
    }

    return pollTask;
  }

  @Override
  public void stopPolling() {
    // Does nothing before startPolling or when polling is already off.
    if (handler != null && polling) {
      polling = false;
      handler.removeCallbacks(pollTask);
    }
  }

  @Override
  public void onFailure(OlaResponse olaResponse) {

    switch (olaResponse.which) {
      case 696:
        EventTagger.trackDashboardLoadingErrorShown();
      // A status of 637 gives the title "No Internet Connection"; otherwise the title is null.
      String error = olaResponse.status == 637? "No Internet Connection" : null;
        listener.showError(error, olaResponse.message);
        break;
      case 130:
      case 131:
        // Failures send null so the view can treat recent transactions as unavailable.
        listener.onRecentTxn(null);
        break;
      case 713:
        listener.onStatusUpdate(olaResponse.which, null);
        break;
    }
  }

  @Override
  public void onSuccess(OlaResponse olaResponse) {

    switch (olaResponse.which) {
      case 696:
        if (olaResponse.data instanceof PostpaidDashboardResponse) {
          EventTagger.trackCreditInfoPageShow(eventCategory, eventAction);
          listener.onPostpaidLoaded((PostpaidDashboardResponse) olaResponse.data);
        }
        break;
      case 130:
      case 131:
        if (olaResponse.data instanceof RecentTxnResponse) {
          listener.onRecentTxn((RecentTxnResponse) olaResponse.data);
        }
        break;
      case 711:
        if (olaResponse.data instanceof StatusResponse) {
          StatusResponse data = (StatusResponse) olaResponse.data;
          // Only these three statuses, in any case, stop polling and reach the view; any other
          // status is ignored and polling goes on.
          if ("completed".equalsIgnoreCase(data.status) || "failed".equalsIgnoreCase(data.status) ||
              "already_upgraded".equalsIgnoreCase(data.status)) {
            stopPolling();
            listener.onStatusUpdate(olaResponse.which, (data));
          }
        }
        break;
      case 713:
        if (olaResponse.data instanceof StatusResponse) {
          listener.onStatusUpdate(olaResponse.which, ((StatusResponse) olaResponse.data));
        }
        break;
    }
  }

  // Requests the status and re-posts itself every interval while polling is on.
  class PollTask implements Runnable {
    long intervalMillis;
    String url;

    PollTask(String url, long intervalMillis) {
      this.intervalMillis = intervalMillis;
      this.url = url;
    }

    @Override
    public void run() {
      // Checked on each run so a task already queued exits once stopPolling clears the flag.
      if (polling) {
        requestStatus(url, "status_pp");
        handler.postDelayed(this, intervalMillis);
      }
    }
  }

}
