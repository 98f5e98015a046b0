/*
 * Relays an account fetch result to the caller held in an AccountsCallbackHolder, putting a
 * non-empty list into saved rank order first. On both success and failure it then closes the
 * activities through UtilApp.finishAllActivities, after the caller's callback has run.
 */
package com.razorpay.upi.turbo_view;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;

import java.util.List;

public final class AccountListCallback implements Callback {

   public final RazorpayTurboUI.AccountsCallbackHolder callbackHolder;

   public AccountListCallback(RazorpayTurboUI.AccountsCallbackHolder callbackHolder) {
      this.callbackHolder = callbackHolder;
   }

   @Override
   public final void onFailure(@NonNull com.razorpay.upi.Error error) {
      this.callbackHolder.callback.onFailure(error);
      UtilApp.finishAllActivities(this.callbackHolder.owner.activity);
   }

   @Override
   public final void onSuccess(@NonNull Object result) {
      List accounts = (List) result;
      // An empty list also wipes the saved account ranking, so no ranks outlive the accounts they
      // described.
      if(accounts.size() == 0) {
         UPIAccountRankManager.Companion.getInstance(this.callbackHolder.owner.activity).removeAllSavedAccounts();
      } else {
         accounts = UPIAccountRankManager.Companion.getInstance(this.callbackHolder.owner.activity).getOrderedAccounts(accounts);
      }

      this.callbackHolder.callback.onSuccess(accounts);
      UtilApp.finishAllActivities(this.callbackHolder.owner.activity);
   }
}
