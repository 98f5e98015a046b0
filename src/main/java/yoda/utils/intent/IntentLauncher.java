package yoda.utils.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Launches intents from a screen, showing a message when nothing can handle them.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent, int failureMessageRes) {
        ActivityStarter.startSafely(activity, intent, failureMessageRes);
    }

    /** From a fragment, with the message as text; nothing when the fragment is not attached. */
    public static void launch(Fragment fragment, Intent intent, String failureMessage) {
        if (fragment.getContext() == null) {
            return;
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(fragment.getContext(), failureMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
