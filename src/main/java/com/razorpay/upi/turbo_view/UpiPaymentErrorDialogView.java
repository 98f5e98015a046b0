/*
 * Shows a generic try-again sheet; tapping its button opens UpiPaymentDialogView in a new
 * BottomSheetTransparentActivity and finishes the current one.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.databinding.GenericTryAgainDialogBinding;

public class UpiPaymentErrorDialogView extends BottomSheetCustomView
{
    public UpiPaymentErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState)
    {
        super(activity, turboSessionState);
        
        setUpLayout();
    }
    
    private void setUpLayout()
    {
        // Built once per constructor, so the layout is added without first clearing earlier views.
        GenericTryAgainDialogBinding binding = GenericTryAgainDialogBinding.inflate(LayoutInflater.from(activity));
        
        binding.btnTryAgain.setOnClickListener(view -> {
            startPaymentDialog();
        });
        
        addView(binding.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    private void startPaymentDialog()
    {
        // No extras are passed, because UpiPaymentDialogView reads the pay request and the
        // accounts from static fields on RazorpayTurboUI and RazorpayUpi.
        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", "UpiPaymentDialogView");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The payment sheet is started before this activity finishes, so it takes the place of the
        // error sheet.
        activity.startActivity(intent);
        activity.finish();
    }
    
    public UpiPaymentErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                     AttributeSet attrs)
    {
        // Same layout set-up as the two-argument constructor.
        super(activity, turboSessionState, attrs);
        
        setUpLayout();
    }
    
    public UpiPaymentErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                     AttributeSet attrs, int defStyleAttr)
    {
        super(activity, turboSessionState, attrs, defStyleAttr);
        
        setUpLayout();
    }
    
    public UpiPaymentErrorDialogView(@NonNull Activity activity, TurboSessionState turboSessionState,
                                     AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(activity, turboSessionState, attrs, defStyleAttr, defStyleRes);
        
        setUpLayout();
    }
}
