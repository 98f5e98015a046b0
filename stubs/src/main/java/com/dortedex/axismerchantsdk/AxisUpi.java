/*
 * Stand-in for the bank's UPI merchant library (com.dortedex.axismerchantsdk), which is not in the tree and not
 * served: the UPI result screen hands a payment's gateway answer back to its caller through it.
 */
package com.dortedex.axismerchantsdk;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class AxisUpi {

    /**
     * The result Intent of a UPI payment from the gateway's answer: each field as an extra, and all of them in
     * "response" as a query string (txnId=..&Status=..), the form UPI apps hand back.
     */
    public static Intent getIntentTransactionResponse(Map<String, String> response) {
        Intent intent = new Intent();
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> field : response.entrySet()) {
            intent.putExtra(field.getKey(), field.getValue());
            query.appendQueryParameter(field.getKey(), field.getValue());
        }
        String encoded = query.build().getEncodedQuery();
        intent.putExtra("response", encoded == null ? "" : encoded);
        return intent;
    }
}
