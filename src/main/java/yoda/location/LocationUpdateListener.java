/*
 * Callback through which a non-null location is passed to a single consumer.
 */
package yoda.location;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdate(Location location);
}
