package yoda.utils.intent;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches intents from a screen, showing a message when nothing can handle them.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent, int failureMessageRes) {
        ActivityStarter.startSafely(activity, intent, failureMessageRes);
    }
}
