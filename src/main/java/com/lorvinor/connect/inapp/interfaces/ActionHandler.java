package com.lorvinor.connect.inapp.interfaces;

import android.content.Context;

public interface ActionHandler {

    /**
     * action handler for in-app.
     *
     * @param context of the app
     * @param action  the action to handle
     */
    void handleAction(Context context, String action);
}
