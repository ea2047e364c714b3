/*
 * Forwards the activity lifecycle to the game object that a subclass supplies through getGame:
 * pause on onPause, resume on onResume and destroy on onDestroy, each after the superclass step. A
 * null game is skipped each time, so a subclass may return null before its game exists.
 */
package com.melsaro.app3arabilib.views.activties.game;

import android.os.Bundle;

import app.account.Lifecycle;

import com.melsaro.app3arabilib.views.activties.A3Activity;

/**
 * 游戏 Activity 的基类
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class A3GameActivity extends A3Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }



    @Override
    protected void onDestroy() {

        super.onDestroy();

        if(getGame()!=null){
            getGame().destroy();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if(getGame()!=null){
            getGame().pause();
        }
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onResume() {

        super.onResume();

        if(getGame()!=null){
            getGame().resume();
        }

    }





    /**
     * 控制游戏
     *
     */
    public abstract Lifecycle getGame();
}
