// Stand-in for RNScreensPackage of react-native-screens (a React Native package). Its native views and modules need the React
// Native runtime, which the JVM host does not have, so it adds none.
package com.swmansion.rnscreens;

import com.facebook.react.EmptyReactPackage;

public class RNScreensPackage extends EmptyReactPackage {
}
