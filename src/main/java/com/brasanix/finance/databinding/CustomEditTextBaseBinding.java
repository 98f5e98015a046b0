/*
 * Abstract base that keeps final references to the edit text, its TextInputLayout and a hint
 * TextView, each set once by the subclass constructor from mapped views. CustomEditTextBinding
 * passes them in by slot index, so the parameter order here must match that call.
 */
package com.brasanix.finance.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class CustomEditTextBaseBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView hintText;

  protected CustomEditTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText editText, TextInputLayout inputLayout, TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.inputLayout = inputLayout;
    this.hintText = hintText;
  }
}
