package com.lorvinor.customer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override only narrows the return type to GlideOptions so chained calls keep this type
 * without casts at the call site. Every cast holds only while the parent method returns this
 * instance or a copy of it.
 */
public final class GlideOptions extends RequestOptions {

    @Override
    @NonNull
    public GlideOptions a(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.a(options);
    }

    @Override
    @NonNull
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    @NonNull
    public GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @Override
    public GlideOptions clone() {
        // The cast holds because Object.clone keeps the runtime class.
        return (GlideOptions) super.clone();
    }

    @Override
    @NonNull
    public GlideOptions f(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.f(resourceClass);
    }

    @Override
    @NonNull
    public GlideOptions g(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.g(strategy);
    }

    @Override
    @NonNull
    public GlideOptions h(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.h(strategy);
    }

    @Override
    @NonNull
    public GlideOptions i(int value) {
        return (GlideOptions) super.i(value);
    }

    @Override
    @NonNull
    public GlideOptions j(Drawable drawable) {
        return (GlideOptions) super.j(drawable);
    }

    @Override
    @NonNull
    public GlideOptions k(int value) {
        return (GlideOptions) super.k(value);
    }

    @Override
    @NonNull
    public GlideOptions l() {
        return (GlideOptions) super.l();
    }

    @Override
    @NonNull
    public GlideOptions S() {
        return (GlideOptions) super.S();
    }

    @Override
    @NonNull
    public GlideOptions T() {
        return (GlideOptions) super.T();
    }

    @Override
    @NonNull
    public GlideOptions U() {
        return (GlideOptions) super.U();
    }

    @Override
    @NonNull
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    @NonNull
    public GlideOptions Z(int width, int height) {
        return (GlideOptions) super.Z(width, height);
    }

    @Override
    @NonNull
    public GlideOptions a0(int resourceId) {
        return (GlideOptions) super.a0(resourceId);
    }

    @Override
    @NonNull
    public GlideOptions c0(Drawable drawable) {
        return (GlideOptions) super.c0(drawable);
    }

    @Override
    @NonNull
    public GlideOptions d0(@NonNull Priority priority) {
        return (GlideOptions) super.d0(priority);
    }

    @Override
    @NonNull
    public <Y> GlideOptions j0(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.j0(option, value);
    }

    @Override
    @NonNull
    public GlideOptions k0(@NonNull Key key) {
        return (GlideOptions) super.k0(key);
    }

    @Override
    @NonNull
    public GlideOptions l0(float sizeMultiplier) {
        return (GlideOptions) super.l0(sizeMultiplier);
    }

    @Override
    @NonNull
    public GlideOptions n0(boolean flag) {
        return (GlideOptions) super.n0(flag);
    }

    @Override
    @NonNull
    public GlideOptions o0(Resources.Theme theme) {
        return (GlideOptions) super.o0(theme);
    }

    @Override
    @NonNull
    public GlideOptions q0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.q0(transformation);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @NonNull
    public final GlideOptions u0(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.u0(transformations);
    }

    @Override
    @NonNull
    public GlideOptions v0(boolean flag) {
        return (GlideOptions) super.v0(flag);
    }
}
