/*
 * Fetches the bank accounts of the bank stored in secure preferences and routes the user to the
 * next step. Each constructor reads the stored bank, the no-account flag and the mobile number,
 * then builds the view model, which starts the fetch and reports back through
 * navigatorBankAccount. An empty result opens the no-account dialog. In the TPV case the account
 * is matched automatically; otherwise a list is shown for the user to pick. An account with a UPI
 * PIN set goes to the linked UPI account lookup, which can fall back to linking a default VPA; one
 * without a PIN goes to CardDetailsActivity or a PIN set prompt.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.razorpay.upi.AccountCredentials;
import com.razorpay.upi.Bank;
import com.razorpay.upi.BankAccount;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.TPVBankAccount;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.Upipin;
import com.razorpay.upi.turbo_view.adapter.BankAccountAdapter;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;
import com.razorpay.upi.turbo_view.model.ModelBank;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;
import com.razorpay.upi.turbo_view.viewmodel.AccountFetchViewModel;
import com.razorpay.upi.turbo_view.viewmodel.BankAccountsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Bottom sheet that fetches the bank accounts of the selected bank and either lets the user pick one
 * or, in the TPV flow, picks the matching account itself.
 * <p>
 * Accounts with a UPI PIN set go through the roaming profiles lookup, the others to the PIN set flow.
 */
public class AccountFetchingAndSelectionDialogView extends BottomSheetCustomView {

    /** Answers the account fetch: the accounts (and whether all were linked already), a pick, or an error. */
    public interface AccountSelectionCallback extends BankErrorListener {
        /**
         * Receives the fetched list untyped, with a flag telling whether every account was already
         * linked; that flag is passed on to the no-account dialog.
         */
        void onAccountsFetched(ArrayList accounts, boolean allAccountsAreAlreadyLinked);

        void onAccountSelected(ModelBankAccount modelBankAccount);

        /**
         * Typed entry point that only forwards to onAccountsFetched, so implementations override
         * that method alone.
         */
        default void onAccountsLoaded(ArrayList<ModelBankAccount> accounts, boolean allAccountsAreAlreadyLinked) {
            onAccountsFetched(accounts, allAccountsAreAlreadyLinked);
        }
    }

    /**
     * Set on each fetch result and read by the selection list and the TPV matching; it holds
     * ModelBankAccount items, though the callback hands them over untyped.
     */
    private List<ModelBankAccount> accountList;
    private AccountFetchViewModel viewModel;
    private LayoutInflater layoutInflater;
    private View accountSelectionDialogView;
    private View tpvPinSetDialogView;
    private ModelBank selectedBankModel;
    /**
     * The account matched in the TPV branch or picked by the user; the PIN set button reads it
     * when clicked, so it must be set before that layout is shown.
     */
    private ModelBankAccount modelBankAccount;
    /**
     * Parameters handed to dialogBackNavigation.setPaymentParams. Several steps replace the map
     * with a new one rather than clearing it, while the loader step adds to whatever map is
     * current.
     */
    private HashMap<String, Object> properties = new HashMap<>();
    private String mobileNumber;
    /**
     * Read once at construction; it only changes the intent flags used when opening the no-account
     * dialog.
     */
    private boolean noAccountFoundDialogFlag;

    public AccountFetchingAndSelectionDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation) {
        super(activity, dialogBackNavigation);
        // The order matters because findOrCreateViewModel reads selectedBankModel, so
        // getSelectedBank must run first. navigatorBankAccount is already set, since field
        // initializers run after super returns and before the rest of the constructor body.
        getSelectedBank();
        getNoAccountFoundDialogFlagFromSharedPreferences();
        getMobileNumber();
        findOrCreateViewModel();
        setHeaderLayout();
    }

    public AccountFetchingAndSelectionDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation, AttributeSet attrs) {
        super(activity, dialogBackNavigation, attrs);
        getSelectedBank();
        getNoAccountFoundDialogFlagFromSharedPreferences();
        getMobileNumber();
        findOrCreateViewModel();
        setHeaderLayout();
    }

    public AccountFetchingAndSelectionDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation, AttributeSet attrs, int defStyleAttr) {
        super(activity, dialogBackNavigation, attrs, defStyleAttr);
        getSelectedBank();
        getNoAccountFoundDialogFlagFromSharedPreferences();
        getMobileNumber();
        findOrCreateViewModel();
        setHeaderLayout();
    }

    public AccountFetchingAndSelectionDialogView(@NonNull Activity activity, DialogBackNavigation dialogBackNavigation, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, dialogBackNavigation, attrs, defStyleAttr, defStyleRes);
        getSelectedBank();
        getNoAccountFoundDialogFlagFromSharedPreferences();
        getMobileNumber();
        findOrCreateViewModel();
        setHeaderLayout();
    }

    /**
     * The same loader is used either way: while dialogBackNavigation reports processing the
     * heading says linking, otherwise fetching.
     */
    private void setHeaderLayout() {
        if (dialogBackNavigation.isProcessing()) {
            setUpProgressingDialogLayout(activity.getString(R.string.rzp_turbo_linking_account), activity.getString(R.string.rzp_turbo_setting_up_bank_account));
        } else {
            setUpProgressingDialogLayout(activity.getString(R.string.rzp_turbo_fetching_account), activity.getString(R.string.rzp_turbo_setting_up_bank_account));
        }
    }

    /**
     * Fetches the linked UPI accounts; a matching account with a VPA set is used, otherwise a default VPA is linked.
     */
    private void fetchRoamingProfiles(BankAccount selectedBankAccount) {
        // Requests the existing UPI accounts; the result decides between reusing an existing
        // account and linking a new default VPA.
        RazorpayUpi.getInstance().getUpiAccounts(new com.razorpay.upi.Callback() {
            @Override
            public void onSuccess(Object o) {
                final List<UpiAccount> upiAccountList = (List<UpiAccount>) o;

                // The rank manager orders the accounts, so if several entries share the number and
                // IFSC, the first in rank order is taken by the loop below.
                List<UpiAccount> upiAccountListSorted = UPIAccountRankManager.Companion.getInstance(activity).getOrderedAccounts(upiAccountList);

                UpiAccount selectedUpiAccount = null;

                // With an empty list nothing is matched and the code falls through to linking a
                // default VPA; the account count is reported only when at least one account
                // exists.
                if (upiAccountListSorted.size() >= 1) {
                    properties = new HashMap<>();
                    properties.put("account_count", upiAccountListSorted.size());
                    properties.put("screen", "found_bank_account_details");
                    dialogBackNavigation.setPaymentParams(properties);

                    for (int i = 0; i < upiAccountListSorted.size(); i++) {
                        String accountNumber = upiAccountListSorted.get(i).getAccountNumber();
                        String accountIfsc = upiAccountListSorted.get(i).getIfsc();

                        // Both the account number and the IFSC must match exactly, unlike the TPV
                        // matching, which compares only the last four digits.
                        if (accountNumber.equals(selectedBankAccount.getAccountNumber())
                                && accountIfsc.equals(selectedBankAccount.getIfsc())) {
                            selectedUpiAccount = upiAccountListSorted.get(i);
                            break;
                        }
                    }
                }

                UpiAccount resultUpiAccount = selectedUpiAccount;

                // Only a match that already has a VPA is reused; no match, or a match without a
                // VPA, leads to linkDefaultVPA.
                if (selectedUpiAccount != null && selectedUpiAccount.isVpaSet()) {
                    // Records the account with the rank manager and tags it with the selected
                    // bank's logo and name before handing it on.
                    UPIAccountRankManager.Companion.getInstance(activity).addNewAccount(resultUpiAccount);
                    dialogBackNavigation.setLoading(true);
                    resultUpiAccount.setBankLogoURL(selectedBankModel.getImageUrl());
                    resultUpiAccount.setBankName(selectedBankModel.getName());
                    // The static showPaymentDialog flag picks the route. Either the account is
                    // added to the shared linked list and the payment dialog opens, or link
                    // success is reported to the caller and this activity closes.
                    if (RazorpayUpi.showPaymentDialog) {
                        RazorpayUpi.linkedAccountsList.add(resultUpiAccount);
                        RazorpayTurboUI.getInstance().isRoamingProfilesRoute = false;
                        RazorpayTurboUI.getInstance().showPaymentDialog();
                    } else {
                        RazorpayTurboUI.getInstance().onUPIAccountLinkSuccess(Arrays.asList(resultUpiAccount), -1, false);
                        activity.finish();
                    }
                } else {
                    linkDefaultVPA(selectedBankAccount, upiAccountListSorted);
                }
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                // A failure ends the flow: it is reported through onUPIAccountLinkFailure and the
                // activity is finished.
                dialogBackNavigation.setLoading(true);
                RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true);
                activity.finish();
            }
        }, activity, false);
    }

    private void findOrCreateViewModel() {
        // Rebuilds the SDK Bank from the stored ModelBank, so selectedBankModel must be non-null
        // here. Gson returns null when the stored string is null, that is, when no bank was
        // stored.
        Bank selectedBank = new Bank(selectedBankModel.getId(), selectedBankModel.getIfsc(), selectedBankModel.getName(), selectedBankModel.isUpi(), selectedBankModel.getImageUrl());
        AccountFetchViewModel accountFetchViewModel = new AccountFetchViewModel(activity, selectedBank, navigatorBankAccount);
        this.viewModel = accountFetchViewModel;
        // Mark as loading and start fetching the bank accounts.
        accountFetchViewModel.isLoading.set(true);
        accountFetchViewModel.bank.getBankAccounts(new BankAccountsCallback(accountFetchViewModel), activity);
    }

    private LayoutInflater getLayoutInflater() {
        // Created lazily from the view's context and reused by every layout step.
        if (layoutInflater == null)
            layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater;
    }

    private void getMobileNumber() {
        // May be null when no number is stored; it is only used to fill the selection description.
        mobileNumber = SecurePrefs.getSecure(activity, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER);
    }

    private void getNoAccountFoundDialogFlagFromSharedPreferences() {
        String noAccountFound = SecurePrefs.getSecure(activity, "no_account_found_dialog_flag");
        // A missing key gives false. Boolean.parseBoolean turns any text other than "true" (in any
        // case) into false: "TRUE" gives true and "yes" gives false.
        if (noAccountFound != null) {
            noAccountFoundDialogFlag = Boolean.parseBoolean(noAccountFound);
        } else {
            noAccountFoundDialogFlag = false;
        }
    }

    /**
     * Link a new default vpa if all other flows falls to fail.
     *
     * @param selectedBankAccount - Bank account to link default vpa on.
     * @param upiAccountListSorted - ordered the accounts by rank.
     */
    private void linkDefaultVPA(BankAccount selectedBankAccount, List<UpiAccount> upiAccountListSorted) {
        // Links a new VPA on the chosen account. Success and failure are handled exactly as in
        // fetchRoamingProfiles, so the two branches must stay in step.
        RazorpayUpi.getInstance().linkVPA(selectedBankAccount, new com.razorpay.upi.Callback() {
            @Override
            public void onSuccess(@NonNull Object o) {
                UpiAccount upiResultAccount = (UpiAccount) o;
                UPIAccountRankManager.Companion.getInstance(activity).addNewAccount(upiResultAccount);
                dialogBackNavigation.setLoading(true);
                upiResultAccount.setBankLogoURL(selectedBankModel.getImageUrl());
                upiResultAccount.setBankName(selectedBankModel.getName());
                if (RazorpayUpi.showPaymentDialog) {
                    RazorpayUpi.linkedAccountsList.add(upiResultAccount);
                    RazorpayTurboUI.getInstance().isRoamingProfilesRoute = false;
                    RazorpayTurboUI.getInstance().showPaymentDialog();
                } else {
                    RazorpayTurboUI.getInstance().onUPIAccountLinkSuccess(Arrays.asList(upiResultAccount), -1, false);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                dialogBackNavigation.setLoading(true);
                RazorpayTurboUI.getInstance().onUPIAccountLinkFailure(error, true);
                activity.finish();
            }
        }, activity);
    }

    private void getSelectedBank() {
        String bank = SecurePrefs.getSecure(activity, UtilConstants.SELECTED_BANK);
        selectedBankModel = new Gson().fromJson(bank, ModelBank.class);
    }

    /**
     * Starts the given dialog in a BottomSheetTransparentActivity.
     *
     * @param className                     - Dialog className.
     * @param finish                        - if true finishes current activity.
     * @param allAccountsAlreadyLinkedError - To tell if all accounts are already linked.
     * @param error                         - error whose description is passed on, may be null.
     */
    private void startNextDialog(String className, boolean finish, boolean allAccountsAlreadyLinkedError, com.razorpay.upi.Error error) {
        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        // The value returned by getAmount is compared as an action string, and only
        // link_vpa_and_set_upi_pin is passed on. FLAG_ACTIVITY_FORWARD_RESULT makes the started
        // activity return its result to this activity's caller.
        final String action = this.dialogBackNavigation.getAmount();
        if (action != null && action.equals("link_vpa_and_set_upi_pin")) {
            intent.putExtra("action", action);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        }
        intent.putExtra("custom_view_class_name", className);
        intent.putExtra("all_accounts_already_linked", allAccountsAlreadyLinkedError);
        // The error description is added only when an error exists, so callers pass null for the
        // no-account cases that have no error.
        if (error != null) {
            intent.putExtra("error_message", error.getErrorDescription());
        }
        // Opening NoAccountFoundDialogView while the stored flag is true uses
        // FLAG_ACTIVITY_CLEAR_TOP; every other combination uses FLAG_ACTIVITY_NEW_TASK. For
        // example, flag true with BankErrorDialogView still gets NEW_TASK.
        if (noAccountFoundDialogFlag) {
            if (className.equals("NoAccountFoundDialogView")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        // Every caller here passes true, so the current activity closes once the next dialog has
        // been started.
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Shared by the view model, which reports the fetch result and errors, and by the list
     * adapter, which reports a tap. It is a field initializer, so it exists before any constructor
     * body runs.
     */
    private AccountSelectionCallback navigatorBankAccount = new AccountSelectionCallback() {
        @Override
        public void onError(com.razorpay.upi.Error error) {
            // Error code "91" or UNKNOWN_ERROR leads to the bank error dialog. No internet only
            // shows a snackbar and keeps this sheet open. Every other code is treated as no
            // account found.
            if (error.getErrorCode().equals("91") || error.getErrorCode().equals("UNKNOWN_ERROR")) {
                dialogBackNavigation.setLoading(false);
                startNextDialog("BankErrorDialogView", true, false, error);
            } else if (error.getErrorCode().equals("NO_INTERNET_CONNECTION")) {
                UtilApp.showCustomSnackBarWithoutButton(activity.getCurrentFocus(), error.getErrorDescription());
            } else {
                startNextDialog("NoAccountFoundDialogView", true, false, error);
            }
        }

        @Override
        public void onAccountsFetched(ArrayList accounts, boolean allAccountsAreAlreadyLinked) {
            // Stored before the loading check, so a result that arrives while still loading is
            // kept but not acted on.
            accountList = accounts;
            if (!viewModel.isLoading.get()) {
                // An empty list goes straight to the no-account dialog, carrying the
                // already-linked flag.
                if (accountList.isEmpty()) {
                    startNextDialog("NoAccountFoundDialogView", true, allAccountsAreAlreadyLinked, null);
                } else if (dialogBackNavigation.isProcessing()
                        && (!dialogBackNavigation.getBanks().isEmpty()
                        || RazorpayTurboUI.getTPVInstance().tpvBankAccount != null
                        || RazorpayUpi.isRestrictedBankAccount())) {
                    // This TPV branch is taken only while processing, and only when there is a
                    // bank list, a TPV account or a restricted account; the user is not asked to
                    // choose.
                    TPVBankAccount tpvBankAccount;

                    // With a bank list the TPV instance's selected account is used, otherwise its
                    // tpvBankAccount; if the chosen value is null, nothing matches.
                    if (!dialogBackNavigation.getBanks().isEmpty()) {
                        tpvBankAccount = RazorpayTurboUI.getTPVInstance().getSelectedTpvAccount();
                    } else {
                        tpvBankAccount = RazorpayTurboUI.getTPVInstance().tpvBankAccount;
                    }

                    ModelBankAccount matchingBankAccount = null;
                    if (tpvBankAccount != null) {
                        if (accountList != null) {
                            for (ModelBankAccount account : accountList) {
                                // Accounts match on the last four digits of the account number
                                // plus an equal IFSC, so both numbers need at least four
                                // characters. For example, a fetched XXXXXX1234 matches a TPV
                                // number 00001234 with the same IFSC. The loop does not break, so
                                // the last match in the list wins.
                                if (account.getAccountNumber().substring(account.getAccountNumber().length() - 4).equals(tpvBankAccount.getAccountNumber().substring(tpvBankAccount.getAccountNumber().length() - 4)) && Objects.equals(
                                        tpvBankAccount.getIfsc(), account.getIfsc())) {
                                    matchingBankAccount = account;
                                }
                            }
                        } else {
                            startNextDialog("NoAccountFoundDialogView", true, false, null);
                        }
                    }
                    // Without a match the flow cannot continue, so the no-account dialog opens.
                    if (matchingBankAccount != null) {
                        modelBankAccount = matchingBankAccount;
                        // Converts the matched model into the SDK BankAccount used by the roaming
                        // lookup and shown in the PIN set layout.
                        BankAccount selectedBankAccount = new BankAccount(matchingBankAccount.getId(),
                                matchingBankAccount.getIfsc(),
                                matchingBankAccount.getAccountNumber(),
                                matchingBankAccount.getBeneficiaryName(),
                                new AccountCredentials(new Upipin(matchingBankAccount.getAccountCred().isUpiSet(),
                                        matchingBankAccount.getAccountCred().getUpiLength())),
                                new Bank(matchingBankAccount.getBank().getId(),
                                        matchingBankAccount.getBank().getIfsc(),
                                        matchingBankAccount.getBank().getName(),
                                        matchingBankAccount.getBank().getImageUrl())
                        );
                        // Fetch Roaming Accounts.
                        if (matchingBankAccount.getAccountCred().isUpiSet()) {
                            // A set UPI PIN goes to the linked UPI account lookup at once;
                            // otherwise the PIN set prompt is shown and waits for a click.
                            fetchRoamingProfiles(selectedBankAccount);
                        } else {
                            setUpBankAccountTPVPinSetDialogLayout(selectedBankAccount);
                        }
                    } else {
                        startNextDialog("NoAccountFoundDialogView", true, false, null);
                    }
                } else {
                    // Outside the TPV case the user picks from the list, and a tap calls
                    // onAccountSelected.
                    setUpBankAccountSelectionDialogLayout();
                }
            }
        }

        @Override
        public void onAccountSelected(ModelBankAccount modelBankAccount) {
            // Kept on the outer view so that later steps see the same account.
            AccountFetchingAndSelectionDialogView.this.modelBankAccount = modelBankAccount;
            // A new map replaces the previous parameters, recording the bank, PIN status, screen,
            // click and account type of the tapped row.
            properties = new HashMap<>();
            properties.put("bank", modelBankAccount.getBank().getName());
            properties.put("pin_setup", modelBankAccount.getAccountCred().isUpiSet());
            properties.put("screen", "found_bank_account_details");
            properties.put("click_text", "account_number");
            properties.put("account_type", modelBankAccount.getType());

            dialogBackNavigation.setPaymentParams(properties);

            dialogBackNavigation.setLoading(false);

            // Same split as the TPV branch: a set PIN leads to the linked UPI account lookup, and
            // no PIN leads to CardDetailsActivity.
            if (modelBankAccount.getAccountCred().isUpiSet()) {
                BankAccount selectedBankAccount = new BankAccount(modelBankAccount.getId(), modelBankAccount.getIfsc(), modelBankAccount.getAccountNumber(), modelBankAccount.getBeneficiaryName(),
                        new AccountCredentials(new Upipin(modelBankAccount.getAccountCred().isUpiSet(), modelBankAccount.getAccountCred().getUpiLength())), new Bank(modelBankAccount.getBank().getId(),
                                modelBankAccount.getBank().getIfsc(), modelBankAccount.getBank().getName(),
                                modelBankAccount.getBank().getImageUrl()));
                fetchRoamingProfiles(selectedBankAccount);
            } else {
                // If UpiSet is false then we set upi pin for this account.
                dialogBackNavigation.setLoading(true);
                // The account travels as Gson JSON under selected_bank_account, and the
                // link_vpa_and_set_upi_pin action is forwarded as in startNextDialog; these steps
                // match startPinSetFlow. The activity is not finished here.
                Intent intent = new Intent(activity, CardDetailsActivity.class);
                final String action = dialogBackNavigation.getAmount();
                final Gson gson = new Gson();
                String modelBankAccountJson = gson.toJson(modelBankAccount);
                intent.putExtra("selected_bank_account", modelBankAccountJson);
                if (action != null && action.equals("link_vpa_and_set_upi_pin")) {
                    intent.putExtra("action", action);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Opens CardDetailsActivity for the given account and is used by the TPV PIN set button; the
     * account is sent as JSON under selected_bank_account.
     */
    private void startPinSetFlow(ModelBankAccount selectedModelBankAccount) {
        dialogBackNavigation.setLoading(true);

        Intent intent = new Intent(activity, CardDetailsActivity.class);

        final String action = dialogBackNavigation.getAmount();

        final Gson gson = new Gson();
        String modelBankAccountJson = gson.toJson(selectedModelBankAccount);

        intent.putExtra("selected_bank_account", modelBankAccountJson);

        // Forwarded only for link_vpa_and_set_upi_pin, so the result reaches this activity's
        // caller.
        if (action != null && action.equals("link_vpa_and_set_upi_pin")) {
            intent.putExtra("action", action);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        activity.startActivity(intent);
    }

    private void setUpBankAccountSelectionDialogLayout() {
        dialogBackNavigation.setLoading(true);

        // Inflated without a parent, so the layout params come from the addView call at the end.
        accountSelectionDialogView = getLayoutInflater().inflate(R.layout.rzp_turbo_dialog_account_selection, null);

        // The branding row follows hideRazorpayBranding. The heading below uses the
        // multiple-account string for more than one account (3 accounts gives that string with the
        // count in words) and the single-account string otherwise.
        if (RazorpayUpi.hideRazorpayBranding) {
            ((View) accountSelectionDialogView.findViewById(R.id.brandingLayout)).setVisibility(View.GONE);
        } else {
            ((View) accountSelectionDialogView.findViewById(R.id.brandingLayout)).setVisibility(View.VISIBLE);
        }

        ((AppCompatTextView) accountSelectionDialogView.findViewById(R.id.tvHeading)).setText(activity.getString(accountList.size() > 1 ? R.string.rzp_turbo_found_multiple_bank_account : R.string.rzp_turbo_found_single_bank_account,
                UtilApp.numberToWords(accountList.size())));

        ((AppCompatTextView) accountSelectionDialogView.findViewById(R.id.tvDescription)).setText(activity.getString(R.string.rzp_turbo_with_no_select_one, selectedBankModel.getName(), mobileNumber));

        RecyclerView rvBankAccounts = accountSelectionDialogView.findViewById(R.id.rvBankAccounts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

        final String imageUrl = selectedBankModel.getImageUrl();

        // The adapter gets navigatorBankAccount, so a tap on a row arrives in onAccountSelected.
        BankAccountAdapter bankAccountAdapter = new BankAccountAdapter(activity, accountList, imageUrl, navigatorBankAccount);

        Drawable dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.rzp_turbo_recycler_view_divider);
        // The tint is applied only when the drawable resolves; DividerDecoration gets the drawable
        // either way.
        if (dividerDrawable != null)
            dividerDrawable.setTint(ContextCompat.getColor(activity, R.color.rzp_turbo_divider_color_almost_white));
        DividerDecoration itemDecoration = new DividerDecoration(dividerDrawable);

        rvBankAccounts.setLayoutManager(layoutManager);
        rvBankAccounts.addItemDecoration(itemDecoration);
        rvBankAccounts.setAdapter(bankAccountAdapter);

        // Clears the loader layout before adding the list, so only one layout is shown; the
        // following addView triggers a new layout pass.
        removeAllViewsInLayout();
        addView(accountSelectionDialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void setUpProgressingDialogLayout(String heading, String description) {
        // Adds the screen name to whatever map is current and reports it; this runs from the
        // constructors before any other step replaces the map.
        properties.put("screen", "fetching_upi_account");
        dialogBackNavigation.setPaymentParams(properties);

        View dialogLayout = getLayoutInflater().inflate(R.layout.rzp_turbo_dialog_sending_sms, null);

        ((AppCompatTextView) dialogLayout.findViewById(R.id.tvHeading)).setText(heading);
        ((AppCompatTextView) dialogLayout.findViewById(R.id.tvDescription)).setText(description);

        AppCompatImageView ivLoader = dialogLayout.findViewById(R.id.ivLoader);

        // The loader is an animated GIF loaded through Glide from a raw resource.
        Glide.with(activity).asGif().load(R.raw.rzp_turbo_upi_turbo_loader).into(ivLoader);

        // No views are removed here, unlike the other layout steps. It is called only from the
        // constructors, so it adds the first layout, and later steps remove it.
        addView(dialogLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void setUpBankAccountTPVPinSetDialogLayout(BankAccount selectedBankAccount) {
        dialogBackNavigation.setLoading(true);
        // Shown for a TPV match without a UPI PIN: it displays the account number and the stored
        // bank's name and logo, with a set PIN button.
        tpvPinSetDialogView = getLayoutInflater().inflate(R.layout.rzp_turbo_dialog_tpv_pin_set, null);
        // Hide the arrow and the warning.
        tpvPinSetDialogView.findViewById(R.id.ivArrow).setVisibility(View.GONE);
        tpvPinSetDialogView.findViewById(R.id.llWarning).setVisibility(View.GONE);
        ((AppCompatTextView) tpvPinSetDialogView.findViewById(R.id.tvAccountNumber)).setText(activity.getString(
                R.string.rzp_turbo_account_number_bank_account_item,
                selectedBankAccount.getAccountNumber()
        ));
        ((AppCompatTextView) tpvPinSetDialogView.findViewById(R.id.rvBankAccount).findViewById(R.id.tvBankName)).setText(selectedBankModel.getName());
        ModelBank.loadImage((AppCompatImageView) tpvPinSetDialogView.findViewById(R.id.rvBankAccount).findViewById(R.id.ivLogo), selectedBankModel.getImageUrl());

        RZPLoadingButton btnSetPin = tpvPinSetDialogView.findViewById(R.id.btnSetPin);
        btnSetPin.setText(activity.getString(R.string.rzp_turbo_set_pin));
        // The click reads the modelBankAccount field, not the selectedBankAccount parameter;
        // onAccountsFetched sets that field to the matched account before calling this method.
        btnSetPin.setOnClickListener(
                (view) -> startPinSetFlow(modelBankAccount)
        );
        // Replaces the loader with this layout.
        removeAllViewsInLayout();
        addView(tpvPinSetDialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
