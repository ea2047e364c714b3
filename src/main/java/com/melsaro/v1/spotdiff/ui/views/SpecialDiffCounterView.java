/*
 * Counter with ten star slots that uses the special star drawables. The constructor inflates
 * view_special_diff_counter and collects icons 1 to 10 in order. updateStars lights the first N of
 * them, where N is the size of the puzzle's found-difference list. getStarView returns an icon by
 * its one-based position in the same list. Apart from the layout, the icon count and the
 * drawables, the logic follows the five-star counter.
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

public class SpecialDiffCounterView extends BaseDiffCounterView {

    /**
     * Ten icons in display order, filled by findIcons in the constructor. Index 0 is star number
     * 1.
     */
    private List<ImageView> icons;

    public SpecialDiffCounterView(Context context) {
        this(context, null);
    }

    public SpecialDiffCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_special_diff_counter, this, true);
        findIcons();
    }

    /**
     * This runs after the inflate call so that findViewById can reach the inflated children. The
     * list order fixes which icon counts as star 1 through star 10.
     */
    private void findIcons() {
        icons = new ArrayList<>();
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon1));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon2));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon3));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon4));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon5));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon6));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon7));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon8));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon9));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon10));
    }

    @Override
    public void updateStars(SpotDiffPuzzle puzzle) {
        // Every icon is reassigned on each call. With 4 found, indexes 0–3 show app_special_star
        // and 4–9 show app_special_star_inactive. A count of 0 leaves all ten inactive, and any
        // count of 10 or more lights all ten.
        int count = puzzle.getFoundDiffs().size();
        int index = 0;
        for (ImageView icon : icons) {
            // The test index <= count - 1 is the same as index < count, so exactly the first count
            // icons are lit.
            if (index <= (count - 1)) {
                // Context.getDrawable needs Lollipop, so older API levels fetch the same drawable
                // through Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_special_star));
                else icon.setImageDrawable(getResources().getDrawable(R.drawable.app_special_star));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_special_star_inactive));
                else
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.app_special_star_inactive));
            }
            index++;
        }
    }

    @Override
    public ImageView getStarView(int number) {
        // An empty or missing list gives null before any indexing is tried.
        if (CollectionUtils.isEmpty(icons)) return null;
        // The valid range is 1 to 10. For example, 10 returns icons.get(9), while 0 or 11 return
        // null.
        if (number > 0 && number <= icons.size())
            return icons.get(number - 1);
        else return null;
    }

}
