package app.ads;

/**
 * Interface to be implemented by all interstitial ads providers
 */
public interface InterstitialAdProvider extends AdProvider {
    /**
     * Load the interstitial ad
     */
    void loadInterstitial();

    /**
     * Show the interstitial ad
     */
    void showInterstitial();

    /**
     * Determine if the interstitial ad is ready or not
     *
     * @return True if the interstitial ad is ready, False otherwise
     */
    boolean isInterstitialReady();
}
