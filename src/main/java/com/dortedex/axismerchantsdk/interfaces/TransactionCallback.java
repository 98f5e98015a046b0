/*
 * Callback interface whose only method receives a string-to-string HashMap carrying the completed
 * result.
 */
package com.dortedex.axismerchantsdk.interfaces;

import java.util.HashMap;

public interface TransactionCallback {
    void onTransactionComplete(HashMap<String, String> stringStringHashMap);
}
