// Stand-in for LinearGradientPackage of react-native-linear-gradient (a React Native package). Its native views and modules need the React
// Native runtime, which the JVM host does not have, so it adds none.
package com.BV.LinearGradient;

import com.facebook.react.EmptyReactPackage;

public class LinearGradientPackage extends EmptyReactPackage {
}
