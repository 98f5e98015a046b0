/*
 * Holds the submit button and text field of a layout and inflates that layout with no parent, so
 * the returned view is detached and gets no parent layout parameters until the caller adds it
 * somewhere.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

public abstract class ButtonEditTextBinding extends ViewDataBinding {

    @NonNull
    public final Button submitButton;

    @NonNull
    public final EditText editText;

    /**
     * The two views are stored in parameter order; the base constructor receives the root and the
     * local field count unchanged.
     */
    protected ButtonEditTextBinding(Object _bindingComponent, View _root, int _localFieldCount, 
                                    Button submitButton, EditText editText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.editText = editText;
    }

    /**
     * Passes the default binding component on; both overloads inflate with a null root and
     * attachToRoot false.
     */
    @NonNull
    public static ButtonEditTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ButtonEditTextBinding inflate(@NonNull LayoutInflater inflater, 
                                                @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.button_edit_text, null, false, bindingComponent);
    }
}
