/*
 * Hands out the process-wide bank-list repository singleton.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;

class UtilInjection {

    static RepositoryBankList provideBankListRepository(Activity activity) {
        return RepositoryBankList.getInstance();
    }

}
