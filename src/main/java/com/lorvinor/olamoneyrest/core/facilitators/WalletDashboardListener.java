/*
 * Callbacks through which the wallet presenter hands back dashboard data, recent transactions, or
 * an error title and message.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;

public interface WalletDashboardListener {
        void onDashboardLoaded(WalletDashboardResponse walletResponse);

        /**
         * Receives null when a recent-transactions request fails.
         */
        void onRecentTransactions(RecentTxnResponse transactions);

        void onWalletError(String title, String message);
    }
