/*
 * Fetches the wallet dashboard and recent transactions through the shared OlaClient and forwards
 * the results to a WalletDashboardListener. loadDashboard and loadPage start requests with this
 * object as callback. onSuccess and onFailure route each reply by its which code: 715 for the
 * dashboard, and 130 or 131 for transactions. Dashboard outcomes are also logged through
 * EventTagger, using the screen and flow names given at construction.
 */
package com.lorvinor.olamoneyrest.core.facilitators;

import android.content.Context;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.WalletDashboardResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.EventTagger;

public class WalletDataPresenter implements WalletPresenterContract, OlaMoneyCallback {

    private WalletDashboardListener listener;
    private Context context;
    private String screenName;
    private String flowName;

    public WalletDataPresenter(WalletDashboardListener listener, Context context, String screenName, String flowName) {
        this.listener = listener;
        this.context = context;
        this.screenName = screenName;
        this.flowName = flowName;
    }

    @Override
    public void loadPage(int fetchType){
        // Only fetchType varies between calls; the "wallet" source, the two zero longs, "all" and
        // false are fixed.
        OlaClient.getInstance(context).getRecentTransactions("wallet", fetchType, 0L, 0L,
                this, "all", false);
    }

    @Override
    public void loadDashboard(){
        OlaClient.getInstance(context).getWalletDashboard(this);
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (response.which == 715) {
            EventTagger.tagWalletDashboardFailed(response.message);
            String title = null;
            // A title is set only for status 637; any other failure reaches the listener with a
            // null title and the server's message.
            if(response.status == 637){
                title = "No Internet Connection";
            }
            listener.onWalletError(title, response.message);
        } else if( response.which == 130 ||
                response.which == 131){
            // Transaction failures are reported as null, so listeners must accept a null argument.
            listener.onRecentTransactions(null);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (response.which == 715) {
            // A success payload of any other type is dropped, and the listener is not called.
            if(response.data instanceof WalletDashboardResponse) {
                EventTagger.tagWalletDashboardLoaded(screenName, flowName);
                listener.onDashboardLoaded((WalletDashboardResponse)response.data);
            }
        } else if( response.which == 130 ||
                response.which == 131){
            if(response.data instanceof RecentTxnResponse) {
                listener.onRecentTransactions((RecentTxnResponse) response.data);
            }
        }
    }


}
