/*
 * Builds a bottom-sheet view for when no bank account was found for the stored mobile number, or
 * when all accounts are already linked. Each constructor, and every onResume, reads the number
 * from SecurePrefs and rebuilds the layout. The heading and description are chosen from
 * dialogBackNavigation's state, and in the not-found case an SDK account fetch decides whether the
 * change-SIM button shows. "Change bank" opens BankSelectionActivity and "change SIM" opens
 * BottomSheetTransparentActivity with ChangeMobileNumberDialogView. Both buttons set a pref flag
 * and finish the host activity.
 */
package com.razorpay.upi.turbo_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Error;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.HashMap;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NoAccountFoundDialogView extends BottomSheetCustomView {

    /**
     * Re-read from SecurePrefs before every layout build, so text shown after onResume uses the
     * current value.
     */
    private String mobileNumber;
    /**
     * Holds fixed "screen" and "account_fetch_flag" entries; button listeners add "click_text"
     * after the map has been handed to setEventProperties.
     */
    private HashMap<String, Object> properties = new HashMap<>();

    public NoAccountFoundDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation) {
        super(activity, dialogBackNavigation);
        // The number must be loaded first because setUpLayout formats it into the description
        // strings.
        getMobileNumber();
        setUpLayout();
    }

    private void getMobileNumber() {
        mobileNumber = SecurePrefs.getSecure(activity, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER);
    }

    private void setUpLayout() {

        properties.put("screen", "no_bank_account_found");
        properties.put("account_fetch_flag", "false");

        // All-linked case: fixed texts, change SIM hidden, and no account fetch is made.
        boolean isAllAmountLinked = dialogBackNavigation.isAllAccountsLinked();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_no_bank_accounts, null);

        if (RazorpayUpi.hideRazorpayBranding)
            view.findViewById(R.id.brandingLayout).setVisibility(GONE);
        else
            view.findViewById(R.id.brandingLayout).setVisibility(VISIBLE);

        RZPLoadingButton changeSimButton = view.findViewById(R.id.btnChangeSim);
        AppCompatTextView headingText = view.findViewById(R.id.tvHeading);
        AppCompatTextView descriptionText = view.findViewById(R.id.tvDescription);

        if(isAllAmountLinked){
            headingText.setText(activity.getString(R.string.rzp_turbo_all_bank_accounts_linked));
            descriptionText.setText(activity.getString(R.string.rzp_turbo_all_bank_accounts_already_linked, mobileNumber));
            setChangeSimVisibility(changeSimButton, false);
        } else {
            headingText.setText(activity.getString(R.string.rzp_turbo_no_bank_account_found));
            // The selected bank is decoded from its stored JSON; only the last description branch
            // reads it.
            ModelBank selelectedBank = new Gson().fromJson(SecurePrefs.getSecure(activity, UtilConstants.SELECTED_BANK), ModelBank.class);

            // Description priority: a custom description if one is given, then the generic
            // top-banks text when prefetch is supported, else text naming the selected bank.
            String customDescription = dialogBackNavigation.getCustomDescription();
            if(customDescription != null){
                descriptionText.setText(customDescription);
            } else if(dialogBackNavigation.isPrefetchSupported()){
                descriptionText.setText(activity.getString(R.string.rzp_turbo_could_not_find_any_bank_account_from_top_banks, mobileNumber));
            } else {
                String bankName =  selelectedBank.getName();
                // Appends " Bank" unless the name already contains "bank" in any case, e.g.
                // "Example" becomes "Example Bank" while "Example Bank" is unchanged.
                if(!bankName.toLowerCase().contains("bank")){
                    bankName += " Bank";
                }
                descriptionText.setText(activity.getString(R.string.rzp_turbo_could_not_find_any_bank_account, bankName, mobileNumber));
            }

            RZPLoadingButton finalChangeSimButton = changeSimButton;
            // Change SIM is shown when the fetch fails or returns an empty list, and hidden when
            // at least one account exists.
            RazorpayUpi.getInstance().getUpiAccounts(new Callback<List<UpiAccount>>() {
                @Override
                public void onFailure(@NonNull Error error) {
                    setChangeSimVisibility(finalChangeSimButton, true);
                }

                @Override
                public void onSuccess(List<UpiAccount> upiAccountList) {
                    if(upiAccountList.size() > 0){
                        setChangeSimVisibility(finalChangeSimButton, false);
                    } else {
                        setChangeSimVisibility(finalChangeSimButton, true);
                    }
                }
            }, activity, true);

        }

        RZPLoadingButton changeBankBtn = view.findViewById(R.id.btnChangeBank);
        changeBankBtn.setOnClickListener(v -> {
            properties.put("click_text", "change_bank");
            // The flag is stored as the string "true" under a fixed key before leaving.
            SecurePrefs.putSecure(activity, "no_account_found_dialog_flag", String.valueOf(true));
            Intent intent = new Intent(activity, BankSelectionActivity.class);
            intent.putExtra("action", dialogBackNavigation.getAction());
            // FORWARD_RESULT lets BankSelectionActivity reply to whoever started this host
            // activity, which finishes right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.finish();
        });

        changeSimButton.setOnClickListener(v -> {

            // With no network, an error is shown and the sheet stays as it is.
            if(UtilApp.isNetworkAvailable(activity)) {
                properties.put("click_text", "change_sim");
                SecurePrefs.putSecure(activity, "no_account_found_dialog_flag", String.valueOf(true));
                Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
                intent.putExtra("prefetch_support_flag", this.dialogBackNavigation.isPrefetchSupported());
                intent.putExtra("user_consent", this.dialogBackNavigation.getUserConsent());
                // The next sheet's view is named by class-name string for
                // BottomSheetTransparentActivity to build.
                intent.putExtra("custom_view_class_name", "ChangeMobileNumberDialogView");

                String action = this.dialogBackNavigation.getAction();
                // Only the "link_vpa_and_set_upi_pin" action is passed on, and only then is the
                // result forwarded.
                if (action != null && action.equals("link_vpa_and_set_upi_pin")) {
                    intent.putExtra("action", action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }

                activity.startActivity(intent);
                activity.finish();
            } else {
                UtilApp.showErrorOnUI(activity, "There is no internet connection to proceed further. Turn on your mobile data and try again.");
            }
        });

        // Clearing first makes a rebuild from onResume replace the old layout instead of stacking
        // a second copy.
        removeAllViews();
        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.dialogBackNavigation.setEventProperties(properties);
    }

    /**
     * Shows or hides the given view; any exception from the change is caught and ignored.
     */
    private void setChangeSimVisibility(View view, boolean value) {
        try {
            if (value)
                view.setVisibility(VISIBLE);
            else
                view.setVisibility(GONE);
        } catch (Exception e) {
        }
    }


    /**
     * Each resume rebuilds everything, re-reading the number and repeating the account fetch.
     */
    @Override
    public void onResume() {
        super.onResume();

        getMobileNumber();
        setUpLayout();
    }

    /**
     * Same setup as the main constructor, with XML attributes passed to the parent.
     */
    public NoAccountFoundDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation, AttributeSet attrs) {
        super(activity, dialogBackNavigation, attrs);
        getMobileNumber();
        setUpLayout();
    }

    public NoAccountFoundDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation, AttributeSet attrs, int defStyleAttr) {
        super(activity, dialogBackNavigation, attrs, defStyleAttr);
        getMobileNumber();
        setUpLayout();
    }

    public NoAccountFoundDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, dialogBackNavigation, attrs, defStyleAttr, defStyleRes);
        getMobileNumber();
        setUpLayout();
    }

}
