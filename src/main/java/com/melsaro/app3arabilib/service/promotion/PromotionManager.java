package com.melsaro.app3arabilib.service.promotion;

import com.melsaro.app3arabilib.core.CoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maker's other apps that the game promotes: built from their package ids into entries with
 * their store links, configured as the "apps" of the "A3PromotionManager" settings.
 */
public class PromotionManager extends CoreManager {

    private static final PromotionManager instance = new PromotionManager();

    public static PromotionManager getInstance() {
        return instance;
    }

    public List<Map<String, Object>> buildAppEntries(List<String> appIds) {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String appId : appIds) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("id", appId);
            entry.put("url", "market://details?id=" + appId);
            entries.add(entry);
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getApps() {
        Object apps = settings.get("apps");
        // A missing "apps" key or any non-list value reads as an empty list. The elements are not
        // checked, so the cast holds only when the settings put maps there.
        return apps instanceof List ? (List<Map<String, Object>>) apps : Collections.<Map<String, Object>>emptyList();
    }

    @Override
    public String getName() {
        return "A3PromotionManager";
    }

    @Override
    public String getTag() {
        return "A3PromotionManager";
    }
}
