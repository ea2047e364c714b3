package com.melsaro.app3arabilib.service.ads;

import app.util.Logger;

/**
 * Stand-in for the ad network SDK (AdMob) behind app.ads.DefaultAdProvider: no ad service can be
 * reached here. Every ad unit "loads" at once; showing a unit "opens" it, grants the reward of a
 * rewarded unit and "closes" it at once. Each answer goes to the listener on the calling thread.
 */
public final class AdNetwork {

    public enum AdEvent {LOADED, OPENED, REWARDED, CLOSED}

    /** Receives the answers for one ad unit. */
    public interface Listener {
        void onAdEvent(AdEvent event);
    }

    private AdNetwork() {
    }

    public static void load(String unitId, Listener listener) {
        Logger.info("AdNetwork: unit %s loaded", unitId);
        listener.onAdEvent(AdEvent.LOADED);
    }

    public static void show(String unitId, boolean rewarded, Listener listener) {
        Logger.info("AdNetwork: unit %s shown", unitId);
        listener.onAdEvent(AdEvent.OPENED);
        if (rewarded)
            listener.onAdEvent(AdEvent.REWARDED);
        listener.onAdEvent(AdEvent.CLOSED);
    }
}
