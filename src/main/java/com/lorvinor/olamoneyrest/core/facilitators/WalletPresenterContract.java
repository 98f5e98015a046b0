/*
 * Two loads a wallet screen can ask its presenter to start: a transaction page chosen by fetch
 * type, and the dashboard.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

public interface WalletPresenterContract {

    void loadPage(int fetchType);
    void loadDashboard();
}
