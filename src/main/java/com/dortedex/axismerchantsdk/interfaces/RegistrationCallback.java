/*
 * Single-method callback interface; the implementer receives the results as a HashMap with String
 * keys and values.
 */
package com.dortedex.axismerchantsdk.interfaces;

import java.util.HashMap;

public interface RegistrationCallback {
    void onRegistrationComplete(HashMap<String, String> stringStringHashMap);
}
