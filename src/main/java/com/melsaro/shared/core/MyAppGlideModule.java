package com.melsaro.shared.core;

import android.content.Context;

public class MyAppGlideModule extends com.bumptech.glide.o.a_2 {

    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        // 1024 * 1024 * 40 = 41,943,040 bytes.
        int cacheSizeBytes = 1024*1024*40; // 40mb
        builder.b(new com.bumptech.glide.load.o.b0.f_2(context, cacheSizeBytes));
    }
}
