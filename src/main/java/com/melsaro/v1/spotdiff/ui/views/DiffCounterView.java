/*
 * Counter with five star slots. The constructor inflates view_diff_counter into this view and then
 * collects the five icons in layout order. updateStars shows the active star on the first N icons,
 * where N is the size of the puzzle's found-difference list, and the inactive star on the rest.
 * getStarView maps a one-based number onto that same list, so the constructor must have run first.
 */
package com.melsaro.v1.spotdiff.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import app.game.spotdiff.SpotDiffPuzzle;

import app.util.CollectionUtils;

import com.melsaro.finddiffv1.R;

import java.util.ArrayList;
import java.util.List;

public class DiffCounterView extends BaseDiffCounterView {

    /**
     * Filled once by findIcons. Its order is the star order: index 0 is the first star.
     */
    private List<ImageView> icons;

    public DiffCounterView(Context context) {
        this(context, null);
    }

    public DiffCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_diff_counter, this, true);
        findIcons();
    }

    /**
     * This must run after the layout has been inflated, because findViewById only finds the icons
     * once the inflated children are attached to this view.
     */
    private void findIcons() {
        icons = new ArrayList<>();
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon1));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon2));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon3));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon4));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon5));
    }

    @Override
    public void updateStars(SpotDiffPuzzle puzzle) {
        // Each call restyles every icon, so the count alone decides the display. With 3 found,
        // indexes 0–2 get app_star and indexes 3–4 get app_star_inactive. With 0 found, all five
        // are inactive. Any count of 5 or more lights all five.
        int count = puzzle.getFoundDiffs().size();
        int index = 0;
        for (ImageView icon : icons) {
            if (index <= (count - 1)) {
                // Context.getDrawable only exists from Lollipop onward, so older devices load the
                // same drawable through the Resources call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_star));
                else
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.app_star));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_star_inactive));
                else icon.setImageDrawable(getResources().getDrawable(R.drawable.app_star_inactive));
            }
            index++;
        }
    }

    @Override
    public ImageView getStarView(int number) {
        // Numbers are one-based: 1 returns icons.get(0), 5 returns the last icon, and 0, a
        // negative number or 6 return null.
        if (CollectionUtils.isEmpty(icons)) return null;
        if (number > 0 && number <= icons.size())
            return icons.get(number - 1);
        else return null;
    }

}
