/*
 * Builds a three-column grid of level cells for a levels screen, binding each cell through the
 * inner LevelView holder. LevelView looks up its child views once in its constructor. updateViews
 * hides every overlay, then turns on only what the level's state needs: locked, won, a special
 * level not yet unlocked, or in progress. The profile manager from AppCore is asked, per call,
 * whether a level is locked or won, so the cell reflects that shared state at bind time. Taps go
 * through onClick, which sends unlocked special levels not yet opened to the activity's
 * playSpecialLevel and leaves all other taps to the base class.
 */
package com.melsaro.v2.ui.views;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.util.Logger;
import app.animation.BounceAnimator;
import app.ui.util.DisplayUtil;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.game.v2.A3LevelsActivity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.ui.LevelsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Locale;

/**
 * The base class has the same simple name, so it is written fully qualified; a bare LevelsGridView
 * here would refer to this class itself.
 */
public class LevelsGridView extends com.melsaro.app3arabilib.views.activties.game.v2.LevelsGridView {
    public LevelsGridView(A3LevelsActivity activity, boolean allCompleted) {
        super(activity, allCompleted);
    }

    @Override
    protected LevelViewHolder createViewHolder(View itemView) {
        // LevelView is a non-static inner class, so this call binds it to this grid instance,
        // which is what gives it access to the enclosing activity.
        return (new LevelView(itemView));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.view_level;
    }

    @Override
    protected int getColumnCount() {
        // Each row holds three level cells.
        return 3;
    }

    /**
     * Holds one cell's widgets and maps the bound level's state onto their visibility, images and
     * alpha.
     */
    public class LevelView extends com.melsaro.app3arabilib.views.activties.game.v2.LevelsGridView.LevelViewHolder {

        /**
         * Looked up once in the constructor and reused on every updateViews call for this cell.
         */
        private A3RoundedButton nameButton;
        private A3RoundedButton progressButton;
        private RoundedImageView levelImage;
        private ImageView stateIcon;
        /**
         * Special levels draw their icon here instead of in levelImage; the darken overlay is
         * shown only for special levels not yet unlocked when the store is not ad-free.
         */
        private RoundedImageView specialImage;
        private RoundedImageView specialImageDarken;
        private A3RoundedButton specialIconBg;
        private ImageView specialIcon;
        /**
         * The medal widgets appear only for won levels, and only for the medals actually earned.
         */
        private A3RoundedButton medalsBg;
        private View medalsHolder;
        private ImageView noMissesIcon;
        private ImageView noHintsIcon;

        public LevelView(View parent) {
            super(parent);

            // Each cast throws ClassCastException if the layout changes a widget's type, and a
            // missing id leaves the field null so later calls throw.
            nameButton = (A3RoundedButton) parent.findViewById(R.id.app_level_name);
            progressButton = (A3RoundedButton) parent.findViewById(R.id.app_level_progress);
            levelImage = (RoundedImageView) parent.findViewById(R.id.app_level_img);
            stateIcon = (ImageView) parent.findViewById(R.id.app_level_state);
            specialImage = (RoundedImageView) parent.findViewById(R.id.app_level_img_special);
            specialImageDarken = (RoundedImageView) parent.findViewById(R.id.app_level_img_special_darken);
            specialIconBg = (A3RoundedButton) parent.findViewById(R.id.app_level_special_icon_bg);
            specialIcon = (ImageView) parent.findViewById(R.id.app_level_special_icon);
            medalsBg = (A3RoundedButton) parent.findViewById(R.id.app_level_medals_bg);
            medalsHolder = parent.findViewById(R.id.app_level_medals_holder);
            noMissesIcon = (ImageView) parent.findViewById(R.id.app_level_medals_no_misses_icon);
            noHintsIcon = (ImageView) parent.findViewById(R.id.app_level_medals_no_hints_icon);

            // Corner radius is a fifth of the cell size; for example, a cell size of 100 gives
            // radius 20 and a special-image border of 4.
            float radius = DisplayUtil.getCellSize() / 5;
            levelImage.setCornerRadius(radius);
            // The plain level image has no border, while both special images get a border of 20%
            // of the radius.
            levelImage.setBorderWidth(0.0f);

            specialImage.setCornerRadius(radius);
            specialImage.setBorderWidth(radius * 0.2f);
            specialImageDarken.setCornerRadius(radius);
            specialImageDarken.setBorderWidth(radius * 0.2f);
        }

        @Override
        protected void onLevelLocked() {
            // The lock icon bounces as feedback before the toast explains how far away the level
            // is.
            BounceAnimator.startBounce(stateIcon);

            // The offset picks the message: 1 and 2 use fixed strings, and any other value,
            // including 0, is formatted into the third string, so 5 yields that string with 5
            // filled in. This format call uses the device's default locale.
            int levelsToUnlock = AppCore.getInstance().getGameManager().getProfileManager().getOrderOffset(level);
            switch (levelsToUnlock) {
                case 1:
                    activity.showToast(getResources().getString(R.string.app_levels_locked_level_message_one), Toast.LENGTH_LONG);
                    break;
                case 2:
                    activity.showToast(getResources().getString(R.string.app_levels_locked_level_message_two), Toast.LENGTH_LONG);
                    break;
                default:
                    activity.showToast(String.format(getResources().getString(R.string.app_levels_locked_level_message_more), levelsToUnlock), Toast.LENGTH_LONG);
                    break;
            }
        }

        @Override
        protected void onLevelCompleted() {
            // The cast assumes the grid was built with a LevelsActivity; any other
            // A3LevelsActivity throws ClassCastException here.
            BounceAnimator.startBounce(stateIcon);
            ((LevelsActivity) activity).showResetLevelDialog(level);
        }

        @Override
        protected void updateViews() {
            // Every level bound to this grid must be a GameLevel, or this cast throws.
            GameLevel gameLevel = (GameLevel) level;

            int completedPercent = 0;
            boolean showProgress = false;

            // Only SPOT_DIFF levels compute progress; other puzzle types keep 0% and never show
            // the progress label.
            switch (gameLevel.getPuzzleType()) {
                case SPOT_DIFF: {
                    int foundDiffCount = gameLevel.getFoundDiffCount();
                    // Float division before scaling, then truncation: 3 of 7 found gives 42.857
                    // and becomes 42. With a diff count of 0, 0/0 is NaN and casts to 0.
                    completedPercent = (int) ((float) foundDiffCount / gameLevel.getDiffCount() * 100);
                    if (foundDiffCount > 0)
                        showProgress = true;
                    break;
                }
            }

            // Everything is hidden first, so each branch below only turns on what applies and a
            // rebind cannot keep icons from an earlier state. INVISIBLE keeps layout space, while
            // GONE removes it.
            stateIcon.setVisibility(View.INVISIBLE);
            progressButton.setVisibility(View.INVISIBLE);
            levelImage.setVisibility(View.INVISIBLE);
            specialImage.setVisibility(View.INVISIBLE);
            specialImageDarken.setVisibility(View.GONE);
            specialIconBg.setVisibility(View.INVISIBLE);
            specialIcon.setVisibility(View.INVISIBLE);
            medalsBg.setVisibility(View.GONE);
            medalsHolder.setVisibility(View.GONE);
            noMissesIcon.setVisibility(View.GONE);
            noHintsIcon.setVisibility(View.GONE);

            // Context.getDrawable(int) exists from API 21 on; older devices use
            // Resources.getDrawable. Both images get the placeholder, so a level with no valid
            // icon still shows something.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                levelImage.setImageDrawable(getContext().getDrawable(R.drawable.icon_placeholder));
                specialImage.setImageDrawable(getContext().getDrawable(R.drawable.icon_placeholder));
            } else {
                levelImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_placeholder));
                specialImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_placeholder));
            }

            nameButton.setTypeface(FontManager.getInstance().getNumberFont(activity));
            // Locale.ENGLISH keeps Western digits in the level number and percent whatever the
            // device language.
            nameButton.setText(String.format(Locale.ENGLISH, activity.getResources().getString(R.string.app_level_view_name), level.getOrder()));
            progressButton.setTypeface(FontManager.getInstance().getNumberFont(activity));
            progressButton.setText(String.format(Locale.ENGLISH, activity.getResources().getString(R.string.app_level_view_progress_percent), completedPercent));

            // Only one of the two images is shown: specialImage for special levels, levelImage
            // otherwise.
            RoundedImageView targetLevelImage = levelImage;
            if (gameLevel.isSpecial())
                targetLevelImage = specialImage;
            targetLevelImage.setVisibility(View.VISIBLE);
            // Locally packed levels always show their own icon, even when locked; other locked
            // levels show the lock icon instead. A resId of 0 or less only logs a warning and
            // keeps the placeholder.
            if (gameLevel.isLocallyPacked()) {
                int resId = gameLevel.getIconResId();
                if (resId > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        targetLevelImage.setImageDrawable(getContext().getDrawable(resId));
                    else
                        targetLevelImage.setImageDrawable(getContext().getResources().getDrawable(resId));
                } else
                    Logger.warn("LevelsGridView.LevelView.setupViews: invalid iconResId=[%d] for levelId=[%d]", resId, gameLevel.getOrder());
            } else if (AppCore.getInstance().getGameManager().getProfileManager().isLocked(gameLevel)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    targetLevelImage.setImageDrawable(getContext().getDrawable(R.drawable.icon_locked));
                else
                    targetLevelImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_locked));
            } else {
                int resId = gameLevel.getIconResId();
                if (resId > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        targetLevelImage.setImageDrawable(getContext().getDrawable(resId));
                    else
                        targetLevelImage.setImageDrawable(getContext().getResources().getDrawable(resId));
                } else
                    Logger.warn("LevelsGridView.LevelView.setupViews: invalid iconResId=[%d] for levelId=[%d]", resId, gameLevel.getOrder());
            }

            // Checked in order locked, then won, then neither. Each branch sets the image alpha
            // explicitly, because an earlier bind may have left it at 0.3.
            if (AppCore.getInstance().getGameManager().getProfileManager().isLocked(level)) {
                // Locked levels are dimmed to 30% opacity, along with their special badge below.
                targetLevelImage.setAlpha(0.3f);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    stateIcon.setImageDrawable(getContext().getDrawable(R.drawable.app_lock));
                else
                    stateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_lock));
                stateIcon.setVisibility(View.VISIBLE);

                if (gameLevel.isSpecial()) {
                    specialIconBg.setVisibility(View.VISIBLE);
                    specialIcon.setVisibility(View.VISIBLE);
                    specialIconBg.setAlpha(0.3f);
                    specialIcon.setAlpha(0.3f);
                }
            } else if (AppCore.getInstance().getGameManager().getProfileManager().isLevelWon(level)) {
                targetLevelImage.setAlpha(1.0f);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    stateIcon.setImageDrawable(getContext().getDrawable(R.drawable.app_completed));
                else
                    stateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_completed));
                stateIcon.setVisibility(View.VISIBLE);

                if (gameLevel.isSpecial()) {
                    specialIconBg.setVisibility(View.VISIBLE);
                    specialIcon.setVisibility(View.VISIBLE);
                    specialIconBg.setAlpha(1.0f);
                    specialIcon.setAlpha(1.0f);
                }

                // A won level earns a medal for each of no misses and no hints; the shared
                // background appears if at least one was earned.
                boolean hasBeatenWithNoMisses = !gameLevel.hasMisses();
                boolean hasBeatenWithNoHints = !gameLevel.hasHints();

                if (hasBeatenWithNoMisses || hasBeatenWithNoHints) {
                    medalsBg.setVisibility(View.VISIBLE);
                    medalsHolder.setVisibility(View.VISIBLE);
                }

                if (hasBeatenWithNoHints)
                    noHintsIcon.setVisibility(View.VISIBLE);
                if (hasBeatenWithNoMisses)
                    noMissesIcon.setVisibility(View.VISIBLE);
            } else {
                // Reached for levels neither locked nor won.
                if (gameLevel.isSpecial()) {
                    // An unlocked special level shows progress once at least one difference was
                    // found.
                    if (gameLevel.isSpecialUnlocked()) {
                        targetLevelImage.setAlpha(1.0f);
                        if (showProgress)
                            progressButton.setVisibility(View.VISIBLE);
                        specialIconBg.setVisibility(View.VISIBLE);
                        specialIcon.setVisibility(View.VISIBLE);
                    } else {
                        // A special level not yet unlocked gets the darkened overlay and ad badge
                        // only when the store is not ad-free; otherwise it looks like a normal
                        // special cell.
                        targetLevelImage.setAlpha(1.0f);

                        if (!AppCore.getInstance().getStore().isAdFree()) {
                            specialImageDarken.setVisibility(View.VISIBLE);
                            stateIcon.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                stateIcon.setImageDrawable(getContext().getDrawable(R.drawable.app_special_level_ad));
                            else
                                stateIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_special_level_ad));
                        }

                        specialIconBg.setVisibility(View.VISIBLE);
                        specialIcon.setVisibility(View.VISIBLE);
                    }
                    // Both special sub-branches end with the badge fully visible at full opacity.
                    specialIconBg.setVisibility(View.VISIBLE);
                    specialIcon.setVisibility(View.VISIBLE);
                    specialIconBg.setAlpha(1.0f);
                    specialIcon.setAlpha(1.0f);
                } else {
                    // Ordinary in-progress levels show the progress label once at least one
                    // difference was found.
                    targetLevelImage.setAlpha(1.0f);
                    nameButton.setAlpha(1.0f);
                    if (showProgress)
                        progressButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Hands the level's order number, not the level object, to the activity's special-level
         * flow.
         */
        protected void openLevel() {
            ((LevelsActivity) activity).playSpecialLevel(level.getOrder());
        }

        @Override
        public void onClick(View v) {
            // When canClick() is false the tap is ignored entirely, with no sound.
            if (!helper.canClick())
                return;

            SoundManager.getInstance().playButtonTap();

            // A level that is locked is excluded from the special request, as is one already
            // opened, even when both are special.
            GameLevel gameLevel = (GameLevel) level;
            // Unlocked special levels that are not yet opened go through the special level request
            if (!AppCore.getInstance().getGameManager().getProfileManager().isLocked(gameLevel) && gameLevel.isSpecial() && !gameLevel.isSpecialUnlocked()) {
                openLevel();
            } else {
                // All other taps go to the base handler: locked levels, non-special levels and
                // special levels already unlocked.
                super.onClick(v);
            }
        }
    }
}
