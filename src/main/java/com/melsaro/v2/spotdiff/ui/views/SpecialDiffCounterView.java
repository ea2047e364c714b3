/*
 * Special-puzzle variant of the progress counter, with ten icons and the special star drawables.
 * The constructor inflates view_special_diff_counter into this view and collects the ten icons in
 * id order. updateProgress lights as many icons as the GameLevel has found differences. getIcon
 * returns one icon by 1-based index, so both methods depend on that order.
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

public class SpecialDiffCounterView extends BaseDiffCounterView {

    public SpecialDiffCounterView(Context context) {
        // A null AttributeSet is passed, so this constructor suits creation from code rather than
        // from XML.
        this(context, null);
    }

    private List<ImageView> icons;

    public SpecialDiffCounterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view puts the layout's children under it, which is what lets initIcons
        // find them with findViewById.
        inflater.inflate(R.layout.view_special_diff_counter, this, true);

        initIcons();
    }

    private void initIcons() {
        icons = new ArrayList<>();

        // The list order sets the meaning of the indexes: position k holds icon k+1, which
        // updateProgress and getIcon both rely on.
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
    public void updateProgress(GameLevel gameLevel) {
        int n = gameLevel.getFoundDiffs().size();
        int i = 0;
        for (ImageView icon : icons) {
            // The first n icons get the special star and the rest its inactive form. With 7 found,
            // icons 1–7 are lit and 8–10 dimmed; with 0 none are lit; above 10 all are lit.
            if (i <= n - 1) {
                // Set to active icon
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_special_star));
                else
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.app_special_star));
            }
            else {
                // Set to inactive icon
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    icon.setImageDrawable(getContext().getDrawable(R.drawable.app_special_star_inactive));
                else
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.app_special_star_inactive));
            }

            i++;
        }
    }

    @Override
    public ImageView getIcon(int diffIndex) {
        if (CollectionUtils.isEmpty(icons)) {
            return null;
        }
        // Valid indexes run from 1 to 10: getIcon(10) returns icons.get(9), and 0, negative values
        // or 11 and above return null.
        if (diffIndex <= 0 ||  diffIndex > icons.size()) {
            return null;
        }

        return icons.get(diffIndex - 1);
    }
}
