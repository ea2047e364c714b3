/*
 * Sets Glide's disk cache to the app's internal cache directory, capped at 40 MB.
 */
package com.melsaro.shared.core;

import android.content.Context;

public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // 1024 * 1024 * 40 = 41943040 bytes.
        int cacheSizeBytes = 1024*1024*40; // 40mb
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, cacheSizeBytes));
    }
}
