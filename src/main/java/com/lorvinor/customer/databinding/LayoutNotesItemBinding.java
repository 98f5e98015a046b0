/*
 * Binds one notes item: a LinearLayout root holding an AppCompatImageView under note_img and an
 * AppCompatTextView under note_item. bind checks the image first and then the text, throwing on
 * the first one that is missing. inflate builds layout_notes_item and passes its root to bind.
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

public final class LayoutNotesItemBinding {

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final AppCompatImageView noteImage;

    @NonNull
    public final AppCompatTextView noteItem;

    private LayoutNotesItemBinding(@NonNull LinearLayout rootLayout,
                                   @NonNull AppCompatImageView noteImage,
                                   @NonNull AppCompatTextView noteItem) {
        this.rootLayout = rootLayout;
        this.noteImage = noteImage;
        this.noteItem = noteItem;
    }

    @NonNull
    public static LayoutNotesItemBinding bind(@NonNull View view) {
        // id tracks the lookup in progress. If note_img exists but note_item does not, id has
        // already moved to note_item when the null check fails, so the message names note_item.
        int id = R.id.note_img;
        AppCompatImageView noteImage = ViewBindings.findChildViewById(view, R.id.note_img);
        if (noteImage != null) {
            id = R.id.note_item;
            AppCompatTextView noteItem = ViewBindings.findChildViewById(view, R.id.note_item);
            if (noteItem != null) {
                // The root cast throws ClassCastException if the item layout's root is not a
                // LinearLayout.
                return new LayoutNotesItemBinding((LinearLayout) view, noteImage, noteItem);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }

    @NonNull
    public static LayoutNotesItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // Because attachToRoot is false, bind always receives the new root. parent may be null
        // only while attachToParent is false.
        View root = inflater.inflate(R.layout.layout_notes_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
