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
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // A GlideOptions is passed on as is. Any other RequestOptions is first given to a new
        // GlideOptions, so super.setRequestOptions is always called with a GlideOptions instance.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @NonNull
    @Override
    public <ResourceType> TypedGlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every request built through this manager gets this manager, plus its inherited glide and context.
        // The casts in asBitmap, asDrawable, asGif and load hold only while the inherited loaders create their
        // requests through this override.
        return new TypedGlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Bitmap> asBitmap() {
        return (TypedGlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> asDrawable() {
        return (TypedGlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    public TypedGlideRequest<GifDrawable> asGif() {
        return (TypedGlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> load(Drawable drawable) {
        return (TypedGlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> load(Integer model) {
        return (TypedGlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> load(Object model) {
        return (TypedGlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    public TypedGlideRequest<Drawable> load(String string) {
        return (TypedGlideRequest<Drawable>) super.load(string);
    }
}
