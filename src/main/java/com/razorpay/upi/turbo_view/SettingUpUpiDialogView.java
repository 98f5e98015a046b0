/*
 * Drives UPI onboarding behind a loading sheet: it reads the device SIMs, registers one of them,
 * then routes to the next screen. After registration, a TPV session goes straight to bank
 * selection. Otherwise already-linked accounts are fetched and retried on failure, then shown or
 * reported; an empty or exhausted result falls through to the prefetch flow or bank selection,
 * depending on dialogBackNavigation. Failures at each stage open a named error or selection view
 * in a BottomSheetTransparentActivity. The properties map carries the current screen name to
 * dialogBackNavigation whenever a loader layout is set up.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.razorpay.upi.AllAccounts;
import com.razorpay.upi.Bank;
import com.razorpay.upi.Banks;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.Sim;
import com.razorpay.upi.Sims;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.viewmodel.SimSelectionViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SettingUpUpiDialogView extends BottomSheetCustomView {
    private SimSelectionViewModel viewModel;
    /**
     * Holds the screen name pushed to dialogBackNavigation; the prefetch stage reuses it,
     * overwriting the earlier value.
     */
    private HashMap<String, Object> properties = new HashMap<>();

    /**
     * Retry budget for the linked-account fetch: each failure while it is above zero triggers
     * another fetch and lowers it by one, and once it is zero the next failure moves on to
     * continueWithNextFlow.
     */
    private Integer fetchRoamingProfileAttemptLeft = 3;

    public SettingUpUpiDialogView(@NonNull Activity activity, TurboSessionState sessionState) {
        super(activity, sessionState);

        // The SIM check is started before the verifying-number loader layout is added.
        findOrCreateViewModel();
        String headingText = activity.getString(R.string.rzp_turbo_sending_sms);
        String descText = activity.getString(R.string.rzp_turbo_verifying_number);
        setUpUpiDialogLayout(headingText, descText, "verifying_number");
    }

    /**
     * Chooses which SIM to register. With several SIMs it is the one saved earlier under
     * SELECTED_SIM; with exactly one it is that SIM, saved first so later steps can read it back.
     * With none, or on error, the SIM error view opens.
     */
    private void findOrCreateViewModel() {
        viewModel = new SimSelectionViewModel(activity);
        viewModel.loadSims(new Callback() {
            @Override
            public void onSuccess(@NonNull Object data) {
                ArrayList<Sim> sims = (ArrayList<Sim>) (((Sims) data).getSims());
                if (sims.size() > 1) {
                    registerSim(getSelectedSim());
                } else if (sims.size() == 1) {
                    saveSelectedSim(sims.get(0));
                    registerSim(sims.get(0));
                } else {
                    startNextDialog("SimErrorDialogView");
                }
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error e) {
                startNextDialog("SimErrorDialogView");
            }
        });
    }

    /**
     * Reads back the SIM JSON stored under SELECTED_SIM, in the form written by saveSelectedSim.
     */
    private Sim getSelectedSim() {
        String selectedItem = SecurePrefs.getSecure(activity, UtilConstants.SELECTED_SIM);
        Gson gson = new Gson();
        return gson.fromJson(selectedItem, Sim.class);
    }

    /**
     * Registers the SIM with the SDK. Success records its number as the onboarded number and
     * branches on TPV mode; failure re-examines the SIMs to pick a recovery screen.
     */
    private void registerSim(Sim firstSim) {
        RazorpayUpi.getInstance().register(firstSim, new Callback() {
            @Override
            public void onSuccess(@NonNull Object data) {
                Empty result = (Empty) data;
                UtilApp.setOnboardedNumber(activity, firstSim.getNumber());
                if (RazorpayUpi.isTpv()) {
                    Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
                    intent.putExtra("custom_view_class_name", BankSelectionSheetView.class.getSimpleName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    fetchRoamingProfiles();
                }
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                // A failure whose description is exactly "Success" is ignored and the loader stays
                // up; any other description leads to loadNextView.
                if(!error.getErrorDescription().equals("Success")) {
                    loadNextView();
                }
            }
        }, activity, true);
    }

    /**
     * Fetches accounts already linked to this number. A non-empty list is ranked, stored as JSON
     * under UPI_ACCOUNT_LIST, then either shown in the payment dialog or returned through
     * onUPIAccountLinkSuccess. An empty list continues onboarding.
     */
    private void fetchRoamingProfiles() {
        RazorpayUpi.getInstance().getUpiAccounts(new Callback() {
            @Override
            public void onSuccess(@NonNull Object data) {
                List<UpiAccount> linkedAccounts = (List<UpiAccount>) data;
                if (linkedAccounts.size() >= 1) {
                    // if already linked accounts then show those accounts
                    for (int index = 0; index < linkedAccounts.size(); index++) {
                        // Every fetched account is added to the rank manager first, and only then
                        // is the ordered list requested from it.
                        UPIAccountRankManager.Companion.getInstance(activity).addNewAccount(linkedAccounts.get(index));
                    }
                    List<UpiAccount> orderedAccounts = UPIAccountRankManager.Companion.getInstance(activity).getOrderedAccounts(linkedAccounts);
                    ArrayList<UpiAccount> listRearranged = new ArrayList<>(orderedAccounts);
                    SecurePrefs.putSecure(activity, UtilConstants.UPI_ACCOUNT_LIST, new Gson().toJson(listRearranged));
                    if (RazorpayUpi.showPaymentDialog) {
                        RazorpayUpi.linkedAccountsList = listRearranged;
                        // Marks that the payment dialog is being opened from this linked-accounts
                        // route.
                        RazorpayTurboUI.getInstance().isRoamingProfilesRoute = true;
                        RazorpayTurboUI.getInstance().showPaymentDialog();
                    } else {
                        RazorpayTurboUI.getInstance().onUPIAccountLinkSuccess(listRearranged, -1, false);
                        activity.finish();
                    }

                } else {
                    continueWithNextFlow();
                }
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                if(fetchRoamingProfileAttemptLeft > 0){
                    fetchRoamingProfiles();
                    fetchRoamingProfileAttemptLeft -= 1;
                }else{
                    continueWithNextFlow();
                }
            }
        }, activity, true);
    }

    /**
     * Prefetch is used only when dialogBackNavigation is both active and enabled; any other
     * combination goes to bank selection.
     */
    private void continueWithNextFlow() {
        if (dialogBackNavigation.isActive() && dialogBackNavigation.isEnabled()) {
            // prefetch flow
            initiatePrefetchFlow();

        } else {
            startBankSelectionActivity();
        }
    }

    private void startBankSelectionActivity() {
        // While dialogBackNavigation is processing, the bank list is fetched first and its result
        // picks the screen. The success branches here start the next screen without finishing this
        // activity, unlike the normal flow below.
        if (dialogBackNavigation.isProcessing()) {
            RazorpayUpi.getInstance().getBankList(new Callback() {
                @Override
                public void onSuccess(Object data) {
                    List<?> tpvBankList = RazorpayUpi.getTpvBankList();
                    ArrayList<Bank> bankListResult = ((Banks)data).getBanks();

                    // An empty bank list opens the bank error view with the unavailable-bank
                    // message.
                    if (bankListResult.isEmpty()) {
                        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
                        intent.putExtra("custom_view_class_name", "BankErrorDialogView");
                        intent.putExtra("error_message", "Selected bank is not available on UPI. Please try with a different bank");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        // The standard bank selection activity opens only if the account is not
                        // restricted, no TPV bank list is set, and a TPV account exists with an
                        // empty account number. requireNonNull throws if that number is null.
                        if (!RazorpayUpi.isRestrictedBankAccount() && tpvBankList.isEmpty() && RazorpayTurboUI.getTPVInstance() != null && RazorpayTurboUI.getTPVInstance().tpvBankAccount != null && Objects.requireNonNull(RazorpayTurboUI.getTPVInstance().tpvBankAccount.getAccountNumber()).isEmpty()) {
                            Intent intent = new Intent(activity, BankSelectionActivity.class);
                            intent.putExtra("action", "link_vpa_and_set_upi_pin");
                            activity.startActivity(intent);
                        } else if (!tpvBankList.isEmpty()) {
                            RazorpayTurboUI.getTPVInstance().launchBankSelection(bankListResult);
                        } else if(RazorpayTurboUI.getTPVInstance().tpvBankAccount == null){
                            //account not found customer care
                            Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
                            intent.putExtra("custom_view_class_name", "BankErrorDialogView");
                            intent.putExtra("error_message", "Account not found. Please contact customer care.");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }else{
                            RazorpayTurboUI.getTPVInstance().launchBankSelection(bankListResult);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull com.razorpay.upi.Error error) {
                    // A failed bank-list fetch opens the bank error view without a custom message.
                    startNextDialog("BankErrorDialogView");
                }

            }, activity);
        } else {
            // normal flow
            Intent intent = new Intent(activity, BankSelectionActivity.class);
            intent.putExtra("action", "link_vpa_and_set_upi_pin");
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Opens the named view in a new BottomSheetTransparentActivity and finishes this one. For
     * NoAccountFoundDialogView it also passes consent and action extras. The second put of
     * prefetch_support_flag replaces the first, so that view always receives true.
     */
    private void startNextDialog(String viewName) {
        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", viewName);

        if(Objects.equals(viewName, "NoAccountFoundDialogView")) {
            intent.putExtra("prefetch_support_flag", dialogBackNavigation.isActive());
            intent.putExtra("user_consent", dialogBackNavigation.isEnabled());
            intent.putExtra("action", "link_vpa_and_set_upi_pin");
            intent.putExtra("prefetch_support_flag", true);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Re-reads the SIMs after a failed registration to choose a recovery view. Several SIMs set
     * WARNING_FLAG and open SIM selection, one opens the single-SIM error, and none opens the SIM
     * error. This launch uses FLAG_ACTIVITY_CLEAR_TOP instead of NEW_TASK and always sends the
     * prefetch and consent extras.
     */
    private void loadNextView() {
        viewModel.loadSims(new Callback() {
            @Override
            public void onSuccess(@NonNull Object data) {
                ArrayList<Sim> sims = (ArrayList<Sim>) (((Sims) data).getSims());
                String viewName = "";
                Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
                intent.putExtra("prefetch_support_flag", dialogBackNavigation.isActive());
                intent.putExtra("user_consent", dialogBackNavigation.isEnabled());
                if (sims.size() > 1) {
                    SecurePrefs.putSecure(activity, UtilConstants.WARNING_FLAG, String.valueOf(true));
                    viewName = "SimSelectionDialogView";
                } else if (sims.size() == 1) {
                    viewName = "SingleSimErrorDialogView";
                } else {
                    viewName = "SimErrorDialogView";
                }

                intent.putExtra("custom_view_class_name", viewName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error e) {
                startNextDialog("SimErrorDialogView");
            }
        });
    }

    /**
     * Switches the loader text to the account-fetching stage, then asks the SDK to prefetch and
     * link accounts. Only entries in getAccountsWithPinSet that are UpiAccount instances are kept
     * and added to the rank manager. A failure opens NoAccountFoundDialogView.
     */
    private void initiatePrefetchFlow() {
        String headingText = activity.getString(R.string.rzp_turbo_fetching_accounts);
        String descText = activity.getString(R.string.rzp_turbo_setting_up_bank_accounts);
        setUpUpiDialogLayout(headingText, descText, "fetching_bank_accounts");
        RazorpayUpi.getInstance().prefetchAndLinkAccounts(new ArrayList<>(), false, activity, new Callback() {
            @Override
            public void onSuccess(Object data) {
                AllAccounts allAccounts = (AllAccounts) data;
                ArrayList<UpiAccount> linkedAccounts = new ArrayList<>();
                for (Object account : allAccounts.getAccountsWithPinSet()) {
                    if (account instanceof UpiAccount) {
                        linkedAccounts.add((UpiAccount) account);
                        UPIAccountRankManager.Companion.getInstance(activity).addNewAccount((UpiAccount)account);

                    }
                }
                // With the payment dialog enabled, the kept accounts become the SDK's linked list;
                // otherwise the full AllAccounts result is reported and this activity closes.
                if (RazorpayUpi.showPaymentDialog) {
                    RazorpayUpi.linkedAccountsList = linkedAccounts;
                    RazorpayTurboUI.getInstance().showPaymentDialog();
                } else {
                    RazorpayTurboUI.getInstance().onPrefetchAndLinkAccountResponse(allAccounts, -1, false);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                startNextDialog("NoAccountFoundDialogView");
            }
        });
    }

    /**
     * Records screenName in properties and pushes the map to dialogBackNavigation. It then
     * inflates the loader layout with the given texts and an animated GIF. Each call adds another
     * child view; earlier ones are not removed here.
     */
    private void setUpUpiDialogLayout(String headingText, String descText, String screenName) {
        properties.put("screen", screenName);

        dialogBackNavigation.setPaymentParams(properties);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_sending_sms, null);

        TextView heading = (AppCompatTextView) v.findViewById(R.id.tvHeading);
        TextView desc = (AppCompatTextView) v.findViewById(R.id.tvDescription);

        heading.setText(headingText);
        desc.setText(descText);

        AppCompatImageView ivLoader = v.findViewById(R.id.ivLoader);
        Glide.with(activity).asGif().load(R.raw.rzp_turbo_upi_turbo_loader).into(ivLoader);

        addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Stores the SIM as JSON under SELECTED_SIM so getSelectedSim can read it back.
     */
    private void saveSelectedSim(Sim selectedItem) {
        Gson gson = new Gson();
        SecurePrefs.putSecure(activity, UtilConstants.SELECTED_SIM, gson.toJson(selectedItem));
    }

    /**
     * Same setup as the two-argument constructor: the SIM check, then the verifying-number loader.
     */
    public SettingUpUpiDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs) {
        super(activity, sessionState, attrs);
        findOrCreateViewModel();
        String headingText = activity.getString(R.string.rzp_turbo_sending_sms);
        String descText = activity.getString(R.string.rzp_turbo_verifying_number);
        setUpUpiDialogLayout(headingText, descText, "verifying_number");
    }

    public SettingUpUpiDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs, int defStyleAttr) {
        super(activity, sessionState, attrs, defStyleAttr);
        findOrCreateViewModel();
        String headingText = activity.getString(R.string.rzp_turbo_sending_sms);
        String descText = activity.getString(R.string.rzp_turbo_verifying_number);
        setUpUpiDialogLayout(headingText, descText, "verifying_number");
    }

    public SettingUpUpiDialogView(@NonNull Activity activity, TurboSessionState sessionState, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity, sessionState, attrs, defStyleAttr, defStyleRes);
        findOrCreateViewModel();
        String headingText = activity.getString(R.string.rzp_turbo_sending_sms);
        String descText = activity.getString(R.string.rzp_turbo_verifying_number);
        setUpUpiDialogLayout(headingText, descText, "verifying_number");
    }
}
