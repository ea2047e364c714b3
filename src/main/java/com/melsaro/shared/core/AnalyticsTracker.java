/*
 * Sends screen views and events to Firebase Analytics through one shared instance. The
 * FirebaseAnalytics object is created from AppCore's context on first use. Event parameters arrive
 * as a map and are turned into a Bundle of strings.
 */
package com.melsaro.shared.core;

import android.app.Activity;
import android.os.Bundle;

import app.util.CollectionUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class AnalyticsTracker {

    private static AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {}

    private FirebaseAnalytics firebase;

    /**
     * Each non-null value is stored as its toString(). For example, {score: 12, level_id: null}
     * becomes a bundle holding only score = "12".
     */
    private Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (CollectionUtils.isEmpty(map)) {
            return bundle;
        }
        for (String key : map.keySet()) {
            if (map.get(key) == null) {
                continue;
            }
            bundle.putString(key, map.get(key).toString());
        }
        return bundle;
    }

    private FirebaseAnalytics getFirebase() {
        // Created on first call rather than in the field initializer, so AppCore's context is only
        // needed once tracking starts.
        if (firebase == null) {
            firebase = FirebaseAnalytics.getInstance(AppCore.getContext());
        }
        return firebase;
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackScreen(Activity activity, String screenName) {
        getFirebase().setCurrentScreen(activity, screenName, null);
    }

    public void logEvent(String eventName, Map<String, Object> params) {
        // A null or empty map sends the event with an empty bundle.
        Bundle bundle = new Bundle();
        if (!CollectionUtils.isEmpty(params)) {
            bundle = toBundle(params);
        }
        getFirebase().logEvent(eventName, bundle);
    }
}
