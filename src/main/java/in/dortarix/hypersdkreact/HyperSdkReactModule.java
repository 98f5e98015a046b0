package in.dortarix.hypersdkreact;

import android.content.Intent;

import java.util.Collections;
import java.util.Set;

/**
 * The payment SDK's React Native module, as the host activity sees it: the request codes of the
 * activities the SDK starts, and the hand-back of their results. With no SDK session running (the
 * package adds no module), no request is pending and a result has nobody to go to.
 */
public final class HyperSdkReactModule {

    private HyperSdkReactModule() {
    }

    public static Set<Integer> getIntentRequestCodes() {
        return Collections.emptySet();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
