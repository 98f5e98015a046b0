package com.lorvinor.customer.app;

import android.content.Context;

import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.UserProfile;

/**
 * The app-wide state that the profile screens update: the latest profile details go to the
 * signed-in user's {@link UserProfile}.
 */
public class AppContext {

    private final Context context;

    public AppContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : OlaApp.appContext;
    }

    public void setProfileDetails(ProfileDetailsResponse details) {
        UserProfile.getInstance(context).setProfileDetails(details);
    }
}
