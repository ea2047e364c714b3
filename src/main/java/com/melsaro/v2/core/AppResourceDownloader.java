/*
 * Fetches the remote pictures of spot-the-difference levels through Glide and answers puzzle size
 * and rotation lookups from parallel lists in GameConstants. Each puzzle id maps to two picture
 * URLs, and every network load goes through the inherited loadResource with one shared set of
 * request options. Loads start on two paths. loadLevelAssets reports per-asset progress to a
 * LoadCallback and is used by preloadAllLevels. LevelLoadRequest passes its own three targets
 * through loadLevelImages and reports only once: success when the icon and both pictures are
 * ready, or an error on the first failure. Both paths set ready flags on the GameLevel as assets
 * arrive.
 */
package com.melsaro.v2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.ui.util.Size;
import com.melsaro.app3arabilib.games.v2.game.BaseResourceDownloader;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.StringUtils;
import app.util.ThreadUtils;
import app.callbacks.SimpleCallback;
import app.game.levels.LevelManager;

import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.GameConstants;
import com.melsaro.v2.model.entities.GameLevel;

import java.util.List;
import java.util.Locale;

public class AppResourceDownloader extends BaseResourceDownloader {
    /**
     * Null until getRequestOptions first builds it, then reused for every load.
     */
    private com.bumptech.glide.request.RequestOptions requestOptions;

    /**
     * Width 1080 and height 864 in pixels, applied to every picture through override.
     */
    private final Size<Integer> imageSize = new Size<>(1080, 864);

    private static AppResourceDownloader instance = new AppResourceDownloader();

    private AppResourceDownloader() {}

    public static AppResourceDownloader getInstance() {
        return instance;
    }

    /**
     * Builds the options once. They center crop into the override size, show a placeholder while
     * loading, and keep the fetched source data on disk (DiskCacheStrategy.DATA) rather than the
     * resized result, so one download can serve later loads.
     */
    private com.bumptech.glide.request.RequestOptions getRequestOptions() {
        if (requestOptions == null) {
            requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .override(imageSize.getWidth(), imageSize.getHeight());
        }
        return requestOptions;
    }

    /**
     * Finds the puzzle's position in GameConstants.PUZZLE_IDS and reads the same position of
     * PUZZLE_WIDTHS, so the two lists must stay aligned index by index. A negative or unlisted
     * puzzle id gives -1. For example, with PUZZLE_IDS [7, 12] and puzzle id 12, idx is 1 and the
     * result is PUZZLE_WIDTHS.get(1).
     */
    private int lookupPuzzleWidth(GameLevel level) {
        int puzzleId = level.getPuzzleId();
        if (puzzleId < 0) return -1;
        int idx = GameConstants.PUZZLE_IDS.indexOf(puzzleId);
        if (idx < 0) return -1;
        return GameConstants.PUZZLE_WIDTHS.get(idx);
    }

    private int lookupPuzzleHeight(GameLevel level) {
        int puzzleId = level.getPuzzleId();
        if (puzzleId < 0) return -1;
        int idx = GameConstants.PUZZLE_IDS.indexOf(puzzleId);
        if (idx < 0) return -1;
        return GameConstants.PUZZLE_HEIGHTS.get(idx);
    }

    /**
     * Puts the puzzle id into a fixed .jpg pattern ending in _0, so id 42 gives img_42_0.jpg.
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale. A negative id gives null,
     * which the loaders treat as an invalid URL.
     */
    private String getImage1Url(GameLevel level) {
        int puzzleId = level.getPuzzleId();
        if (puzzleId < 0) {
            return null;
        }
        return String.format(Locale.ENGLISH, "https://cdn.example/sdv1/v2/img_%d_0.jpg", puzzleId);
    }

    /**
     * The second picture uses a .png pattern ending in _1, so id 42 gives img_42_1.png.
     */
    private String getImage2Url(GameLevel level) {
        int puzzleId = level.getPuzzleId();
        if (puzzleId < 0) {
            return null;
        }
        return String.format(Locale.ENGLISH, "https://cdn.example/sdv1/v2/img_%d_1.png", puzzleId);
    }

    /**
     * Loads nothing. A non-null listener is told at once, with a null resource and transition,
     * that the icon is ready, so icon readiness does not wait on the network.
     */
    private void loadIconImage(final Context context,
                               final GameLevel level,
                               final com.bumptech.glide.request.target.CustomTarget<Drawable> resourceReadyListener) {
        if (resourceReadyListener != null) {
            resourceReadyListener.onResourceReady(null, null);
        }
    }

    /**
     * On a missing URL the listener gets onLoadFailed(null) as a failure, so a LevelLoadRequest
     * still learns that the load ended.
     */
    private void loadImage1Silently(final Context context,
                                   final GameLevel level,
                                   final com.bumptech.glide.request.target.CustomTarget<Bitmap> resourceReadyListener) {
        // The URL is null only for a negative puzzle id. Otherwise the load goes to loadResource
        // with the shared options, and the listener receives Glide's outcome.
        String url = getImage1Url(level);
        if (!StringUtils.isEmpty(url)) {
            loadResource(context, url, getRequestOptions(), resourceReadyListener);
        } else {
            if (resourceReadyListener != null) {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage1Silently: invalid resource url for levelId=[%d]", level.getOrder());
                resourceReadyListener.onLoadFailed(null);
            } else {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage1Silently: invalid resource url for levelId=[%d]", level.getOrder());
            }
        }
    }

    /**
     * Mirrors loadImage1Silently for the second picture. A listener gets onLoadFailed(null) for a
     * missing URL; without a listener only the warning is logged.
     */
    private void loadImage2Silently(final Context context,
                                   final GameLevel level,
                                   final com.bumptech.glide.request.target.CustomTarget<Bitmap> resourceReadyListener) {
        String url = getImage2Url(level);
        if (!StringUtils.isEmpty(url)) {
            loadResource(context, url, getRequestOptions(), resourceReadyListener);
        } else {
            if (resourceReadyListener != null) {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage2Silently: invalid resource url for levelId=[%d]", level.getOrder());
                resourceReadyListener.onLoadFailed(null);
            } else {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage2Silently: invalid resource url for levelId=[%d]", level.getOrder());
            }
        }
    }


    /**
     * Starts both picture loads without waiting for either, so they can complete in any order. The
     * targets override only onResourceReady and onLoadCleared, which leaves CustomTarget's empty
     * onLoadFailed in place: a failed load sets no flag and the callback hears nothing.
     */
    private void loadSpotDiffImages(final Context context, final GameLevel level, final LoadCallback callback) {
        loadImage1Silently(context, level, new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource,
                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                // The level is marked before the callback runs, so a callback that checks the
                // level already sees picture one as ready.
                level.setImg1ResReady();
                if (callback != null) {
                    callback.onImage1Loaded();
                }
            }
        });
        loadImage2Silently(context, level, new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource,
                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                level.setImg2ResReady();
                if (callback != null) {
                    callback.onImage2Loaded();
                }
            }
        });
    }

    /**
     * loadIconImage answers synchronously, so the icon flag is set and onIconLoaded fires before
     * any picture load starts.
     */
    private void loadLevelAssets(final Context context,
                                 final GameLevel level,
                                 final LoadCallback callback) {
        loadIconImage(context, level, new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Drawable resource,
                          com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                level.setIconResReady();
                if (callback != null) {
                    callback.onIconLoaded();
                }
            }
        });
        // Only SPOT_DIFF levels have remote pictures; any other puzzle type gets the icon alone.
        switch (level.getPuzzleType()) {
            case SPOT_DIFF:
                loadSpotDiffImages(context, level, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Like loadLevelAssets, but with the caller's listeners, so failures reach them through onLoadFailed().
     */
    private void loadLevelImages(final Context context,
                                 final GameLevel level,
                                 final com.bumptech.glide.request.target.CustomTarget<Drawable> iconResourceReadyListener,
                                 final com.bumptech.glide.request.target.CustomTarget<Bitmap> img1ResourceReadyListener,
                                 final com.bumptech.glide.request.target.CustomTarget<Bitmap> img2ResourceReadyListener) {
        // For non-SPOT_DIFF levels only the icon listener is called; the two picture listeners
        // receive nothing.
        loadIconImage(context, level, iconResourceReadyListener);
        switch (level.getPuzzleType()) {
            case SPOT_DIFF:
                loadImage1Silently(context, level, img1ResourceReadyListener);
                loadImage2Silently(context, level, img2ResourceReadyListener);
                break;
            default:
                break;
        }
    }

    /**
     * Tracks one level's icon and two pictures and reports to a SimpleCallback at most once per
     * start: onSuccess when all three are ready, or onError(null) on the first failure. After
     * either report, after release and after a rejected start, the context, level and callback are
     * dropped, so a late Glide callback finds them null and reports nothing.
     */
    public static class LevelLoadRequest {
        private SimpleCallback callback;
        private GameLevel level;
        private Context context;

        private boolean iconReady;
        private boolean image1Ready;
        private boolean image2Ready;

        /**
         * The targets live as long as the request, so the same objects passed to Glide in start
         * can be cleared later in clearGlideLoads.
         */
        private com.bumptech.glide.request.target.CustomTarget<Drawable> iconListener = new com.bumptech.glide.request.target.CustomTarget<Drawable>() {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                LevelLoadRequest.this.onLoadFailed();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Drawable resource,
                          com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                iconReady = true;
                // level is null once the request has finished or been released, so a late delivery
                // only sets the flag.
                if (level != null) level.setIconResReady();
                notifyIfAllReady();
            }
        };

        private com.bumptech.glide.request.target.CustomTarget<Bitmap> image1Listener = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                LevelLoadRequest.this.onLoadFailed();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource,
                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                image1Ready = true;
                if (level != null) level.setImg1ResReady();
                notifyIfAllReady();
            }
        };

        private com.bumptech.glide.request.target.CustomTarget<Bitmap> image2Listener = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                LevelLoadRequest.this.onLoadFailed();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource,
                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                image2Ready = true;
                if (level != null) level.setImg2ResReady();
                notifyIfAllReady();
            }
        };

        /**
         * onSuccess is called only while a callback is still held. Dropping it afterwards means a
         * later failure cannot follow success with onError.
         */
        private void notifyIfAllReady() {
            if (iconReady && image1Ready && image2Ready) {
                if (callback != null) {
                    callback.onSuccess();
                    context = null;
                    level = null;
                    callback = null;
                }
            }
        }

        /**
         * Glide requires clear to run on the main thread, so the work is posted there. It is
         * skipped when BaseResourceDownloader.isContextValid rejects the context. Only the two
         * picture targets are cleared.
         */
        private void clearGlideLoads(final Context context) {
            if (!BaseResourceDownloader.isContextValid(context)) return;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(context).clear(image1Listener);
                    com.bumptech.glide.Glide.with(context).clear(image2Listener);
                }
            });
        }

        /**
         * The error is reported only if no report has happened yet, and the references are then
         * dropped, so a second failure stays silent.
         */
        private void onLoadFailed() {
            if (callback != null) {
                callback.onError(null);
            }
            context = null;
            level = null;
            callback = null;
        }

        /**
         * Takes the context as a parameter because the stored one may already be null after a
         * report. Clearing the references afterwards keeps any later delivery from reaching the
         * caller.
         */
        public void release(Context context) {
            clearGlideLoads(context);
            callback = null;
            level = null;
            this.context = null;
        }

        /**
         * The arguments are stored before they are checked because the listeners read level and
         * callback from the fields. With an invalid context or a null level the error is reported
         * at once and nothing is loaded.
         */
        public void start(final Context context,
                          final GameLevel level,
                          final SimpleCallback callback) {
            this.context = context;
            this.level = level;
            this.callback = callback;
            if (BaseResourceDownloader.isContextValid(context) && this.level != null) {
                AppResourceDownloader.getInstance().loadLevelImages(this.context, this.level, iconListener, image1Listener, image2Listener);
            } else {
                if (this.callback != null) {
                    this.callback.onError(null);
                }
                this.context = null;
                this.level = null;
                this.callback = null;
            }
        }
    }

    /**
     * Per-asset progress for loadLevelAssets. Each method runs after the matching ready flag is
     * set on the level, and nothing is called on failure.
     */
    public interface LoadCallback {
        void onImage2Loaded();
        void onImage1Loaded();
        void onIconLoaded();
    }

    public int getPuzzleWidth(GameLevel level) {
        return lookupPuzzleWidth(level);
    }

    public int getPuzzleHeight(GameLevel level) {
        return lookupPuzzleHeight(level);
    }

    /**
     * Uses the same aligned-list lookup as lookupPuzzleWidth, against PUZZLE_ROTATIONS, with -1
     * for a negative or unlisted id.
     */
    public int getPuzzleRotation(GameLevel level) {
        int puzzleId = level.getPuzzleId();
        if (puzzleId < 0) return -1;
        int idx = GameConstants.PUZZLE_IDS.indexOf(puzzleId);
        if (idx < 0) return -1;
        return GameConstants.PUZZLE_ROTATIONS.get(idx);
    }

    /**
     * The drawable of a locally packed puzzle from the given list (icons or first or second
     * pictures, in the order of GameConstants.PUZZLE_IDS); -1 for a puzzle not packed.
     */
    public int getPuzzleResId(GameLevel level, List<Integer> resIds) {
        // There is no separate negative-id check; an id missing from PUZZLE_IDS makes indexOf
        // return -1. resIds is read at the same index, so it must be aligned with PUZZLE_IDS.
        int idx = GameConstants.PUZZLE_IDS.indexOf(level.getPuzzleId());
        if (idx < 0) return -1;
        return resIds.get(idx);
    }

    /**
     * Does the same as loadImage1Silently apart from the warning's tag: the listener gets Glide's
     * result, or onLoadFailed(null) for a negative puzzle id.
     */
    public void loadImage1(final Context context, final GameLevel level, com.bumptech.glide.request.target.CustomTarget<Bitmap> resourceReadyListener) {
        String url = getImage1Url(level);
        if (!StringUtils.isEmpty(url)) {
            loadResource(context, url, getRequestOptions(), resourceReadyListener);
        } else {
            if (resourceReadyListener != null) {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage1: invalid resource url for levelId=[%d]", level.getOrder());
                resourceReadyListener.onLoadFailed(null);
            } else {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage1: invalid resource url for levelId=[%d]", level.getOrder());
            }
        }
    }

    public void loadImage2(final Context context, final GameLevel level, com.bumptech.glide.request.target.CustomTarget<Bitmap> resourceReadyListener) {
        String url = getImage2Url(level);
        if (!StringUtils.isEmpty(url)) {
            loadResource(context, url, getRequestOptions(), resourceReadyListener);
        } else {
            if (resourceReadyListener != null) {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage2: invalid resource url for levelId=[%d]", level.getOrder());
                resourceReadyListener.onLoadFailed(null);
            } else {
                Logger.warn("AppResourceDownloader.loadSpotDiffLevelImage2: invalid resource url for levelId=[%d]", level.getOrder());
            }
        }
    }

    /**
     * Levels that are locally packed are skipped. Every other level starts its loads with a
     * callback that ignores progress, so the lasting effects are Glide's disk cache and the ready
     * flags on each GameLevel. Every entity from LevelManager is cast to GameLevel, so the list
     * must hold only that type, and all loads are started without waiting.
     */
    public void preloadAllLevels(final Context context) {
        List<A3GameLevelEntity> levels = LevelManager.getInstance().getLevels();
        if (CollectionUtils.isEmpty(levels)) return;
        for (A3GameLevelEntity l : levels) {
            GameLevel gl = ((GameLevel) l);
            if (gl.isLocallyPacked()) continue;
            loadLevelAssets(context, gl, new LoadCallback() {
                @Override
                public void onIconLoaded() {
                }

                @Override
                public void onImage1Loaded() {
                }

                @Override
                public void onImage2Loaded() {
                }
            });
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

}
