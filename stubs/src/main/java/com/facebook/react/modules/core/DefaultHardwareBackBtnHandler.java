// Stand-in for DefaultHardwareBackBtnHandler of React Native: what back does when JavaScript does
// not take it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
