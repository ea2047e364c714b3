package app.ads;

/**
 * Interface to be implemented by all banner ads providers
 */
public interface BannerAdProvider extends AdProvider {

    /**
     * Load a banner
     */
    void loadBanner();

    /**
     * Show the banner
     */
    void showBanner();
}
