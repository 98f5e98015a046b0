/*
 * Shows a loading bottom sheet while it picks the bank to link for a TPV account, then hands off
 * to the next screen. Building the view records an analytics event, inflates the loader and starts
 * the network chain. When no new-link request is pending, the chain begins with a preference fetch
 * and a whitelist check; otherwise it goes straight to the bank list. With a non-empty bank list,
 * selectTPVBank finds the account to use, matches its IFSC against the banks and saves the match
 * under SELECTED_BANK. Most outcomes end by starting BottomSheetTransparentActivity with a view
 * class name and finishing the host activity.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.razorpay.upi.Bank;
import com.razorpay.upi.Banks;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.Error;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.TPVBankAccount;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.HashMap;
import java.util.List;

public class BankAndAccountFetchingSelectionDialogView extends BottomSheetCustomView {

    /**
     * Event properties sent through dialogBackNavigation.pushEvents; the map is kept and reused,
     * and only its "screen" entry is set.
     */
    private HashMap<String, Object> properties = new HashMap<>();

    /**
     * Created on first use by getLayoutInflater, so the view's context is read only when the
     * loader is inflated.
     */
    private LayoutInflater layoutInflater;

    /**
     * Each constructor runs setUpProgressingDialogLayout after super, so the loader and the
     * network chain start as soon as the view is built.
     */
    public BankAndAccountFetchingSelectionDialogView(Activity activity,
                                                     DialogBackNavigation dialogBackNavigation) {
        super(activity, dialogBackNavigation);
        setUpProgressingDialogLayout(activity.getString(R.string.rzp_turbo_linking_account),
                activity.getString(R.string.rzp_turbo_setting_up_bank_account));
    }

    public BankAndAccountFetchingSelectionDialogView(Activity activity,
                                                     DialogBackNavigation dialogBackNavigation,
                                                     AttributeSet attrs) {
        super(activity, dialogBackNavigation, attrs);
        setUpProgressingDialogLayout(activity.getString(R.string.rzp_turbo_linking_account),
                activity.getString(R.string.rzp_turbo_setting_up_bank_account));
    }

    public BankAndAccountFetchingSelectionDialogView(Activity activity,
                                                     DialogBackNavigation dialogBackNavigation,
                                                     AttributeSet attrs, int defStyleAttr) {
        super(activity, dialogBackNavigation, attrs, defStyleAttr);
        setUpProgressingDialogLayout(activity.getString(R.string.rzp_turbo_linking_account),
                activity.getString(R.string.rzp_turbo_setting_up_bank_account));
    }

    public BankAndAccountFetchingSelectionDialogView(Activity activity,
                                                     DialogBackNavigation dialogBackNavigation,
                                                     AttributeSet attrs, int defStyleAttr,
                                                     int styleRes) {
        super(activity, dialogBackNavigation, attrs, defStyleAttr, styleRes);
        setUpProgressingDialogLayout(activity.getString(R.string.rzp_turbo_linking_account),
                activity.getString(R.string.rzp_turbo_setting_up_bank_account));
    }

    private LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        return layoutInflater;
    }

    /**
     * Refreshes TPV preferences before any bank is fetched, so isAccountWhiteListed reads current
     * data.
     */
    private void getPreference() {
        RazorpayTurboUI.getTPVInstance().getPreference(new Callback<Empty>() {
            @Override
            public void onSuccess(Empty empty) {
                if (RazorpayTurboUI.getTPVInstance().isAccountWhiteListed()) {
                    getBank();
                } else {
                    Error error = new Error("TPV_BANK_ACCOUNT_NOT_FOUND",
                            "Account not found. Please contact customer care.");
                    RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(Error error) {
                RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true);
                activity.finish();
            }
        });
    }

    /**
     * Fetches banks and routes on the result; the TPV account list is read only inside the success
     * handler, so it reflects state at callback time.
     */
    private void getBank() {
        RazorpayUpi.getInstance().getBankList(new Callback<Banks>() {

            // True until the first callback runs, then false, so a repeated onSuccess or onFailure
            // on this instance does nothing.
            Boolean isCallbackCalled = true;

            @Override
            public void onSuccess(Banks banks) {
                if (isCallbackCalled) {
                    isCallbackCalled = false;
                    List<TPVBankAccount> list = RazorpayUpi.getTpvBankList();
                    List<Bank> bankList = banks.getBanks();
                    if (bankList.isEmpty()) {
                        Intent intent = new Intent(activity,
                                BottomSheetTransparentActivity.class);
                        intent.putExtra("custom_view_class_name",
                                BankErrorDialogView.class.getSimpleName());
                        intent.putExtra("error_message",
                                "Selected bank is not available on UPI. Please try with a different bank");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // A pending new-account link skips TPV account matching and opens
                        // BankSelectionActivity with the link-and-set-PIN action instead.
                        if (RazorpayTurboUI.getTPVInstance().isLinkNewTPVAccountIsCalled()) {
                            Intent intent = new Intent(activity,
                                    BankSelectionActivity.class);
                            intent.putExtra("action", "link_vpa_and_set_upi_pin");
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            // An empty whitelist can still proceed when a customer TPV account
                            // exists; for example, a customer account with a number and IFSC leads
                            // to selectTPVBank, while no such account opens
                            // NoAccountFoundDialogView.
                            if (list.isEmpty()) {
                                if (RazorpayTurboUI.getTPVInstance()
                                        .getGetCustomerTPVAccount() != null) {
                                    selectTPVBank(bankList);
                                } else {
                                    Intent intent = new Intent(activity,
                                            BottomSheetTransparentActivity.class);
                                    intent.putExtra("custom_view_class_name",
                                            NoAccountFoundDialogView.class.getSimpleName());
                                    intent.putExtra("error_message",
                                            "Account not found. Please contact customer care.");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            } else {
                                selectTPVBank(bankList);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (isCallbackCalled) {
                    isCallbackCalled = false;
                    // Drops any stored bank choice, so a later screen does not pick up a selection
                    // made before this failed fetch.
                    SharedPreferenceUtil.removeProtectedValue(activity, UtilConstants.SELECTED_BANK);
                    if (error.getErrorCode().equals("12029")) {
                        UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.clParent), error.getErrorDescription());
                    }
                    // In TPV mode the error appears only as a snackbar on clParent; otherwise
                    // BankErrorDialogView opens. Neither branch finishes the host activity.
                    if (RazorpayUpi.isTpv()) {
                        UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.clParent), error.getErrorDescription());
                    } else {
                        Intent intent = new Intent(activity,
                                BottomSheetTransparentActivity.class);
                        intent.putExtra("custom_view_class_name",
                                BankErrorDialogView.class.getSimpleName());
                        intent.putExtra("error_message",
                                error.getErrorDescription());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
            }
        }, activity);
    }

    /**
     * Builds the loader UI and decides the first network step, so it must run once per view, as
     * the constructors do.
     */
    private void setUpProgressingDialogLayout(String heading, String description) {
        properties.put("screen", "fetching_tpv_upi_account");
        dialogBackNavigation.pushEvents(properties);
        // Inflated without a parent, so the layout params come from the addView call below: full
        // width and content height.
        View view = getLayoutInflater().inflate(R.layout.rzp_turbo_dialog_sending_sms, null);
        AppCompatTextView tvHeading = view.findViewById(R.id.tvHeading);
        tvHeading.setText(heading);
        AppCompatTextView tvDescription = view.findViewById(R.id.tvDescription);
        tvDescription.setText(description);
        AppCompatImageView ivLoader = view.findViewById(R.id.ivLoader);
        // Note: For loading gif from rawResource/drawable we need Glide library
        Glide.with(activity).asGif().load(R.raw.rzp_turbo_upi_turbo_loader).into(ivLoader);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // getBank is called directly only when a new-account link is pending; otherwise the
        // preference check runs first and calls getBank only for whitelisted accounts.
        if (!RazorpayTurboUI.getTPVInstance().isLinkNewTPVAccountIsCalled()) {
            getPreference();
        } else {
            getBank();
        }
    }

    /**
     * Chooses the TPV account, matches it to a bank from bankList by IFSC and either saves that
     * bank and moves on or shows SimErrorDialogView.
     */
    public void selectTPVBank(List<Bank> bankList) {
        TPVBankAccount account;
        // An empty whitelist falls back to the customer TPV account, which is accepted only when
        // its account number is non-null and non-empty.
        if (RazorpayUpi.getTpvBankList().isEmpty()) {
            if (RazorpayTurboUI.getTPVInstance().getGetCustomerTPVAccount() == null) {
                Intent intent = new Intent(activity,
                        BottomSheetTransparentActivity.class);
                intent.putExtra("custom_view_class_name",
                        SimErrorDialogView.class.getSimpleName());
                intent.putExtra("error_message",
                        "Selected bank is not available on UPI. Please try with a different bank");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
                account = null;
            } else {
                if (RazorpayTurboUI.getTPVInstance().getGetCustomerTPVAccount().getAccountNumber() != null && !RazorpayTurboUI.getTPVInstance().getGetCustomerTPVAccount().getAccountNumber().isEmpty()) {
                    account = RazorpayTurboUI.getTPVInstance()
                            .getGetCustomerTPVAccount();
                } else {
                    account = null;
                }
            }
        } else {
            // A non-empty whitelist always takes the account chosen by
            // selectTpvAccountFromWhiteListing, and the customer account is ignored.
            account = RazorpayTurboUI.getTPVInstance().selectTpvAccountFromWhiteListing();
        }
        if (account == null) {
            Intent intent = new Intent(activity,
                    BottomSheetTransparentActivity.class);
            intent.putExtra("custom_view_class_name",
                    SimErrorDialogView.class.getSimpleName());
            intent.putExtra("error_message",
                    "Selected bank is not available on UPI. Please try with a different bank");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else if (account.getAccountNumber() != null && account.getIfsc() != null && !(account.getAccountNumber()).isEmpty() && !account.getIfsc().isEmpty()) {
            Bank bank;
            // The account is looked up again from the same source used above, and
            // checkWithIfscCode searches bankList with it.
            if (!(RazorpayUpi.getTpvBankList()).isEmpty()) {
                bank = RazorpayTurboUI.getTPVInstance().checkWithIfscCode(
                        bankList, RazorpayTurboUI.getTPVInstance()
                                .selectTpvAccountFromWhiteListing());
            } else {
                bank = RazorpayTurboUI.getTPVInstance().checkWithIfscCode(
                        bankList, RazorpayTurboUI.getTPVInstance().getGetCustomerTPVAccount());
            }
            if (bank == null) {
                Intent intent = new Intent(activity,
                        BottomSheetTransparentActivity.class);
                intent.putExtra("custom_view_class_name",
                        SimErrorDialogView.class.getSimpleName());
                intent.putExtra("error_message",
                        "Selected bank is not available on UPI. Please try with a different bank");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // The matched bank is wrapped in ModelBank and stored as Gson JSON under
                // SELECTED_BANK for the next screen to read.
                ModelBank selectedBank = new ModelBank(bank);
                SharedPreferenceUtil.setProtectedValue(activity, UtilConstants.SELECTED_BANK,
                        new Gson().toJson(selectedBank));
                Intent intent = new Intent(activity,
                        BottomSheetTransparentActivity.class);
                intent.putExtra("custom_view_class_name",
                        AccountFetchingAndSelectionDialogView.class.getSimpleName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("action", "link_vpa_and_set_upi_pin");
                // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new one,
                // so its result reaches whoever started this flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                activity.startActivity(intent);
                activity.finish();
            }
        } else {
            Intent intent = new Intent(activity,
                    BottomSheetTransparentActivity.class);
            intent.putExtra("custom_view_class_name",
                    SimErrorDialogView.class.getSimpleName());
            intent.putExtra("error_message",
                    "Selected bank is not available on UPI. Please try with a different bank");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
