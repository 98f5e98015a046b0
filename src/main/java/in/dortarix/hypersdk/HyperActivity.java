/*
 * Hosts a HyperFragment full-screen and returns the fragment's result to the caller as this
 * activity's result. The static preInit path instead starts a fragment early inside another
 * activity by inflating a layout into that activity's root view. The inflated view and its parent
 * are kept in static fields so reset can remove them later. While the static flag is set, preInit
 * only logs an error, so reset must run before another preInit. onSaveInstanceState stores the
 * fragment and the intent extras, and onCreate reads them back after recreation.
 */
package in.dortarix.hypersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.dortarix.android_lib.core.DortarixLogger;
import in.dortarix.android_lib.core.SdkTracker;
import in.dortarix.hypersdk.core.DortarixCallback;

/**
 * This activity is just a wrapper for {@link HyperFragment}.
 */


public class HyperActivity extends AppCompatActivity implements DortarixCallback {

    private static String logTag = "HyperActivity";
    private HyperFragment hyperFragment;
    @SuppressLint("StaticFieldLeak")
    private static ViewGroup parentView;
    @SuppressLint("StaticFieldLeak")
    private static View preInitView;
    private static boolean preInited;

    /**
     * Builds a new fragment through getHyperFragment, sends its result to onResult, gives it the
     * extras as arguments and shows it.
     */
    private void initFragment(Bundle extras) {
        hyperFragment = getHyperFragment();
        hyperFragment.setDortarixCallback(this);
        hyperFragment.setArguments(extras);
        commitFragment(hyperFragment);
    }

    private void commitFragment(Fragment fragment) {
        // 4099: fade transition
        getSupportFragmentManager().beginTransaction()
                .setTransition(4099)
                .replace(R.id.jp_hyper_fragment_holder, fragment)
                .commit();
    }

    public static boolean isPreInited() {
        return preInited;
    }

    @Keep
    public static void preInit(Activity activity, Bundle extras, HyperFragment hyperFragment, ViewGroup rootView) {
        try {
            if (!isPreInited()) {
                // With no root given, uses the first child of the window's content frame; if that
                // frame is empty the view is null and addView throws, which the outer catch
                // reports.
                if (rootView == null)
                    rootView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
                parentView = rootView;
                LayoutInflater inflater = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE));
                if (inflater != null) {
                    preInitView = inflater.inflate(R.layout.jp_dui_layout, rootView, false);
                    rootView.addView(preInitView);
                    // During pre-init there is no activity to finish, so results are only logged
                    // using the "payload" extra of data.
                    hyperFragment.setDortarixCallback(new DortarixCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            DortarixLogger.e(logTag + " pre-init: ", data.getStringExtra("payload"));
                        }
                    });
                    // Mutates the caller's Bundle in place before it becomes the fragment's
                    // arguments.
                    extras.putString("pre_init", "true");
                    hyperFragment.setArguments(extras);
                    hyperFragment.setActivity(activity);
                    hyperFragment.start(activity);
                    // Set only after start returns, so any exception earlier leaves the flag false
                    // and preInit can be tried again.
                    preInited = true;
                } else {
                    DortarixLogger.trackAndLogError(logTag, "Activity inflater is null. Skipping preInit...");
                }
            } else
                DortarixLogger.trackAndLogError("pre_init", "preinit being called without resetting the previous init");
        } catch (Exception e) {
            SdkTracker.getInstance().trackException(logTag, e);
        }
    }

    public static void reset(HyperFragment hyperFragment) {
        // Cleared first, so preInit is allowed again even if the view removal below fails.
        preInited = false;
        if (hyperFragment.getDortarixServices() != null)
            hyperFragment.getDortarixServices().reset();
        try {
            if (parentView != null && preInitView != null) {
                parentView.removeView(preInitView);
                parentView = null;
                preInitView = null;
            }
        } catch (Exception e) {
            // No need for catch block;
        }
    }

    /**
     * Each call returns a new instance; overriding it changes which fragment initFragment shows.
     */
    public HyperFragment getHyperFragment() {
        return new HyperFragment();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides back handling whenever it exists; the default back action runs only
        // without one.
        if (hyperFragment != null)
            hyperFragment.onBackPressed();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jp_hyper_activity_payments);
        if (savedInstanceState == null) {
            initFragment(getIntent().getExtras());
        } else {

            // Restores the fragment saved under "CURRENT_FRAGMENT"; the callback is set again
            // below because this activity instance is new.
            hyperFragment = (HyperFragment) getSupportFragmentManager().getFragment(savedInstanceState, "CURRENT_FRAGMENT");
            if (hyperFragment == null) {
                // Fallback when nothing was restored: rebuild from the extras saved under
                // "params".
                initFragment(savedInstanceState.getBundle("params"));
            }
            hyperFragment.setDortarixCallback(this);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Passes the fragment's result code and data straight through, then closes the activity.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the extras so onCreate can rebuild the fragment if it cannot be restored.
        outState.putBundle("params", getIntent().getExtras());
        getSupportFragmentManager().putFragment(outState, "CURRENT_FRAGMENT", hyperFragment);
        super.onSaveInstanceState(outState);
    }
}
