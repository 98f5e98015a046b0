/*
 * Callback interface with one method, which is handed a map of string keys to string values when
 * invoked.
 */
package com.dortedex.axismerchantsdk.interfaces;

import java.util.HashMap;

public interface ManageAccountCallback {
    void onManageAccountComplete(HashMap<String, String> stringStringHashMap);
}
