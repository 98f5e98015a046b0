/*
 * Abstract data binding for the delete-account dialog layout, exposing its two text buttons tvYes
 * and tvNo and a static inflate helper.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class DeleteAccountDialogBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView tvNo;
    @NonNull
    public final AppCompatTextView tvYes;

    public DeleteAccountDialogBinding(
            Object bindingComponent, View root, AppCompatTextView tvNo,
            AppCompatTextView tvYes) {
        // The layout has no observed objects, so no local field slots are reserved.
        super(bindingComponent, root, 0);
        this.tvNo = tvNo;
        this.tvYes = tvYes;
    }

    @NonNull
    public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingComponent dataBindingComponent = DataBindingUtil.getDefaultComponent();
        // Inflates with no parent and without attaching, using the default binding component; the
        // caller attaches the root itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_delete_account,
                null, false, dataBindingComponent);
    }
}
