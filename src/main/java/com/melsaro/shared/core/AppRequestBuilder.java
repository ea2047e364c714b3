package com.melsaro.shared.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builder that re-types every inherited chaining method to AppRequestBuilder, so callers never
 * need to cast back after each step.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.i<TranscodeType> implements Cloneable {
    AppRequestBuilder(@NonNull com.bumptech.glide.c_2 glide, @NonNull com.bumptech.glide.j requestManager, @NonNull Class<TranscodeType> aClass, @NonNull Context context) {
        super(glide, requestManager, aClass, context);
    }

    @NonNull
    @Override
    public <Y> AppRequestBuilder<TranscodeType> O(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.O(option, value);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> P(@NonNull com.bumptech.glide.load.g signature) {
        return (AppRequestBuilder<TranscodeType>) super.P(signature);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> Q(float v) {
        return (AppRequestBuilder<TranscodeType>) super.Q(v);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> R(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.R(b);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> S(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.S(transformation);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> W(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.W(b);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> X(com.bumptech.glide.q.e_2<TranscodeType> listener) {
        // The parent's return value is ignored and this builder is returned, so the listener
        // setter keeps the subclass type.
        super.X(listener);
        return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@Nullable com.bumptech.glide.q.a_2<?> o) {
        // Applies another options object on top of this builder's options.
        return (AppRequestBuilder<TranscodeType>) super.a(o);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestBuilder<TranscodeType> clone() {
        // The clone is a copy of the same builder class, so the unchecked cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> e(@NonNull Class<?> aClass) {
        return (AppRequestBuilder<TranscodeType>) super.e(aClass);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> f(@NonNull com.bumptech.glide.load.o.j cacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(cacheStrategy);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> g(@NonNull com.bumptech.glide.load.q.d.k downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(downsampleStrategy);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> h(@DrawableRes int i) {
        return (AppRequestBuilder<TranscodeType>) super.h(i);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> j0(@Nullable Object o) {
        // Loads from an arbitrary model object; returns this rather than casting, which keeps the
        // generic TranscodeType intact.
        super.j0(o);
        return this;
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> k0(@Nullable String s) {
        // Same as the object overload, but for a string model.
        super.k0(s);
        return this;
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> J(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.J(width, height);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> K(@DrawableRes int i) {
        return (AppRequestBuilder<TranscodeType>) super.K(i);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> L(@NonNull com.bumptech.glide.g priority) {
        return (AppRequestBuilder<TranscodeType>) super.L(priority);
    }
}
