package com.lorvinor.customer.notification.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.commhub.ui.NotificationListFragment;

/**
 * The screen that hosts the notification list pages: it shares one view pool between them, says
 * which page is shown, and refreshes the pages registered with it.
 */
public interface NotificationHost {

    RecyclerView.RecycledViewPool getRecycledViewPool();

    boolean isCurrentPage(NotificationListFragment fragment);

    void registerListener(NotificationListFragment fragment);

    void unregisterListener(NotificationListFragment fragment);
}
