/*
 * Supplies the settings A3ExitActivity reads for the exit screen: an animated exit, its layout, no
 * background image, its text colour and no immersive mode. It also records a screen view when
 * created.
 */
package com.melsaro.shared.ui;

import android.os.Bundle;

import androidx.annotation.ColorRes;

import com.melsaro.app3arabilib.views.activties.A3ExitActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;

public class ExitActivity extends A3ExitActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recorded under ExitScreen on each creation, including a recreate such as after rotation.
        AnalyticsTracker.getInstance().trackScreen(this, "ExitScreen");
    }

    @Override
    protected boolean isAnimatedExit() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exit;
    }

    @Override
    protected int getBackgroundRes() {
        // The animated exit shows no background picture.
        return 0;
    }

    @ColorRes
    @Override
    protected int getTextColor() {
        return R.color.app_exit_text;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }
}
