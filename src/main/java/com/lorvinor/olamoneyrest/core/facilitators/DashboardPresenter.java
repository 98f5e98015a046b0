/*
 * Connects a DashboardView to OlaClient. Each fetch method starts a request and passes the
 * presenter itself as the callback. onSuccess and onFailure then switch on the response's which
 * code to hand the dashboard, user-config results or errors to the view, and to log analytics
 * events. Failures tagged 222 schedule delayed operator retries on a Handler while the operators
 * cache is still empty. The Context is held weakly, so every context-dependent step first checks
 * that it is still alive.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.Endpoint;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.interfaces.TokenListener;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;

import java.lang.ref.WeakReference;

public class DashboardPresenter implements DashboardController, OlaMoneyCallback {
  private DashboardView dashboardView;
  private OlaClient client;
  private Handler handler;
  /**
   * Counts scheduled operator retries; it starts at 0 and is only incremented in
   * retryFetchDashboard.
   */
  private int retryCount;
  private VolleyTag volleyTag;
  /**
   * Package-visible flag that starts true; enableRefresh sets it back to true.
   */
  boolean refreshAllowed = true;
  /**
   * Weak, so the presenter does not keep the screen's Context alive; each use checks get() for
   * null first.
   */
  private WeakReference<Context> contextRef;
  private String sourceName;
  private String screenName;
  /**
   * Token callback that shows a generic error on failure and calls onRefreshed after a new token
   * arrives, in both cases only while a view is attached.
   */
  private TokenListener resultListener = new TokenListener() {

    @Override
    public void onError(String error) {
      if (dashboardView != null) {
        dashboardView.showError("There seems to be some Problem!", "Something went wrong, please try again");
      }
    }

    @Override
    public void onTokenUpdated(String newToken) {
      if (dashboardView != null) {
        dashboardView.onRefreshed();
      }
    }
  };

  public DashboardPresenter(DashboardView view, Context context, String screenName, String source) {
    dashboardView = view;
    contextRef = new WeakReference<>(context);
    this.screenName = screenName;
    sourceName = source;
    this.client = OlaClient.getInstance(context);
    // Bound to the looper of the constructing thread, so retries posted later run on that same
    // thread; the presenter must be built on a thread that has a Looper.
    this.handler = new Handler(Looper.myLooper());
    // Shared request tag passed with section, user-config and retried operator requests.
    volleyTag = new VolleyTag(null, OlaMoneyDashboard.TAG, null);
  }

  /**
   * Runs from the delayed post in onFailure; if the Context is gone it neither counts nor retries,
   * which ends the retry chain.
   */
  private void retryFetchDashboard() {
    if (contextRef != null && contextRef.get() != null) {
      retryCount++;
      client.fetchOperators("ALL", "ALL", this, volleyTag);
    }
  }

  @Override
  public void loadSection(int pageIndex) {
    client.fetchDashboardSection(pageIndex, this, volleyTag);
  }

  @Override
  public void fetchDashboard() {
    Log.e("Refresh And", "inside fetchDashboardSections"+this);
    // Unlike the other requests, this one passes fixed zeros and a literal string tag instead of
    // volleyTag.
    client.fetchDashboard(this,0,0,"tagg");
  }

  @Override
  public void fetchUserConfig() {
    if (contextRef != null && contextRef.get() != null) {
      client.getUserConfig(contextRef.get(), this, volleyTag);
    }
  }

  @Override
  public void onDetach() {

  }

  @Override
  public void enableRefresh() {
    refreshAllowed = true;
  }

  @Override
  public void fetchBalance() {
    client.getBalance(this);
  }

  @Override
  public void onFailure(OlaResponse olaResponse) {
    // Responses with other which codes are ignored here.
    switch (olaResponse.which) {
      case 714:
        EventTagger.trackCombinedDashboardLoadingErrorShown(olaResponse.message);
      // A status of 637 gives the title "No Internet Connection"; any other status passes a null
      // title to the view.
      String error = olaResponse.status == 637? "No Internet Connection" : null;
        dashboardView.showError(error, olaResponse.message);
        break;
      case 222:
        if (olaResponse.message != null) {
          EventTagger.trackErrorEvent("api_failed",
              Endpoint.baseUrl + "servicepayments/v5/servicePayments/operatorConfig/operators", olaResponse.message,
              contextRef.get(), OlaMoneyActivity.TAG);
        }
        // retry the operators fetch a few times while no operators are cached
        if (contextRef != null && contextRef.get() != null && retryCount <= 5 &&
            OperatorUtils.loadOperatorsCache(contextRef.get()) == null) {
          // Worked count: failures seen with retryCount 0 through 5 each schedule a retry 5 s
          // later, and each retry raises the count. That gives at most six retries before the
          // check 6 <= 5 stops the chain.
          handler.postDelayed(() -> retryFetchDashboard(), 5000);
        }
        break;
      case 686:
        if (olaResponse.message != null) {
          EventTagger.trackErrorEvent("api_failed", Endpoint.baseUrl + "/olamoney/v3/users/config", olaResponse.message,
              contextRef.get(), OlaMoneyActivity.TAG);
        }
        break;
    }
  }

  @Override
  public void onSuccess(OlaResponse olaResponse) {
    // Data of an unexpected type is dropped silently, so the view gets no callback.
    switch (olaResponse.which) {
      case 714:
        if (olaResponse.data instanceof OMDashboardResponse) {
          EventTagger.trackCombinedDashboardPageShow(screenName, sourceName);
          dashboardView.onDashboardLoaded((OMDashboardResponse) olaResponse.data);
        }
        break;
      case 686:
        if (olaResponse.data instanceof UserConfigResponse) {
          dashboardView.onUserConfigured();
        }
    }
  }
}
