package app.ads;

import com.melsaro.finddiffv1.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import app.event.AdEvents.AdEventListener;
import app.event.AdEvents.EventKey;
import app.event.EventData;
import app.core.prefs.PersistedBoolean;
import app.core.prefs.PersistedLong;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.BaseModule;
import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.shared.core.StatsManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base ads manager which provide default implementation for ads handling
 */
public abstract class AdsManager extends BaseModule implements AdProvider {
    /**
     * These lists are null until initProviders runs. Every access is guarded by an emptiness
     * check, and only the first entry is ever used.
     */
    protected List<BannerAdProvider> bannerProviders;
    protected List<InterstitialAdProvider> interstitialProviders;
    protected List<VideoAdProvider> videoProviders;

    protected boolean initialized;
    protected int interstitialFrequency;
    protected PersistedLong lastInterAdShown;
    /**
     * This listener is registered for the store events ADS_REMOVED and UNLIMITED_PASS_PURCHASED.
     * It reloads and redisplays the banner through the provider so the banner reflects the new
     * purchase state. It always reports the event as handled.
     */
    protected AdEventListener adEventListener = new AdEventListener() {
        @Override
        public boolean onEvent(Object sender, EventKey eventKey, EventData eventData) {
            loadBannerAd();
            showBannerAd();
            return true;
        }
    };
    private Map<String, Object> config;
    private PersistedBoolean consentFormShown;
    private PersistedBoolean nonPersonalizedAds;
    private ConsentForm consentForm;

    /**
     * Determine if an interstitial ad can be show now
     *
     * @return True if an interstitial ad can be show now
     */
    public boolean canShowInterstitialAd() {
        return canShowInterstitialAdNow(false);
    }

    /**
     * Determine if an interstitial ad can be show now
     *
     * @param ignoreFrequency If this method should ignore defined ad frequency
     * @return True if an interstitial ad can be show now, False otherwise
     */
    public boolean canShowInterstitialAdNow(boolean ignoreFrequency) {
        if (!initialized)
            return false;

        if (AppCore.getInstance().getStore().isAdFree())
            return false;

        // A frequency of 0, which is also the value when the config has no InterstitialFrequency
        // key, turns throttling off. In that case only the loaded state matters.
        if (ignoreFrequency || interstitialFrequency == 0)
            return isInterstitialLoaded();

        long gamesPlayed = StatsManager.getInstance().getTotalGames();

        // Both sides count games played. For example, with lastInterAdShown 4 and
        // interstitialFrequency 2, a show is allowed from game 6 onward. The stored default of
        // 0 lets the first check pass once the games played reach the frequency.
        if (lastInterAdShown.get() + interstitialFrequency <= gamesPlayed)
            return isInterstitialLoaded();

        return false;
    }

    /**
     * Fired when banner ad clicked
     */
    void onBannerAdClicked() {
        AppEvents.bus.dispatch(this, AdEventType.BANNER_AD_CLICKED, null);
    }

    /**
     * Fired when banner ad closed
     */
    void onBannerAdClosed() {
        AppEvents.bus.dispatch(this, AdEventType.BANNER_AD_CLOSED, null);
    }

    /**
     * Fired when banner ad failed to load
     *
     * @param errorCode Error code
     */
    void onBannerAdFailedToLoad(int errorCode) {
        AppEvents.bus.dispatch(this, AdEventType.BANNER_AD_FAILED_TO_LOAD, new FailedEvent(errorCode));
    }

    /**
     * Fired when banner ad left the app
     */
    void onBannerAdLeftApp() {
        AppEvents.bus.dispatch(this, AdEventType.BANNER_AD_LEFT_APP, null);
    }

    /**
     * Fired when banner ad loaded
     */
    void onBannerAdLoaded() {
        AppEvents.bus.dispatch(this, AdEventType.BANNER_AD_LOADED, null);
    }

    /**
     * Fired when banner ad opened
     */
    void onBannerAdOpened() {
        AppEvents.bus.dispatch(this, AdEventType.BANNER_AD_OPENED, null);
    }

    /**
     * Fired when interstitial ad clicked
     */
    void onInterAdClicked() {
        AppEvents.bus.dispatch(this, AdEventType.INTER_AD_CLICKED, null);
    }

    /**
     * Fired when interstitial ad closed
     */
    void onInterAdClosed() {
        AppEvents.bus.dispatch(this, AdEventType.INTER_AD_CLOSED, null);
    }

    /**
     * Fired when interstitial failed to load
     *
     * @param errorCode Error code
     */
    void onInterAdFailedToLoad(int errorCode) {
        AppEvents.bus.dispatch(this, AdEventType.INTER_AD_FAILED_TO_LOAD, new FailedEvent(errorCode));
    }

    /**
     * Fired when interstitial ad left app
     */
    void onInterAdLeftApp() {
        AppEvents.bus.dispatch(this, AdEventType.INTER_AD_LEFT_APP, null);
    }

    /**
     * Fired when interstitial ad loaded
     */
    void onInterAdLoaded() {
        AppEvents.bus.dispatch(this, AdEventType.INTER_AD_LOADED, null);
    }

    /**
     * Fired when interstitial ad opened
     */
    void onInterAdOpened() {
        AppEvents.bus.dispatch(this, AdEventType.INTER_AD_OPENED, null);
    }

    /**
     * Fired when video ad closed
     */
    void onVideoAdClosed() {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_CLOSED, null);
    }

    /**
     * Fired when video completed
     */
    void onVideoAdCompleted() {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_COMPLETED, null);
    }

    /**
     * Fired when video failed to load
     *
     * @param errorCode Error code
     */
    void onVideoAdFailedToLoad(int errorCode) {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_FAILED_TO_LOAD, new FailedEvent(errorCode));
    }

    /**
     * Fired when video ad left app
     */
    void onVideoAdLeftApp() {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_LEFT_APP, null);
    }

    /**
     * Fired when video ad loaded
     */
    void onVideoAdLoaded() {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_LOADED, null);
    }

    /**
     * Fired when video ad opened
     */
    void onVideoAdOpened() {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_OPENED, null);
    }

    /**
     * Fired when video ad rewarded
     */
    void onVideoAdRewarded(Reward reward) {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_REWARDED, new RewardedEvent(reward));
    }

    @Override
    public void onResume(Object sender) {
        super.onResume(sender);
        // Lifecycle callbacks are forwarded only to the first banner provider. Interstitial and
        // video providers receive none of them.
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onResume(sender);
    }

    /**
     * Fired when video ad started
     */
    void onVideoAdStarted() {
        AppEvents.bus.dispatch(this, AdEventType.VIDEO_AD_STARTED, null);
    }

    @Override
    public void initialize(Map<String, Object> config) {
        super.initialize(config);
        this.config = config;

        if (config.containsKey("InterstitialFrequency")) {
            // The value must be boxed as an Integer. Any other type, such as Long or Double,
            // throws ClassCastException here.
            interstitialFrequency = (int) config.get("InterstitialFrequency");
            lastInterAdShown = new PersistedLong("A3AdsManager_LastInterAdShowUsage", 0L);
        } else
            lastInterAdShown = new PersistedLong("A3AdsManager_LastInterAdShowUsage", 0L);

        consentFormShown = new PersistedBoolean("A3AdsManager_ConsentFormShown", false);
        nonPersonalizedAds = new PersistedBoolean("A3AdsManager_NonPresonalizedAds", false);
    }

    @Override
    public void onPause(Object sender) {
        super.onPause(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onPause(sender);
    }

    /**
     * Call this method to show the consent form the user
     *
     * @param callback The callback when consent form closed
     */
    public void requestConsent(final VoidCallback callback) {
        // Child-directed apps never see the form. They are always marked as shown and forced to
        // non-personalized ads before providers start.
        if (isChildDirected()) {
            consentFormShown.set(true);
            consentFormShown.save();

            nonPersonalizedAds.set(true);
            nonPersonalizedAds.save();

            initProviders();

            if (callback != null)
                callback.onDone();

            return;
        }


        // Once the form has been marked shown, the earlier choice stored in nonPersonalizedAds is
        // reused without asking again.
        if (consentFormShown.get()) {
            initProviders();

            if (callback != null)
                callback.onDone();

            return;
        }

        final Context context = AppCore.getInstance().getContext();

        // Without a context the form cannot be built. Providers start with whatever
        // personalization flag is already stored.
        if (context == null) {
            initProviders();

            if (callback != null)
                callback.onDone();

            return;
        }

        // The form is marked as shown before it is even loaded. Later calls skip the consent flow
        // and go straight to initProviders, even if this attempt fails or the user never sees the
        // form.
        consentFormShown.set(true);
        consentFormShown.save();


        try {

            URL privacyUrl = null;
            try {
                privacyUrl = isChildDirected() ? new URL(context.getString(R.string.children_privacy_url)) : new URL(context.getString(R.string.privacy_url));

            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onDone();
            }

            consentForm = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            Log.e("Consent form ", "Consent form loaded successfully.");
                            consentForm.show();
                            consentFormShown.set(true);
                            consentFormShown.save();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.
                            Log.e("Consent form ", "Consent form was displayed.");
                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Log.e("Consent form ", "Consent form was closed.");
                            // Only NON_PERSONALIZED writes the flag. A PERSONALIZED choice leaves
                            // any earlier true value in place, because nothing here resets it to
                            // false.
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                Log.e("Consent form ", "Consent form status===NON_PERSONALIZED");
                                nonPersonalizedAds.set(true);
                                nonPersonalizedAds.save();
                            }

                            // Providers start after the form closes, so they see the flag written
                            // just above.
                            initProviders();

                            if (callback != null)
                                callback.onDone();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            Log.e("Consent form error.", "Consent form error.");
                            // A form error still starts providers and completes the callback, so
                            // the caller is never left waiting.
                            initProviders();

                            if (callback != null)
                                callback.onDone();
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            ConsentInformation consentInformation = ConsentInformation.getInstance(context);
            ConsentInformation.getInstance(context).addTestDevice("4B561003C0E1FCA95D159000C5632DF8");
            ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);

            consentInformation.requestConsentInfoUpdate(new String[]{getPublisherId()}, new ConsentInfoUpdateListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    Log.e("Consent form", "onConsentInfoUpdated");

                    // Only requests located in the EEA or an unknown region go through the form.
                    // Everywhere else, providers start with the stored flag, which defaults to
                    // personalized.
                    if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                        Log.e("Consent form From EEA", "Use IS From EEA");
                        Log.e("Consent form Status", "Consent form Status " + consentStatus);

                        // An UNKNOWN status means no choice is stored with the consent SDK. The
                        // form is loaded, and onConsentFormLoaded shows it. Any other status is
                        // applied directly.
                        if (consentStatus == ConsentStatus.UNKNOWN) {

                            consentForm.load();
                        } else {
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                nonPersonalizedAds.set(true);
                                nonPersonalizedAds.save();
                            }
                            initProviders();

                            if (callback != null)
                                callback.onDone();
                        }

                    } else {
                        Log.e("Consent form Not From EEA", "UseIS Not From EEA");
                        initProviders();

                        if (callback != null)
                            callback.onDone();
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    Log.e("Consent form", "onFailedToUpdateConsentInfo");
                    // A failed consent lookup behaves like a non-EEA user: providers start with
                    // the stored flag.
                    initProviders();

                    if (callback != null)
                        callback.onDone();

                }
            });
        } catch (Exception ex) {
            if (ex != null && ex.getMessage() != null) {
                if (ex.getMessage().contains("Failed to load WebView provider: No WebView installed"))
                    ex.printStackTrace();
            }
            // If the consent flow throws, providers are started only when they are not already
            // running, and the callback is still completed.
            if (!initialized)
                initProviders();

            if (callback != null)
                callback.onDone();
        }

    }

    /**
     * Show video ad
     *
     * @param reward The reward provided if user have watched the full video
     */
    public void showVideoAd(Reward reward) {
        if (!initialized)
            return;

        if (AppCore.getInstance().getStore().isAdFree())
            return;

        // With no video provider, loadVideoAd is reached only to log. isVideoAdReady returns false
        // here without consulting a provider.
        if (CollectionUtils.isEmpty(videoProviders)) {
            Log.e("A3AdsManager", "mVideoAdProviders is null or empty");

            if (!isVideoAdReady())
                loadVideoAd();

            return;
        }

        videoProviders.get(0).showVideo(reward);
    }

    /**
     * Load video ad
     */
    public void loadVideoAd() {
        if (!initialized)
            return;

        if (AppCore.getInstance().getStore().isAdFree())
            return;

        if (CollectionUtils.isEmpty(videoProviders))
            Log.e("A3AdsManager", "mVideoAdProviders is null or empty");
        else
            videoProviders.get(0).loadVideo();
    }

    /**
     * Initialize all providers
     */
    protected void initProviders() {
        // With a null or empty config, providers are never created and initialized stays false.
        // Every show, load and ready method then returns early.
        if (CollectionUtils.isEmpty(config))
            return;

        // All three lists hold the same DefaultAdProvider instance, and every caller uses only
        // index 0. Each call here replaces the lists, so calling again rebuilds them and
        // initializes the provider again.
        bannerProviders = new ArrayList<>(1);
        bannerProviders.add(DefaultAdProvider.getAdProvider());

        interstitialProviders = new ArrayList<>(1);
        interstitialProviders.add(DefaultAdProvider.getAdProvider());

        videoProviders = new ArrayList<>(1);
        videoProviders.add(DefaultAdProvider.getAdProvider());

        DefaultAdProvider.getAdProvider().setEnabled(true);

        // The work runs off the calling thread. onProvidersReady always runs before any provider
        // receives its config section.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                onProvidersReady();

                if (!CollectionUtils.isEmpty(bannerProviders)) {
                    for (BannerAdProvider provider : bannerProviders)
                        provider.initialize((Map<String, Object>) config.get(provider.getConfigKey()));
                }

                if (!CollectionUtils.isEmpty(interstitialProviders)) {
                    for (InterstitialAdProvider provider : interstitialProviders)
                        provider.initialize((Map<String, Object>) config.get(provider.getConfigKey()));
                }

                if (!CollectionUtils.isEmpty(videoProviders)) {
                    for (VideoAdProvider provider : videoProviders)
                        provider.initialize((Map<String, Object>) config.get(provider.getConfigKey()));
                }
            }
        });

        // initialized becomes true on the calling thread right away, while the provider initialize
        // calls are still running in the background. Callers can therefore reach providers that
        // have not finished initializing.
        initialized = true;
    }

    /**
     * Load the banner ad
     */
    public void loadBannerAd() {
        // Unlike the interstitial and video paths, banner loading does not check isAdFree. The
        // provider decides what to display.
        if (!initialized)
            return;

        if (CollectionUtils.isEmpty(bannerProviders))
            Log.e("A3AdsManager", "mBannerAdProviders is null or empty");
        else {
            // The banner load is posted to the UI thread because it touches views. It runs after
            // this method returns.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerProviders.get(0).loadBanner();
                }
            });
        }
    }

    /**
     * Load the interstitial ad
     */
    public void loadInterstitialAd() {
        if (!initialized)
            return;

        if (AppCore.getInstance().getStore().isAdFree())
            return;

        if (CollectionUtils.isEmpty(interstitialProviders))
            Log.e("A3AdsManager", "mInterstitialAdProviders is null or empty");
        else
            interstitialProviders.get(0).loadInterstitial();
    }

    /**
     * Determine if ads are personalized or not
     *
     * @return True if ads are personalized, False otherwise
     */
    public boolean areAdsPersonalized() {
        // Ads count as personalized unless a consent path stored the non-personalized flag.
        return !nonPersonalizedAds.get();
    }

    /**
     * Show an interstitial ad if one can be shown now, otherwise load one if none is loaded
     *
     * @param ignoreFrequency True to ignore frequency. Otherwise, False
     */
    public void showOrLoadInterstitial(boolean ignoreFrequency) {
        if (!initialized)
            return;

        // When an ad cannot be shown, because of the frequency window, ad-free status or nothing
        // being loaded, a load is requested only if none is already loaded. This avoids replacing
        // a ready ad.
        if (!canShowInterstitialAdNow(ignoreFrequency)) {
            if (!isInterstitialLoaded())
                loadInterstitialAd();

            return;
        }

        if (CollectionUtils.isEmpty(interstitialProviders))
            Log.e("A3AdsManager", "mInterstitialAdProviders is null or empty");
        else {
            // The games played are recorded before showing. This means the next
            // canShowInterstitialAdNow call within the frequency window returns false, even if the
            // provider fails to display.
            lastInterAdShown.set(StatsManager.getInstance().getTotalGames());
            lastInterAdShown.save();
            interstitialProviders.get(0).showInterstitial();
        }
    }

    /**
     * Show the banner ad
     */
    public void showBannerAd() {
        if (!initialized)
            return;

        if (CollectionUtils.isEmpty(bannerProviders))
            Log.e("A3AdsManager", "mBannerAdProviders is null or empty");
        else {
            // Like loading, showing the banner is posted to the UI thread and does not check
            // isAdFree.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerProviders.get(0).showBanner();
                }
            });
        }
    }

    @Override
    public void onStop(Object sender) {
        super.onStop(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onStop(sender);
    }

    /**
     * Determine if a video ad is ready
     *
     * @return True if video ad is ready, False otherwise
     */
    public boolean isVideoAdReady() {
        if (!initialized)
            return false;

        if (AppCore.getInstance().getStore().isAdFree())
            return false;

        if (CollectionUtils.isEmpty(videoProviders)) {
            Log.e("A3AdsManager", "mVideoAdProviders is null or empty");
            return false;
        }

        return videoProviders.get(0).isVideoReady();
    }

    /**
     * Called on the background thread before the providers are initialized
     */
    protected void onProvidersReady() {

    }

    @Override
    public void onDestroy(Object sender) {
        super.onDestroy(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onDestroy(sender);
    }

    /**
     * Get the publisher id
     *
     * @return The publisher id
     */
    protected abstract String getPublisherId();

    /**
     * If this application is child directed
     *
     * @return True if this application is child directed, False otherwise
     */
    protected boolean isChildDirected() {
        // The default is false, so the consent form is used. Overriding it to return true skips
        // the form and forces non-personalized ads.
        return false;
    }

    /**
     * Determine if the interstitial ad is loaded or not
     *
     * @return True if the interstitial ad is loaded, False otherwise
     */
    public boolean isInterstitialLoaded() {
        // A false result here covers four cases: not initialized, ad-free, no provider, or the
        // provider reporting not ready.
        if (!initialized)
            return false;

        if (AppCore.getInstance().getStore().isAdFree())
            return false;

        if (CollectionUtils.isEmpty(interstitialProviders)) {
            Log.e("A3AdsManager", "mInterstitialAdProviders is null or empty");
            return false;
        }

        return interstitialProviders.get(0).isInterstitialReady();
    }

    @Override
    public void onStart(Object sender) {
        super.onStart(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onStart(sender);
    }

    @Override
    public void onViewCreated(Object sender) {
        super.onViewCreated(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onViewCreated(sender);
    }

    @Override
    public void onActivityResult(Object sender) {
        super.onActivityResult(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onActivityResult(sender);
    }

    @Override
    public void onRestart(Object sender) {
        super.onRestart(sender);
        if (!CollectionUtils.isEmpty(bannerProviders))
            bannerProviders.get(0).onRestart(sender);
    }

    /**
     * Show the interstitial ad if can
     */
    public void showInterstitialAd() {
        showOrLoadInterstitial(false);
    }

    @Override
    public void registerListeners() {
        super.registerListeners();

        // Banner refreshes triggered by purchases depend on these registrations. Without them, a
        // purchase would leave the current banner untouched until the next explicit load.
        AppEvents.bus.addListener(StoreManager.StoreEvent.ADS_REMOVED, adEventListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.UNLIMITED_PASS_PURCHASED, adEventListener);
    }

    @Override
    public String getTag() {
        return "A3AdsManager";
    }

    @Override
    public String getConfigKey() {
        return "A3AdsManager";
    }

    /**
     * These keys are dispatched on AppEvents.bus with this manager as sender. Only the
     * FAILED_TO_LOAD and REWARDED keys carry event data; the others are dispatched with null data.
     */
    public enum AdEventType implements EventKey {
        BANNER_AD_LOADED,
        BANNER_AD_CLOSED,
        BANNER_AD_FAILED_TO_LOAD,
        BANNER_AD_LEFT_APP,
        BANNER_AD_OPENED,
        BANNER_AD_CLICKED,
        BANNER_AD_ON_GLOBAL_LAYOUT,
        INTER_AD_LOADED,
        INTER_AD_CLOSED,
        INTER_AD_FAILED_TO_LOAD,
        INTER_AD_LEFT_APP,
        INTER_AD_OPENED,
        INTER_AD_CLICKED,
        VIDEO_AD_LOADED,
        VIDEO_AD_OPENED,
        VIDEO_AD_STARTED,
        VIDEO_AD_CLOSED,
        VIDEO_AD_REWARDED,
        VIDEO_AD_LEFT_APP,
        VIDEO_AD_FAILED_TO_LOAD,
        VIDEO_AD_COMPLETED
    }

    /**
     * Carries the Reward passed to onVideoAdRewarded so that listeners can grant it.
     */
    public class RewardedEvent extends EventData {
        private Reward reward;

        RewardedEvent(Reward reward) {
            this.reward = reward;
        }

        public Reward getReward() {
            return reward;
        }
    }

    public class FailedEvent extends EventData {
        FailedEvent(int errorCode) {

        }
    }
}
