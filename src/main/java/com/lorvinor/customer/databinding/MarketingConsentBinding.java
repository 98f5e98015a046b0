/*
 * Inflates or binds the activity_marketing_consent layout and exposes its consent texts, yes
 * button, proceed container, separator and a nested voucher card. bind resolves eight children in
 * order inside the labeled block missingId, recording each id before its lookup so the first miss
 * can be named in the thrown exception. The voucher container is not exposed as a raw view: it is
 * wrapped by VoucherCardBinding.bind, so callers reach its contents through that nested binding.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class MarketingConsentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView consentNo;

  @NonNull
  public final AppCompatButton consentYes;

  @NonNull
  public final AppCompatTextView consentContent;

  @NonNull
  public final AppCompatTextView consentHeader;

  @NonNull
  public final LinearLayout proceedContainer;

  @NonNull
  public final AppCompatTextView consentTitle;

  @NonNull
  public final VoucherCardBinding voucherContainer;

  @NonNull
  public final View separator;

  private MarketingConsentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView consentNo, @NonNull AppCompatButton consentYes,
      @NonNull AppCompatTextView consentContent, @NonNull AppCompatTextView consentHeader,
      @NonNull LinearLayout proceedContainer, @NonNull AppCompatTextView consentTitle,
      @NonNull VoucherCardBinding voucherContainer, @NonNull View separator) {
    this.rootView = rootView;
    this.consentNo = consentNo;
    this.consentYes = consentYes;
    this.consentContent = consentContent;
    this.consentHeader = consentHeader;
    this.proceedContainer = proceedContainer;
    this.consentTitle = consentTitle;
    this.voucherContainer = voucherContainer;
    this.separator = separator;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarketingConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketingConsentBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to the parent afterwards, so bind gets the layout's own root;
    // true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.activity_marketing_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarketingConsentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.consentNo;
      AppCompatTextView consentNo = ViewBindings.findChildViewById(rootView, id);
      if (consentNo == null) {
        break missingId;
      }

      id = R.id.consentYes;
      AppCompatButton consentYes = ViewBindings.findChildViewById(rootView, id);
      if (consentYes == null) {
        break missingId;
      }

      // Field names differ from the ids from here on, for example consentContent is found by
      // marketingConsent_consentContentTV, so match by id when editing the layout.
      id = R.id.marketingConsent_consentContentTV;
      AppCompatTextView consentContent = ViewBindings.findChildViewById(rootView, id);
      if (consentContent == null) {
        break missingId;
      }

      id = R.id.marketingConsent_consentHeaderTV;
      AppCompatTextView consentHeader = ViewBindings.findChildViewById(rootView, id);
      if (consentHeader == null) {
        break missingId;
      }

      id = R.id.marketingConsent_proceedBtnContainer;
      LinearLayout proceedContainer = ViewBindings.findChildViewById(rootView, id);
      if (proceedContainer == null) {
        break missingId;
      }

      id = R.id.marketingConsent_TitleTV;
      AppCompatTextView consentTitle = ViewBindings.findChildViewById(rootView, id);
      if (consentTitle == null) {
        break missingId;
      }

      id = R.id.marketingConsent_voucherContainer;
      // Looked up as a plain View because here only its presence is checked; its typed children
      // are resolved by VoucherCardBinding.bind next, and any exception from that call propagates
      // out unchanged before the separator is searched.
      View voucherContainer = ViewBindings.findChildViewById(rootView, id);
      if (voucherContainer == null) {
        break missingId;
      }
      VoucherCardBinding binding_voucherContainer = VoucherCardBinding.bind(voucherContainer);

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new MarketingConsentBinding((ConstraintLayout) rootView, consentNo, consentYes,
          consentContent, consentHeader, proceedContainer, consentTitle, binding_voucherContainer,
          separator);
    }
    // Turns the last assigned id into its resource name, so a missing separator gives a message
    // ending in package:id/separator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
