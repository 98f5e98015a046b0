package com.lorvinor.customer.auth.impl;

import com.lorvinor.customer.app.OlaApp;

/**
 * Runnable that runs a session refresh command.
 */
public class AuthRunnable implements Runnable {

    /**
     * Each run builds a fresh command from the app-wide context.
     */
    @Override
    public void run() {
        // Update auth
        RefreshSessionCommand refreshSessionCommand = new RefreshSessionCommand(OlaApp.appContext);
        refreshSessionCommand.authorize();
    }
}
