/*
 * Builds a three-tab level chooser with three buttons and three LevelGridView pages, one per tier
 * 0 to 2, plus a ViewPager that shows the grids. onCreate runs after the A3LevelsActivity super
 * call has set the layout. It creates the buttons, each with its grid view, and then the pager,
 * whose adapter reads the grids from levelViews. Selecting a page by swipe or by button highlights
 * that page's button and resets the others. Four game-level events on AppEvents.bus each reload
 * every grid from getLevels on the UI thread; the listeners are added and removed in the language
 * listener hooks.
 */
package com.melsaro.app3arabilib.views.activties.game.v1;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.GameLevelManager;
import app.account.task.Achievement;
import app.event.AdEvents;
import app.event.EventData;
import app.util.CollectionUtils;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class A3CompletionStateLevelActivity extends A3LevelsActivity {


    protected abstract int getPagerId();

    protected abstract A3RoundedButton createButton(int index);
    protected abstract ViewPager createPager();
    protected abstract LevelGridView createLevelView(int index);
    protected abstract List<Achievement> getLevels(int tier);

    public abstract int getNormalColor();
    public abstract int getNormalTextColor();
    public abstract int getSelectedColor();
    public abstract int getSelectedTextColor();

    /**
     * Grid views and buttons are keyed by tier index 0 to 2, and both maps are created lazily on
     * the first put.
     */
    protected Map<Integer, LevelGridView> levelViews;
    protected ViewPager pager;
    protected Map<Integer, A3RoundedButton> levelButtons;

    protected PagerAdapter pagerAdapter;


    /**
     * 处理事件的监听者
     */
    protected AdEvents.AdEventListener levelCompleteListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey event,
                                            EventData data) {

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };

    /**
     * 处理事件的监听者
     */
    protected AdEvents.AdEventListener levelResetListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey event,
                                            EventData data) {

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    refreshLevels();
                }
            });

            return false;
        }
    };

    /**
     * 处理事件的监听者
     */
    protected AdEvents.AdEventListener allLevelsResetListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey event,
                                            EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    refreshLevels();
                }
            });

            return false;
        }
    };

    /**
     * 处理事件的监听者
     */
    protected AdEvents.AdEventListener saveGameLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey event,
                                            EventData data) {

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };




    protected void putLevelView(int tier, LevelGridView view) {

        if (levelViews == null) levelViews = new HashMap<>();
        levelViews.put(tier, view);
    }

    protected void addButton (final int index, A3RoundedButton button) {

        // An empty map is also replaced, which loses nothing because it holds no buttons.
        if (CollectionUtils.isEmpty(levelButtons)) {

            levelButtons = new HashMap<>();
        }

        // A repeated index keeps the first button: the new one gets no click listener, and no grid
        // view is created for it.
        if (levelButtons.containsKey(index)) {

            return;
        }

        levelButtons.put(index, button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onPageSelected is called directly so the buttons update even when pager is null
                // and selectPage does nothing.
                onPageSelected(index);
                selectPage(index);
            }
        });

        // create the grid view.
        LevelGridView levelView = createLevelView(index);
        putLevelView(index, levelView);
    }

    protected LevelGridView getLevelView(int pos) {

        if (CollectionUtils.isEmpty(levelViews))
            return null;

        return levelViews.get(pos);
    }

    protected A3RoundedButton getButton(int pos) {

        if (CollectionUtils.isEmpty(levelButtons)) {

            return null;
        }

        return levelButtons.get(pos);

    }

    protected void selectPage(int pos) {

        if (pager == null) return;
        pager.setCurrentItem(pos);
    }

    protected void onPageSelected(int pos) {

        if (CollectionUtils.isEmpty(levelButtons))return;

        // Example: with buttons 0, 1 and 2 and pos 1, buttons 0 and 2 get the normal colours and
        // then button 1 gets the selected colours; a pos with no button only resets the others.
        for (Integer i: levelButtons.keySet()) {

            if (i != pos) {
                resetButton(i);
            }

        }

        highlightButton(pos);
    }

    private void highlightButton(int pos){

        A3RoundedButton button = getButton(pos);
        if (button == null) return;

        button.setSolidColor(getSelectedColor());
        // Stroke and text share the selected text colour, so the outline matches the label.
        button.setStrokeColor(getSelectedTextColor());
        button.setTextColor(getSelectedTextColor());
    }

    private void resetButton(int pos) {

        A3RoundedButton button = getButton(pos);
        if (button == null) return;

        button.setSolidColor(getNormalColor());
        button.setStrokeColor(getNormalTextColor());
        button.setTextColor(getNormalTextColor());

    }



    protected void refreshLevels() {

        // Only tiers that have a grid view are reloaded; each gets a fresh list from getLevels
        // before refresh, which notifies the adapter and updates the empty view.
        if (CollectionUtils.isEmpty(levelViews)) return;

        for (Integer tier : levelViews.keySet()) {

            List<Achievement> levels = getLevels(tier);
            LevelGridView levelView = levelViews.get(tier);

            if (levelView == null) continue;

            levelView.setLevels(levels);
            levelView.refresh();
        }
    }

    private void setupPager() {


        // The container comes from the layout set by the superclass; if it or createPager is
        // missing, no pager exists and selectPage does nothing.
        ViewGroup viewGroup = findViewById(getPagerId());

        if (viewGroup == null) {

            return;
        }


        // instantiate the pager.
        pager = createPager();

        if (pager == null) return;

        // add the view pager to the view group
        viewGroup.addView(pager);

        // create the pager adapter.
        pagerAdapter = new LevelPagerAdapter();

        // add the pager adapter to the pager.
        pager.setAdapter(pagerAdapter);

        // add handling for the selection event.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // Swipes go through the same highlight logic as button clicks.
                A3CompletionStateLevelActivity.this.onPageSelected(position);
            }
        });


    }

    private void setupButtons() {

        // The tiers are fixed at 0, 1 and 2, matching the count of 3 in LevelPagerAdapter;
        // changing one requires changing the other.
        addButton(0, createButton(0));
        addButton(1, createButton(1));
        addButton(2, createButton(2));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Buttons come first because addButton creates the grid views that the pager adapter later
        // hands to the pager.
        setupButtons();

        setupPager();
    }

    @Override
    protected void unregisterLanguageListener() {

        super.unregisterLanguageListener();

        AppEvents.bus.removeListener(GameLevelManager.GameEvent.LEVEL_COMPLETE,
                levelCompleteListener);
        AppEvents.bus.removeListener(GameLevelManager.GameEvent.LEVEL_RESET,
                levelResetListener);

        AppEvents.bus.removeListener(GameLevelManager.GameEvent.ALL_LEVELS_RESET,
                allLevelsResetListener);

        AppEvents.bus.removeListener(GameLevelManager.GameEvent.SAVE_GAME_LOADED,
                saveGameLoadedListener);
    }

    @Override
    protected void registerLanguageListener() {

        super.registerLanguageListener();

        // Adds the four game-event listeners alongside the base class's own;
        // unregisterLanguageListener removes the same four, so the two methods must stay in step.
        AppEvents.bus.addListener(GameLevelManager.GameEvent.LEVEL_COMPLETE,
                levelCompleteListener);
        AppEvents.bus.addListener(GameLevelManager.GameEvent.LEVEL_RESET,
                levelResetListener);

        AppEvents.bus.addListener(GameLevelManager.GameEvent.ALL_LEVELS_RESET,
                allLevelsResetListener);

        AppEvents.bus.addListener(GameLevelManager.GameEvent.SAVE_GAME_LOADED,
                saveGameLoadedListener);
    }

    /**
     * Uses the grid views in levelViews as the page objects themselves: instantiateItem attaches
     * the stored view and returns it, destroyItem detaches it, and isViewFromObject compares by
     * identity. The views stay in the map, so a page the pager destroys is re-attached later with
     * its levels intact.
     */
    public class LevelPagerAdapter extends PagerAdapter {



        @Override
        public int getCount() {

            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LevelGridView levelView = getLevelView(position);

            container.addView(levelView);

            return levelView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }


}
