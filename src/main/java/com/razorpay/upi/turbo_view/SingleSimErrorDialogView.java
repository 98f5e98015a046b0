/*
 * Shows an error sheet that reports failed verification for the stored mobile number and offers to
 * retry or to change the number. Each constructor and onResume read the mobile number, log a
 * failed-verification event and rebuild the layout. Either button goes through loadNextView, which
 * opens the next screen in a new BottomSheetTransparentActivity, and the current activity is then
 * finished. The change-number path first checks for a network connection.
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
import androidx.appcompat.widget.AppCompatTextView;

import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

import java.util.HashMap;

public class SingleSimErrorDialogView extends BottomSheetCustomView
{
    private String mobileNumber;
    
    // region Analytics
    
    private HashMap<String, Object> properties = new HashMap<>();
    
    // endregion
    
    public SingleSimErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState)
    {
        super(activity, turboSessionState);
        getMobileNumber();
        setUpLayout();
    }
    
    private void getMobileNumber()
    {
        mobileNumber = SecurePrefs.getSecure(activity, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER);
    }
    
    private void loadNextView(String customViewName)
    {
        // click_text starts as change and is overwritten with try_again only for
        // SettingUpUpiDialogView, so the event sent at the end names the button that led here.
        properties.put("click_text", "change");
        
        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", customViewName);
        intent.putExtra("prefetch_support_flag", dialogBackNavigation.getPrefetchSupportFlag());
        intent.putExtra("user_consent", dialogBackNavigation.getUserConsent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        
        // Only the retry path finishes the activity inside this method; on the change path, the
        // click listener finishes it.
        if (customViewName.equals("SettingUpUpiDialogView"))
        {
            properties.put("click_text", "try_again");
            activity.finish();
        }
        
        dialogBackNavigation.trackEvent(properties);
    }
    
    private void setUpLayout()
    {
        // This event is sent on every rebuild, so each resume logs another no_sim_card_found
        // event.
        properties.put("screen", "no_sim_card_found");
        
        properties.put("verification_status", "failed");
        
        dialogBackNavigation.trackEvent(properties);
        
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_single_sim_error, null);
        
        if (RazorpayUpi.hideRazorpayBranding)
            dialogView.findViewById(R.id.brandingLayout).setVisibility(GONE);
        else
            dialogView.findViewById(R.id.brandingLayout).setVisibility(VISIBLE);
        
        AppCompatTextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        tvHeading.setText(activity.getString(R.string.rzp_turbo_could_not_verify_try_or_change, mobileNumber));
        
        RZPLoadingButton btnTryAgain = dialogView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(view -> {
            loadNextView("SettingUpUpiDialogView");
            activity.finish();
        });
        
        RZPLoadingButton btnChangeNumber = dialogView.findViewById(R.id.btnChangeNumber);
        btnChangeNumber.setOnClickListener(view -> {
            // Changing the number needs the network. When offline, an error is shown and the sheet
            // stays open.
            if(UtilApp.isNetworkAvailable(activity))
            {
                loadNextView("ChangeMobileNumberDialogView");
                activity.finish();
            }
            else
                UtilApp.showErrorOnUI(activity,
                        "There is no internet connection to proceed further. Turn on your mobile data and try again.");
        });
        
        // Removes the previous layout so that a rebuild from onResume replaces it instead of
        // stacking a second copy.
        removeAllViewsInLayout();
        
        addView(dialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Re-reads the number so that a value stored while this screen was in the background
        // appears in the heading.
        getMobileNumber();
        setUpLayout();
    }
    
    public SingleSimErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                    AttributeSet attrs)
    {
        // Same start-up sequence as the two-argument constructor.
        super(activity, turboSessionState, attrs);
        getMobileNumber();
        setUpLayout();
    }
    
    public SingleSimErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                    AttributeSet attrs, int defStyleAttr)
    {
        super(activity, turboSessionState, attrs, defStyleAttr);
        getMobileNumber();
        setUpLayout();
    }
    
    public SingleSimErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                    AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(activity, turboSessionState, attrs, defStyleAttr, defStyleRes);
        getMobileNumber();
        setUpLayout();
    }
}
