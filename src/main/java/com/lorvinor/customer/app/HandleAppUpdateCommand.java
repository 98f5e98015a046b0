/*
 * Handles an install or an app update. A fresh install gets a random installation id on the
 * current booking. An update records the version, resets the feed status and, when no earlier
 * version was stored, clears batched groups. Both paths then cancel pending auth requests,
 * resubscribe favourites for a user who had logged in before, notify the batcher of the upgrade
 * and reschedule all location tasks.
 */
package com.lorvinor.customer.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvinor.batcher.Batcher;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.cabinfo.FavouritesManager;
import com.lorvinor.customer.locscheduler.LocationTaskHelper;
import com.lorvinor.customer.model.CustomerSession;

import java.util.ArrayList;
import java.util.UUID;

public class HandleAppUpdateCommand {


    public void handleUpdate(Context context) {
        OLog.logInfo("HandleAppUpdateCommand execute");

        OlaApp app = (OlaApp) context.getApplicationContext();
        CustomerSession mCurrentBooking = app.getDataManager().getCurrentBooking();
        AuthManagerImpl authManager = app.getAuthManager();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing is_new_install key counts as a new install; this method does not change the
        // flag.
        if (preferences.getBoolean("is_new_install", true)) {
            mCurrentBooking.setInstallationId(UUID.randomUUID().toString());
        } else {
            int lastVersion = preferences.getInt("version_info", 0);
            // 0 is the default for a missing version_info, so this branch runs when no version was
            // stored; Batcher.clear is then given an empty list.
            if (lastVersion == 0) {
                ArrayList<String> groupIds = new ArrayList<>();
                Batcher.INSTANCE.clear(groupIds);
            }
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("version_info", 70304001).apply();
            edit.putInt("feed_reset_status", 0).apply();
        }
        authManager.cancelRequests();
        if (mCurrentBooking.isPreviouslyLoggedIn()) {
            FavouritesManager.getInstance(app).subscribe(null);
        }

        Batcher.INSTANCE.onAppUpgrade();
        // The application context is passed, so the scheduling does not hold the caller's context.
        LocationTaskHelper.rescheduleAll(context.getApplicationContext());
    }

}
