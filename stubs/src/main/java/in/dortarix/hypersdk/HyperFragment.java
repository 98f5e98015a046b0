// Stand-in for HyperFragment of the Hyper payments SDK: the fragment that runs the SDK's payment
// pages. Like the HyperServices stand-in, it can't reach the payment service, so once started it
// answers its callback with a failed result (RESULT_CANCELED, a "payload" of error true) and
// shows nothing.
package in.dortarix.hypersdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import in.dortarix.hypersdk.core.DortarixCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperFragment extends Fragment {

    /** The SDK's services behind the fragment; reset drops what a pre-init set up. */
    public static class Services {
        private boolean started;

        public void reset() {
            started = false;
        }
    }

    private DortarixCallback callback;
    private Activity activity;
    private final Services services = new Services();

    public void setDortarixCallback(DortarixCallback callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Services getDortarixServices() {
        return services;
    }

    /** Starts the payment for the arguments given; without the service it fails at once. */
    public void start(Activity activity) {
        this.activity = activity;
        if (services.started) {
            return;
        }
        services.started = true;
        Intent data = new Intent();
        try {
            JSONObject payload = new JSONObject();
            payload.put("error", true);
            payload.put("errorMessage", "payment service unavailable");
            Bundle args = getArguments();
            if (args != null && args.getString("requestId") != null) {
                payload.put("requestId", args.getString("requestId"));
            }
            data.putExtra("payload", payload.toString());
        } catch (JSONException e) {
            // A JSONObject built from constants can't fail here.
        }
        if (callback != null) {
            callback.onResult(0, Activity.RESULT_CANCELED, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            start(getActivity());
        }
    }

    /** The SDK shows no page, so back leaves the host. */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
