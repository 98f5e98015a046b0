// Stand-in for BridgeComponents of the Hyper payments SDK: what the SDK hands a payment bridge, the
// context it runs in and the hooks of its host fragment, through which the bridge starts activities.
package in.dortarix.hyper.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BridgeComponents {

    /** The host fragment's activity launches, so results come back to the SDK's fragment. */
    public interface FragmentHooks {
        void startActivityForResult(Intent intent, int requestCode, Bundle options);
    }

    private final Context context;
    private final FragmentHooks fragmentHooks;

    public BridgeComponents(Context context, FragmentHooks fragmentHooks) {
        this.context = context;
        this.fragmentHooks = fragmentHooks;
    }

    public Context getContext() {
        return context;
    }

    public FragmentHooks getFragmentHooks() {
        return fragmentHooks;
    }
}
