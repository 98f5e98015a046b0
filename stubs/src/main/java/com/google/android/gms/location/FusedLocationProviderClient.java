// Stand-in for FusedLocationProviderClient of Google Play services location. There is no fused
// provider on the JVM host: each request goes to the Android LocationManager provider that fits its
// priority (GPS for high accuracy, else network, falling back to the other), and its fixes and
// provider changes come back to the LocationCallback on the given looper.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    /** How long getCurrentLocation waits for a fresh fix before it answers null. */
    private static final long CURRENT_LOCATION_TIMEOUT_MS = 30_000L;

    /** Callbacks registered through any client, so that a new client can remove them too. */
    private static final Map<LocationCallback, Registration> REGISTRATIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final Context context;

    FusedLocationProviderClient(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(Providers.lastKnown(Providers.manager(context)));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    public Task<LocationAvailability> getLocationAvailability() {
        LocationManager manager = Providers.manager(context);
        // Availability here only says whether some provider fits balanced power accuracy, not
        // whether the fused provider currently has fixes as in the library.
        return Tasks.forResult(new LocationAvailability(
                Providers.forPriority(manager, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) != null));
    }

    @NonNull
    public Task<Void> requestLocationUpdates(@NonNull LocationRequest request, @NonNull LocationCallback callback,
                                             @Nullable Looper looper) {
        removeRegistration(callback);
        LocationManager manager = Providers.manager(context);
        Looper target = looper != null ? looper : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Handler handler = new Handler(target);
        String provider = Providers.forPriority(manager, request.getPriority());
        if (manager == null || provider == null) {
            handler.post(() -> callback.onLocationAvailability(new LocationAvailability(false)));
            return Tasks.forResult(null);
        }
        Registration registration = new Registration(manager, provider, request, callback);
        try {
            // Only the interval and the smallest displacement reach the LocationManager; no other
            // timing from the request is applied, so fixes are never batched as the library can
            // batch them.
            manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                    registration, target);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        REGISTRATIONS.put(callback, registration);
        handler.post(() -> callback.onLocationAvailability(new LocationAvailability(true)));
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeLocationUpdates(@NonNull LocationCallback callback) {
        removeRegistration(callback);
        return Tasks.forResult(null);
    }

    /**
     * A single fresh fix from the provider that fits the priority; null when no provider fits, the
     * token is cancelled, or no fix comes within 30 seconds.
     */
    @NonNull
    public Task<Location> getCurrentLocation(int priority, @Nullable CancellationToken cancellationToken) {
        LocationManager manager = Providers.manager(context);
        String provider = Providers.forPriority(manager, priority);
        if (manager == null || provider == null) {
            return Tasks.forResult(null);
        }
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                finish(this, location);
            }

            @Override
            public void onProviderDisabled(@NonNull String disabled) {
                finish(this, null);
            }

            @Override
            public void onProviderEnabled(@NonNull String enabled) {
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
            }

            private void finish(LocationListener self, @Nullable Location location) {
                manager.removeUpdates(self);
                handler.removeCallbacksAndMessages(null);
                source.trySetResult(location);
            }
        };
        try {
            manager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.forException(e);
        }
        handler.postDelayed(() -> {
            manager.removeUpdates(listener);
            source.trySetResult(null);
        }, CURRENT_LOCATION_TIMEOUT_MS);
        if (cancellationToken != null) {
            cancellationToken.onCanceledRequested(() -> {
                manager.removeUpdates(listener);
                handler.removeCallbacksAndMessages(null);
                source.trySetResult(null);
            });
        }
        return source.getTask();
    }

    private static void removeRegistration(@NonNull LocationCallback callback) {
        Registration old = REGISTRATIONS.remove(callback);
        if (old != null) {
            old.stop();
        }
    }

    /** One callback's listener on the LocationManager; it stops itself after numUpdates fixes. */
    private static final class Registration implements LocationListener {
        private final LocationManager manager;
        private final String provider;
        private final LocationCallback callback;
        private final int numUpdates;
        private final long expiresAt;
        private int delivered;

        Registration(LocationManager manager, String provider, LocationRequest request, LocationCallback callback) {
            this.manager = manager;
            this.provider = provider;
            this.callback = callback;
            this.numUpdates = request.getNumUpdates();
            long duration = request.getExpirationDuration();
            long now = android.os.SystemClock.elapsedRealtime();
            this.expiresAt = duration == Long.MAX_VALUE || now + duration < 0 ? Long.MAX_VALUE : now + duration;
        }

        void stop() {
            manager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(@NonNull Location location) {
            // Expiry is checked only when a fix arrives, so an expired request stays registered
            // until its next fix, whereas the library ends it at the expiration time.
            if (android.os.SystemClock.elapsedRealtime() > expiresAt) {
                REGISTRATIONS.remove(callback);
                stop();
                return;
            }
            delivered++;
            if (delivered >= numUpdates) {
                REGISTRATIONS.remove(callback);
                stop();
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(@NonNull String name) {
            if (provider.equals(name)) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }
        }

        @Override
        public void onProviderDisabled(@NonNull String name) {
            if (provider.equals(name)) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        }

        @Override
        public void onStatusChanged(String name, int status, Bundle extras) {
        }
    }
}
