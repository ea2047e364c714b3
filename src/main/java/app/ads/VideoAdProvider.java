package app.ads;

/**
 * Interface to be implemented by all video providers
 */
public interface VideoAdProvider extends AdProvider {

    /**
     * Show the video ad
     *
     * @param reward The reward to be given to the user if he finished watching the video
     */
    void showVideo(Reward reward);

    /**
     * Load the video ad
     */
    void loadVideo();

    /**
     * Determine if the video ad is ready or not
     *
     * @return True if the video ad is ready, False otherwise
     */
    boolean isVideoReady();
}
