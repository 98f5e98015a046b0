package com.lorvinor.customer.app;

import android.content.Context;
import android.location.Location;

import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;

import java.lang.ref.WeakReference;

/**
 * The app's shared objects behind one holder: the data manager and what it keeps (the current
 * session, the signed-in user, the pending deep link) and the sign-in token store. Every getter
 * reads the live object, so a holder kept by a screen never goes stale.
 */
public class AppComponent {

    private static volatile AppComponent sInstance;

    private final Context context;

    private AppComponent(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /** The context given on first creation fixes the instance; later ones are ignored. */
    public static AppComponent getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppComponent.class) {
                if (sInstance == null) {
                    sInstance = new AppComponent(context);
                }
            }
        }
        return sInstance;
    }

    public static AppComponent getInstance() {
        return getInstance(OlaApp.appContext);
    }

    public static AppComponent get(Context context) {
        return getInstance(context);
    }

    public static AppComponent from(Context context) {
        return getInstance(context);
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(context);
    }

    /** The store of the access and refresh tokens of the signed-in user. */
    public AuthStore getAuthStore() {
        return ((OlaApp) context).getAuthManager().getStore();
    }

    public AuthStore getTokenStore() {
        return getAuthStore();
    }

    // ---- the signed-in user ----

    public UserProfile getCustomerProfile() {
        return getDataManager().getUserInfo();
    }

    public UserProfile getProfile() {
        return getCustomerProfile();
    }

    public UserProfile getUserProfile() {
        return getCustomerProfile();
    }

    public UserProfile getUserInfo() {
        return getCustomerProfile();
    }

    public UserProfile currentUser() {
        return getCustomerProfile();
    }

    // ---- the current session: config, device and install details ----

    public CustomerSession getAppConfig() {
        return getDataManager().getCurrentBooking();
    }

    public CustomerSession getConfig() {
        return getAppConfig();
    }

    public CustomerSession getConfigProvider() {
        return getAppConfig();
    }

    public CustomerSession getDeviceInfo() {
        return getAppConfig();
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return getDataManager().getDeepLinkInfo();
    }

    public DeepLinkInfo getDeeplinkInfo() {
        return getDeepLinkInfo();
    }

    public CustomerSession getSessionInfo() {
        return getAppConfig();
    }

    /** The device's current location, or null before the first fix. */
    public Location getCurrentLocation() {
        return getDataManager().getCurrentLocation();
    }

    // ---- requests ----

    public <T> T getService(Class<T> cls) {
        return getDataManager().getService(cls);
    }

    /** Whether the way point screen's introduction has been shown. */
    public yoda.waypoints.WayPointFtue getWayPointFtue() {
        return new yoda.waypoints.WayPointFtue(context);
    }

    public void cancelRequests(String tag) {
        getDataManager().cancelRequests(tag);
    }

    public void cancelRequest(String tag) {
        getDataManager().cancelRequest(tag);
    }

    public void updateProfile(WeakReference<ResultCallback> callbackRef, String name, String dialingCode,
                              String mobile, String tag) {
        getDataManager().updateProfileDetails(callbackRef, name, dialingCode, mobile, tag);
    }
}
