/*
 * Holds the app's single ad manager. It supplies the base class with a publisher id read from
 * resources and a child-directed flag, and it drives rewarded video through the first entry of
 * videoProviders. Every video call does nothing until the base class sets initialized.
 * Availability is also held back by a cooldown timer that resetCooldown restarts. A separate promo
 * button is managed by three calls: attachPromo adds it to a container, refreshPromo moves
 * promoIndex on, and destroyPromo removes it, all sharing promoView and promoIndex.
 */
package com.melsaro.shared.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.ads.Reward;
import app.util.ClickGuard;
import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.promotion.AppPromoEvent;
import com.melsaro.app3arabilib.service.promotion.AppPromoListener;
import com.melsaro.app3arabilib.service.promotion.PromotionManager;

import java.util.List;
import java.util.Map;
import com.melsaro.finddiffv1.R;

public class AdsManager extends app.ads.AdsManager {

    private static AdsManager instance = new AdsManager();

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * 3 * 60 * 1000 = 180000 ms. While this guard refuses clicks, isVideoAdAvailable reports
     * false.
     */
    protected ClickGuard cooldownTimer = new ClickGuard(3 * 60 * 1000, false);

    private AdsManager() {}

    @Override
    protected String getPublisherId() {
        // Needs AppCore's context to be set, because the id is read from resources on every call.
        return AppCore.getInstance().getContext().getResources().getString(R.string.pubId);
    }

    @Override
    protected boolean isChildDirected() {
        return true;
    }

    @Override
    protected void initProviders() {
        super.initProviders();
    }

    @Override
    protected void onProvidersReady() {
    }

    @Override
    public void loadVideoAd() {
        // Calls made before the base class finishes setup are ignored without a log.
        if (!initialized) {
            return;
        }
        if (CollectionUtils.isEmpty(videoProviders)) {
            Log.e("A3AdsManager", "mVideoAdProviders is null or empty");
            return;
        }
        // Only the first provider is loaded; any others in the list are not touched here.
        videoProviders.get(0).loadVideo();
    }

    public boolean isVideoAdAvailable() {
        // The cooldown is checked first, so during the 180000 ms window the method returns false
        // without logging.
        if (!isCooldownOver()) {
            return false;
        }
        if (!initialized) {
            return false;
        }
        if (CollectionUtils.isEmpty(videoProviders)) {
            Log.e("A3AdsManager", "mVideoAdProviders is null or empty");
            return false;
        }
        return videoProviders.get(0).isVideoReady();
    }

    public void resetCooldown() {
        // Starts a new 180000 ms window during which no video counts as available.
        cooldownTimer.start();
    }

    protected boolean isCooldownOver() {
        return cooldownTimer.canClick();
    }

    public void showHintVideoAd(Reward placement) {
        if (!initialized) {
            return;
        }
        if (CollectionUtils.isEmpty(videoProviders)) {
            Log.e("A3AdsManager", "mVideoAdProviders is null or empty");
            if (!isVideoAdAvailable()) {
                loadVideoAd();
            }
            return;
        }
        // With a provider present, the video is shown without checking the cooldown or whether it
        // is ready.
        videoProviders.get(0).showVideo(placement);
    }

    /**
     * The button added by the most recent attachPromo call, or null after destroyPromo.
     */
    private Button promoView;
    /**
     * Never reset. It is reduced modulo the app count only when the button is clicked, so it can
     * grow without limit.
     */
    private int promoIndex;

    /**
     * Shows, in the given container, a button that opens the store page of one of the maker's
     * promoted apps; the listener is told when it shows and when it is clicked.
     */
    public void attachPromo(final Activity activity, final AppPromoListener listener, RelativeLayout container, int colorRes) {
        final List<Map<String, Object>> apps = PromotionManager.getInstance().getApps();
        // No button is added when there is no container, no promoted app, or the store reports the
        // user as ad-free.
        if (container == null || apps.isEmpty() || AppCore.getStore().isAdFree()) {
            return;
        }
        // Each call creates a fresh button and overwrites promoView. An earlier button stays in
        // its container unless destroyPromo ran first.
        promoView = new Button(activity);
        promoView.setText(R.string.app_promo_more_games);
        promoView.setTextColor(activity.getResources().getColor(colorRes));
        promoView.setOnClickListener(v -> {
            // The index is read at click time, so a refreshPromo after attaching changes which app
            // opens. With 3 apps and promoIndex 4, the link of app 4 % 3 = 1 opens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) apps.get(promoIndex % apps.size()).get("url")));
            try {
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Log.e("A3AdsManager", "No store to open the promoted app");
            }
            listener.onPromoEvent(AppPromoEvent.CLICKED);
        });
        container.addView(promoView);
        listener.onPromoEvent(AppPromoEvent.SHOWN);
    }

    /** Moves the promotion on to the next app. */
    public void refreshPromo() {
        promoIndex++;
    }

    public void destroyPromo() {
        // The button is removed only when its parent is a RelativeLayout, but the field is cleared
        // in every case.
        if (promoView != null && promoView.getParent() instanceof RelativeLayout) {
            ((RelativeLayout) promoView.getParent()).removeView(promoView);
        }
        promoView = null;
    }
}
