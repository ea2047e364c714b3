/*
 * Shows a progress bar that fills from 0 to 100 in steps of 1 and calls onLoadingComplete when it
 * reaches 100. After the first tick, each step is posted on the main looper with a 5 ms delay. If
 * an interstitial was already loaded when the activity was created, reaching 50 calls
 * completeLoading, which may halt the bar while the ad shows; adListener restarts the bar when the
 * ad closes. The handler field serves as the running flag shared by startProgress, stopProgress
 * and progressRunnable. Pause and resume stop and restart the ticking while keeping the progress
 * value.
 */
package com.melsaro.app3arabilib.views.activties.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import app.ads.AdsManager;
import app.event.AdEvents;
import app.event.EventData;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.views.activties.A3Activity;

/**
 * 游戏载入一瞬间的活动
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class A3GameLoadingActivity extends A3Activity {


    /**
     * 当载入完成.
     */
    protected abstract void onLoadingComplete();


    protected abstract ProgressBar getProgressBar() ;
    protected abstract int getLayoutId();


    /**
     * 处理事件的监听者
     */
    protected AdEvents.AdEventListener adListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey event,
                                            EventData data) {

            if (event == AdsManager.AdEventType.INTER_AD_CLOSED)
                ThreadUtils.runDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        startProgress();
                    }
                });
            return false;
        }

    };


    /**
     * 完成标志
     */
    protected boolean finished;

    /**
     * 载入标志
     */
    protected boolean loaded;

    /**
     * 进度
     */
    protected float progress;

    @Override
    public void finish() {

        super.finish();

        TransitionType type = getTransitionType();

        if (type == TransitionType.FADE_IN_OUT)
            ;

    }


    @Override
    protected boolean canGoBack() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // This class reads the flag only here; while it stays false, the 50% branch in
        // updateProgress is skipped and the bar runs to 100 without requesting the ad.
        loaded = AppCore.getInstance().getAds().isInterstitialLoaded();

        getProgressBar().setMax(100);
        progress = 0;

        startProgress();

    }






    @Override
    protected void onDestroy() {

        super.onDestroy();

        stopProgress();
    }




    @Override
    protected void onPause() {

        super.onPause();

        stopProgress();
    }

    @Override
    protected void onResume() {

        super.onResume();

        startProgress();
    }




    private void completeLoading() {

        // This class never resets finished, so the ad is requested at most once per activity
        // instance.
        if (finished)return;
        finished = true;

        // The bar waits for an interstitial that can be shown now and goes on when it closes.
        if (AppCore.getInstance().getAds().canShowInterstitialAd())
            stopProgress();

        AppCore.getInstance().getAds().showInterstitialAd();
    }

    private void updateProgress() {

        getProgressBar().setProgress((int)progress);

        // Example: with loaded true, the tick that brings progress to 50.0 calls completeLoading;
        // later ticks skip it because finished is then true.
        if (progress >= 50 && !finished && loaded) {// in case the loading process is done earlier

            completeLoading();
        }

        if (progress >= 100.0F) {// complete.

            // stopProgress clears handler before the runnable's finally block runs, so no further
            // tick is posted after 100.
            stopProgress();
            onLoadingComplete();
        }
    }

    private Handler handler;
    protected void startProgress() {

        // A non-null handler means ticking is already running; returning here stops onCreate
        // followed by onResume from starting a second chain that would double the speed.
        if (handler != null) return;

        handler = new Handler (Looper.getMainLooper());
        progressRunnable.run();
    }

    protected void stopProgress() {

        if (handler == null) return;
        handler.removeCallbacks(progressRunnable);
        handler = null;
    }
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                progress += 1.0f;
                updateProgress();
            } finally {
                // Reposts only while handler is set, so a stopProgress call from updateProgress or
                // elsewhere ends the chain; the finally keeps the chain going even if
                // updateProgress throws.
                if (handler != null) {
                    handler.postDelayed(progressRunnable, 5);
                }
            }
        }
    };




    @Override
    protected void unregisterLanguageListener() {

        super.unregisterLanguageListener();

        AppEvents.bus.removeListener(AdsManager.AdEventType.INTER_AD_OPENED, adListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.INTER_AD_CLOSED, adListener);

    }

    @Override
    protected void registerLanguageListener() {

        super.registerLanguageListener();



        AppEvents.bus.addListener(AdsManager.AdEventType.INTER_AD_OPENED, adListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.INTER_AD_CLOSED, adListener);
    }


}
