package com.melsaro.app3arabilib.games.v2.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melsaro.app3arabilib.core.AppCore;

/**
 * Loads the game's remote pictures through Glide.
 */
public abstract class BaseResourceDownloader {

    /** A context Glide may load for: not null, and not a closing or closed screen. */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide refuses to load for a destroyed activity, so a closing or closed screen is
            // turned away first.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** Loads the picture at the url into the target, which hears of the result. */
    public void loadResource(Context context, String url, RequestOptions options, Target<Bitmap> target) {
        if (!isContextValid(context)) {
            // Failed with no cause, so the target always hears back.
            target.onLoadFailed(null);
            return;
        }
        Glide.with(context).asBitmap().load(url).apply(options).into(target);
    }

    /** Stops a load, so its target hears nothing more. */
    public void cancelLoad(Context context, Target<?> target) {
        if (isContextValid(context)) {
            Glide.with(context).clear(target);
        }
    }

    /** Drops the pictures kept in memory. */
    public void clear() {
        // Uses the app context, so no screen is needed. Glide requires this call on the main
        // thread.
        Glide.get(AppCore.getContext()).clearMemory();
    }
}
