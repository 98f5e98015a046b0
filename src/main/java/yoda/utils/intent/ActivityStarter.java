package yoda.utils.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.widget.Toast;
import android.content.Intent;

/**
 * Starts activities without crashing when no app can handle the intent.
 */
public final class ActivityStarter {

    private ActivityStarter() {
    }

    /**
     * Starts the intent; when nothing handles it, shows the given message instead.
     */
    public static void startSafely(Activity activity, Intent intent, int failureMessageRes) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(activity, failureMessageRes, Toast.LENGTH_SHORT).show();
        }
    }
}
