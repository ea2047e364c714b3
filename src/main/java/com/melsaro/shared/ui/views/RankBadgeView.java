/*
 * Badge view that shows a rank number over a background image, inflated from view_rank_badge into
 * itself. showRank is the animated form and fades the number in; setRankState sets the state at
 * once and can also pick an in-game background. Both store the rank and won flag, format the
 * number, apply the rank font and autosize. On a loss, both hide the number and switch to the lose
 * background.
 */
package com.melsaro.shared.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.util.TextAutoSize;

import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;

import java.util.Locale;

public class RankBadgeView extends ConstraintLayout {

    private AppCompatTextView rankText;
    private ImageView badgeBackground;
    private int rank;
    private boolean won;
    private boolean inGame;

    public RankBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true the layout's children are added to this ConstraintLayout, and
        // inflate returns this, so the two lookups below search inside the badge itself.
        View view = inflater.inflate(R.layout.view_rank_badge, this, true);

        badgeBackground = view.findViewById(R.id.app_rank_badge_bg);
        rankText = view.findViewById(R.id.app_rank_badge_text);
    }

    @SuppressLint("DefaultLocale")
    public void showRank(int rank, boolean won, long duration) {
        this.rank = rank;
        this.won = won;

        Typeface font = FontManager.getInstance().getRankFont(getContext());

        rankText.setTypeface(font);
        // Locale.ENGLISH keeps the digits as 0-9 whatever the device locale, so rank 12 always
        // shows "12"; the SuppressLint only quiets lint's locale check.
        rankText.setText(String.format(Locale.ENGLISH, "%d", this.rank));
        TextAutoSize.setAutoSizeFromText(rankText);

        // Alpha drops to 0 first so the fade always starts from transparent; with duration 300 the
        // number reaches full opacity after 300 ms. On a loss the fade still runs, but the text is
        // INVISIBLE, so nothing shows.
        rankText.setAlpha(0);
        rankText.animate().alpha(1).setDuration(duration);

        if ( ! this.won) {
            rankText.setVisibility(INVISIBLE);

            // Context.getDrawable(int) exists from API 21 (Lollipop); older devices fall back to
            // the deprecated Resources.getDrawable(int).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                badgeBackground.setImageDrawable(getContext().getDrawable(R.drawable.app_lose_badge));
            } else {
                badgeBackground.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_lose_badge));
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public void setRankState(int rank, boolean won, boolean inGame) {
        this.rank = rank;
        this.won = won;
        this.inGame = inGame;

        Typeface font = FontManager.getInstance().getRankFont(getContext());

        rankText.setTypeface(font);
        rankText.setText(String.format(Locale.ENGLISH, "%d", this.rank));
        TextAutoSize.setAutoSizeFromText(rankText);

        // Visibility is only ever set to INVISIBLE in this class, and the background is only ever
        // replaced. A view that once showed a loss therefore keeps the hidden number and lose
        // image through later calls with won true.
        if ( ! this.won) {
            rankText.setVisibility(INVISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                badgeBackground.setImageDrawable(getContext().getDrawable(R.drawable.app_lose_badge));
            } else {
                badgeBackground.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_lose_badge));
            }
        } else if (this.inGame) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                badgeBackground.setImageDrawable(getContext().getDrawable(R.drawable.app_rank_badge_ingame));
            } else {
                badgeBackground.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_rank_badge_ingame));
            }
        }
    }

    public void hideRankText() {
        // Only alpha changes; visibility stays as it is, and a later showRank fades the number
        // back in from 0.
        rankText.setAlpha(0);
    }
}
