package in.dortarix.hypersdkreact;

import com.facebook.react.EmptyReactPackage;

/**
 * The payment SDK's React Native package. Its module drives the SDK from JavaScript, which needs the
 * React Native runtime; without it the package adds no modules or views.
 */
public class HyperSdkReactPackage extends EmptyReactPackage {
}
