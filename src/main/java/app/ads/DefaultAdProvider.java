package app.ads;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.ads.AdNetwork;

import java.util.Map;

/**
 * The one provider of banner, interstitial and rewarded video ads. It takes the ad unit ids from
 * its section of the ads settings, loads and shows them through the ad network, keeps which ads
 * are loaded, and reports every ad's life (loaded, opened, rewarded, closed) to the app's ads
 * manager, which raises the ad events. A shown interstitial or video is used up, and the next one
 * is loaded when it closes.
 */
public class DefaultAdProvider implements BannerAdProvider, InterstitialAdProvider, VideoAdProvider {

    /**
     * This is the only instance. The private constructor leaves getAdProvider as the only way to
     * reach it.
     */
    private static final DefaultAdProvider instance = new DefaultAdProvider();

    /**
     * Starts false, so nothing loads or shows until setEnabled(true) is called.
     */
    private boolean enabled;
    private String bannerId;
    private String interstitialId;
    private String videoId;
    private boolean bannerLoaded;
    private boolean interstitialLoaded;
    private boolean videoLoaded;
    /**
     * Set when a video is shown and handed back with the rewarded event. Cleared only when the
     * video closes.
     */
    private Reward pendingReward;

    private final AdNetwork.Listener bannerListener = event -> {
        // A banner stays in its place: only its loading is reported.
        if (event == AdNetwork.AdEvent.LOADED) {
            bannerLoaded = true;
            manager().onBannerAdLoaded();
        }
    };

    private final AdNetwork.Listener interstitialListener = event -> {
        switch (event) {
            case LOADED:
                interstitialLoaded = true;
                manager().onInterAdLoaded();
                break;
            case OPENED:
                manager().onInterAdOpened();
                break;
            case CLOSED:
                manager().onInterAdClosed();
                // interstitialLoaded was cleared when the ad was shown, so this load is not
                // skipped and the next ad is ready for the next show.
                loadInterstitial();
                break;
            default:
                break;
        }
    };

    private final AdNetwork.Listener videoListener = event -> {
        switch (event) {
            case LOADED:
                videoLoaded = true;
                manager().onVideoAdLoaded();
                break;
            case OPENED:
                manager().onVideoAdOpened();
                break;
            // This is the reward given to showVideo. It stays set until CLOSED, so the rewarded
            // event receives it.
            case REWARDED:
                manager().onVideoAdRewarded(pendingReward);
                break;
            case CLOSED:
                // Cleared before the next load, so a later video never hands out this reward.
                pendingReward = null;
                manager().onVideoAdClosed();
                loadVideo();
                break;
        }
    };

    private DefaultAdProvider() {
    }

    public static DefaultAdProvider getAdProvider() {
        return instance;
    }

    /**
     * Looked up on every event rather than kept, so the events reach the manager that AppCore
     * holds at that moment.
     */
    private static AdsManager manager() {
        return AppCore.getAds();
    }

    /**
     * While disabled nothing loads or shows, and the loaded ads are dropped
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            bannerLoaded = false;
            interstitialLoaded = false;
            videoLoaded = false;
        }
    }

    @Override
    public void initialize(Map<String, Object> config) {
        // A null section leaves the ad unit ids as they were.
        if (config == null)
            return;

        bannerId = (String) config.get("BannerId");
        interstitialId = (String) config.get("InterId");
        videoId = (String) config.get("VideoId");
    }

    @Override
    public String getConfigKey() {
        return "A3AdmobAdsManager";
    }

    @Override
    public void loadBanner() {
        if (enabled)
            AdNetwork.load(bannerId, bannerListener);
    }

    @Override
    public void showBanner() {
        // The banner can only be shown after it reported loaded. Showing it does not clear the
        // flag, so it can be shown again.
        if (enabled && bannerLoaded)
            AdNetwork.show(bannerId, false, bannerListener);
    }

    @Override
    public void loadInterstitial() {
        // No new load is requested while an interstitial is already loaded.
        if (enabled && !interstitialLoaded)
            AdNetwork.load(interstitialId, interstitialListener);
    }

    @Override
    public void showInterstitial() {
        if (!isInterstitialReady())
            return;

        // Cleared before showing, so a second call does nothing until the ad closes and the next
        // one loads.
        interstitialLoaded = false;
        AdNetwork.show(interstitialId, false, interstitialListener);
    }

    @Override
    public boolean isInterstitialReady() {
        return enabled && interstitialLoaded;
    }

    @Override
    public void showVideo(Reward reward) {
        if (!isVideoReady())
            return;

        videoLoaded = false;
        // Kept before the show, so it is in place when the rewarded event arrives.
        pendingReward = reward;
        AdNetwork.show(videoId, true, videoListener);
    }

    @Override
    public void loadVideo() {
        if (enabled && !videoLoaded)
            AdNetwork.load(videoId, videoListener);
    }

    @Override
    public boolean isVideoReady() {
        return enabled && videoLoaded;
    }
}
