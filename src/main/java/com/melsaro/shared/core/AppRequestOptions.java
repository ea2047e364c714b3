/*
 * Narrows Glide's RequestOptions so the overridden option calls return AppRequestOptions and a
 * chain of them keeps this type. AppRequestManager.setRequestOptions wraps any plain
 * RequestOptions in a new instance of this class through apply, so the options a manager holds are
 * of this type. Each method forwards to the parent and casts the result, except lock, which
 * returns this.
 */
package com.melsaro.shared.core;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Declared final, so no subclass can change what these overrides return.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestOptions apply(@Nullable com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the options set on the argument onto this object; this is how AppRequestManager
        // converts plain RequestOptions.
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    public AppRequestOptions autoClone() {
        // Once this is set, a change made after lock is applied to a clone instead of failing, so
        // a shared locked instance is not altered.
        return (AppRequestOptions) super.autoClone();
    }

    @NonNull
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @NonNull
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    public AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy cacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(cacheStrategy);
    }

    @NonNull
    public AppRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @NonNull
    public AppRequestOptions error(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    @NonNull
    public AppRequestOptions lock() {
        // Freezes these options; later changes fail unless autoClone was called.
        super.lock();
        return this;
    }

    @NonNull
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @NonNull
    public AppRequestOptions placeholder(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @NonNull
    public AppRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @NonNull
    @Override
    public <Y> AppRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // Stores value under option for the decoders and encoders that read it; setting the same
        // option again replaces the earlier value.
        return (AppRequestOptions) super.set(option, value);
    }

    @NonNull
    public AppRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    @NonNull
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    public AppRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @NonNull
    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

}
