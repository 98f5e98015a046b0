package com.lorvinor.customer.share.listeners;

import com.lorvinor.customer.share.models.ShareGroupItem;

/**
 * Told which share group the user picked from the group list, with its type (OPEN or CLOSED).
 */
public interface GroupSelectionListener {
    void onGroupSelected(int position, String groupType, ShareGroupItem shareGroupItem);
}
