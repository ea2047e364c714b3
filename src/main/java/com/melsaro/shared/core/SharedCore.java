package com.melsaro.shared.core;

import com.melsaro.app3arabilib.core.BaseCore;

/**
 * Single BaseCore instance for the app, reached through getInstance, with no added members.
 */
public class SharedCore extends BaseCore {

    private static SharedCore instance = new SharedCore();

    public static SharedCore getInstance() {
        return instance;
    }

    private SharedCore() {}
}
