package com.lorvinor.customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Wrapper class of RequestManager which returns the wrapper TypedGlideRequest on calls to load images
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void B(@NonNull RequestOptions toSet) {
        // A GlideOptions is passed on as is. Any other RequestOptions is first given to a new
        // GlideOptions, so super.B is always called with a GlideOptions instance.
        if (toSet instanceof GlideOptions) {
            super.B(toSet);
        } else {
            super.B(new GlideOptions().a(toSet));
        }
    }

    @NonNull
    @Override
    public <ResourceType> TypedGlideRequest<ResourceType> i(@NonNull Class<ResourceType> resourceClass) {
        // Every request built through this manager gets this manager, plus its inherited a and b.
        // The casts in k, m, o, t, u, v and w hold only while the inherited loaders create their
        // requests through this override.
        return new TypedGlideRequest<ResourceType>(a, this, resourceClass, b);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Bitmap> k() {
        return (TypedGlideRequest<Bitmap>) super.k();
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> m() {
        return (TypedGlideRequest<Drawable>) super.m();
    }

    @NonNull
    @Override
    public TypedGlideRequest<GifDrawable> o() {
        return (TypedGlideRequest<GifDrawable>) super.o();
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> t(Drawable drawable) {
        return (TypedGlideRequest<Drawable>) super.t(drawable);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> u(Integer model) {
        return (TypedGlideRequest<Drawable>) super.u(model);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> v(Object model) {
        return (TypedGlideRequest<Drawable>) super.v(model);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> w(String string) {
        return (TypedGlideRequest<Drawable>) super.w(string);
    }
}
