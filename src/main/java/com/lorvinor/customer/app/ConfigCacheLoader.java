package com.lorvinor.customer.app;

import android.content.Context;

import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.OrigParamsTrackable;

import quanolor.utils.ThreadPools;
import yoda.rearch.core.BookingRepository;

/**
 * At start, hands the app config kept from the last run to the screens, so they have one before
 * the fresh config arrives. The cache is read off the main thread.
 */
public final class ConfigCacheLoader {

    static final String CONFIG_KEY = "v3/config/new";

    private ConfigCacheLoader() {
    }

    public static void load(Context context, final CacheManager cacheManager) {
        ThreadPools.INSTANCE.post("ConfigCacheLoader", new Runnable() {
            @Override
            public void run() {
                OrigParamsTrackable cached = cacheManager.readFromCache(CONFIG_KEY, ConfigurationResponse.class, null);
                if (cached != null) {
                    OLog.verbose("Found cache data for " + CONFIG_KEY);
                    BookingRepository.getInstance().setConfiguration((ConfigurationResponse) cached);
                }
            }
        });
    }
}
