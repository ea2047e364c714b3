/*
 * Builds a three-page levels screen. For each level type 0, 1 and 2 it asks the subclass for a tab
 * button and a LevelsGridView, and it keeps them in two maps keyed by type. The grids become the
 * pages of a ViewPager placed in the subclass's container. The type doubles as the page index, so
 * a button click and a page change both end in updateSelection, which restyles the buttons from
 * the four color getters. Grids get their level lists in refreshLevels, which the four game-event
 * listeners run while they are registered on the app event bus alongside the language listener.
 */
package com.melsaro.app3arabilib.views.activties.game.v2;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.GameLevelManager;
import app.event.AdEvents;
import app.event.EventData;
import app.util.CollectionUtils;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class A3CompletionStateLevelActivity extends A3LevelsActivity {
    /**
     * Tab buttons keyed by level type, filled by addLevelButton; a type already present keeps its
     * first button.
     */
    protected Map<Integer, A3RoundedButton> buttons;
    /**
     * Grid for each level type. The pager adapter reads page n from key n, and refreshLevels walks
     * these keys.
     */
    protected Map<Integer, LevelsGridView> levelViews;

    protected ViewPager viewPager;
    protected PagerAdapter pagerAdapter;

    /**
     * Each listener runs refreshLevels() through ThreadUtils.runOnUiThread, so the grids are rebuilt
     * on the main thread (at once when the event comes on it, else posted there); returning false
     * leaves the event unconsumed.
     */
    protected AdEvents.AdEventListener levelCompleteListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object data, AdEvents.EventKey eventId, EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };

    protected AdEvents.AdEventListener levelResetListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object data, AdEvents.EventKey eventId, EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };

    protected AdEvents.AdEventListener allLevelsResetListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object data, AdEvents.EventKey eventId, EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };

    protected AdEvents.AdEventListener saveGameLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object data, AdEvents.EventKey eventId, EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };

    protected abstract int getContainerId();

    protected abstract List<A3GameLevelEntity> getLevels(int type);

    protected abstract LevelsGridView createLevelView(int type);

    protected abstract A3RoundedButton createLevelButton(int type);

    public abstract int getUnselectedSolidColor();

    public abstract int getUnselectedStrokeColor();

    public abstract int getSelectedSolidColor();

    public abstract int getSelectedStrokeColor();

    /**
     * Whether the screen is kept on while this activity shows.
     */
    protected boolean keepsScreenOn() {
        return false;
    }

    /**
     * Whether the banner ad is shown on this screen.
     */
    protected boolean showsBannerAd() {
        return false;
    }

    /**
     * Whether a swipe turns the pages; when not, only the tab buttons do (the grids take this
     * into account too).
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Creates the map on first use; a second grid for the same type replaces the first in the map.
     */
    protected void putLevelView(int type, LevelsGridView levelView) {
        if (levelViews == null) {
            levelViews = new HashMap<>();
        }

        levelViews.put(type, levelView);
    }

    /**
     * Types 0 to 2 match the fixed page count of LevelsPagerAdapter, so each page finds its grid
     * by position.
     */
    private void createLevelButtons() {
        addLevelButton(0, createLevelButton(0));
        addLevelButton(1, createLevelButton(1));
        addLevelButton(2, createLevelButton(2));
    }

    private void setupViewPager() {
        // The container comes from the layout set in the superclass onCreate. When it or the pager
        // is missing, viewPager stays null and setCurrentPage later does nothing.
        ViewGroup container = findViewById(getContainerId());

        if (container == null) {
            return;
        }

        viewPager = createViewPager();

        if (viewPager == null) {
            return;
        }

        container.addView(viewPager);

        pagerAdapter = new LevelsPagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        if (!isPagingEnabled()) {
            // A touch that no grid takes is eaten, so it cannot start a swipe either.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // keeps the tab buttons in sync with the visible page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected abstract ViewPager createViewPager();

    /**
     * Stores the button and its grid under the same type, and the click listener captures that
     * type, which is also the page index. A repeated type returns before any listener or grid is
     * made, so only the first button for a type is wired up.
     */
    protected void addLevelButton(final int type, A3RoundedButton button) {
        if (CollectionUtils.isEmpty(buttons)) {
            buttons = new HashMap<Integer, A3RoundedButton>();
        }

        if (buttons.containsKey(type)) {
            return;
        }

        buttons.put(type, button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styles the buttons at once; setCurrentPage then moves the pager, and
                // onPageSelected applies the same styles again when the page actually changes.
                updateSelection(type);
                setCurrentPage(type);

            }
        });

        LevelsGridView levelsView = createLevelView(type);

        putLevelView(type, levelsView);
    }

    /**
     * Returns null when no grid has been stored for the type, for example before
     * createLevelButtons has run.
     */
    protected LevelsGridView getLevelView(int type) {
        if (CollectionUtils.isEmpty(levelViews)) {
            return null;
        }

        return levelViews.get(type);
    }

    protected A3RoundedButton getLevelButton(int type) {
        if (CollectionUtils.isEmpty(buttons)) {
            return null;
        }

        return buttons.get(type);
    }

    protected void setCurrentPage(int index) {
        if (viewPager == null) {
            return;
        }

        viewPager.setCurrentItem(index);
    }

    /**
     * Every other button gets the unselected colors, then the chosen one gets the selected colors.
     * For type 1 with buttons 0, 1 and 2, buttons 0 and 2 end unselected and 1 selected. A type
     * with no button leaves all of them unselected.
     */
    protected void updateSelection(int type) {
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }

        Set<Integer> keys = buttons.keySet();

        for (Integer value : keys) {
            // The Integer key is unboxed here, so this compares values rather than object
            // identity.
            if (value != type) {
                applyUnselectedStyle(value);
            }
        }

        applySelectedStyle(type);
    }

    /**
     * For each stored type, asks the subclass for the current level list, hands it to that grid
     * and redraws it, which also updates the grid's empty view. It touches views, which is why the
     * listeners post it to the main thread.
     */
    protected void refreshLevels() {
        if (CollectionUtils.isEmpty(levelViews)) {
            return;
        }

        Set<Integer> keys = levelViews.keySet();

        for (Integer type : keys) {
            // getLevels is asked even for a type whose grid is null; that grid is then skipped.
            List<A3GameLevelEntity> levels = getLevels(type);

            LevelsGridView levelsView = levelViews.get(type);

            if (levelsView == null) {
                continue;
            }

            levelsView.setLevels(levels);
            levelsView.refresh();
        }
    }

    private void applyUnselectedStyle(int type) {
        A3RoundedButton button = getLevelButton(type);

        if (button != null) {
            button.setSolidColor(getUnselectedSolidColor());
            button.setStrokeColor(getUnselectedStrokeColor());
            // The label reuses the stroke color, so text and outline match; the selected style
            // does the same.
            button.setTextColor(getUnselectedStrokeColor());
        }
    }

    private void applySelectedStyle(int type) {
        A3RoundedButton button = getLevelButton(type);

        if (button != null) {
            button.setSolidColor(getSelectedSolidColor());
            button.setStrokeColor(getSelectedStrokeColor());
            button.setTextColor(getSelectedStrokeColor());
        }
    }

    /**
     * Buttons and grids are built before the pager so the adapter has a grid for each page, and
     * the container lookup needs the layout set by super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createLevelButtons();
        setupViewPager();

        if (keepsScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (showsBannerAd()) {
            AppCore.getAds().showBannerAd();
        }
    }

    /**
     * Removes the same listener instances that registerLanguageListener adds; each is a field, so
     * both calls see one object.
     */
    @Override
    protected void unregisterLanguageListener() {
        super.unregisterLanguageListener();

        AppEvents.bus.removeListener(GameLevelManager.GameEvent.LEVEL_COMPLETE, levelCompleteListener);
        AppEvents.bus.removeListener(GameLevelManager.GameEvent.LEVEL_RESET, levelResetListener);
        AppEvents.bus.removeListener(GameLevelManager.GameEvent.ALL_LEVELS_RESET, allLevelsResetListener);
        AppEvents.bus.removeListener(GameLevelManager.GameEvent.SAVE_GAME_LOADED, saveGameLoadedListener);
    }

    /**
     * Subscribes the four game-event listeners together with the language listener, so they live
     * on the bus exactly as long as the superclass keeps that one.
     */
    @Override
    protected void registerLanguageListener() {
        super.registerLanguageListener();

        AppEvents.bus.addListener(GameLevelManager.GameEvent.LEVEL_COMPLETE, levelCompleteListener);
        AppEvents.bus.addListener(GameLevelManager.GameEvent.LEVEL_RESET, levelResetListener);
        AppEvents.bus.addListener(GameLevelManager.GameEvent.ALL_LEVELS_RESET, allLevelsResetListener);
        AppEvents.bus.addListener(GameLevelManager.GameEvent.SAVE_GAME_LOADED, saveGameLoadedListener);
    }

    /**
     * Pages are the grid views themselves: instantiateItem returns the grid as the page key, so
     * isViewFromObject is a plain identity check.
     */
    public class LevelsPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;

        }

        @Override
        public int getCount() {
            // Fixed at three, matching the types 0 to 2 added in createLevelButtons.
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the grid on destroy lets it be added again when its page comes back, since
            // a view can have only one parent.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LevelsGridView levelsView = getLevelView(position);
            container.addView(levelsView);
            return levelsView;
        }
    }
}
