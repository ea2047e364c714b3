package com.melsaro.shared.core;

import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Narrows the return type of the inherited request-option setters so chained calls keep the
 * AppRequestOptions type. Each override only delegates to the parent and casts the result.
 */
public final class AppRequestOptions extends com.bumptech.glide.q.f_2 implements Cloneable {

    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestOptions a(@Nullable com.bumptech.glide.q.a_2<?> o) {
        // Merges another options object into this one; the cast holds because the parent returns
        // the receiver.
        return (AppRequestOptions) super.a(o);
    }

    @NonNull
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @NonNull
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public AppRequestOptions clone() {
        // The clone keeps the runtime class, so the cast back to AppRequestOptions holds.
        return (AppRequestOptions) super.clone();
    }

    @NonNull
    public AppRequestOptions e(@NonNull Class<?> aClass) {
        return (AppRequestOptions) super.e(aClass);
    }

    @NonNull
    public AppRequestOptions f(@NonNull com.bumptech.glide.load.o.j cacheStrategy) {
        return (AppRequestOptions) super.f(cacheStrategy);
    }

    @NonNull
    public AppRequestOptions g(@NonNull com.bumptech.glide.load.q.d.k downsampleStrategy) {
        return (AppRequestOptions) super.g(downsampleStrategy);
    }

    @NonNull
    public AppRequestOptions h(@DrawableRes int i) {
        return (AppRequestOptions) super.h(i);
    }

    @NonNull
    public AppRequestOptions I() {
        // The parent's return value is dropped and this is returned, so the chain stays typed as
        // AppRequestOptions.
        super.I();
        return this;
    }

    @NonNull
    public AppRequestOptions J(int width, int height) {
        return (AppRequestOptions) super.J(width, height);
    }

    @NonNull
    public AppRequestOptions K(@DrawableRes int i) {
        return (AppRequestOptions) super.K(i);
    }

    @NonNull
    public AppRequestOptions L(@NonNull com.bumptech.glide.g priority) {
        return (AppRequestOptions) super.L(priority);
    }

    @NonNull
    @Override
    public <Y> AppRequestOptions O(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.O(option, value);
    }

    @NonNull
    public AppRequestOptions P(@NonNull com.bumptech.glide.load.g signature) {
        return (AppRequestOptions) super.P(signature);
    }

    @NonNull
    public AppRequestOptions Q(float v) {
        return (AppRequestOptions) super.Q(v);
    }

    @NonNull
    public AppRequestOptions R(boolean b) {
        return (AppRequestOptions) super.R(b);
    }

    @NonNull
    public AppRequestOptions S(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestOptions) super.S(transformation);
    }

    @NonNull
    public AppRequestOptions W(boolean b) {
        return (AppRequestOptions) super.W(b);
    }

}
