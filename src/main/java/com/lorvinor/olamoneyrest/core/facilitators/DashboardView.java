/*
 * Callbacks the presenter uses to hand dashboard data, config results, refreshes and errors to the
 * screen.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.responses.OMDashboardResponse;

public interface DashboardView {
  void onDashboardLoaded(OMDashboardResponse response);

  void showError(String s, String message);

  void onUserConfigured();

  void onRefreshed();
}
