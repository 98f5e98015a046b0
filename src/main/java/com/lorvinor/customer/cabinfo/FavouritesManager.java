/*
 * Keeps one shared list of saved favourites and a search radius, both filled by a fetch that
 * subscribe starts. getInstance builds the single instance on the application context. subscribe
 * stores a new callback in listener and hands the data manager only a weak reference to it, so the
 * listener field is what keeps the callback reachable until a reply arrives. When a reply comes,
 * the callback clears listener if it is still the current one and replaces the list. On a SUCCESS
 * status it also updates radius and caches the whole response.
 */
package com.lorvinor.customer.cabinfo;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shortcut.AppShortcutCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import yoda.rearch.models.Favourite;

public class FavouritesManager {

    /**
     * The same class name serves as the fetch type given to the data manager and as the cache key
     * for the response.
     */
    private static final String favouriteClassName = Favourite.class.getName();
    private static final String favouriteClassKey = Favourite.class.getName();

    private static FavouritesManager instance = null;

    private CacheManager cache;
    private int maxCacheSize = 20;
    private List<Favourite> favourites = new ArrayList<Favourite>();
    /**
     * Stays 100 until a successful reply carries a radius made only of digits.
     */
    private int radius = 100;

    private final DataManager dataManager;
    private FavouritesCallback listener;

    private FavouritesManager(Context context) {
        cache = CacheManager.getInstance(context);
        dataManager = DataManager.getInstance(context);
    }

    public static FavouritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavouritesManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A null list is ignored, so the previous list and its published shortcuts stay as they were.
     */
    private void updateFavourites(List<Favourite> favourites) {
        if (favourites != null) {
            this.favourites = favourites;
            // Publish favourites as Android app shortcuts
            AppShortcutCompat.publishShortcuts(favourites);
        }
    }

    public void subscribe(FavouritesObserver observer) {
        listener = new FavouritesCallback(observer);
        dataManager.fetchAllFavourites(new WeakReference<ResultCallback>(listener), favouriteClassName);
    }

    public interface FavouritesObserver {

    }

    private class FavouritesCallback implements ResultCallback {

        public FavouritesCallback(FavouritesObserver observer) {
        }

        @Override
        public void onFailure(Throwable error) {
            // Only the current callback clears the field, so a reply to an older, replaced
            // subscription leaves the newer callback in place.
            if (listener == this) listener = null;
        }

        @Override
        public void onSuccess(Object result) {

            if (listener == this) listener = null;
            FavouritesCompact favCompact = (FavouritesCompact) result;

            if (favCompact.status.equalsIgnoreCase("SUCCESS")) {


                updateFavourites(favCompact.favList);

                // The empty check comes first because isDigitsOnly accepts an empty string; "250"
                // sets radius to 250, while "-5" or "" leave it unchanged.
                if (!TextUtils.isEmpty(favCompact.radius) && TextUtils.isDigitsOnly(favCompact.radius)) {
                    radius = Integer.valueOf(favCompact.radius);
                }
                cache.addToCache(favouriteClassKey, favCompact);
            } else {
                // A reply without SUCCESS still replaces the list when it carries one, but it
                // changes neither the radius nor the cache.
                updateFavourites(favCompact.favList);
            }
        }
    }
}
