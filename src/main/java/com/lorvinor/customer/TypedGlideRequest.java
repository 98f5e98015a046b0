package com.lorvinor.customer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Extension of RequestBuilder which overrides the basic methods to return the right typed class
 */
public class TypedGlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so requests of this type are created only from this package, through
     * GlideRequestManager.i.
     */
    TypedGlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override below only calls the inherited method and narrows its result, so a chain of
     * calls keeps TypedGlideRequest as its type. The cast holds only while the inherited method
     * returns this object or another TypedGlideRequest. If it ever returned a plain
     * RequestBuilder, the call would throw ClassCastException at run time.
     */
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> T() {
        // Adding an override here is only needed to keep chaining typed. Without one, the call
        // still works but the chain drops to RequestBuilder.
        return (TypedGlideRequest<TranscodeType>) super.T();
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> U() {
        return (TypedGlideRequest<TranscodeType>) super.U();
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> W() {
        return (TypedGlideRequest<TranscodeType>) super.W();
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> Z(int width, int height) {
        return (TypedGlideRequest<TranscodeType>) super.Z(width, height);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> a0(int resourceId) {
        return (TypedGlideRequest<TranscodeType>) super.a0(resourceId);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> c0(Drawable drawable) {
        return (TypedGlideRequest<TranscodeType>) super.c0(drawable);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> d0(@NonNull Priority priority) {
        return (TypedGlideRequest<TranscodeType>) super.d0(priority);
    }

    @NonNull
    @Override
    public <Y> TypedGlideRequest<TranscodeType> j0(@NonNull Option<Y> option, @NonNull Y value) {
        return (TypedGlideRequest<TranscodeType>) super.j0(option, value);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> k0(@NonNull Key signature) {
        return (TypedGlideRequest<TranscodeType>) super.k0(signature);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> l0(float sizeMultiplier) {
        return (TypedGlideRequest<TranscodeType>) super.l0(sizeMultiplier);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> n0(boolean skipMemoryCache) {
        return (TypedGlideRequest<TranscodeType>) super.n0(skipMemoryCache);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> o0(Resources.Theme theme) {
        return (TypedGlideRequest<TranscodeType>) super.o0(theme);
    }

    /**
     * The argument must already carry the same TranscodeType as this request, so requests of other
     * types are rejected at compile time.
     */
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> d1(RequestBuilder<TranscodeType> requestBuilder) {
        return (TypedGlideRequest<TranscodeType>) super.d1(requestBuilder);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> p0(int transitionFactoryId) {
        return (TypedGlideRequest<TranscodeType>) super.p0(transitionFactoryId);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> q0(@NonNull Transformation<Bitmap> transformation) {
        return (TypedGlideRequest<TranscodeType>) super.q0(transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> v0(boolean isRequired) {
        return (TypedGlideRequest<TranscodeType>) super.v0(isRequired);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> x0(RequestListener<TranscodeType> requestListener) {
        return (TypedGlideRequest<TranscodeType>) super.x0(requestListener);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> a(@NonNull BaseRequestOptions<?> requestOptions) {
        return (TypedGlideRequest<TranscodeType>) super.a(requestOptions);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> c() {
        return (TypedGlideRequest<TranscodeType>) super.c();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> d() {
        return (TypedGlideRequest<TranscodeType>) super.d();
    }

    @Override
    public TypedGlideRequest<TranscodeType> clone() {
        return (TypedGlideRequest<TranscodeType>) super.clone();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> f(@NonNull Class<?> resourceClass) {
        return (TypedGlideRequest<TranscodeType>) super.f(resourceClass);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> g(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (TypedGlideRequest<TranscodeType>) super.g(diskCacheStrategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> h(@NonNull DownsampleStrategy strategy) {
        return (TypedGlideRequest<TranscodeType>) super.h(strategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> i(int resourceId) {
        return (TypedGlideRequest<TranscodeType>) super.i(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> j(Drawable drawable) {
        return (TypedGlideRequest<TranscodeType>) super.j(drawable);
    }

    /**
     * The thumbnail request must have the same TranscodeType as the main request.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> G0(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (TypedGlideRequest<TranscodeType>) super.G0(thumbnailRequest);
    }

    /**
     * Takes Object, as X0 does. A call with an Integer, String or File argument may bind to W0, Y0
     * or V0 instead, which are more specific overloads.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> H0(Object o) {
        return (TypedGlideRequest<TranscodeType>) super.H0(o);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> k(int resourceId) {
        return (TypedGlideRequest<TranscodeType>) super.k(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> Q0(RequestListener<TranscodeType> requestListener) {
        return (TypedGlideRequest<TranscodeType>) super.Q0(requestListener);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> S0(Drawable drawable) {
        return (TypedGlideRequest<TranscodeType>) super.S0(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> V0(File file) {
        // Java picks this overload over X0 for a File argument, because it is the more specific
        // type.
        return (TypedGlideRequest<TranscodeType>) super.V0(file);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> W0(Integer model) {
        // Java picks this overload over X0 for an Integer argument, because it is the more
        // specific type.
        return (TypedGlideRequest<TranscodeType>) super.W0(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> X0(Object model) {
        return (TypedGlideRequest<TranscodeType>) super.X0(model);
    }

    /**
     * Java picks this overload over X0 for a String argument, because it is the more specific
     * type.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> Y0(String model) {
        return (TypedGlideRequest<TranscodeType>) super.Y0(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> S() {
        return (TypedGlideRequest<TranscodeType>) super.S();
    }
}
