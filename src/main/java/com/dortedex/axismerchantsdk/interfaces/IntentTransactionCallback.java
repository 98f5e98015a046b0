/*
 * Callback interface whose single method receives the outcome as a HashMap of string keys to
 * string values.
 */
package com.dortedex.axismerchantsdk.interfaces;

import java.util.HashMap;

public interface IntentTransactionCallback {
    void onIntentTransactionComplete(HashMap<String, String> stringStringHashMap);
}
