/*
 * Settings activity whose only addition is a false result from the A3Activity canGoBack hook.
 */
package com.melsaro.app3arabilib.views.activties.game;

import com.melsaro.app3arabilib.views.activties.A3Activity;

/**
 * 游戏设置的活动
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class A3GameSettingsActivity extends A3Activity {

    @Override
    protected boolean canGoBack() {
        return false;
    }


}
