package com.melsaro.app3arabilib.views.activties.game.v2;

import com.melsaro.finddiffv1.R;

import android.os.Bundle;


import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.views.activties.A3Activity;

/**
 * Base for level screens; subclasses may override getLayoutId() to change the content view set in
 * onCreate().
 */
public abstract class A3LevelsActivity extends A3Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
    }

    public int getLayoutId() {
        return R.layout.activity_a3_levels;
    }

    public abstract void onLevelSelected(A3GameLevelEntity level);

    /**
     * The levels screen is the main screen: back does not just close it (a subclass handles back
     * itself, e.g. with an exit dialog).
     */
    @Override
    protected boolean canGoBack() {
        return false;
    }
}
