/*
 * Binds a chat item layout, whose root must be a LinearLayout, to typed fields for one image view,
 * two text views and a plain View. The inflate overloads inflate that layout, optionally add it to
 * a parent, and hand it to bind, which looks up the four child IDs in order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ReceiverChatItemBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final View bottomEmptyView;
    @NonNull
    public final AppCompatImageView driverImageView;
    @NonNull
    public final AppCompatTextView receiverTextView;
    @NonNull
    public final AppCompatTextView receiverTime;

    private ReceiverChatItemBinding(@NonNull LinearLayout rootLayout, @NonNull View bottomEmptyView, @NonNull AppCompatImageView driverImageView, @NonNull AppCompatTextView receiverTextView, @NonNull AppCompatTextView receiverTime) {
        this.rootLayout = rootLayout;
        this.bottomEmptyView = bottomEmptyView;
        this.driverImageView = driverImageView;
        this.receiverTextView = receiverTextView;
        this.receiverTime = receiverTime;
    }

    @NonNull
    public static ReceiverChatItemBinding bind(@NonNull View view) {
        // These resource IDs are written in camelCase, so they match the field names exactly;
        // bottomEmptyView is taken as a plain View and is not cast.
        int id = R.id.bottomEmptyView;
        View bottomEmptyView = ViewBindings.findChildViewById(view, id);
        if (bottomEmptyView != null) {
            id = R.id.driverImageView;
            AppCompatImageView driverImageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (driverImageView != null) {
                id = R.id.receiverTextView;
                AppCompatTextView receiverTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                if (receiverTextView != null) {
                    id = R.id.receiverTime;
                    AppCompatTextView receiverTime = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (receiverTime != null) {
                        // The root is cast to LinearLayout only after all four lookups succeed, so
                        // a root of another type throws ClassCastException here.
                        return new ReceiverChatItemBinding((LinearLayout) view, bottomEmptyView, driverImageView, receiverTextView, receiverTime);
                    }
                }
            }
        }
        // id still holds the ID of the lookup that returned null, which the message reports by its
        // full resource name.
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    @NonNull
    public static ReceiverChatItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return ReceiverChatItemBinding.inflate(layoutInflater, null, false);
    }

    /**
     * viewGroup must be non-null when attachToParent is true; it is passed to inflate only so the
     * inflater can give the root matching LayoutParams, and it is attached to by addView, not by
     * the inflater.
     */
    @NonNull
    public static ReceiverChatItemBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.item_receiver_ola_chat, viewGroup, false);
        if (attachToParent) {
            // The view is added before bind runs, so a failing bind leaves it attached to
            // viewGroup.
            viewGroup.addView(view);
        }
        return ReceiverChatItemBinding.bind(view);
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootLayout;
    }
}
