/*
 * A base FrameLayout for views shown in a bottom sheet, keeping the host Activity and the session
 * state for subclasses. Each of the four constructors runs the same steps after the FrameLayout
 * constructor. It initializes the TPV instance only when RazorpayUpi.isTpv() is false, then calls
 * clearState, getTpvBankList and reset on the session state, in that order. onResume and
 * onRequestPermissionsResult are empty hooks.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.razorpay.upi.RazorpayUpi;

public class BottomSheetCustomView extends FrameLayout {

  protected DialogBackNavigation dialogBackNavigation;
  protected Activity activity;

  public BottomSheetCustomView(@NonNull Activity activity, TurboSessionState sessionState) {
    super(activity);
    this.activity = activity;
    // The cast throws ClassCastException if the given session state does not implement
    // DialogBackNavigation.
    this.dialogBackNavigation = (DialogBackNavigation) sessionState;

    if (!RazorpayUpi.isTpv()) {
      RazorpayTurboUI.getTPVInstance().initialize();
    }
    sessionState.clearState();
    RazorpayUpi.getTpvBankList();
    sessionState.reset();
  }


  public BottomSheetCustomView(@NonNull Activity context, TurboSessionState sessionState, AttributeSet attrSet) {
    super(context, attrSet);

    this.activity = context;
    this.dialogBackNavigation = (DialogBackNavigation) sessionState;

    if (!RazorpayUpi.isTpv()) {
      RazorpayTurboUI.getTPVInstance().initialize();
    }
    sessionState.clearState();
    RazorpayUpi.getTpvBankList();
    sessionState.reset();
  }

  public BottomSheetCustomView(@NonNull Activity context, TurboSessionState sessionState, AttributeSet attrSet, int defStyle) {
    super(context, attrSet, defStyle);

    this.activity = context;
    this.dialogBackNavigation = (DialogBackNavigation) sessionState;

    if (!RazorpayUpi.isTpv()) {
      RazorpayTurboUI.getTPVInstance().initialize();
    }
    sessionState.clearState();
    RazorpayUpi.getTpvBankList();
    sessionState.reset();
  }

  public BottomSheetCustomView(@NonNull Activity context, TurboSessionState sessionState, AttributeSet attrSet, int defStyle, int resId) {
    super(context, attrSet, defStyle, resId);

    this.activity = context;
    this.dialogBackNavigation = (DialogBackNavigation) sessionState;

    if (!RazorpayUpi.isTpv()) {
      RazorpayTurboUI.getTPVInstance().initialize();
    }
    sessionState.clearState();
    RazorpayUpi.getTpvBankList();
    sessionState.reset();
  }

  // override methods of this class in other subviews as needed
  public void onResume() {}
  public void onRequestPermissionsResult(int i, String[] arr, int[] iArr){}
}
