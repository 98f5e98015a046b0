/*
 * Shows a bottom sheet listing banks from BankListViewModel in a grid, with a continue button that
 * opens the permission dialog. Each constructor attaches the listener, starts the bank fetch and
 * then inflates the layout. When banks arrive, the listener builds the grid adapter. The
 * properties map is filled across these steps: the screen name at layout time, the bank count and
 * list when banks load, and the click text on continue. The whole map is then passed to
 * dialogBackNavigation before the next sheet is launched.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.adapter.PopularBanksAdapter;
import com.razorpay.upi.turbo_view.databinding.TurboPrefetchBanksBindingBase;
import com.razorpay.upi.turbo_view.model.ModelBank;
import com.razorpay.upi.turbo_view.viewmodel.BankListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrefetchTopBanksDialogView extends BottomSheetCustomView {

    private TurboPrefetchBanksBindingBase binding;
    private BankListViewModel viewModel;
    private PopularBanksAdapter bankListAdapter;
    /**
     * Payload built up across layout setup, bank loading and the continue click, and handed over
     * whole in the click handler; later puts with the same key replace earlier ones.
     */
    private HashMap<String, Object> properties = new HashMap<>();
    private ArrayList<ModelBank> prefetchBanks;

    /**
     * Receives bank-fetch events. Only onBanksLoaded acts. The same listener is also passed to the
     * adapter, where selection and error callbacks do nothing.
     */
    private BankListListener bankItem = new BankListListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onBanksLoaded(List<ModelBank> bankList) {
            prefetchBanks = (ArrayList<ModelBank>) bankList;
            setUpPrefetchBanksAdapter(prefetchBanks);
        }

        @Override
        public void onBankSelected(ModelBank bank, Boolean midLoader) {

        }

        @Override
        public void onError(com.razorpay.upi.Error e) {

        }
    };

    public PrefetchTopBanksDialogView(@NonNull Activity activity, TurboSessionState sessionState) {
        super(activity, sessionState);
        viewModel = findOrCreateViewModel();
        viewModel.setListener(bankItem);
        // The fetch is started before setUpDialogLayout runs; its results reach the grid through
        // bankItem.onBanksLoaded.
        viewModel.fetchBanks(true);


        setUpDialogLayout();
    }

    private BankListViewModel findOrCreateViewModel(){
       return new BankListViewModel(DependencyProvider.getDependencies() , activity);
    }

    private void setUpDialogLayout() {
        binding = TurboPrefetchBanksBindingBase.inflate(LayoutInflater.from(activity));

        properties.put("screen", "account_permissions_allow");

        binding.continueButton.setOnClickListener(v -> {
            properties.put("click_text" , "continue");
            // Send the accumulated map, now with the click text, before leaving this sheet.
            dialogBackNavigation.setPaymentParams(properties);
            startNextDialog("PermissionFirstTimeDialogView");
        });

        addView(binding.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setUpPrefetchBanksAdapter(ArrayList<ModelBank> prefetchBanks) {

        this.prefetchBanks = prefetchBanks;

        // The bank count and the list itself are stored under separate keys, so a reload
        // overwrites both.
        properties.put("bank_count" , prefetchBanks.size());

        properties.put("bank_list" , prefetchBanks);

        // Column count: 1 for an empty list, and the size itself for 1 to 4 banks. For 5 to 8 it
        // is half, rounded up, so 5 and 6 give 3 while 7 and 8 give 4. Exactly 9 gives 3, and 10
        // or more give 4.
        int span = 1;

        if (!this.prefetchBanks.isEmpty()) {
            int size = this.prefetchBanks.size();
            span = size;
            if (span > 4 && span < 9) {
                int v = span % 2;
                span = span / 2;
                if (v != 0) {
                    span++;
                }
            } else if (span >= 4) {
                if (span == 9) {
                    span = 3;
                } else {
                    span = 4;
                }
            }

            // The list is made visible only when at least one bank is present; an empty result
            // still gets an adapter but keeps the visibility the layout gives it.
            binding.prefetchBanksList.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = binding.prefetchBanksList;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,span);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        bankListAdapter = new PopularBanksAdapter(this.prefetchBanks,true,bankItem);
        recyclerView.setAdapter(bankListAdapter);
    }

    /**
     * Launches the named view in a new BottomSheetTransparentActivity with the prefetch extras,
     * then finishes the current activity so this sheet does not stay behind it.
     */
    private void startNextDialog(String viewName) {
        Intent intent= new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", viewName);
        intent.putExtra("prefetch_support_flag", true);
        intent.putExtra("prefetch_consent_message",dialogBackNavigation.getMerchantName());

        // The title extra is added only when dialogBackNavigation has a VPA, and the button extra
        // only when it has a payee name; otherwise the next view gets no value for that key.
        if(dialogBackNavigation.getVpa()!=null){
            intent.putExtra("prefetch_permission_title", "Allow to fetch and link all your accounts");
        }
        if(dialogBackNavigation.getPayeeName()!=null){
            intent.putExtra("prefetch_allow_button_title", "Yes, link my accounts");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same setup as the two-argument constructor, with the view model created inline.
     */
    public PrefetchTopBanksDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs) {
        super(activity, sessionState, attrs);
        viewModel = new BankListViewModel(DependencyProvider.getDependencies(), activity);
        viewModel.setListener(bankItem);
        viewModel.fetchBanks(true);
        setUpDialogLayout();
    }

    public PrefetchTopBanksDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs, int defStyleAttr) {
        super(activity, sessionState, attrs, defStyleAttr);
        viewModel = new BankListViewModel(DependencyProvider.getDependencies(), activity);
        viewModel.setListener(bankItem);
        viewModel.fetchBanks(true);
        setUpDialogLayout();
    }

    public PrefetchTopBanksDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, sessionState, attrs, defStyleAttr, defStyleRes);
        viewModel = new BankListViewModel(DependencyProvider.getDependencies(), activity);
        viewModel.setListener(bankItem);
        viewModel.fetchBanks(true);
        setUpDialogLayout();
    }

}
