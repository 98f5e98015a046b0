/*
 * Re-declares the chainable option, listener, error and load methods of Glide's RequestBuilder so
 * that each returns TypedGlideRequest, letting a call chain keep this type and its TranscodeType
 * to the end. Every override calls the superclass method and casts what it returns. The cast holds
 * only while the base builder hands back either itself or a clone, since Object.clone keeps the
 * runtime class. Instances come from GlideRequestManager.as, so the manager's asBitmap,
 * asDrawable, asGif and load calls all start chains of this type.
 */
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
     * GlideRequestManager.as.
     */
    TypedGlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // transcodeClass fixes the type the finished request delivers to its target, for example
        // Bitmap when the chain started with asBitmap.
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> optionalCenterInside() {
        // The optional transformations are applied only to resource types that have a matching
        // transformation, and other types pass through unchanged instead of failing the request.
        return (TypedGlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> optionalCircleCrop() {
        return (TypedGlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> optionalFitCenter() {
        return (TypedGlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> override(int width, int height) {
        // Width and height are in pixels and replace the size Glide would otherwise take from the
        // target view.
        return (TypedGlideRequest<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> placeholder(int resourceId) {
        return (TypedGlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return (TypedGlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        // Priority orders this load against others waiting in Glide's queue and changes nothing
        // about the image itself.
        return (TypedGlideRequest<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @Override
    public <Y> TypedGlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // The option is stored under its Option key, so setting the same option twice keeps only
        // the last value.
        return (TypedGlideRequest<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> signature(@NonNull Key signature) {
        // The signature becomes part of the cache key, so a new signature for the same model
        // misses entries cached under the old one and loads again.
        return (TypedGlideRequest<TranscodeType>) super.signature(signature);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 and throws IllegalArgumentException for others;
        // for example, 0.5 on a 200x100 target loads at 100x50.
        return (TypedGlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // Passing true bypasses only the memory cache, and disk caching still follows
        // diskCacheStrategy.
        return (TypedGlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> theme(Resources.Theme theme) {
        return (TypedGlideRequest<TranscodeType>) super.theme(theme);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> requestBuilder) {
        // The thumbnail builder must share TranscodeType, so its smaller result can be shown in
        // the same target until the main load finishes.
        return (TypedGlideRequest<TranscodeType>) super.thumbnail(requestBuilder);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> timeout(int timeoutMs) {
        // The value is a timeout in milliseconds for the load.
        return (TypedGlideRequest<TranscodeType>) super.timeout(timeoutMs);
    }

    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Takes a Bitmap transformation whatever TranscodeType is, because the transformation
        // works on the decoded bitmap before transcoding.
        return (TypedGlideRequest<TranscodeType>) super.transform(transformation);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> useAnimationPool(boolean isRequired) {
        return (TypedGlideRequest<TranscodeType>) super.useAnimationPool(isRequired);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Unlike listener, which replaces the listeners already set, this appends one, so several
        // listeners can observe the same request.
        return (TypedGlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Options set in requestOptions replace the same options already on this builder, and the
        // others are kept.
        return (TypedGlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> centerCrop() {
        return (TypedGlideRequest<TranscodeType>) super.centerCrop();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> centerInside() {
        return (TypedGlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public TypedGlideRequest<TranscodeType> clone() {
        // Without @NonNull, unlike the other overrides; the copy can be changed further without
        // affecting this builder, so one base chain can branch into several requests.
        return (TypedGlideRequest<TranscodeType>) super.clone();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        // Changes the class Glide decodes into, which must then be transcodable to TranscodeType.
        return (TypedGlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (TypedGlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (TypedGlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> error(int resourceId) {
        // Shown when the load fails; unlike fallback, it is not what a null model shows.
        return (TypedGlideRequest<TranscodeType>) super.error(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> error(Drawable drawable) {
        return (TypedGlideRequest<TranscodeType>) super.error(drawable);
    }

    /**
     * The error request must have the same TranscodeType as the main request.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> error(RequestBuilder<TranscodeType> errorRequest) {
        // Runs only if the main request fails, and its result goes to the same target.
        return (TypedGlideRequest<TranscodeType>) super.error(errorRequest);
    }

    /**
     * Takes Object, as load(Object) does.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> error(Object o) {
        return (TypedGlideRequest<TranscodeType>) super.error(o);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> fallback(int resourceId) {
        // Shown when the model is null, in place of starting a load.
        return (TypedGlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // Clears any listeners added before and keeps only this one.
        return (TypedGlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> load(Drawable drawable) {
        return (TypedGlideRequest<TranscodeType>) super.load(drawable);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> load(File file) {
        return (TypedGlideRequest<TranscodeType>) super.load(file);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> load(Integer model) {
        return (TypedGlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> load(Object model) {
        // The model's runtime class decides which registered loader Glide uses once the request
        // starts.
        return (TypedGlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> load(String model) {
        return (TypedGlideRequest<TranscodeType>) super.load(model);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public TypedGlideRequest<TranscodeType> optionalCenterCrop() {
        // Center crop is applied only where a matching transformation exists, as with the other
        // optional variants.
        return (TypedGlideRequest<TranscodeType>) super.optionalCenterCrop();
    }
}
