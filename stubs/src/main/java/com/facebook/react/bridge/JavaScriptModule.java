// Stand-in for JavaScriptModule of React Native: an interface whose calls go to JavaScript.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
