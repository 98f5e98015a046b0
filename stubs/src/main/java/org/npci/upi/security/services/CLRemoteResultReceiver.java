// Stand-in for CLRemoteResultReceiver of the NPCI UPI common library: carries the caller's
// ResultReceiver to the library's PIN screen.
package org.npci.upi.security.services;

import android.os.Bundle;
import android.os.ResultReceiver;

public class CLRemoteResultReceiver {

    private final ResultReceiver resultReceiver;

    public CLRemoteResultReceiver(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    public ResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    public void send(int resultCode, Bundle resultData) {
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, resultData);
        }
    }
}
