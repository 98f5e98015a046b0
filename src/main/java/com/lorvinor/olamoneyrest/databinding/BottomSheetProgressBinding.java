/*
 * Declares the views of the bottom sheet progress layout as final fields and gives static inflate
 * methods that build a binding for it. A subclass finds each view and passes it to the protected
 * constructor, which stores it so callers can reach header, content and footer views directly
 * after inflation. The viewModel field is kept here and assigned by the subclass. Both inflate
 * overloads end in ViewDataBinding.inflateInternal, which inflates LayoutIds.bottom_sheet_progress
 * and returns the binding built for that layout, typed as this abstract class.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class BottomSheetProgressBinding extends ViewDataBinding {

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final AppCompatImageView iconImage;

    @NonNull
    public final AppCompatImageView infoIcon;

    @NonNull
    public final AppCompatButton actionButton;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final AppCompatImageView shareIcon;

    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final AppCompatTextView messageText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final ImageView statusIcon;

    /**
     * Last ViewModel handed to the binding; it may be null, and subclasses read it when an event
     * arrives rather than keeping their own copy.
     */
    protected BottomSheetProgressViewModel viewModel;

    /**
     * _localFieldCount goes to ViewDataBinding to size its observable-field tracking. The views
     * are stored in parameter order, and several share a type (three ImageView, three
     * AppCompatImageView, three RelativeLayout), so a swapped argument compiles but puts a view in
     * the wrong field.
     */
    protected BottomSheetProgressBinding(Object _bindingComponent, View _root, int _localFieldCount, 
                                         ImageView closeIcon, AppCompatImageView iconImage, 
                                         AppCompatImageView infoIcon, AppCompatButton actionButton, 
                                         ImageView logoImage, RelativeLayout headerLayout, 
                                         View divider, TextView titleText, 
                                         AppCompatImageView shareIcon, RelativeLayout footerLayout, 
                                         AppCompatTextView messageText, AppCompatTextView subtitleText, 
                                         RelativeLayout contentLayout, View separator, 
                                         TextView footerText, ImageView statusIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeIcon = closeIcon;
        this.iconImage = iconImage;
        this.infoIcon = infoIcon;
        this.actionButton = actionButton;
        this.logoImage = logoImage;
        this.headerLayout = headerLayout;
        this.divider = divider;
        this.titleText = titleText;
        this.shareIcon = shareIcon;
        this.footerLayout = footerLayout;
        this.messageText = messageText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.separator = separator;
        this.footerText = footerText;
        this.statusIcon = statusIcon;
    }

    /**
     * Uses the process-wide default DataBindingComponent; root supplies layout parameters, and
     * with attachToRoot true the inflated view is also added to root.
     */
    @NonNull
    public static BottomSheetProgressBinding inflate(@NonNull LayoutInflater inflater, 
                                                      @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Variant for callers that supply their own binding component; the three-argument form fills
     * it with the default.
     */
    @Deprecated
    @NonNull
    public static BottomSheetProgressBinding inflate(@NonNull LayoutInflater inflater, 
                                                      @Nullable ViewGroup root, boolean attachToRoot, 
                                                      @Nullable Object bindingComponent) {
        // inflateInternal inflates the layout by id and returns the binding made for it, cast to
        // BottomSheetProgressBinding.
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.bottom_sheet_progress, root, attachToRoot, bindingComponent);
    }
}
