package com.melsaro.v1.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.melsaro.app3arabilib.core.AppCore;

import app.util.ThreadUtils;

/**
 * Loads images by URL into Glide targets.
 */
public class BaseLoader {

    /**
     * A context Glide can load with: there, and not an activity that is finishing or destroyed.
     */
    public static boolean isValidContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity is refused here instead of being handed to Glide,
            // which rejects loads for a destroyed activity.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any other context, such as the application's, is always accepted.
        return true;
    }

    /** Loads the image at the URL as a drawable into the target. */
    protected void displayDrawable(Context context, String url, RequestOptions options,
                                   CustomTarget<Drawable> target) {
        if (!isValidContext(context)) {
            // Nothing is started, so the target gets no callback at all.
            return;
        }
        Glide.with(context).load(url).apply(options).into(target);
    }

    /** Loads the image at the URL as a bitmap into the target. */
    protected void displayImage(Context context, String url, RequestOptions options,
                                CustomTarget<Bitmap> target) {
        if (!isValidContext(context)) {
            return;
        }
        Glide.with(context).asBitmap().load(url).apply(options).into(target);
    }

    /** Stops the target's load and frees what it holds. */
    public void clearTarget(Context context, CustomTarget<Bitmap> target) {
        if (!isValidContext(context)) {
            return;
        }
        // With an invalid context nothing is cleared, and the target keeps what it holds.
        Glide.with(context).clear(target);
    }

    /** Frees the images Glide keeps in memory. */
    public void release() {
        final Context context = AppCore.getContext();
        if (context == null) {
            return;
        }
        // Glide's clearMemory must run on the main thread, so it is posted there. Without a
        // context there is nothing to free.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
    }
}
