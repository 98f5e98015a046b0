/*
 * Operations that a dashboard screen asks of its presenter. DashboardPresenter implements them.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

public interface DashboardController {
  void loadSection(int section);

  void fetchDashboard();

  void fetchUserConfig();

  void onDetach();

  void enableRefresh();

  void fetchBalance();
}
