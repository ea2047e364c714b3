/*
 * Base activity for the level chooser. It inflates getLayoutId in onCreate, which defaults to
 * activity_a3_levels, and receives chosen levels through onLevelSelected, which LevelGridView's
 * holders call for unlocked, uncompleted levels.
 */
package com.melsaro.app3arabilib.views.activties.game.v1;

import com.melsaro.finddiffv1.R;

import android.os.Bundle;

import app.account.task.Achievement;

import com.melsaro.app3arabilib.views.activties.A3Activity;

public abstract class A3LevelsActivity extends A3Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
    }

    public int getLayoutId() {
        return R.layout.activity_a3_levels;
    }
    public abstract void onLevelSelected(Achievement level);


}
