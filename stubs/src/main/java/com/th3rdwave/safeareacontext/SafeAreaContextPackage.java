// Stand-in for SafeAreaContextPackage of react-native-safe-area-context (a React Native package). Its native views and modules need the React
// Native runtime, which the JVM host does not have, so it adds none.
package com.th3rdwave.safeareacontext;

import com.facebook.react.EmptyReactPackage;

public class SafeAreaContextPackage extends EmptyReactPackage {
}
