package com.lorvinor.customer.app;

import android.content.Context;

import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.WeakReference;

/**
 * Fetches the signed-in user's profile details through the data manager, which also stores what
 * they carry. The answer (a ProfileDetailsResponse, or the failure) goes to the callback given to
 * the fetch, if any.
 */
public class ProfileLoader {

    private static final String TAG = "ProfileLoader";

    private final Context context;
    private ResultCallback callback;
    private boolean loaded;

    /**
     * Kept in a field: the data manager holds its callback only weakly, so this one lives as long
     * as the loader does.
     */
    private final ResultCallback profileCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable th) {
            if (callback != null) {
                callback.onFailure(th);
            }
        }

        @Override
        public void onSuccess(Object obj) {
            loaded = true;
            ObservableHub.getInstance(context).getObservable().notifyChanged(obj);
            if (callback != null) {
                callback.onSuccess(obj);
            }
        }
    };

    public ProfileLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True once a profile answer has arrived through this loader. */
    public boolean isLoaded() {
        return loaded;
    }

    public void load(ResultCallback callback) {
        this.callback = callback;
        DataManager.getInstance(context).getProfileDetails(new WeakReference<>(profileCallback), TAG);
    }

    /** Fetches the profile for what the data manager stores from it; nobody is told the answer. */
    public void load() {
        load(null);
    }

    public void refresh() {
        load(null);
    }

    public void fetchProfile(ResultCallback callback) {
        load(callback);
    }
}
