/*
 * Holds typed references to an image view and two text views found by ID under a ConstraintLayout
 * root. bind looks up the three IDs in order and builds the binding only if all exist, otherwise
 * throwing a NullPointerException naming the first missing ID.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class InfoItemBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final AppCompatImageView imgInfo;
    @NonNull
    public final AppCompatTextView tvInfoDesc;
    @NonNull
    public final AppCompatTextView tvInfoHeader;

    private InfoItemBinding(@NonNull ConstraintLayout rootLayout, @NonNull AppCompatImageView imgInfo, @NonNull AppCompatTextView tvInfoDesc, @NonNull AppCompatTextView tvInfoHeader) {
        this.rootLayout = rootLayout;
        this.imgInfo = imgInfo;
        this.tvInfoDesc = tvInfoDesc;
        this.tvInfoHeader = tvInfoHeader;
    }

    /**
     * The constructor is private, so bind is the only way to get an instance; it expects an
     * already inflated view whose root is a ConstraintLayout.
     */
    @NonNull
    public static InfoItemBinding bind(@NonNull View view) {
        int id = R.id.img_info;
        AppCompatImageView imgInfo = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
        if (imgInfo != null) {
            id = R.id.tv_info_desc;
            AppCompatTextView tvInfoDesc = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (tvInfoDesc != null) {
                id = R.id.tv_info_header;
                AppCompatTextView tvInfoHeader = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (tvInfoHeader != null) {
                    // The root is cast only after all three lookups succeed, so a wrong root type
                    // throws ClassCastException instead of the missing-view error.
                    return new InfoItemBinding((ConstraintLayout) view, imgInfo, tvInfoDesc, tvInfoHeader);
                }
            }
        }
        // id holds the last ID tried, which is the one whose lookup returned null.
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootLayout;
    }
}
