/*
 * Setters collect string extras into one Bundle, plus coordinates when the location has them.
 * build hands a copy of that Bundle to a Launch, which later starts a VIEW intent for a deep link
 * carrying those extras. Because of the copy, setters called after build do not change a Launch
 * already made.
 */
package v2.foodpanda.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorvinor.customer.model.LocationData;

/**
 * Builds the launch of Food Panda with the session, source, config and location.
 */
public class FoodPandaIntentBuilder {

    /** Opens Food Panda at a deep link with the builder's extras. */
    public static class Launch {

        private final Bundle extras;

        Launch(Bundle extras) {
            this.extras = extras;
        }

        public void launch(Activity activity, String deepLink) {
            if (activity == null || deepLink == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intent.putExtras(extras);
            // When no installed activity handles the link, nothing starts and no error is raised,
            // just as with a null activity or link above.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    private final Bundle extras = new Bundle();

    public FoodPandaIntentBuilder setToken(String token) {
        // Calling a setter again replaces the earlier value under the same key.
        extras.putString("token", token);
        return this;
    }

    public FoodPandaIntentBuilder setUserId(String userId) {
        extras.putString("user_id", userId);
        return this;
    }

    public FoodPandaIntentBuilder setSource(String source) {
        extras.putString("source", source);
        return this;
    }

    public FoodPandaIntentBuilder setConfig(String config) {
        extras.putString("config", config);
        return this;
    }

    public FoodPandaIntentBuilder setLocation(LocationData location) {
        // Without a location or its LatLng neither coordinate is set, so lat and lng are always
        // present together or not at all.
        if (location != null && location.getLatLng() != null) {
            extras.putDouble("lat", location.getLatLng().latitude);
            extras.putDouble("lng", location.getLatLng().longitude);
        }
        return this;
    }

    public Launch build() {
        return new Launch(new Bundle(extras));
    }
}
