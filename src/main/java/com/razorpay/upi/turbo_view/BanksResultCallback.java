/*
 * Handles the bank list fetch for bank selection. Failures go to the BankListErrorCallback, and a
 * successful Banks result is turned into ModelBank items. A non-empty list is stored on the
 * BankListViewModel and starts a popular banks request through TurboSingleton.upi, whose result
 * reaches the view model's PopularBanksCallback. An empty list marks the view model as failed.
 * Both callbacks do nothing while TurboSingleton.instance is null.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;

import com.razorpay.upi.Bank;
import com.razorpay.upi.Banks;
import com.razorpay.upi.Callback;
import com.razorpay.upi.turbo_view.model.ModelBank;
import com.razorpay.upi.turbo_view.viewmodel.BankListErrorCallback;
import com.razorpay.upi.turbo_view.viewmodel.BankListViewModel;

import java.util.ArrayList;

public final class BanksResultCallback implements Callback {

   /**
    * The constructor only accepts a BankListErrorCallback, so the casts back to that type below
    * hold.
    */
   public final BankSelectionContract viewModel;

   public BanksResultCallback(BankListErrorCallback handler) {
      this.viewModel = handler;
   }

   @Override
   public final void onFailure(com.razorpay.upi.Error error) {
      if(TurboSingleton.instance == null) {
         return;
      }
      // A null error is replaced by a generic non-null Error, so the handler never receives null.
      if(error == null) {
         BankSelectionContract handler = this.viewModel;
         com.razorpay.upi.Error fallbackError = new com.razorpay.upi.Error("Error", "Error", false);
         ((BankListErrorCallback) handler).onError(fallbackError);
         return;
      }
      ((BankListErrorCallback) this.viewModel).onError(error);
   }

   @Override
   public final void onSuccess(Object result) {
      Banks banks = (Banks) result;
      if(TurboSingleton.instance != null) {
         ArrayList<ModelBank> list = new ArrayList<>();
         for(int i = 0; i < banks.getBanks().size(); i++) {
            list.add(new ModelBank((Bank) banks.getBanks().get(i)));
         }

         BankListErrorCallback handler = (BankListErrorCallback) this.viewModel;
         // popularBanks is reset to empty before the fetch, and the view model's PopularBanksCallback receives the
         // full list so it can match against it.
         if(list.size() > 0) {
            BankListViewModel bankListViewModel = handler.viewModel;
            bankListViewModel.allBanks = list;
            bankListViewModel.popularBanks = new ArrayList<>();
            Activity activity = handler.viewModel.activity;
            com.razorpay.upi.turbo_view.viewmodel.PopularBanksCallback popularBanksHandler = new com.razorpay.upi.turbo_view.viewmodel.PopularBanksCallback(handler, list);
            new ArrayList<>();
            TurboSingleton.upi.getPopularBanks(activity, new PopularBanksCallback(popularBanksHandler));
         } else {
            // No banks came back: loading stops and the error flag is set. The listener then gets
            // an empty Error, or, with no listener, a snackbar is anchored to the rvBanks view if
            // an activity is attached.
            handler.viewModel.isLoading.set(false);
            handler.viewModel.hasError.set(true);
            BankListViewModel bankListViewModel = handler.viewModel;
            ErrorListener listener = bankListViewModel.listener;
            if(listener != null) {
               listener.onError(new com.razorpay.upi.Error("", "", false));
            } else {
               Activity activity = bankListViewModel.activity;
               if(activity != null) {
                  UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.rvBanks),
                        handler.viewModel.activity.getString(R.string.rzp_turbo_something_went_wrong));
               }
            }
         }
      }
   }
}
