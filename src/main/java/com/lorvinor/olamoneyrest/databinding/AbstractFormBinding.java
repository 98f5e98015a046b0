/*
 * Holds typed references to the views of the LayoutIds.form layout: three TextViews, an EditText
 * for input, negative and positive Buttons, the action LinearLayout and the ConstraintLayout root.
 * Each is a public final field set once in the constructor. A subclass locates the views and
 * passes them up, and the inflate overloads inflate the layout and return its binding typed as
 * this class.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;

public abstract class AbstractFormBinding extends ViewDataBinding {

    @NonNull
    public final Button negative;
    @NonNull
    public final LinearLayout action;
    @NonNull
    public final Button positive;
    @NonNull
    public final EditText inputText;
    @NonNull
    public final TextView first;
    @NonNull
    public final TextView second;
    @NonNull
    public final TextView third;
    @NonNull
    public final ConstraintLayout rootLayout;


    /**
     * Arguments arrive as first, negative, positive, inputText, third, second, action, rootLayout,
     * not in field order. The two Buttons can be swapped without a compile error, and so can the
     * TextViews third and second, which would wire each field to the other widget.
     */
    protected AbstractFormBinding(Object bindingComponent, View root, int localFieldCount, TextView first,
                                  Button negative, Button positive, EditText inputText, TextView third, TextView second,
                                  LinearLayout action, ConstraintLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.first = first;
        this.negative = negative;
        this.positive = positive;
        this.inputText = inputText;
        this.third = third;
        this.second = second;
        this.action = action;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static AbstractFormBinding inflate(@NonNull LayoutInflater layoutInflater,
                                              ViewGroup viewGroup, boolean attachToParent) {
        // Uses the default binding component. attachToParent decides whether the root is attached to viewGroup.
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AbstractFormBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object dataBindingComponent) {
        // Inflates LayoutIds.form with the given inflater; dataBindingComponent is passed through
        // unchanged.
        return ViewDataBinding.inflateInternal(layoutInflater, LayoutIds.form, viewGroup, attachToParent, dataBindingComponent);
    }

}
