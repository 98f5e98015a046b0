/*
 * Declares typed handles for the pl_fragment layout, plus static factories that inflate it. The
 * constructor stores twenty-nine view fields once, after ViewDataBinding receives the binding
 * component, root and local field count; the root view itself is not one of these fields. Callers
 * get an instance through inflate, which resolves the layout id, has ViewDataBinding create the
 * binding and casts the result. From there, callers reach the views through these fields and
 * supply a view model through a subclass setter.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class PLFragmentBinding extends ViewDataBinding {

    @NonNull
    public final ProgressButton progressButton;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final ConstraintLayout constraintLayout1;
    @NonNull
    public final ConstraintLayout constraintLayout2;
    @NonNull
    public final ConstraintLayout constraintLayout3;
    @NonNull
    public final ConstraintLayout constraintLayout4;
    @NonNull
    public final ConstraintLayout constraintLayout5;
    @NonNull
    public final ImageView imageView1;
    @NonNull
    public final ImageButton imageButton;
    @NonNull
    public final ImageView imageView2;
    @NonNull
    public final ImageView imageView3;
    @NonNull
    public final ConstraintLayout constraintLayout6;
    /**
     * These three list views get no adapter or layout manager in this class, so the code that owns
     * the binding has to attach them before any items appear.
     */
    @NonNull
    public final RecyclerView recyclerView1;
    @NonNull
    public final RecyclerView recyclerView2;
    @NonNull
    public final RecyclerView recyclerView3;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final View view1;
    @NonNull
    public final TextView textView1;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final TextView textView4;
    @NonNull
    public final TextView textView5;
    @NonNull
    public final TextView textView6;
    @NonNull
    public final TextView textView7;
    @NonNull
    public final TextView textView8;
    @NonNull
    public final TextView textView9;
    @NonNull
    public final View view2;
    @NonNull
    public final View view3;
    @NonNull
    public final View view4;
    /**
     * Holds the view model given through a subclass setter. It stays null until one is set, and
     * nothing in this class reads it.
     */
    protected PLViewModel viewModel;

    /**
     * The parameter order must match the argument order in the subclass constructor. Many
     * parameters share a type, so a swapped pair would still compile but wire the wrong view into
     * a field.
     */
    protected PLFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressButton progressButton, CheckBox checkBox, ConstraintLayout constraintLayout1, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4, ConstraintLayout constraintLayout5, ImageView imageView1, ImageButton imageButton, ImageView imageView2, ImageView imageView3, ConstraintLayout constraintLayout6, RecyclerView recyclerView1, RecyclerView recyclerView2, RecyclerView recyclerView3, ScrollView scrollView, View view1, TextView textView1, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, View view2, View view3, View view4) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressButton = progressButton;
        this.checkBox = checkBox;
        this.constraintLayout1 = constraintLayout1;
        this.constraintLayout2 = constraintLayout2;
        this.constraintLayout3 = constraintLayout3;
        this.constraintLayout4 = constraintLayout4;
        this.constraintLayout5 = constraintLayout5;
        this.imageView1 = imageView1;
        this.imageButton = imageButton;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.constraintLayout6 = constraintLayout6;
        this.recyclerView1 = recyclerView1;
        this.recyclerView2 = recyclerView2;
        this.recyclerView3 = recyclerView3;
        this.scrollView = scrollView;
        this.view1 = view1;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
        this.view2 = view2;
        this.view3 = view3;
        this.view4 = view4;
    }

    /**
     * Behaves like the four-argument overload, using DataBindingUtil's default binding component.
     * root may be null; attachToRoot follows LayoutInflater's rule and adds the inflated view to
     * root only when true.
     */
    @NonNull
    public static PLFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates LayoutIds.pl_fragment through ViewDataBinding.inflateInternal and casts the result.
     * The cast holds only if that layout yields a PLFragmentBinding; otherwise it throws
     * ClassCastException here.
     */
    @Deprecated
    @NonNull
    public static PLFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (PLFragmentBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.pl_fragment, root, attachToRoot, bindingComponent);
    }

}
