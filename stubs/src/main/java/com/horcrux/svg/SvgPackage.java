// Stand-in for SvgPackage of react-native-svg (a React Native package). Its native views and modules need the React
// Native runtime, which the JVM host does not have, so it adds none.
package com.horcrux.svg;

import com.facebook.react.EmptyReactPackage;

public class SvgPackage extends EmptyReactPackage {
}
