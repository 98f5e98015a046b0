/*
 * Fetches the Ola Money account summary through a shared OlaClient and writes the result into the
 * current UserProfile: soft-block data, the KYC flag, the credit limit, the cash balance and the
 * remaining credit. The constructor sets the session tokens on the client. fetchBalance then
 * stores the listener reference and starts the request. Its outcome arrives at the single callback
 * field, which reads listenerRef only when the response comes back. So if fetchBalance is called
 * again before an earlier response arrives, that earlier response reports to the newer listener.
 */
package com.lorvinor.customer.payments.utils;

import android.content.Context;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;

import java.lang.ref.WeakReference;

/**
 * Helps to load the OlaMoney balance
 */

public class OlaMoneyBalanceLoader {
    private Context context;
    private WeakReference<BalanceLoadListener> listenerRef;
    private OlaClient client;
    private OlaMoneyCallback callback = new OlaMoneyCallback() {

        @Override
        public void onFailure(OlaResponse olaResponse) {
            // The listener is held weakly, so if it has been collected, or no fetch has set a
            // reference yet, the failure is dropped silently.
            BalanceLoadListener listener = listenerRef != null ? listenerRef.get() : null;
            if (listener != null) {
                listener.onFailure();
            }
        }

        @Override
        public void onSuccess(OlaResponse olaResponse) {
            // A response with no data neither updates the profile nor calls the listener, so the
            // caller hears neither onBalanceLoaded nor onFailure.
            if (olaResponse.data != null) {
                // getCurrentRide may give null; each profile write below is guarded on its own, so
                // the listener can still be told the balance without a profile.
                UserProfile up = DataManager.getInstance(context).getCurrentRide();
                AccountSummary accountSummary = (AccountSummary) olaResponse.data;
                Balance balances[] = accountSummary.getBalances();
                SoftBlockAttributes softBlockAttributes = accountSummary.softBlockAttributes;
                if (softBlockAttributes != null) {
                    applySoftBlock(softBlockAttributes);
                }

                if (up != null) {
                    up.setKycDone(accountSummary.kycDone);
                }

                int maxCreditLimit = 0;
                OMAttributes attributes = accountSummary.userAttributes;
                if (attributes != null) {
                    // The cast applies to creditLimit before dividing, so this is integer
                    // division: a creditLimit of 250099 gives 2500.
                    maxCreditLimit = (int) attributes.creditLimit / 100;
                }

                if (balances != null && balances.length > 0) {
                    // Negative infinity marks a balance type that is absent from the response, so
                    // the matching profile field below is left untouched.
                    double olaCashBalance = Double.NEGATIVE_INFINITY;
                    double olaCreditBalance = Double.NEGATIVE_INFINITY;
                    for (Balance balance : balances) {
                        if (balance.getName().equals(Constants.BalanceTypes.cash.name())) {
                            olaCashBalance = balance.getAmount();
                        } else if (balance.name.equals(Constants.BalanceTypes.outstanding.name())) {
                            // Remaining credit is the limit minus the outstanding amount truncated
                            // to int: a limit of 2500 and an outstanding amount of 300.75 give
                            // 2200.
                            olaCreditBalance = maxCreditLimit - (int) balance.amount;
                        }
                    }

                    if (up != null) {
                        up.setOlaCreditLimit(maxCreditLimit);
                    }
                    if (up != null && olaCashBalance != Double.NEGATIVE_INFINITY) {
                        up.setOlaBalance((int) olaCashBalance);
                    }
                    if (up != null && olaCreditBalance != Double.NEGATIVE_INFINITY) {
                        up.setOlaCreditBalance((int) olaCreditBalance);
                    }

                    // The listener is told only when the response holds at least one balance, and
                    // it receives negative infinity if no cash entry was present.
                    BalanceLoadListener listener = listenerRef != null ? listenerRef.get() : null;
                    if (listener != null) {
                        listener.onBalanceLoaded(olaCashBalance);
                    }
                }
            }
        }
    };

    public OlaMoneyBalanceLoader(Context context) {
        this.context = context;

        //setup OlaClient
        AuthManagerImpl mAuthManager = ((OlaApp) OlaApp.appContext).getAuthManager();
        AuthStore authStore = mAuthManager.getStore();

        // The session id and request tag are read once, here, and set on the client instance
        // returned by OlaClient.getInstance.
        client = OlaClient.getInstance(context).setTokens(authStore.getSessionId(), mAuthManager.getRequestTag());
    }

    private void applySoftBlock(SoftBlockAttributes attributes){
        UserProfile profile = DataManager.getInstance(context).getCurrentRide();
        if (profile != null) {
            profile.setSoftBlockData(attributes);
            // Stored soft-block preferences are kept only when the account is whitelisted and its
            // state matches the saved preference state, compared ignoring case; otherwise they are
            // reset.
            if (!(attributes.softBlockWhitelisted && attributes.softBlockState.equalsIgnoreCase(profile.getPrefSoftBlockState()))) {
                profile.resetSoftBlockPreferences(context);
            }
        }
    }

    /**
     * Replaces any earlier listener reference; the shared callback reads this field only when the
     * response arrives.
     */
    public void fetchBalance(WeakReference<BalanceLoadListener> listenerRef){
        this.listenerRef = listenerRef;
        OlaClientHelper.getBalanceIfIndia(client, context, callback);
    }

}
