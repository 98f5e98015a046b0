/*
 * Binds the smart reply item layout: a FrameLayout root holding one text view found by the
 * smartReplyTextView id. The root is exposed both as rootView and as container. inflate builds the
 * view from smart_reply_item and hands it to bind.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class SmartReplyItemBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final AppCompatTextView smartReplyTextView;

    private SmartReplyItemBinding(@NonNull FrameLayout frameLayout, @NonNull FrameLayout frameLayout2, @NonNull AppCompatTextView appCompatTextView) {
        this.rootView = frameLayout;
        this.container = frameLayout2;
        this.smartReplyTextView = appCompatTextView;
    }

    @NonNull
    public static SmartReplyItemBinding bind(@NonNull View view) {
        // The root is cast before the lookup, so a root that is not a FrameLayout fails with
        // ClassCastException rather than the missing-view error.
        FrameLayout frameLayout = (FrameLayout) view;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, R.id.smartReplyTextView);
        if (appCompatTextView != null) {
            return new SmartReplyItemBinding(frameLayout, frameLayout, appCompatTextView);
        }
        // Reached only when the text view is absent; the message carries the full resource name of
        // smartReplyTextView.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.smartReplyTextView)));
    }

    @NonNull
    public static SmartReplyItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * viewGroup supplies layout parameters during inflation. When z is true it must be non-null,
     * because the view is then added to it.
     */
    @NonNull
    public static SmartReplyItemBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.smart_reply_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
