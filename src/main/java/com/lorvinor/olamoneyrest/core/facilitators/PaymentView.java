/*
 * Callbacks through which StatusPoller hands a screen postpaid data, recent transactions, status
 * updates and errors. onRecentTxn and onStatusUpdate may get null on failure.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.PostpaidDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;

public interface PaymentView {
  void onPostpaidLoaded(PostpaidDashboardResponse dashboard);

  void showError(String title, String error);

  void onRecentTxn(RecentTxnResponse txn);

  void onStatusUpdate(int which, StatusResponse response);

}
