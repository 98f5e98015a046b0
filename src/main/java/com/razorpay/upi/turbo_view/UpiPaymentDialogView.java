/*
 * Lists the linked UPI accounts for the current payment and starts the payment with the account
 * the user picks. The constructors build the account list; under TPV with no order id, the list is
 * narrowed to the one linked account that matches the saved bank account. setUpLayout then reads
 * the pay request, logs an event and binds the list, description, add-bank link and pay button.
 * updateUpiAccountList keeps selectedAccountIndex pointing at selectedUpiAccount, inserting it at
 * the top when missing. pay hands the list and index to RazorpayTurboUI.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.Callback;
import com.razorpay.upi.DebugLogger;
import com.razorpay.upi.PayRequest;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.TPVBankAccount;
import com.razorpay.upi.UpiAccount;
import com.razorpay.upi.turbo_view.adapter.VpaAccountAdapter;
import com.razorpay.upi.turbo_view.databinding.UpiPaymentDialogBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UpiPaymentDialogView extends BottomSheetCustomView
{
    /**
     * Position in upiAccountList of the account picked in the adapter. It stays 0 until the user
     * picks another one or the selected account is placed in the list.
     */
    private int selectedAccountIndex = 0;
    /**
     * Starts as the payer account from the pay request. It later becomes the row tapped in the
     * adapter or the account just linked.
     */
    private UpiAccount selectedUpiAccount;
    /**
     * Can be null when a TPV match is required and none is found. pay then falls back to a
     * one-item list holding selectedUpiAccount.
     */
    private ArrayList<UpiAccount> upiAccountList;
    private VpaAccountAdapter adapterUpiAccount;
    
    private PayRequest payRequest;
    
    private UpiPaymentDialogBinding binding;
    
    // region Analytics
    
    private HashMap<String, Object> properties = new HashMap<>();
    
    // endregion
    
    public UpiPaymentDialogView(@NonNull Activity activity, TurboSessionState turboSessionState)
    {
        super(activity, turboSessionState);
        
        // The list must be settled before setUpLayout, which counts, logs and displays it.
        getUpiAccountList();
        setUpLayout();
    }
    
    private void extractPayRequestAndSelectedUPIAccount()
    {
        // Read from the static field on RazorpayTurboUI each time the layout is built; a null
        // request leaves no selected account.
        payRequest = RazorpayTurboUI.payRequest;
        selectedUpiAccount = payRequest != null ? payRequest.getPayerUpiAccount() : null;
    }
    
    private void getUpiAccountList()
    {
        // This refers to the same list object as RazorpayUpi.linkedAccountsList; a matched TPV
        // account is placed in a new list below so the shared list keeps its accounts.
        this.upiAccountList = RazorpayUpi.linkedAccountsList;
        
        // Outside TPV, the shared linked list is used as it is.
        if (!RazorpayUpi.isTpv())
            return;
        
        String expectedActionId = RazorpayTurboUI.getTPVInstance().orderId;

        // The saved TPV bank account is only matched when no action id is set
        if (expectedActionId != null && expectedActionId.length() != 0) {
            return;
        }

        List<TPVBankAccount> savedEligibleTpvBankAccounts = RazorpayUpi.getTpvBankList();

        if (savedEligibleTpvBankAccounts.isEmpty()) {
            return;
        }

        if (upiAccountList == null || upiAccountList.isEmpty())
            return;
        
        UpiAccount matchedUpiAccount = null;
        
        // Only the first saved TPV account is compared.
        TPVBankAccount savedTpvBankAccount = savedEligibleTpvBankAccounts.get(0);
        
        for (UpiAccount upiAccount : upiAccountList)
        {
            // Accounts match when the last four characters of both account numbers and the IFSC
            // are equal. For example, a saved 000012345678 matches a linked XXXXXXXX5678 with the
            // same IFSC. The first match wins.
            if (savedTpvBankAccount.getAccountNumber().substring(savedTpvBankAccount.getAccountNumber().length() - 4)
                    .equals(upiAccount.getAccountNumber().substring(upiAccount.getAccountNumber().length() - 4)) &&
                savedTpvBankAccount.getIfsc().equals(upiAccount.getIfsc()))
            {
                matchedUpiAccount = upiAccount;
                break;
            }
        }
        
        if (matchedUpiAccount == null)
        {
            // With no match, the list is cleared, so no linked account is listed.
            upiAccountList = null;
            
            return;
        }
        
        upiAccountList = new ArrayList<>();
        upiAccountList.add(matchedUpiAccount);
    }
    
    private void setUpLayout()
    {
        extractPayRequestAndSelectedUPIAccount();
        
        properties.put("screen", "found_bank_account_details");
        
        properties.put("flow", "UPI ID Found");
        
        // A null list counts as zero accounts; the list itself is also sent as account_details.
        properties.put("account_count", upiAccountList != null ? upiAccountList.size() : 0);
        
        properties.put("account_details", upiAccountList);
        
        dialogBackNavigation.trackEvent(properties);
        
        // finish only asks for the activity to close; the rest of this method still runs.
        if (upiAccountList == null && selectedUpiAccount == null)
        {
            activity.finish();
        }
        
        binding = UpiPaymentDialogBinding.inflate(LayoutInflater.from(activity));
        RecyclerView vpasRecyclerView = binding.vpasRecyclerView;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        
        // Puts the payer account from the pay request into the list and sets selectedAccountIndex
        // before the adapter exists, so the adapter starts on that row.
        if (upiAccountList != null && selectedUpiAccount != null)
        {
            updateUpiAccountList();
        }
        
        if (upiAccountList != null && !upiAccountList.isEmpty() && upiAccountList.get(0) != null)
        {
            // The description is chosen in this order: roaming with more than one account, roaming
            // with one account, then a credit card as the first account. Otherwise the layout's
            // own text stays.
            if (RazorpayTurboUI.getInstance().isRoamingProfilesRoute && upiAccountList.size() > 1)
            {
                binding.descriptionText
                        .setText(activity.getString(R.string.rzp_turbo_roaming_multiple_account_linked_continue_payment));
            }
            else if (RazorpayTurboUI.getInstance().isRoamingProfilesRoute)
            {
                binding.descriptionText
                        .setText(activity.getString(R.string.rzp_turbo_roaming_account_linked_continue_payment));
            }
            else if ("credit_card".equalsIgnoreCase(upiAccountList.get(0).getType()))
            {
                binding.descriptionText
                        .setText(activity.getString(R.string.rzp_turbo_credit_card_linked_continue_payment));
            }
        }
        
        // The adapter can receive a null list here. Its callback keeps selectedUpiAccount and
        // selectedAccountIndex matched to the tapped row.
        adapterUpiAccount = new VpaAccountAdapter(activity, upiAccountList, selectedUpiAccount,
                (index, account) -> {
                    selectedUpiAccount = account;
                    selectedAccountIndex = index;
                }, dialogBackNavigation.getAdapterConfig());
        adapterUpiAccount.selectedPosition = selectedAccountIndex;
        
        Drawable divider = ContextCompat.getDrawable(activity, R.drawable.rzp_turbo_recycler_view_divider);
        
        if (divider != null)
            divider.setTint(ContextCompat.getColor(activity, R.color.rzp_turbo_green_colour));
        
        DividerDecoration dividerItemDecoration = new DividerDecoration(divider);
        binding.vpasRecyclerView.addItemDecoration(dividerItemDecoration);
        
        vpasRecyclerView.setLayoutManager(linearLayoutManager);
        vpasRecyclerView.setAdapter(adapterUpiAccount);
        
        // The click handler is attached only when the list is non-null, which updateUpiAccountList
        // in the success callback depends on.
        if (upiAccountList != null)
        {
            binding.addAnotherBankText.setVisibility(View.VISIBLE);
            
            binding.addAnotherBankText.setOnClickListener(view -> {
                
                RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog = true;
                RazorpayUpi.showPaymentDialog = false;
                
                RazorpayTurboUI.getInstance().linkNewUpiAccount(activity,
                        RazorpayTurboUI.amountInDisplayFormat, new Callback()
                        {
                            @Override
                            public void onSuccess(Object result)
                            {
                                // The result is read as a map whose accountsList entry holds the
                                // newly linked accounts. Its first entry becomes the selection and
                                // is added to the list if absent.
                                HashMap<String, Object> hashMap = (HashMap<String, Object>) result;
                                
                                RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog = false;
                                RazorpayUpi.showPaymentDialog = true;
                                
                                List<UpiAccount> upiAccountList = (List<UpiAccount>) hashMap.get("accountsList");
                                selectedUpiAccount = upiAccountList.get(0);
                                updateUpiAccountList();
                            }
                            
                            @Override
                            public void onFailure(@NonNull com.razorpay.upi.Error error)
                            {
                                RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog = false;
                                RazorpayUpi.showPaymentDialog = true;
                                
                                UtilApp.showCustomSnackBarWithoutButton(binding.getRoot(), error.getErrorDescription());
                            }
                        }, false);
            });
        }
        else
        {
            binding.addAnotherBankText.setVisibility(View.GONE);
        }
        
        // This check sets the final visibility of the add-bank link: hidden under TPV unless the
        // flow is unrestricted, shown otherwise.
        if (RazorpayUpi.isTpv() && !RazorpayTurboUI.getTPVInstance().isUnrestrictedFlow())
        {
            binding.addAnotherBankText.setVisibility(View.GONE);
        }
        else
        {
            binding.addAnotherBankText.setVisibility(View.VISIBLE);
        }
        
        DebugLogger.log(activity, DebugLogger.TYPE.Companion.getMESSAGE(),
                "UpiPaymentDialogView.setupLayout: amount in INR: "
                        + RazorpayTurboUI.amountInDisplayFormat, null, null);
        
        binding.payButton.setText(activity.getString(
                R.string.rzp_turbo_pay_upi_payment, RazorpayTurboUI.amountInDisplayFormat));
        
        binding.payButton.setOnClickListener(view -> pay());
        
        if (RazorpayUpi.hideRazorpayBranding)
            binding.brandingBinding.rootLayout.setVisibility(GONE);
        else
            binding.brandingBinding.rootLayout.setVisibility(VISIBLE);
        
        // Removes any earlier layout before the new binding root is added.
        removeAllViewsInLayout();
        
        addView(binding.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    private void pay()
    {
        binding.payButton.showLoader();
        
        dialogBackNavigation.setBackNavigationEnabled(Boolean.FALSE);
        
        // With no list, the selected account is sent as a one-item list.
        RazorpayTurboUI.getInstance().onUPIAccountLinkSuccess(upiAccountList != null ? upiAccountList
                : Collections.singletonList(selectedUpiAccount), selectedAccountIndex, true);
    }
    
    private void updatePayerUpiAccountInPayRequest()
    {
        payRequest.setPayerUpiAccount(selectedUpiAccount);
    }
    
    private void updateUpiAccountList()
    {
        // Matching uses the account number only. For example, a list [A 1111, B 2222] with B
        // selected gives index 1, while selecting C 3333 gives [C, A, B] and index 0. While the
        // list is still RazorpayUpi.linkedAccountsList, the insert changes that shared list.
        boolean accountExists = false;
        
        for (int i = 0; i < upiAccountList.size(); i++)
        {
            if (selectedUpiAccount.getAccountNumber().equals(upiAccountList.get(i).getAccountNumber()))
            {
                accountExists = true;
                selectedAccountIndex = i;
                
                break;
            }
        }
        
        if (!accountExists)
        {
            upiAccountList.add(0, selectedUpiAccount);
            selectedAccountIndex = 0;
        }
        
        // The adapter is null during the first layout pass, and setUpLayout sets its
        // selectedPosition itself after creating it.
        if (adapterUpiAccount != null)
        {
            adapterUpiAccount.selectedPosition = selectedAccountIndex;
            adapterUpiAccount.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Resets both link-in-progress flags whenever this sheet resumes.
        RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog = false;
        RazorpayUpi.showPaymentDialog = true;
    }
    
    public UpiPaymentDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                AttributeSet attrs)
    {
        // Same start-up sequence as the two-argument constructor.
        super(activity, turboSessionState, attrs);
        getUpiAccountList();
        setUpLayout();
    }
    
    public UpiPaymentDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                AttributeSet attrs, int defStyleAttr)
    {
        super(activity, turboSessionState, attrs, defStyleAttr);
        getUpiAccountList();
        setUpLayout();
    }
    
    public UpiPaymentDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(activity, turboSessionState, attrs, defStyleAttr, defStyleRes);
        getUpiAccountList();
        setUpLayout();
    }
}
