/*
 * Shows progress through a level as a row of five star icons taken from its inflated layout.
 * updateProgress lights as many stars as the GameLevel has found differences. getIcon hands out a
 * single star by 1-based index. The icons list is filled once in the constructor, and both methods
 * depend on its order.
 */
package com.melsaro.v2.spotdiff.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import app.util.CollectionUtils;

import com.melsaro.finddiffv1.R;
import com.melsaro.v2.model.entities.GameLevel;

import java.util.ArrayList;
import java.util.List;

public class DiffCounterView extends BaseDiffCounterView {

    public DiffCounterView(Context context) {
        // A null AttributeSet is passed, so this constructor suits creation from code; layout
        // inflation uses the two-argument form.
        this(context, null);
    }

    private List<ImageView> icons;

    public DiffCounterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the layout's children its own, which is what lets initIcons
        // find them with findViewById.
        inflater.inflate(R.layout.view_diff_counter, this, true);

        initIcons();
    }

    private void initIcons() {
        icons = new ArrayList<>();

        icons.add((ImageView) findViewById(R.id.app_game_diff_icon1));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon2));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon3));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon4));
        icons.add((ImageView) findViewById(R.id.app_game_diff_icon5));
    }

    @Override
    public void updateProgress(GameLevel gameLevel) {
        int n = gameLevel.getFoundDiffs().size();
        int i = 0;
        for (ImageView icon : icons) {
            // The first n icons get the active star and the rest the inactive one. With 3 found,
            // icons 1–3 are lit and 4–5 dimmed; with 0 all are dimmed; above 5 all are lit.
            if (i <= n - 1) {
                // Set to active icon
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_star));
                else
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.app_star));
            }
            else {
                // Set to inactive icon
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_star_inactive));
                else
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.app_star_inactive));
            }

            i++;
        }
    }

    @Override
    public ImageView getIcon(int diffIndex) {
        if (CollectionUtils.isEmpty(icons)) {
            return null;
        }
        // The index is 1-based to match the icon ids: getIcon(1) returns icons.get(0), while 0,
        // negative values and anything above 5 return null.
        if (diffIndex <= 0 ||  diffIndex > icons.size()) {
            return null;
        }

        return icons.get(diffIndex - 1);
    }
}
