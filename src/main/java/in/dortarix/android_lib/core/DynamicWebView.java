/*
 * Builds and caches one process-wide DynamicUI in a given container after initializing the logger,
 * file provider and session data. getDynamicUI stores the SDK name, version and flags in static
 * fields on every call, but creates the UI only when none is cached; later calls return the cached
 * instance and ignore their activity, container and ids. Any failure runs reset so the next call
 * starts over.
 */
package in.dortarix.android_lib.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import in.dortarix.android_lib.data.FileProvider;
import in.dortarix.android_lib.data.SessionInfo;
import in.dortarix.mystique.DynamicUI;
import in.dortarix.mystique.ErrorCallback;

import org.json.JSONException;

public class DynamicWebView {
    public static boolean local_assets = false;

    static boolean debugMode;
    public static String sdkName;
    public static String sdkVersion;

    @SuppressLint("StaticFieldLeak")
    private static DynamicUI dynamicUI;

    private static void createDynamicUI(Activity context, FrameLayout webViewHolder, String[] iids) {
        dynamicUI = new DynamicUI(context, webViewHolder, iids, null,
                new ErrorCallback() {
                    public void onError(String origin, String error) {
                        DortarixLogger.e("DynamicWebView", origin + " " + error);
                    }
                });
    }

    /**
     * The logger is set up before the UI is built because the UI's error callback writes through
     * DortarixLogger, and session data comes from the prepared bundle.
     */
    private static void initSdk(Activity context, FrameLayout containerView, String[] iids, Bundle data) throws JSONException {
        DortarixLogger.init(context);
        FileProvider.init();
        SessionInfo.init(data, context);
        createDynamicUI(context, containerView, iids);
    }


    public static DynamicUI getDynamicUI(Activity context, FrameLayout containerView, String[] iids,
                                         Bundle data, String sdkName, String sdkVersion, boolean debugMode, boolean local_assets) throws JSONException {
        setSdkProps(sdkName, sdkVersion);
        DynamicWebView.debugMode = debugMode;
        DynamicWebView.local_assets = local_assets;
        try {
            // A null bundle is replaced so that sdkName can always be stored in it.
            if (data == null) {
                data = new Bundle();
            }
            data.putString("sdkName", sdkName);
            if (dynamicUI == null) {
                initSdk(context, containerView, iids, data);
            }
            return dynamicUI;
        } catch (Exception e) {
            reset();
            throw e;
        }
    }

    public static void reset() {
        if (dynamicUI != null) {
            dynamicUI.destroy();
            dynamicUI = null;
        }
        FileProvider.reset();
        SdkTracker.reset();
        DortarixLogger.reset();
    }

    public static void setSdkProps(String sdkName, String sdkVersion) {
        DynamicWebView.sdkName = sdkName;
        DynamicWebView.sdkVersion = sdkVersion;
    }
}
