// Stand-in for RNGestureHandlerPackage of react-native-gesture-handler (a React Native package). Its native views and modules need the React
// Native runtime, which the JVM host does not have, so it adds none.
package com.swmansion.gesturehandler;

import com.facebook.react.EmptyReactPackage;

public class RNGestureHandlerPackage extends EmptyReactPackage {
}
