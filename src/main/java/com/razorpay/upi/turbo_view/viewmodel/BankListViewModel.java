package com.razorpay.upi.turbo_view.viewmodel;

import android.app.Activity;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import com.razorpay.upi.turbo_view.BanksResultCallback;
import com.razorpay.upi.turbo_view.BankListListener;
import com.razorpay.upi.turbo_view.TurboSingleton;
import com.razorpay.upi.turbo_view.ViewModelListCallback;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is {@link BaseObservable} or a ViewModel for databinding. It holds the loading and
 * error state and the lists of all banks and popular banks, and requests them from the SDK.
 */
public final class BankListViewModel extends BaseObservable {
    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public final ObservableBoolean hasError = new ObservableBoolean(false);
    /**
     * allBanks and popularBanks start null and are not created here. The popular-banks callback
     * reads and fills them.
     */
    public List<ModelBank> allBanks;
    public ArrayList<ModelBank> popularBanks;
    public Activity activity;
    public final TurboSingleton repository;
    public BankListListener listener;

    public BankListViewModel(TurboSingleton repository, Activity activity) {
        this.activity = activity;
        this.repository = repository;
    }

    public final void setListener(BankListListener listener) {
        this.listener = listener;
    }

    /**
     * With prefetch, top banks go through PrefetchBanksCallback. Otherwise the full list goes
     * through BanksResultCallback, with BankListErrorCallback for errors. Both calls use the
     * static TurboSingleton.upi, not the repository field.
     */
    public final void fetchBanks(boolean prefetch) {
        if (prefetch) {
            new ArrayList<>();
            TurboSingleton.upi.getPrefetchTopBanks(activity, new ViewModelListCallback(new PrefetchBanksCallback(this)));
        } else {
            isLoading.set(true);
            TurboSingleton.upi.getBankList(new BanksResultCallback(new BankListErrorCallback(this)), activity);
        }
    }

}
