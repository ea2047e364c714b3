package app.ads;

import java.util.Map;

/**
 * The base of every ads provider: it takes its section of the ads settings (under its config
 * key) and follows the lifecycle of the screens, which the ads manager forwards to it.
 */
public interface AdProvider {

    /**
     * Initialize the provider
     *
     * @param config The provider's section of the ads settings
     */
    void initialize(Map<String, Object> config);

    /**
     * The key of the provider's section in the ads settings
     */
    String getConfigKey();

    /**
     * The lifecycle callbacks do nothing unless a provider overrides them. The sender is whatever
     * the ads manager passes when it forwards a screen's lifecycle.
     */
    default void onViewCreated(Object sender) {
    }

    default void onStart(Object sender) {
    }

    default void onResume(Object sender) {
    }

    default void onPause(Object sender) {
    }

    default void onStop(Object sender) {
    }

    default void onRestart(Object sender) {
    }

    default void onDestroy(Object sender) {
    }

    default void onActivityResult(Object sender) {
    }
}
