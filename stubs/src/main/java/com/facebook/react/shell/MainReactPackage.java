// Stand-in for MainReactPackage of React Native: the core modules, which need the React Native
// runtime that the JVM host does not have; it adds none.
package com.facebook.react.shell;

import com.facebook.react.EmptyReactPackage;

public class MainReactPackage extends EmptyReactPackage {
}
