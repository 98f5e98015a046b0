/*
 * Abstract data binding for a VPA entry layout, exposing a loading button, two text inputs, an
 * icon, and title, subtitle and message text views.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class VpaEntryBinding extends ViewDataBinding {
    @NonNull
    public final RZPLoadingButton button;
    @NonNull
    public final TextInputEditText firstInput;
    @NonNull
    public final TextInputEditText secondInput;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final AppCompatTextView subtitleText;
    @NonNull
    public final AppCompatTextView messageText;

    /**
     * The views are stored in constructor order; the subclass must supply each one, since every
     * field is marked non-null.
     */
    public VpaEntryBinding(
            Object bindingComponent, View root, RZPLoadingButton button,
            TextInputEditText firstInput, TextInputEditText secondInput,
            AppCompatImageView icon, AppCompatTextView titleText,
            AppCompatTextView subtitleText, AppCompatTextView messageText) {
        // Zero local field slots, so this binding observes no objects of its own.
        super(bindingComponent, root, 0);
        this.button = button;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.messageText = messageText;
    }
}
