package com.lorvinor.customer.app;

import android.content.Context;

import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.PersonalDetails;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.BookingRepository;

/**
 * Fetches the app's configs by key and keeps the responses in an {@link ObservableData}, whose
 * observers hear of each new one. Keys: "app_config" and "app_config_without_auth" (the app
 * config, the latter for a signed-out user), "asset_config" and "profile_data".
 */
public class ConfigFetcher {

    public static final String APP_CONFIG = "app_config";
    public static final String APP_CONFIG_WITHOUT_AUTH = "app_config_without_auth";
    public static final String ASSET_CONFIG = "asset_config";
    public static final String PROFILE_DATA = "profile_data";

    private static volatile ConfigFetcher sInstance;

    private final Context context;
    private final ObservableData store = new ObservableData();
    /** Keeps each pending callback reachable; the data manager holds it weakly. */
    private final Map<String, ResultCallback> pending = new HashMap<>();

    private ConfigFetcher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ConfigFetcher getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConfigFetcher.class) {
                if (sInstance == null) {
                    sInstance = new ConfigFetcher(context);
                }
            }
        }
        return sInstance;
    }

    public static ConfigFetcher get(Context context) {
        return getInstance(context);
    }

    public ObservableData getObservableData() {
        return store;
    }

    public ObservableData getStore() {
        return store;
    }

    public ObservableData getPublisher() {
        return store;
    }

    public ObservableData getConfig() {
        return store;
    }

    public boolean contains(String key) {
        return store.contains(key);
    }

    public void remove(String... keys) {
        store.remove(keys);
    }

    /** Drops the kept response of the key, so the next fetch brings a fresh one. */
    public void clearCache(String key) {
        store.remove(key);
    }

    /** Fetches each config of the keys. */
    public void fetch(String... keys) {
        for (String key : keys) {
            request(key);
        }
    }

    public void fetchConfigs(String... keys) {
        fetch(keys);
    }

    /** Fetches configs that need no signed-in user. */
    public void requestConfigNoAuth(String... keys) {
        fetch(keys);
    }

    /**
     * Keeps the profile on the user (side menu items and their attributes), and its bottom tabs,
     * services (the ride history's tabs), tokenisation flag and legal links on the session, where the screens read
     * them, before observers hear of it.
     */
    private void applyProfile(ProfileDetailsResponse profile) {
        UserProfile.getInstance(context).setProfileDetails(profile);
        CustomerSession session = DataManager.getInstance(context).getCurrentBooking();
        session.setFeatureConfig(profile.getFeatureConfig());
        session.setBottomNavItems(profile.bottomNavItems);
        session.setBottomNavEnabled(profile.bottomNavEnabled);
        session.setHistoryTabData(profile.services);
        session.setCardTokenisationEnabled(profile.isCardTokenizationEnabled);
        PersonalDetails details = profile.getPersonalDetails();
        if (details != null) {
            session.setPolicyUrls(details.termsOfServiceUrl, details.privacyPolicyUrl);
        }
    }

    private void request(final String key) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onFailure(Throwable th) {
                synchronized (pending) {
                    pending.remove(key);
                }
                OLog.warn(th, "Config fetch failed - %s", key);
            }

            @Override
            public void onSuccess(Object obj) {
                synchronized (pending) {
                    pending.remove(key);
                }
                if (obj instanceof ProfileDetailsResponse) {
                    applyProfile((ProfileDetailsResponse) obj);
                }
                // The app config goes where the screens read it (bottom tab routes, IVR polling, ...), its QR
                // domains (the qrc link's page, the scanner's codes) on the session.
                if (obj instanceof ConfigurationResponse) {
                    BookingRepository.getInstance().setConfiguration((ConfigurationResponse) obj);
                    DataManager.getInstance(context).getCurrentBooking()
                            .setValidDomains(((ConfigurationResponse) obj).validDomains);
                }
                if (obj instanceof Validatable) {
                    store.put(key, (Validatable) obj);
                }
            }
        };
        synchronized (pending) {
            pending.put(key, callback);
        }
        WeakReference<ResultCallback> ref = new WeakReference<>(callback);
        DataManager dataManager = DataManager.getInstance(context);
        switch (key) {
            case PROFILE_DATA:
                dataManager.getProfileDetails(ref, key);
                break;
            case ASSET_CONFIG:
                dataManager.getAssetConfigData(ref, key);
                break;
            case APP_CONFIG:
            case APP_CONFIG_WITHOUT_AUTH:
                dataManager.getConfigData(ref, key);
                break;
            default:
                synchronized (pending) {
                    pending.remove(key);
                }
                OLog.warn("Unknown config - %s", key);
        }
    }
}
