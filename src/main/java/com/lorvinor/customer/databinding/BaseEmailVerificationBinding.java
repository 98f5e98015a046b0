/*
 * Holds the eight views of the email verification screen as public final fields so callers reach
 * them directly, and leaves rebinding to a subclass of ViewDataBinding. EmailVerificationBinding
 * supplies those views by resolving them from the inflated layout.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BaseEmailVerificationBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView emailInfo;

  @NonNull
  public final AppCompatImageView emailVerificationImage;

  @NonNull
  public final AppCompatTextView footer;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final AppCompatTextView header;

  @NonNull
  public final AppCompatTextView text1;

  @NonNull
  public final AppCompatTextView text2;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Each view arrives already resolved and is stored unchanged. The three leading values go to
   * ViewDataBinding, where _localFieldCount sizes the tracking of observable fields;
   * EmailVerificationBinding passes zero.
   */
  protected BaseEmailVerificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView emailInfo, AppCompatImageView emailVerificationImage,
      AppCompatTextView footer, ConstraintLayout footerLayout, AppCompatTextView header,
      AppCompatTextView text1, AppCompatTextView text2, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailInfo = emailInfo;
    this.emailVerificationImage = emailVerificationImage;
    this.footer = footer;
    this.footerLayout = footerLayout;
    this.header = header;
    this.text1 = text1;
    this.text2 = text2;
    this.toolbar = toolbar;
  }
}
