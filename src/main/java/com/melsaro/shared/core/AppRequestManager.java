package com.melsaro.shared.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Request manager that hands out AppRequestBuilder instances, so typed chaining starts at the
 * first call.
 */
public class AppRequestManager extends com.bumptech.glide.j {
    public AppRequestManager(@NonNull com.bumptech.glide.c_2 glide, @NonNull com.bumptech.glide.n.h lifecycle, @NonNull com.bumptech.glide.n.m treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> AppRequestBuilder<ResourceType> i(@NonNull Class<ResourceType> aClass) {
        // Passes the same glide instance and context (fields b and c) plus this manager, so the
        // builder is tied to this manager's lifecycle.
        return new AppRequestBuilder<>(this.b, this, aClass, this.c);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<Bitmap> j() {
        // The parent builds the bitmap request through i, so the result is already an
        // AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>) super.j();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> k() {
        return (AppRequestBuilder<Drawable>) super.k();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<Drawable> p(@Nullable String s) {
        return (AppRequestBuilder<Drawable>) super.p((s));
    }

    @Override
    protected void u(@NonNull com.bumptech.glide.q.f_2 options) {
        // Options that are already AppRequestOptions are used as they are. Any other options are
        // copied into a fresh AppRequestOptions first, so the stored options always have the
        // subclass type.
        if (options instanceof AppRequestOptions) {
            super.u(options);
        } else {
            super.u((new AppRequestOptions()).a(options));
        }
    }

}
