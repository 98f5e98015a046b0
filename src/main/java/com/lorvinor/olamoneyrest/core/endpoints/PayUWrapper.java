package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;

import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

/**
 * Calls into the card gateway's SDK.
 */
public class PayUWrapper {

    /**
     * Asks the card gateway whether the card (its BIN, merchant key and hash in cardInfo) may carry
     * a standing instruction; the answer's data is Boolean true when it may. The gateway's SDK is
     * not here, so this fails with 605 as OlaClient does for requests it has no endpoint for.
     */
    public static void isCardEligibleForSi(Activity activity, SiCardInfoModel cardInfo, OlaMoneyCallback callback) {
        if (callback != null) {
            callback.onFailure(new OlaResponse(605, "", 0, null));
        }
    }
}
