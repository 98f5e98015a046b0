// Stand-in for RNCWebViewPackage of react-native-webview (a React Native package). Its native views and modules need the React
// Native runtime, which the JVM host does not have, so it adds none.
package com.reactnativecommunity.webview;

import com.facebook.react.EmptyReactPackage;

public class RNCWebViewPackage extends EmptyReactPackage {
}
