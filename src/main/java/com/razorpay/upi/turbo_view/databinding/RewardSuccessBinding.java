/*
 * Holds the branding binding, the reward nudge layout and five text views of the reward success
 * screen as final fields for a concrete subclass. It also offers inflate, which builds the binding
 * from its layout resource. The superclass is told that one local field is observed.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

public abstract class RewardSuccessBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final BrandingBaseBinding brandingBinding;

  @NonNull
  public final LinearLayout rewardNudgeLayout;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final AppCompatTextView dateTimeText;

  @NonNull
  public final AppCompatTextView paymentIdText;

  @NonNull
  public final AppCompatTextView queryLinkText;

  @NonNull
  public final AppCompatTextView vendorNameText;

  public RewardSuccessBinding(Object _bindingComponent, View _root,
      BrandingBaseBinding brandingBinding, LinearLayout rewardNudgeLayout,
      AppCompatTextView messageText, AppCompatTextView dateTimeText,
      AppCompatTextView paymentIdText, AppCompatTextView queryLinkText,
      AppCompatTextView vendorNameText) {
    // With one observed local field, a subclass handles only local field id 0.
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.rewardNudgeLayout = rewardNudgeLayout;
    this.messageText = messageText;
    this.dateTimeText = dateTimeText;
    this.paymentIdText = paymentIdText;
    this.queryLinkText = queryLinkText;
    this.vendorNameText = vendorNameText;
  }

  @NonNull
  public static RewardSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (RewardSuccessBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
        R.layout.rzp_turbo_activity_reward_success, null, false, component);
  }
}
