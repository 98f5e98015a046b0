/*
 * Handles an in-app message action by treating the action string as a deep link and passing it,
 * with the context, to DeepLinkHandler.
 */
package com.lorvinor.customer.connect.inapp;

import android.content.Context;

import com.lorvinor.connect.inapp.interfaces.ActionHandler;
import com.lorvinor.customer.utils.DeepLinkHandler;

public class InAppActionsImpl implements ActionHandler {
    @Override
    public void handleAction(Context context, String act) {
        DeepLinkHandler.handleDeepLinkString(context, act);
    }
}
