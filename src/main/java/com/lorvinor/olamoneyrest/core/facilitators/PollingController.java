/*
 * Operations a screen can ask of StatusPoller: loading transactions, refreshing, and single or
 * repeated status checks against a URL.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.UpsellSection;

public interface PollingController {
  void fetchTransactions(int count);

  void refresh();

  void checkStatusOnce(String url);

  void startPolling(UpsellSection.StatusPollingDetails pollingDetails);

  void stopPolling();

}
