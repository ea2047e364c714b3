/*
 * Singleton cache policy that gives every model class the same answer: caching enabled with a
 * limit of 0, whatever class is passed.
 */
package com.melsaro.v2.core;

import app.model.CachePolicy;
import app.model.Model;

public class DefaultCachePolicy implements CachePolicy {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DefaultCachePolicy instance = new DefaultCachePolicy();

    public static DefaultCachePolicy getInstance() {
        return instance;
    }

    private DefaultCachePolicy() {
    }

    @Override
    public <T extends Model> int getCacheLimit(Class<T> clazz) {
        return 0;
    }

    @Override
    public <T extends Model> boolean isCacheEnabled(Class<T> clazz) {
        return true;
    }

}
