/*
 * Inflates and binds the receiver-typing item layout, whose root is a FrameLayout holding an image
 * view and a text view. The one-argument inflate delegates to the three-argument form. That form
 * inflates without attaching, optionally adds the root to a parent, then calls bind. bind finds
 * both children by id, and if one is absent it throws a NullPointerException naming it.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ReceiverTypingBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView driverImageView;

    @NonNull
    public final AppCompatTextView receiverTextView;

    private ReceiverTypingBinding(@NonNull FrameLayout rootView,
            @NonNull AppCompatImageView driverImageView,
            @NonNull AppCompatTextView receiverTextView) {
        this.rootView = rootView;
        this.driverImageView = driverImageView;
        this.receiverTextView = receiverTextView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root gets no layout params from a parent; the caller must
     * supply them when adding it to a container.
     */
    @NonNull
    public static ReceiverTypingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReceiverTypingBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflated root, not the parent, is returned and bound.
        // Attaching is done by hand just below, and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_receiver_typing_ola_chat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReceiverTypingBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // If both ids are missing, only driverImageView is reported, because it is looked up
        // first.
        missingId: {
            id = R.id.driverImageView;
            AppCompatImageView driverImageView = ViewBindings.findChildViewById(rootView, id);
            if (driverImageView == null) {
                break missingId;
            }
            id = R.id.receiverTextView;
            AppCompatTextView receiverTextView = ViewBindings.findChildViewById(rootView, id);
            if (receiverTextView == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast fails after both lookups succeed.
            return new ReceiverTypingBinding((FrameLayout) rootView, driverImageView, receiverTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
