/*
 * Fetches a puzzle's icon and its two picture images through Glide, and looks up the matching
 * bundled drawable resources by puzzle id. The public display methods and the private load methods
 * each build a request URL for the level. They hand it to the BaseLoader display calls with shared
 * request options that are created once. preloadAll walks every available level that is not
 * locally packed and starts its downloads with no-op callbacks. The nested Request class tracks
 * the three loads of one puzzle with flags, and reports a single success or error to a
 * SimpleCallback.
 */
package com.melsaro.v1.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.GameConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import app.account.task.Achievement;
import app.ui.util.Size;
import app.util.CollectionUtils;
import app.util.StringUtils;
import app.util.ThreadUtils;
import app.callbacks.SimpleCallback;
import app.game.level.Level;
import app.game.level.LevelManager;
import app.game.spotdiff.SpotDiffPuzzle;

import java.util.List;
import java.util.Locale;

public class ThumbnailLoader extends BaseLoader {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * lazily built option objects below.
     */
    private static ThumbnailLoader instance = new ThumbnailLoader();

    /**
     * Pixel sizes passed to Glide's override, so decoded icons and images are resized to these
     * dimensions. Both are close to a 5:4 ratio (256/205 ≈ 1.249, 1080/864 = 1.25).
     */
    private final Size<Integer> iconSize = new Size<>(256, 205);
    private final Size<Integer> imageSize = new Size<>(1080, 864);
    private RequestOptions iconOptions;
    private RequestOptions imageOptions;

    private ThumbnailLoader() {
    }

    /**
     * The icon is requested for any level type. The two images are requested only for SPOT_DIFF,
     * where the cast to SpotDiffPuzzle depends on getType matching the runtime class.
     */
    private void loadItemImages(final Context context, final Level item,
                                final CustomTarget<Drawable> iconListener,
                                final CustomTarget<Bitmap> firstImageListener,
                                final CustomTarget<Bitmap> secondImageListener) {
        loadIcon(context, item, iconListener);
        switch (item.getType()) {
            case SPOT_DIFF:
                final SpotDiffPuzzle puzzle = (SpotDiffPuzzle) item;
                loadFirstImage(context, puzzle, firstImageListener);
                loadSecondImage(context, puzzle, secondImageListener);
                break;
            default:
                break;
        }
    }

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    /**
     * Built on the first call and cached in iconOptions. Later calls reuse the same object. Icons
     * get the placeholder as both loading and error drawable. Image options set only a
     * placeholder.
     */
    private RequestOptions buildIconOptions() {
        if (iconOptions == null) {
            iconOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(iconSize.getWidth(), iconSize.getHeight());
        }
        return iconOptions;
    }

    /**
     * Returns null for every type but SPOT_DIFF, and the load methods then call the listener's
     * onLoadFailed with null instead of starting a request.
     */
    private String iconUrl(final Level item) {
        String url = null;
        switch (item.getType()) {
            case SPOT_DIFF:
                final SpotDiffPuzzle puzzle = (SpotDiffPuzzle) item;
                // Locale.ENGLISH keeps the formatted id in ASCII digits whatever the device locale
                // is.
                url = String.format(Locale.ENGLISH, "https://images.example/sdv1/v2/icon_%d.jpg", puzzle.getPuzzleId());
                break;
            default:
                break;
        }
        return url;
    }

    private RequestOptions buildImageOptions() {
        if (imageOptions == null) {
            imageOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(imageSize.getWidth(), imageSize.getHeight());
        }
        return imageOptions;
    }

    /**
     * The id is looked up by its position in GameConstants.puzzleIds, and that index reads the
     * matching entry of puzzleImages. An id absent from puzzleIds gives index -1, which the List get
     * call rejects with an exception. The same holds for lookupOverlayRes and lookupIconRes.
     */
    private int lookupPictureRes(final int id) {
        // The three GameConstants lists must stay index-aligned with puzzleIds. For example, an id
        // stored at position 3 of puzzleIds reads puzzleImages entry 3.
        return GameConstants.puzzleImages.get(GameConstants.puzzleIds.indexOf(id));
    }

    private String firstImageUrl(final SpotDiffPuzzle item) {
        // The first image uses suffix 0 and a .jpg file, and the second uses suffix 1 and a .png
        // file. Both are keyed only by puzzle id.
        return String.format(Locale.ENGLISH, "https://images.example/sdv1/v2/img_%d_0.jpg", item.getPuzzleId());
    }

    private int lookupOverlayRes(final int id) {
        return GameConstants.puzzleOverlays.get(GameConstants.puzzleIds.indexOf(id));
    }

    private String secondImageUrl(final SpotDiffPuzzle item) {
        return String.format(Locale.ENGLISH, "https://images.example/sdv1/v2/img_%d_1.png", item.getPuzzleId());
    }

    /**
     * Body matches displayIcon. It is kept private for the internal preload and Request paths.
     */
    private void loadIcon(final Context context, final Level item, final CustomTarget<Drawable> listener) {
        final String URL = iconUrl(item);
        if (!StringUtils.isEmpty(URL)) {
            displayDrawable(context, URL, buildIconOptions(), listener);
        } else if (listener != null) {
            listener.onLoadFailed(null);
        }
    }

    private void loadFirstImage(final Context context, final SpotDiffPuzzle item, final CustomTarget<Bitmap> listener) {
        final String URL = firstImageUrl(item);
        if (!StringUtils.isEmpty(URL)) {
            displayImage(context, URL, buildImageOptions(), listener);
        } else if (listener != null) {
            listener.onLoadFailed(null);
        }
    }

    private void loadSecondImage(final Context context, final SpotDiffPuzzle item, final CustomTarget<Bitmap> listener) {
        final String URL = secondImageUrl(item);
        if (!StringUtils.isEmpty(URL)) {
            displayImage(context, URL, buildImageOptions(), listener);
        } else if (listener != null) {
            listener.onLoadFailed(null);
        }
    }

    /**
     * Each target only marks the puzzle and forwards to the callback on success. Failures are not
     * overridden, so a failed image leaves its mark unset and fires no callback.
     */
    private void loadImagesWithCallback(final Context context, final SpotDiffPuzzle item, final LoadCallback callback) {
        loadFirstImage(context, item, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                item.markFirstImageLoaded();
                if (callback != null) callback.onFirstImageLoaded();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
        loadSecondImage(context, item, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                item.markSecondImageLoaded();
                if (callback != null) callback.onSecondImageLoaded();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * The icon and image requests are started one after another without waiting. Their callbacks
     * can therefore arrive in any order.
     */
    private void loadItemWithCallback(final Context context, final Level item, final LoadCallback callback) {
        loadIcon(context, item, new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                item.markIconLoaded();
                if (callback != null) callback.onIconLoaded();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        switch (item.getType()) {
            case SPOT_DIFF:
                loadImagesWithCallback(context, (SpotDiffPuzzle) item, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Same index lookup as lookupPictureRes, reading puzzleIcons instead.
     */
    public int lookupIconRes(final int id) {
        return GameConstants.puzzleIcons.get(GameConstants.puzzleIds.indexOf(id));
    }

    public int pictureResOf(final SpotDiffPuzzle item) {
        return lookupPictureRes(item.getPuzzleId());
    }

    public int overlayResOf(final SpotDiffPuzzle item) {
        return lookupOverlayRes(item.getPuzzleId());
    }

    public void displayIcon(final Context context, final Level item, final CustomTarget<Drawable> listener) {
        final String URL = iconUrl(item);
        if (!StringUtils.isEmpty(URL)) {
            displayDrawable(context, URL, buildIconOptions(), listener);
        } else if (listener != null) {
            listener.onLoadFailed(null);
        }
    }

    public void displayFirstImage(final Context context, final SpotDiffPuzzle item, final CustomTarget<Bitmap> listener) {
        final String URL = firstImageUrl(item);
        if (!StringUtils.isEmpty(URL)) {
            displayImage(context, URL, buildImageOptions(), listener);
        } else if (listener != null) {
            listener.onLoadFailed(null);
        }
    }

    public void displaySecondImage(final Context context, final SpotDiffPuzzle item, final CustomTarget<Bitmap> listener) {
        final String URL = secondImageUrl(item);
        if (!StringUtils.isEmpty(URL)) {
            displayImage(context, URL, buildImageOptions(), listener);
        } else if (listener != null) {
            listener.onLoadFailed(null);
        }
    }

    /**
     * Starts downloads for each available level that is not packed locally. With
     * DiskCacheStrategy.DATA in both option sets, the fetched source data goes to Glide's disk
     * cache for later display calls.
     */
    public void preloadAll(final Context context) {
        final List<Achievement> levels = LevelManager.getInstance().getAvailableLevels();
        // Returns before iterating when LevelManager gives back a null or empty list.
        if (CollectionUtils.isEmpty(levels)) return;
        for (final Achievement i : levels) {
            // Assumes every Achievement in the available list is a Level. Any other element throws
            // ClassCastException here.
            final Level item = (Level) i;
            if (item.isLocallyPacked()) continue;
            loadItemWithCallback(context, item, new LoadCallback() {
                @Override
                public void onSecondImageLoaded() {

                }

                @Override
                public void onFirstImageLoaded() {

                }

                @Override
                public void onIconLoaded() {

                }
            });
        }
    }

    @Override
    public void release() {
        // Adds no behaviour of its own and only delegates to BaseLoader.
        super.release();
    }

    /**
     * Each method fires once per part that finishes successfully. No method reports failure.
     */
    public interface LoadCallback {
        void onSecondImageLoaded();

        void onFirstImageLoaded();

        void onIconLoaded();
    }

    /**
     * Loads the icon and both images of a puzzle and reports once all three are ready.
     */
    public static class Request {
        private Context context;
        private SpotDiffPuzzle item;
        private SimpleCallback callback;

        private boolean iconLoaded;
        private boolean firstImageLoaded;
        private boolean secondImageLoaded;

        /**
         * Succeeds only after all three flags are set. The references are cleared only when a
         * callback was present, so a Request loaded with a null callback keeps its context and
         * item.
         */
        private void notifyIfComplete() {
            if (iconLoaded && firstImageLoaded && secondImageLoaded) {
                if (callback != null) {
                    callback.onSuccess();
                    context = null;
                    item = null;
                    callback = null;
                }
            }
        }

        /**
         * Returns early for a context BaseLoader rejects. Otherwise the three Glide clears are
         * posted to a background thread, so they run after this method returns.
         */
        private void clearGlideTargets(final Context context) {
            if (!BaseLoader.isValidContext(context)) return;
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The same target objects handed to loadItemImages are cleared, which cancels
                    // their pending requests.
                    Glide.with(context).clear(iconListener);
                    Glide.with(context).clear(firstImageListener);
                    Glide.with(context).clear(secondImageListener);
                }
            });
        }

        /**
         * Nulls the callback after reporting. A second failing part, or a later success, therefore
         * sends nothing more to the caller.
         */
        private void fail() {
            if (callback != null) {
                callback.onError(null);
            }
            context = null;
            item = null;
            callback = null;
        }

        /**
         * The three targets are fields, so one Request always reuses the same targets. Their
         * callbacks read the shared item and callback fields, which fail, clear or completion may
         * already have nulled.
         */
        private CustomTarget<Drawable> iconListener = new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                fail();
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                iconLoaded = true;
                // The null check covers events that arrive after fail or clear has dropped the
                // item. The flag is still set, but the puzzle is not marked.
                if (item != null) item.markIconLoaded();
                notifyIfComplete();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };

        private CustomTarget<Bitmap> firstImageListener = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                fail();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                firstImageLoaded = true;
                if (item != null) item.markFirstImageLoaded();
                notifyIfComplete();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };

        private CustomTarget<Bitmap> secondImageListener = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                fail();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                secondImageLoaded = true;
                if (item != null) item.markSecondImageLoaded();
                notifyIfComplete();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };

        /**
         * Drops the references as soon as the clears are posted. Any event already in flight then
         * finds a null callback and item and is not forwarded.
         */
        public void clear(final Context context) {
            clearGlideTargets(context);
            this.callback = null;
            this.item = null;
            this.context = null;
        }

        /**
         * The loaded flags are only ever set to true in this class. load does not reset them.
         */
        public void load(final Context context, final SpotDiffPuzzle item, final SimpleCallback callback) {
            this.context = context;
            this.item = item;
            this.callback = callback;

            // A context rejected by BaseLoader or a null item reports onError at once and starts
            // no Glide request.
            if (!BaseLoader.isValidContext(context) || this.item == null) {
                if (this.callback != null) {
                    this.callback.onError(null);
                }
                this.context = null;
                this.item = null;
                this.callback = null;
                return;
            }
            // Hands the three field targets to the outer loader, so their results flow back into
            // this Request's flags.
            ThumbnailLoader.getInstance().loadItemImages(this.context, this.item, iconListener, firstImageListener, secondImageListener);
        }
    }
}
