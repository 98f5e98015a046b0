// Stand-in for CodePush of react-native-code-push. Updates come from the CodePush service, which
// the JVM host cannot reach, so no update is ever downloaded: the bundle is the one shipped in the
// app's assets, and the package adds no modules.
package com.microsoft.codepush.react;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.EmptyReactPackage;

public class CodePush extends EmptyReactPackage {

    private static final String ASSETS_BUNDLE_PREFIX = "assets://";
    private static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle";

    private final String deploymentKey;
    private final boolean isDebugMode;

    public CodePush(@NonNull String deploymentKey, @NonNull Context context, boolean isDebugMode) {
        this.deploymentKey = deploymentKey;
        this.isDebugMode = isDebugMode;
    }

    public CodePush(@NonNull String deploymentKey, @NonNull Context context) {
        this(deploymentKey, context, false);
    }

    @NonNull
    public String getDeploymentKey() {
        return deploymentKey;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    @NonNull
    public static String getJSBundleFile() {
        return getJSBundleFile(DEFAULT_JS_BUNDLE_NAME);
    }

    @NonNull
    public static String getJSBundleFile(@NonNull String assetsBundleFileName) {
        return ASSETS_BUNDLE_PREFIX + assetsBundleFileName;
    }
}
