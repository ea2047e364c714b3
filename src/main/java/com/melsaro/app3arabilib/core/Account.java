package com.melsaro.app3arabilib.core;

import java.util.Map;

/**
 * A player's account: a manager named by its account name, whose settings section is its data.
 */
public abstract class Account extends CoreManager {

    public String getAccountName() {
        return getStorageKey();
    }

    public abstract String getStorageKey();

    /**
     * Name and tag are both the account name, which is the storage key.
     */
    @Override
    public String getName() {
        return getAccountName();
    }

    @Override
    public String getTag() {
        return getAccountName();
    }

    @Override
    protected void configure(Map<String, Object> settings) {
        // super.configure runs first so this.settings is set before loadData reads it.
        super.configure(settings);
        loadData(this.settings);
    }

    protected void loadData(Map<String, Object> data) {
    }
}
