package com.lorvinor.customer.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ride.request.PassPresenter;
import com.lorvinor.customer.select.network.SelectService;
import com.lorvinor.customer.shuttle.network.ShuttleService;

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

    // ---- images ----

    /** The name the image dialog loads its picture by: loadImage. */
    public void fetchImage(WeakReference<ResultCallback> callbackRef, String url, int maxWidth, int maxHeight,
                           Bitmap.Config config, String tag) {
        loadImage(callbackRef, url, maxWidth, maxHeight, config, tag);
    }

    private ImageLoader imageLoader;

    /**
     * The loader the NetworkImageViews of the screens take: its own image queue, with the last
     * images kept in memory (up to an eighth of the heap).
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            final int cacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheBytes) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public ImageLoader imageLoader() {
        return getImageLoader();
    }

    // ---- shuttle ----

    /** The shuttle requests; the screens reach them under several names. */
    public ShuttleService getShuttleService() {
        return new ShuttleService(context);
    }

    public ShuttleService getShuttleApi() {
        return getShuttleService();
    }

    public ShuttleService getShuttleRequests() {
        return getShuttleService();
    }

    public ShuttleService getShuttleRequester() {
        return getShuttleService();
    }

    public ShuttleService getShuttleDataManager() {
        return getShuttleService();
    }

    public ShuttleService getShuttleManager() {
        return getShuttleService();
    }

    public ShuttleService tripApi() {
        return getShuttleService();
    }

    public ShuttleService getShuttleProvider() {
        return getShuttleService();
    }

    /** The outstation shuttle's track ride requests. */
    public PassPresenter getRideRequestManager() {
        return new PassPresenter(context);
    }

    // ---- Ola Select ----

    /** The Select membership requests; the screens call them on this holder under these names. */
    public SelectService getSelectService() {
        return new SelectService(context);
    }

    /** The name the Select screens drop their requests by (their tag). */
    public void cancel(String tag) {
        cancelRequests(tag);
    }

    public void fetchSelectMembership(WeakReference<ResultCallback> callbackRef) {
        getSelectService().fetchSelectMembership(callbackRef);
    }

    public void fetchMemberships(WeakReference<ResultCallback> callbackRef, String tag) {
        getSelectService().fetchMemberships(callbackRef, tag);
    }

    public void fetchMembership(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchMemberships(callbackRef, tag);
    }

    public void fetchMembershipPlans(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchMemberships(callbackRef, tag);
    }

    /** The free trial's details, shown before it starts. */
    public void startSelectTrial(WeakReference<ResultCallback> callbackRef, String tag) {
        getSelectService().fetchTrialDetails(callbackRef, tag);
    }

    public void startSelectTrial(WeakReference<ResultCallback> callbackRef, String tag, String packageId,
                                 String voucherCode) {
        getSelectService().startTrial(callbackRef, tag, packageId, voucherCode);
    }

    public void startTrial(WeakReference<ResultCallback> callbackRef, String tag, String packageId,
                           String voucherCode) {
        getSelectService().startTrial(callbackRef, tag, packageId, voucherCode);
    }

    public void activate(WeakReference<ResultCallback> callbackRef, String tag, String packageId) {
        getSelectService().activate(callbackRef, tag, packageId);
    }

    public void fetchSubscription(WeakReference<ResultCallback> callbackRef, String tag, String packageId) {
        activate(callbackRef, tag, packageId);
    }

    public void fetchSelectPackages(WeakReference<ResultCallback> callbackRef, String tag, String voucherCode,
                                    String packageId) {
        getSelectService().fetchPackages(callbackRef, tag, voucherCode, packageId);
    }

    public void purchaseSelectPackage(WeakReference<ResultCallback> callbackRef, String packageId,
                                      String voucherCode, boolean isExpireSoon, String tag) {
        getSelectService().purchasePackage(callbackRef, packageId, voucherCode, isExpireSoon, tag);
    }

    public void changeSelectPackage(WeakReference<ResultCallback> callbackRef, String currentPackageId,
                                    String packageId, String voucherCode, String tag) {
        getSelectService().changePackage(callbackRef, currentPackageId, packageId, voucherCode, tag);
    }
}
