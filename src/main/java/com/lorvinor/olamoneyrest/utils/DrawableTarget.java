/*
 * Glide target that puts a loaded drawable at the left of a TextView. It holds the view only
 * through a weak reference, so a load still in flight does not keep the view alive.
 * Utils.setCompoundDrawableFromUrl creates it, sized square to the view's height.
 */
package com.lorvinor.olamoneyrest.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

class DrawableTarget extends CustomTarget<Drawable> {

    final WeakReference viewReference;

    DrawableTarget(int width, int height, WeakReference viewRef) {
        super(width, height);
        viewReference = viewRef;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        // A cleared load passes the placeholder, or null, which resets or removes the left
        // drawable; a view that has been collected is skipped.
        if (viewReference.get() != null) {
            ((TextView)viewReference.get()).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, Transition<? super Drawable> transition) {
        if (viewReference.get() != null) {
            ((TextView)viewReference.get()).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }
}
