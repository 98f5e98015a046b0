/*
 * Shows a bottom sheet that asks which SIM holds the stored mobile number, then passes the flow to
 * the next bottom-sheet screen. Each constructor and onResume read the warning flag and mobile
 * number from SecurePrefs and ask the view model for SIMs. A non-empty result builds the layout,
 * while an empty result or a failure opens SimErrorDialogView. Picking a SIM saves it as JSON and
 * clears the warning flag. It then opens SettingUpUpiDialogView or
 * AccountFetchingAndSelectionDialogView in a new BottomSheetTransparentActivity and finishes the
 * current one. One analytics map is reused for every event, so keys put earlier travel with later
 * events.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.razorpay.upi.Callback;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.Sim;
import com.razorpay.upi.Sims;
import com.razorpay.upi.turbo_view.viewmodel.SimSelectionViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SimSelectionDialogView extends BottomSheetCustomView
{
    private SimSelectionViewModel viewModel;
    
    private String mobileNumber;
    /**
     * Holds the value read by getWarningFlag. It is set before the layout is built, because
     * setUpSimSelectionDialogLayout reads it to pick the heading and to show the warning row.
     */
    private MutableLiveData<Boolean> warningFlag = new MutableLiveData<>();
    
    private View dialogView;
    
    // region Analytics
    
    private HashMap<String, Object> properties = new HashMap<>();
    
    // endregion
    
    public SimSelectionDialogView(@NonNull Activity activity, TurboSessionState turboSessionState)
    {
        // Order matters here: the warning flag and number are read before loading starts, and the
        // view model is created before getSimDetails calls loadSims on it.
        super(activity, turboSessionState);
        
        warningFlag.setValue(getWarningFlag());
        getMobileNumber();
        findOrCreateViewModel();
        getSimDetails();
    }
    
    private void findOrCreateViewModel()
    {
        viewModel = new SimSelectionViewModel(activity);
    }
    
    private void getMobileNumber()
    {
        mobileNumber = SecurePrefs.getSecure(activity, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER);
    }
    
    private void getSimDetails()
    {
        properties.put("screen", "sim_card_found");
        
        viewModel.loadSims(new Callback()
        {
            @Override
            public void onSuccess(@NonNull Object result)
            {
                Sims sims = (Sims) result;
                
                // A null list counts as zero, so the key is set on every success; for example, two
                // SIMs give sim_count 2 and none give 0.
                properties.put("sim_count", sims.getSims() != null ? sims.getSims().size() : 0);
                
                if (sims.getSims() != null && sims.getSims().size() > 0)
                    setUpSimSelectionDialogLayout(new ArrayList<>(sims.getSims()));
                else
                    showNextDialog("SimErrorDialogView");
            }
            
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error)
            {
                showNextDialog("SimErrorDialogView");
            }
        });
    }
    
    private boolean getWarningFlag()
    {
        String prefValue = SecurePrefs.getSecure(activity, UtilConstants.WARNING_FLAG);
        
        // Only a stored value that Boolean.parseBoolean reads as true, in any letter case, turns
        // the warning on. A missing key or any other text, such as "yes", gives false.
        return prefValue != null && Boolean.parseBoolean(prefValue);
    }
    
    private void setUpSimSelectionDialogLayout(ArrayList<Sim> sims)
    {
        // Inflated without a parent, so the layout params are supplied later in addView.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_sim_selection, null);
        
        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        
        if (RazorpayUpi.hideRazorpayBranding)
            dialogView.findViewById(R.id.brandingLayout).setVisibility(GONE);
        else
            dialogView.findViewById(R.id.brandingLayout).setVisibility(VISIBLE);
        
        tvHeading.setText(activity.getString(R.string.rzp_turbo_select_sim_slot, mobileNumber));
        
        // With the warning flag on, the heading set above is replaced by the try-again text and
        // the warning row is shown.
        if (Boolean.TRUE.equals(warningFlag.getValue()))
        {
            dialogView.findViewById(R.id.llWarning).setVisibility(VISIBLE);
            tvHeading.setText(activity.getString(R.string.rzp_turbo_try_again_and_select_sim, mobileNumber));
        }
        
        ConstraintLayout clSim1 = dialogView.findViewById(R.id.clSim1);
        ConstraintLayout clSim2 = dialogView.findViewById(R.id.clSim2);
        
        // sims holds at least one entry here, because getSimDetails only calls this method with a
        // non-empty list, so index 0 exists.
        clSim1.setOnClickListener(view -> loadNextView(sims.get(0)));
        
        // The second slot stays in the layout even when only one SIM is found; tapping it then
        // does nothing.
        clSim2.setOnClickListener(view -> {
            if (sims.size() > 1)
                loadNextView(sims.get(1));
        });
        
        AppCompatTextView tvChange = dialogView.findViewById(R.id.tvChangeMobile);
        tvChange.setTextColor(Color.parseColor(DynamicColorManager.holder.getConfig().colorValue));
        // Changing the number clears the warning flag, so the next visit to the SIM prompt shows
        // the normal heading. Consent and prefetch support are carried into the change-number
        // screen.
        tvChange.setOnClickListener(view -> {
            properties.put("click_text", "change");
            
            dialogBackNavigation.trackEvent(properties);
            
            SecurePrefs.putSecure(activity, UtilConstants.WARNING_FLAG, String.valueOf(false));
            
            Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
            intent.putExtra("custom_view_class_name", "ChangeMobileNumberDialogView");
            intent.putExtra("user_consent", dialogBackNavigation.getUserConsent());
            intent.putExtra("prefetch_support_flag", dialogBackNavigation.getPrefetchSupportFlag());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        });
        
        TextView tvCompany1 = dialogView.findViewById(R.id.tvSim1Company);
        TextView tvCompany2 = dialogView.findViewById(R.id.tvSim2Company);
        
        // Provider and number are written only when the SIM reports a non-empty number; otherwise
        // the text view keeps the text set by the layout.
        if (sims != null && !sims.get(0).getNumber().isEmpty())
        {
            tvCompany1.setText(activity.getString(R.string.rzp_turbo_sim_company_with_number, sims.get(0).getProvider(),
                    sims.get(0).getNumber()));
        }
        
        if (sims != null && sims.size() > 1 && !sims.get(1).getNumber().isEmpty())
        {
            tvCompany2.setText(activity.getString(R.string.rzp_turbo_sim_company_with_number, sims.get(1).getProvider(),
                    sims.get(1).getNumber()));
        }
        
        // Clears any earlier layout, because onResume reloads the SIMs and rebuilds this view each
        // time.
        removeAllViews();
        addView(dialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    private void loadNextView(Sim sim)
    {
        // Both keys hold the provider. They go into the same map that already holds screen and
        // sim_count, so the event carries all four.
        properties.put("click_text", sim.getProvider());
        properties.put("sim_provider", sim.getProvider());
        
        dialogBackNavigation.trackEvent(properties);
        
        // The chosen SIM is saved as JSON for later screens to read. The warning flag is reset so
        // the next SIM prompt starts without the retry message.
        SecurePrefs.putSecure(activity, UtilConstants.SELECTED_SIM, new Gson().toJson(sim));
        
        SecurePrefs.putSecure(activity, UtilConstants.WARNING_FLAG, String.valueOf(false));
        
        String customViewName;
        
        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        // With no saved bank, consent and prefetch data go to SettingUpUpiDialogView. With a bank
        // saved, the flow goes to AccountFetchingAndSelectionDialogView with the action
        // link_vpa_and_set_upi_pin.
        if (SecurePrefs.getSecure(activity, UtilConstants.SELECTED_BANK) == null)
        {
            intent.putExtra("prefetch_consent_message", dialogBackNavigation.getPrefetchConsentMessage());
            intent.putExtra("user_consent", dialogBackNavigation.getUserConsent());
            intent.putExtra("prefetch_support_flag", dialogBackNavigation.getPrefetchSupportFlag());
            
            customViewName = "SettingUpUpiDialogView";
        }
        else
        {
            intent.putExtra("action", "link_vpa_and_set_upi_pin");
            customViewName = "AccountFetchingAndSelectionDialogView";
        }
        
        intent.putExtra("custom_view_class_name", customViewName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
    
    /**
     * Opens the named screen without any extras and finishes the current activity.
     */
    private void showNextDialog(String customViewName)
    {
        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", customViewName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        activity.startActivity(intent);
        activity.finish();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Re-reads both preferences and reloads the SIMs using the view model created in the
        // constructor, so values stored by other screens show up when this one returns.
        warningFlag.setValue(getWarningFlag());
        getMobileNumber();
        getSimDetails();
    }
    
    public SimSelectionDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                  AttributeSet attrs)
    {
        // Same start-up sequence as the two-argument constructor.
        super(activity, turboSessionState, attrs);
        warningFlag.setValue(getWarningFlag());
        getMobileNumber();
        findOrCreateViewModel();
        getSimDetails();
    }
    
    public SimSelectionDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                  AttributeSet attrs, int defStyleAttr)
    {
        super(activity, turboSessionState, attrs, defStyleAttr);
        warningFlag.setValue(getWarningFlag());
        getMobileNumber();
        findOrCreateViewModel();
        getSimDetails();
    }
    
    public SimSelectionDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                  AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(activity, turboSessionState, attrs, defStyleAttr, defStyleRes);
        warningFlag.setValue(getWarningFlag());
        getMobileNumber();
        findOrCreateViewModel();
        getSimDetails();
    }
}
