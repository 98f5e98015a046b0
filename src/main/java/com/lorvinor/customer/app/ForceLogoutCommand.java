package com.lorvinor.customer.app;

import android.content.Context;
import android.content.Intent;

import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.NewSplashActivity;

/**
 * Signs the user out on this device: the user's data and the cached responses are dropped and
 * the app starts again at the splash, which leads to sign-in. The user's own sign-out also ends
 * the session on the server; forced when the server ended it already.
 */
public class ForceLogoutCommand {

    private final boolean forced;

    public ForceLogoutCommand() {
        this(false);
    }

    public ForceLogoutCommand(boolean forced) {
        this.forced = forced;
    }

    public void execute(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OLog.logInfo(forced ? "Force logout: session ended by the server" : "Logout");
        if (!forced) {
            DataManager.getInstance(app).performSignOut(null, "Logout");
        }
        UserProfile.getInstance(app).clearUserInstance();
        CacheManager.getInstance(app).purgeAll();
        Intent intent = new Intent(app, NewSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }
}
