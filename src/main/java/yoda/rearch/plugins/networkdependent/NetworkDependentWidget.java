/*
 * Shows one offline row while the device has no network, and no rows otherwise. Connectivity is
 * watched only after a refresh callback is set: the default-network callback posts refresh onto
 * the main thread, and the host then calls getItems again. destroy unregisters the callback and
 * drops any refreshes still queued.
 */
package yoda.rearch.plugins.networkdependent;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.utils.StringUtils;

import java.util.Collections;
import java.util.List;

import yoda.rearch.RefreshCallback;
import yoda.rearch.Widget;
import yoda.rearch.WidgetItem;

/**
 * Tells the rider when the device is offline; the list is built again whenever the network comes
 * or goes.
 */
public class NetworkDependentWidget extends Widget {
    /**
     * Network callbacks arrive off the main thread, so each refresh is posted here first.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivity;
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            mainHandler.post(NetworkDependentWidget.this::refresh);
        }

        @Override
        public void onLost(Network network) {
            mainHandler.post(NetworkDependentWidget.this::refresh);
        }
    };

    private void refresh() {
        if (refreshCallback != null) {
            refreshCallback.refresh();
        }
    }

    @Override
    public void setRefreshCallback(RefreshCallback refreshCallback) {
        super.setRefreshCallback(refreshCallback);
        // Registers only once per widget; a later setRefreshCallback just swaps the callback,
        // since registering the same NetworkCallback twice throws.
        if (connectivity == null) {
            connectivity = OlaApp.appContext.getSystemService(ConnectivityManager.class);
            connectivity.registerDefaultNetworkCallback(networkCallback);
        }
    }

    @Override
    public List<WidgetItem> getItems() {
        if (StringUtils.isNetworkAvailable(OlaApp.appContext)) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new WidgetItem("You are offline", "Cabs and times update when you are back online", null));
    }

    @Override
    public void destroy() {
        // Clearing connectivity lets a later setRefreshCallback register again.
        if (connectivity != null) {
            connectivity.unregisterNetworkCallback(networkCallback);
            connectivity = null;
        }
        // Drops refreshes already posted, so none reach the host after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        super.destroy();
    }
}
