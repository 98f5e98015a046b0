/*
 * Abstract binding for the button layout: a frame root holding the label text and a loader image.
 * Its static inflate builds rzp_turbo_button through the default binding component, with no parent
 * and without attaching. The caller must therefore add the returned root to a view hierarchy. The
 * cast assumes that layout's binding class extends this one.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class TurboButtonBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView buttonText;

    @NonNull
    public final FrameLayout rootFrame;

    @NonNull
    public final AppCompatImageView loaderImage;

    public TurboButtonBinding(Object _bindingComponent, View _root, AppCompatTextView buttonText, FrameLayout rootFrame, AppCompatImageView loaderImage) {
        super(_bindingComponent, _root, 0);
        this.buttonText = buttonText;
        this.rootFrame = rootFrame;
        this.loaderImage = loaderImage;
    }

    @NonNull
    public static TurboButtonBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (TurboButtonBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_button, null, false, component);
    }
}
