/*
 * Lays out the levels screen as a grid of level cells, each drawn and handled by the inner view
 * holder. The holder looks up its child views once in its constructor. updateState then resets
 * every overlay and rebuilds the cell from the level's type, lock, completion and special status,
 * as reported by the level manager and the store. Taps pass a click guard and play a sound, then
 * go to the base class's handling, except for a special level that is neither locked nor unlocked
 * yet, which the activity is asked to unlock. Locked and completed cells bounce their state icon,
 * then show a toast or a level dialog.
 */
package com.melsaro.v1.ui.views;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.game.level.Level;
import app.game.spotdiff.SpotDiffPuzzle;
import app.animation.BounceAnimator;
import app.ui.util.DisplayUtil;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.game.v1.A3LevelsActivity;
import com.melsaro.app3arabilib.views.activties.game.v1.LevelGridView;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v1.core.ThumbnailLoader;
import com.melsaro.v1.ui.LevelsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Locale;

public class LevelGridAdapter extends LevelGridView {

    @Override
    protected int getColumnCount() {
        return 3;
    }

    @Override
    protected int getLayoutId() { return R.layout.view_level; }

    public LevelGridAdapter(A3LevelsActivity activity, boolean allLevelsCompleted) {
        super(activity, allLevelsCompleted);
    }

    @Override
    protected LevelGridView.LevelViewHolder newViewHolder(View itemView) { return new LevelViewHolder(itemView); }

    /**
     * View holder for one cell; it reads the level from the inherited level field and the hosting
     * activity from levelsActivity, neither of which is assigned in this class.
     */
    public class LevelViewHolder extends LevelGridView.LevelViewHolder {

        private A3RoundedButton levelName;
        private A3RoundedButton progressButton;
        private RoundedImageView levelImage;
        private ImageView stateIcon;
        private RoundedImageView specialImage;
        private RoundedImageView specialDarkenImage;
        private A3RoundedButton specialIconBg;
        private ImageView specialIcon;

        public LevelViewHolder(View itemView) {
            super(itemView);

            levelName = (A3RoundedButton) this.itemView.findViewById(R.id.app_level_name);
            progressButton = (A3RoundedButton) this.itemView.findViewById(R.id.app_level_progress);
            levelImage = (RoundedImageView) this.itemView.findViewById(R.id.app_level_img);
            stateIcon = (ImageView) this.itemView.findViewById(R.id.app_level_state);
            specialImage = (RoundedImageView) this.itemView.findViewById(R.id.app_level_img_special);
            specialDarkenImage = (RoundedImageView) this.itemView.findViewById(R.id.app_level_img_special_darken);
            specialIconBg = (A3RoundedButton) this.itemView.findViewById(R.id.app_level_special_icon_bg);
            specialIcon = (ImageView) this.itemView.findViewById(R.id.app_level_special_icon);

            // Corner radius is a fifth of the cell size, and the two special images get a border a
            // fifth of that radius: a cell size of 200 gives a radius of 40 and a border of 8,
            // while the plain image has no border.
            float radius = DisplayUtil.getCellSize() / 5;
            levelImage.setCornerRadius(radius);
            levelImage.setBorderWidth(0f);

            specialImage.setCornerRadius(radius);
            specialImage.setBorderWidth(radius * 0.2f);

            specialDarkenImage.setCornerRadius(radius);
            specialDarkenImage.setBorderWidth(radius * 0.2f);
        }

        @Override
        protected void onLevelLocked() {
            BounceAnimator.startBounce(stateIcon);

            // The value getOrderOffset returns for this level picks the toast: 1 and 2 each have
            // their own string, and any other value, including 0 or a negative one, is formatted
            // into the general message.
            int remainingLevels = AppCore.getInstance().getGameManager().getLevelManager().getOrderOffset(level);

            if (remainingLevels == 1)
                levelsActivity.showToast(getResources().getString(R.string.app_levels_locked_level_message_one), Toast.LENGTH_LONG);
            else if (remainingLevels == 2)
                levelsActivity.showToast(getResources().getString(R.string.app_levels_locked_level_message_two), Toast.LENGTH_LONG);
            else
                levelsActivity.showToast(String.format(getResources().getString(R.string.app_levels_locked_level_message_more), remainingLevels), Toast.LENGTH_LONG);
        }

        @Override
        protected void onLevelCompleted() {
            // The dialog call needs the hosting activity to be a LevelsActivity; any other
            // A3LevelsActivity would make this cast throw a ClassCastException.
            BounceAnimator.startBounce(stateIcon);
            ((LevelsActivity) levelsActivity).showLevelDialog(level);
        }

        @Override
        protected void updateState() {
            // The local cast shadows the inherited level field so Level methods can be called
            // without repeated casts; the lock and completion checks further down pass the field
            // itself.
            Level level = (Level) this.level;
            int progress = 0;
            boolean showProgress = false;

            // Only spot-the-difference levels report progress; every other type keeps progress at
            // 0 and the percentage hidden.
            switch (level.getType()) {
                case SPOT_DIFF:
                    SpotDiffPuzzle puzzle = (SpotDiffPuzzle) level;
                    int found = puzzle.foundCount();
                    showProgress = found > 0;
                    // Progress is a truncated percentage: 3 of 7 differences found gives 3 / 7.0 =
                    // 0.428..., times 100 is 42.857..., cast to 42. With 0 differences and 0
                    // found, the float division yields NaN, which the int cast turns into 0.
                    progress = (int) ((found / (float)puzzle.diffCount()) * 100);
                    break;
            }

            // Every overlay is hidden first so each state branch below only has to show what
            // applies; otherwise views made visible by an earlier call in another state would stay
            // on screen. The darken overlay uses GONE rather than INVISIBLE, so it also stops
            // taking layout space.
            stateIcon.setVisibility(View.INVISIBLE);
            progressButton.setVisibility(View.INVISIBLE);
            levelImage.setVisibility(View.INVISIBLE);
            specialImage.setVisibility(View.INVISIBLE);
            specialDarkenImage.setVisibility(View.GONE);
            specialIconBg.setVisibility(View.INVISIBLE);
            specialIcon.setVisibility(View.INVISIBLE);

            // Context.getDrawable exists only from API 21, so older devices fall back to the
            // Resources method; the same split repeats for every drawable set below. The
            // placeholder stays in both images until the real picture replaces it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                levelImage.setImageDrawable(getContext().getDrawable(R.drawable.icon_placeholder));
                specialImage.setImageDrawable(getContext().getDrawable(R.drawable.icon_placeholder));
            }
            else {
                levelImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_placeholder));
                specialImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_placeholder));
            }

            levelName.setTypeface(FontManager.getInstance().getNumberFont(levelsActivity));
            // The shown number is the zero-based order plus one, so order 0 reads as level 1;
            // Locale.ENGLISH keeps Western digits whatever the device locale, and the same holds
            // for the percentage below.
            levelName.setText(String.format(Locale.ENGLISH, levelsActivity.getResources().getString(R.string.app_level_view_name), this.level.getOrder() + 1));

            progressButton.setTypeface(FontManager.getInstance().getNumberFont(levelsActivity));
            progressButton.setText(String.format(Locale.ENGLISH, levelsActivity.getResources().getString(R.string.app_level_view_progress_percent), progress));

            // Special levels draw into the bordered special image and plain ones into levelImage;
            // only the chosen view becomes visible, and the other stays hidden from the reset.
            RoundedImageView image = levelImage;
            if (level.isSpecial())
                image = specialImage;

            image.setVisibility(View.VISIBLE);

            // Locally packed levels take their drawable id from getIconRes, so that value must
            // be a drawable resource id for them.
            if (level.isLocallyPacked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    image.setImageDrawable(getContext().getDrawable(level.getIconRes()));
                else
                    image.setImageDrawable(getContext().getResources().getDrawable(level.getIconRes()));
            }
            else if (AppCore.getInstance().getGameManager().getLevelManager().isLocked(level)) {
                // A locked level that is not locally packed shows the lock picture instead of
                // loading a thumbnail.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    image.setImageDrawable(getContext().getDrawable(R.drawable.icon_locked));
                else
                    image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_locked));
            }
            else {
                // Thumbnail is loaded asynchronously into the chosen image view
                final RoundedImageView targetImage = image;
                // The image variable is assigned twice above, so it cannot be captured by the
                // anonymous target, and the final copy is captured instead. The placeholder stays
                // until onResourceReady delivers the drawable, and onLoadCleared leaves whatever
                // is shown in place.
                ThumbnailLoader.getInstance().displayIcon(levelsActivity, level, new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        targetImage.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }


            // Lock takes precedence over completion: a locked level is dimmed to 30% alpha and
            // gets the lock icon, and a special one also shows its special badge dimmed the same
            // way.
            if (AppCore.getInstance().getGameManager().getLevelManager().isLocked(this.level)) {
                image.setAlpha(0.3f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    stateIcon.setImageDrawable(getContext().getDrawable(R.drawable.app_lock));
                else
                    stateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_lock));
                stateIcon.setVisibility(View.VISIBLE);

                if (level.isSpecial()) {
                    specialIconBg.setVisibility(View.VISIBLE);
                    specialIcon.setVisibility(View.VISIBLE);
                    specialIconBg.setAlpha(0.3f);
                    specialIcon.setAlpha(0.3f);
                }
            }
            else if (AppCore.getInstance().getGameManager().getLevelManager().isCompleted(this.level)) {
                // Completed levels are shown at full opacity with the completed icon and never
                // show the percentage, even when progress is partial.
                image.setAlpha(1f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    stateIcon.setImageDrawable(getContext().getDrawable(R.drawable.app_completed));
                else
                    stateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_completed));
                stateIcon.setVisibility(View.VISIBLE);

                if (level.isSpecial()) {
                    specialIconBg.setVisibility(View.VISIBLE);
                    specialIcon.setVisibility(View.VISIBLE);
                    specialIconBg.setAlpha(1f);
                    specialIcon.setAlpha(1f);
                }
            }
            else {
                // Remaining case, neither locked nor completed: a special level shows the
                // percentage only once it is unlocked and at least one difference has been found.
                if (level.isSpecial()) {
                    if (level.isSpecialUnlocked()) {
                        image.setAlpha(1f);
                        if (showProgress)
                            progressButton.setVisibility(View.VISIBLE);
                        specialIconBg.setVisibility(View.VISIBLE);
                        specialIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        image.setAlpha(1f);
                        // For a special level not yet unlocked, the darken overlay and the ad icon
                        // appear only when the store does not report ad-free; otherwise the plain
                        // picture shows with just the special badge.
                        if (!AppCore.getInstance().getStore().isAdFree()) {
                            specialDarkenImage.setVisibility(View.VISIBLE);
                            stateIcon.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                stateIcon.setImageDrawable(getContext().getDrawable(R.drawable.app_special_level_ad));
                            else
                                stateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_special_level_ad));
                        }
                        specialIconBg.setVisibility(View.VISIBLE);
                        specialIcon.setVisibility(View.VISIBLE);
                    }

                    // Every special level in this branch ends with its badge visible at full
                    // opacity, undoing the 0.3 alpha a locked state may have set in an earlier
                    // call.
                    specialIconBg.setVisibility(View.VISIBLE);
                    specialIcon.setVisibility(View.VISIBLE);
                    specialIconBg.setAlpha(1f);
                    specialIcon.setAlpha(1f);
                }
                else {
                    // Plain levels also restore the name's alpha; the special branch never touches
                    // levelName.
                    image.setAlpha(1f);
                    levelName.setAlpha(1f);

                    if (showProgress)
                        progressButton.setVisibility(View.VISIBLE);
                }
            }
        }

        // Special level that has not been unlocked yet
        protected void openLevel() {
            ((LevelsActivity) levelsActivity).unlockSpecialLevel(level.getOrder());
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while the layout helper refuses clicks, and in that case no sound
            // plays.
            if (!layoutHelper.canClick())
                return;

            SoundManager.getInstance().playButtonTap();

            Level lev = (Level) level;

            // Normal click handling covers locked levels, plain levels and special levels already
            // unlocked; only a special level that is not locked but not yet special-unlocked goes
            // to openLevel, which asks the activity to unlock it by order.
            if (AppCore.getInstance().getGameManager().getLevelManager().isLocked(lev) || !lev.isSpecial() || lev.isSpecialUnlocked())
                super.onClick(v);
            else
                openLevel();
        }

    }

}
